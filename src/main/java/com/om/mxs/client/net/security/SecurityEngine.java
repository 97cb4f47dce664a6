/*
 * Holds a process-wide security engine and checks certificate chains. init stores the identity and
 * makes the calling engine the shared instance; createDefault installs a Default engine only when
 * none exists. validateCertificateChain decodes the chain if needed, checks each certificate's
 * signature and dates against the next, then requires a link to a trusted root from
 * getTrustedCertificate. Default keeps the last validated chain as its own and trusts one root
 * loaded from a certificate file.
 */
package com.om.mxs.client.net.security;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public abstract class SecurityEngine {

    /**
     * Replaced by each init call; getInstance returns null until some engine has called init.
     */
    private static SecurityEngine _instance;
    private IdentityCallback _identity;

    protected void init(IdentityCallback identity) {
        _identity = identity;
        _instance = this;
    }

    public static SecurityEngine getInstance() {
        return _instance;
    }

    public static SecurityEngine createDefault() {
        if (_instance == null) {
            Default inst = new Default();
            inst.init(null);
            _instance = inst;
        }
        return _instance;
    }

    public IdentityCallback getIdentity() {
        return _identity;
    }

    public abstract List<Certificate> getCertificateChain(String id, boolean encoded) throws GeneralSecurityException;

    /**
     * Looks up the identity's id, so init must have been given an identity unless a subclass
     * overrides this, as Default does.
     */
    public List<Certificate> getCertificateChain(boolean encoded) throws GeneralSecurityException {
        return getCertificateChain(getIdentity().getId(), encoded);
    }

    public Certificate getCertificate() throws GeneralSecurityException {
        // Element 0 is taken as this engine's own certificate, the leaf of the chain.
        return getCertificateChain(false).get(0);
    }

    public abstract byte[] sign(byte[] data) throws GeneralSecurityException;

    public abstract byte[] sign(byte[] data, int offset, int length) throws GeneralSecurityException;

    public abstract Certificate getTrustedCertificate(String id) throws GeneralSecurityException;

    /**
     * Expects leaf first and root last; unencoded elements must already be Certificates, encoded
     * ones X.509 byte arrays. An empty list throws IndexOutOfBoundsException. A bad signature or
     * expired certificate throws, while a chain with no trusted link returns null.
     */
    public List<Certificate> validateCertificateChain(List chain, boolean encoded) throws GeneralSecurityException {
        List<Certificate> restored = null;
        
        if (!encoded) {
            restored = chain;
        } else {
            restored = new ArrayList<Certificate>(chain.size());

            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            Iterator i = chain.iterator();
            
            while (i.hasNext()) {
                Certificate cert = cf.generateCertificate(new ByteArrayInputStream((byte[]) i.next()));
                restored.add(cert);
            }
        }

        Certificate current = restored.get(restored.size() - 1);

        validate(current, current.getPublicKey());

        // Walking backwards, the first step re-checks the last certificate with its own key, and
        // each earlier one is then checked with the key of the one after it, e.g. for [leaf, ca,
        // root] ca uses root's key and leaf uses ca's.
        ListIterator<Certificate> iterator = restored.listIterator(restored.size());

        while (iterator.hasPrevious()) {
            PublicKey publicKey = current.getPublicKey();
            
            current = iterator.previous();
            
            validate(current, publicKey);
        }

        boolean trusted = false;

        Iterator<Certificate> i = restored.iterator();
        
        // Stops at the first certificate whose issuer id has a trusted certificate and verifies it
        // with that trusted key.
        while (!trusted && i.hasNext()) {
            Certificate next = i.next();
            
            Certificate trustedCert = getTrustedCertificate(SecurityConstants.getIssuerId(next));

            if (trustedCert != null) {
                validate(next, trustedCert.getPublicKey());

                trusted = true;
            }
        }

        if (!trusted) {
            restored = null;
        }

        return restored;
    }

    /** Refused unless an engine that can check the identity overrides this. */
    public boolean acceptIncoming(Identity identity) {
        System.out.println("incoming: " + identity);

        return false;
    }

    /** Refused unless an engine that can check the identity overrides this. */
    public boolean acceptOutgoing(Identity identity) {
        System.out.println("outgoing: " + identity);

        return false;
    }

    /**
     * verify throws on a signature mismatch; X.509 certificates also throw when the current time
     * lies outside their validity period.
     */
    private void validate(Certificate certificate, PublicKey key) throws GeneralSecurityException {
        certificate.verify(key);

        if (certificate instanceof X509Certificate) {
            ((X509Certificate) certificate).checkValidity();
        }
    }

    /**
     * Its own chain is whatever validateCertificateChain last returned: null before any call or
     * after an untrusted chain.
     */
    public static class Default extends SecurityEngine {

        private Certificate _root;
        private List<Certificate> _certificateChain = null;

        @Override
        public List<Certificate> validateCertificateChain(List chain, boolean encoded) throws GeneralSecurityException {
            _certificateChain = super.validateCertificateChain(chain, encoded);

            return _certificateChain;
        }

        /**
         * Ignores the identity, which createDefault leaves null, so no id is read.
         */
        @Override
        public List<Certificate> getCertificateChain(boolean encoded) throws GeneralSecurityException {
            return getCertificateChain(null, encoded);
        }

        @Override
        public List<Certificate> getCertificateChain(String id, boolean encoded) throws GeneralSecurityException {
            return _certificateChain;
        }

        @Override
        public byte[] sign(byte[] data) throws GeneralSecurityException {
            throw new RuntimeException("not implemented");
        }

        @Override
        public byte[] sign(byte[] data, int offset, int length) throws GeneralSecurityException {
            throw new RuntimeException("not implemented");
        }

        @Override
        public Certificate getTrustedCertificate(String id) throws GeneralSecurityException {
            // Only the SecurityConstants.OM id has a trusted certificate; any other id gets null.
            if (id.equals(SecurityConstants.OM)) {
                if (_root == null) {
                    try {
                        // Looks for om.cert beside this class on the classpath first, then under
                        // depend/om-cert relative to the working directory.
                        InputStream in = getClass().getResourceAsStream("om.cert");
                        
                        if (in == null) {
                            in = new FileInputStream("depend" + File.separator + "om-cert" + File.separator + "om.cert");
                        }

                        Certificate certificate = null;
                        CertificateFactory cf = CertificateFactory.getInstance("X.509");

                        certificate = cf.generateCertificate(in);

                        in.close();

                        // The root must be self-signed and is cached only if its subject id
                        // matches; otherwise null is returned and loading repeats on the next
                        // call.
                        certificate.verify(certificate.getPublicKey());

                        if (id.equals(SecurityConstants.getSubjectId(certificate))) {
                            _root = certificate;
                        }
                    } catch (Throwable t) {
                        // Any failure, including a missing file, is rethrown as
                        // GeneralSecurityException with the original as its cause.
                        GeneralSecurityException wrapped = new GeneralSecurityException(t.getMessage());
                        
                        wrapped.initCause(t);
                        
                        throw wrapped;
                    }
                }

                return _root;
            } else {
                return null;
            }
        }
    }
}
