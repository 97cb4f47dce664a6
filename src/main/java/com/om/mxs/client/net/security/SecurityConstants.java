/*
 * Reads the common name from the issuer or the subject of an X.509 certificate. Both getters pass
 * the certificate through x509, which rejects other certificate types, then scan the distinguished
 * name for a CN and return its value. A name that cannot be parsed, or one with no CN, raises
 * GeneralSecurityException.
 */
package com.om.mxs.client.net.security;

import java.security.GeneralSecurityException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.security.auth.x500.X500Principal;

public class SecurityConstants {

    /** Id (subject CN) of the ObjectMatrix root certificate. */
    public static final String OM = "ObjectMatrix";

    public static String getIssuerId(Certificate certificate) throws GeneralSecurityException {
        return commonName(x509(certificate).getIssuerX500Principal());
    }

    public static String getSubjectId(Certificate certificate) throws GeneralSecurityException {
        return commonName(x509(certificate).getSubjectX500Principal());
    }

    private static X509Certificate x509(Certificate certificate) throws GeneralSecurityException {
        if (!(certificate instanceof X509Certificate)) {
            throw new GeneralSecurityException("Not an X.509 certificate: " + certificate.getType());
        }
        return (X509Certificate) certificate;
    }

    private static String commonName(X500Principal principal) throws GeneralSecurityException {
        try {
            // LdapName lists RDNs with the rightmost one at index 0, so with several CNs the
            // rightmost wins, e.g. "CN=a,OU=x,CN=b" gives "b".
            for (Rdn rdn : new LdapName(principal.getName()).getRdns()) {
                if ("CN".equalsIgnoreCase(rdn.getType())) {
                    return rdn.getValue().toString();
                }
            }
        } catch (InvalidNameException e) {
            throw new GeneralSecurityException("Bad name: " + principal, e);
        }
        throw new GeneralSecurityException("No CN in " + principal);
    }
}
