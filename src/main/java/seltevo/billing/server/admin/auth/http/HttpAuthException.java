/*
 * Authentication failure tagged with an HttpAuthError. getErrorCode reports that enum's id, for
 * example 7 for CERTIFICATE_EXPIRED, and the one-argument constructor takes its message from the
 * enum.
 */
package seltevo.billing.server.admin.auth.http;

import seltevo.billing.server.admin.auth.AuthException;

/**
 * Ошибка аутентификации через HTTP.
 */
public class HttpAuthException
        extends AuthException {
    private final HttpAuthError error;

    public HttpAuthException(HttpAuthError error, String message) {
        super(message);
        this.error = error;
    }

    public HttpAuthException(HttpAuthError error) {
        super(error.getMessage());
        this.error = error;
    }

    public HttpAuthError getError() {
        return this.error;
    }

    @Override
    public int getErrorCode() {
        return this.error.getId();
    }
}
