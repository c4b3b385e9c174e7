/*
 * HostnameVerifier that accepts every connection. verify compares the requested host name with the
 * session's peer host, ignoring case, prints a warning to standard output when they differ, and
 * returns true either way.
 */
package ru.seltevo.common.security;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * Заглушка, позволяющая отказаться от проверки имени хоста
 * (при несовпадении выводится только предупреждение).
 */
public class EyelessHostnameVerifier
        implements HostnameVerifier {

    static public final EyelessHostnameVerifier INSTANCE = new EyelessHostnameVerifier();

    @Override
    public boolean verify(String hostname, SSLSession session) {

        if (!hostname.equalsIgnoreCase(session.getPeerHost())) {
            System.out.println("Warning: URL host '" + hostname + "' is different to SSLSession host '" + session.getPeerHost() + "'.");
        }

        return true;
    }

}
