/*
 * Runs HTTP login for subclasses that supply the lookup and policy hooks. A login object already
 * in the session under this class's key is returned with no checks. Otherwise the Basic
 * credentials are parsed and the subclass builds the login. The checks then run in order: secure
 * connection, Basic password, client certificate. Each failure raises its own HttpAuthException,
 * and any other exception becomes SYSTEM_ERROR.
 */
package seltevo.billing.server.admin.auth.http;

import seltevo.billing.server.admin.auth.Auth;
import seltevo.billing.server.admin.auth.AuthException;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;

import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.io.Base64;

/**
 * Базовый класс для аутентификации с использованием HTTP соединения.
 */
public abstract class HttpAuth<A extends HttpLogin, B, C, D> extends Auth<A, HttpServletRequest, B, C, D> {
    /**
     * The session key comes from the concrete class name, so a subclass a.b.MyAuth looks up
     * "a.b.MyAuth.HttpLogin" and different authenticators keep separate entries.
     */
    private String loginPath = getClass().getName() + ".HttpLogin";


    public HttpAuth(Setup setup) {
    }

    public A login(HttpServletRequest request, B b, C c, D d) throws AuthException {
        try {
            boolean needCertificateAuth;
            HttpSession session = request.getSession();
            // The cast is unchecked: a session value that is not an HttpLogin throws
            // ClassCastException, which ends as SYSTEM_ERROR.
            A login = (A) session.getAttribute(this.loginPath);
            if (login == null) {
                // Parsed before getLogin so the subclass can look the user up by the header's
                // name. It is null when no usable Basic header is sent.
                String[] baseAuth = getBasicAuth(request);

                login = getLogin(request, b, c, d, baseAuth);
                needCertificateAuth = isNeedCertificateAuth(login, b, c, d);
                // Certificate auth implies a secure connection. This check comes before any
                // credential check, so on plain HTTP no password is compared.
                if ((needCertificateAuth || isNeedSecureConnection(login, b, c, d)) && !request.isSecure()) {
                    throw new HttpAuthException(HttpAuthError.NEED_SECURE_CONNECTION, "Необходимо SSL/TLS соединение.");
                }

                if (isNeedBaseAuth(login, b, c, d)) {
                    if (baseAuth == null) {
                        throw new HttpAuthException(HttpAuthError.NEED_BASE_AUTH, "Необходима BASE аутентификация.");
                    }
                    // Both the name and every password character must match the login's stored
                    // values, and a mismatch in either gives LOGIN_PASSWORD_ERROR.
                    if (!baseAuth[0].equals(login.login) || !Arrays.equals(baseAuth[1].toCharArray(), login.password)) {
                        throw new HttpAuthException(HttpAuthError.LOGIN_PASSWORD_ERROR, "Неверный пароль.");
                    }
                }

                if (isNeedCertificateAuth(login, b, c, d)) {
                    // Only the first certificate of the client chain provided by the servlet
                    // container is examined.
                    X509Certificate[] certs = (X509Certificate[]) request.getAttribute("jakarta.servlet.request.X509Certificate");
                    if (certs != null && certs.length > 0) {
                        X509Certificate cert = certs[0];
                        boolean certOk = false;
                        try {
                            cert.checkValidity(new Date());
                            certOk = true;
                        } catch (CertificateExpiredException e) {
                            throw new HttpAuthException(HttpAuthError.CERTIFICATE_EXPIRED, "Клиентский сертификат просрочен.");
                        } catch (CertificateNotYetValidException e) {
                            throw new HttpAuthException(HttpAuthError.CERTIFICATE_NOT_YET_VALID, "Клиентский сертификат еще не активен.");
                        }

                        try {
                            // The certificate's public key must equal the one recorded on the
                            // login, and the checkCertificate hook must accept it. An
                            // AuthException from the hook passes through unchanged. Any other
                            // failure is logged and rejected as CERTIFICATE_NOT_VALID.
                            certOk = login.getPublicKey().equals(cert.getPublicKey()) && checkCertificate(cert);
                        } catch (AuthException auth) {
                            throw auth;
                        } catch (Exception e) {
                            certOk = false;
                            log.error("HttpAuth. Ошибка получения(сравнения) открытого ключа у клиентского сертификата.");
                            e.printStackTrace();
                        }
                        if (!certOk) {
                            throw new HttpAuthException(HttpAuthError.CERTIFICATE_NOT_VALID, "Клиентский сертификат отклонен системой.");
                        }
                    } else {
                        throw new HttpAuthException(HttpAuthError.NEED_CERTIFICATE, "Необходим клиентский сертификат.");
                    }
                }
            }
            return login;
        } catch (AuthException auth) {
            throw auth;
        } catch (Exception e) {
            e.printStackTrace();
            throw new HttpAuthException(HttpAuthError.SYSTEM_ERROR, "Внутренняя ошибка сервера.");
        }
    }

    protected abstract A getLogin(HttpServletRequest request, B b, C c, D d, String[] baseAuth) throws AuthException;

    protected abstract boolean isNeedBaseAuth(A login, B b, C c, D d);

    protected abstract boolean isNeedSecureConnection(A login, B b, C c, D d);

    protected abstract boolean isNeedCertificateAuth(A login, B b, C c, D d);

    /**
     * Extra certificate check for subclasses, reached only after the validity and key checks pass.
     * The default accepts every certificate.
     */
    protected boolean checkCertificate(X509Certificate cert) throws AuthException {
        return true;
    }

    protected final String[] getBasicAuth(HttpServletRequest request) {
        String userName = null, userPswd = null;
        String authorization = request.getHeader("Authorization");
        if (authorization != null && authorization.startsWith("Basic ")) {
            authorization = authorization.substring(6).trim();

            int colon;
            String unencoded = Base64.decode(authorization, "UTF-8");
            // Splits at the first colon and requires a non-empty name. "user:se:cret" gives user
            // and "se:cret", "user:" gives an empty password, and ":pw" gives null.
            if ((colon = unencoded.indexOf(':')) > 0) {
                try {
                    userName = unencoded.substring(0, colon);
                    userPswd = unencoded.substring(colon + 1);
                } catch (Exception ex) {
                    userName = null;
                    userPswd = null;
                    ex.printStackTrace();
                }
            }
        }
        return (userName != null && userPswd != null) ? new String[]{userName, userPswd} : null;
    }
}
