/* Stand-in: part of the project's own ONC RPC library (replaces the maker's customised org.acplt.oncrpc library) */
package org.acplt.oncrpc;

import java.io.IOException;
import java.net.InetAddress;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.acplt.oncrpc.security.SecurityCallbackClient;

/**
 * ONC RPC client over TLS (protocol -6), through the JDK. The server's certificate chain is trusted only if the
 * {@link SecurityCallbackClient} set for the creating thread accepts it; without one the connection is refused.
 */
public class OncRpcSecureTcpClient extends OncRpcClient {
    OncRpcSecureTcpClient(InetAddress host, int program, int port) throws OncRpcException, IOException {
        super(host, program, port);
        final SecurityCallbackClient callback = SecurityCallbackClient.getSecurityCallback();
        X509TrustManager trust = new X509TrustManager() {
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                List<byte[]> encoded = new ArrayList<byte[]>();
                for (X509Certificate c : chain) {
                    encoded.add(c.getEncoded());
                }
                if (callback == null || !callback.acceptServerChain(encoded)) {
                    throw new CertificateException("Server certificate chain not accepted");
                }
            }

            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                throw new CertificateException("Not a server");
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
        SSLSocket socket;
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new TrustManager[] { trust }, null);
            socket = (SSLSocket) context.getSocketFactory().createSocket(host, port);
        } catch (GeneralSecurityException e) {
            throw new OncRpcException("Cannot set up TLS: " + e, e);
        }
        try {
            socket.startHandshake();
        } catch (IOException e) {
            socket.close();
            throw e;
        }
        open(socket);
    }
}
