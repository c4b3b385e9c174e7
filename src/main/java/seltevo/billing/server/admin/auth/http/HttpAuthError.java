/*
 * Numeric codes 2 to 10 for HTTP login failures. Only the first three carry a default text, so the
 * rest return null from getMessage.
 */
package seltevo.billing.server.admin.auth.http;

public enum HttpAuthError {
    NEED_BASE_AUTH(2, "Необходима BASE аутентификация."),
    LOGIN_NOT_FOUND(3, "Логин не найден."),
    LOGIN_PASSWORD_ERROR(4, "Неверный пароль."),
    NEED_SECURE_CONNECTION(5),
    NEED_CERTIFICATE(6),
    CERTIFICATE_EXPIRED(7),
    CERTIFICATE_NOT_YET_VALID(8),
    CERTIFICATE_NOT_VALID(9),
    SYSTEM_ERROR(10);

    private final String message;
    private final int errorId;

    HttpAuthError(int id) {
        this.message = null;
        this.errorId = id;
    }

    HttpAuthError(int id, String msg) {
        this.message = msg;
        this.errorId = id;
    }

    public String getMessage() {
        return this.message;
    }

    public int getId() {
        return this.errorId;
    }
}
