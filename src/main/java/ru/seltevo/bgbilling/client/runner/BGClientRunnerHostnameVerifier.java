/*
 * Accepts every host name during TLS hostname checks, so a name mismatch never rejects a
 * connection.
 */
package ru.seltevo.bgbilling.client.runner;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * Проверка имени хоста, принимающая любое имя
 */
public class BGClientRunnerHostnameVerifier implements HostnameVerifier {

	@Override
	public boolean verify(String hostname, SSLSession session) {
		// Ignores both arguments and returns true.
		return true;
	}

}
