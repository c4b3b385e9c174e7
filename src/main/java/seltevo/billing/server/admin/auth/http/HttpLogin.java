package seltevo.billing.server.admin.auth.http;

import java.security.PublicKey;

/**
 * Who may log in over HTTP: the name and password checked by Basic auth and the public key of the client certificate.
 */
public class HttpLogin
{
    public String login;
    /**
     * Held as a char array, which can be overwritten after the check; a String cannot.
     */
    public char[] password;
    private PublicKey publicKey;

    public PublicKey getPublicKey()
    {
        return publicKey;
    }

    public void setPublicKey(PublicKey publicKey)
    {
        this.publicKey = publicKey;
    }
}
