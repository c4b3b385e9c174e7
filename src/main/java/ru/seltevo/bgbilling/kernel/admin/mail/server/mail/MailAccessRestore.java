/*
 * Holds the data for a mail created under the key "access.restore": a link, a text, a password and
 * the password's expiry in hours, on top of what MailData holds. Each setter returns this, so
 * values can be set in one chain.
 */
package ru.seltevo.bgbilling.kernel.admin.mail.server.mail;

import ru.seltevo.bgbilling.kernel.admin.mail.server.bean.MailData;

public class MailAccessRestore extends MailData {

    private String emailLink;
    private String emailText;
    private String password;
    /**
     * Counted in hours, and 0 until setPasswordExpireHour is called.
     */
    private long passwordExpireHour;

    public MailAccessRestore() {
        super("access.restore");
    }

    public String getEmailLink() {
        return emailLink;
    }

    public String getEmailText() {
        return emailText;
    }

    public String getPassword() {
        return password;
    }

    public long getPasswordExpireHour() {
        return passwordExpireHour;
    }

    /**
     * Setters return the same instance, for example new
     * MailAccessRestore().setEmailLink(link).setPassword(pwd).
     */
    public MailAccessRestore setEmailLink(String emailLink) {
        this.emailLink = emailLink;
        return this;
    }

    public MailAccessRestore setEmailText(String emailText) {
        this.emailText = emailText;
        return this;
    }

    public MailAccessRestore setPassword(String password) {
        this.password = password;
        return this;
    }

    public MailAccessRestore setPasswordExpireHour(long passwordExpireHour) {
        this.passwordExpireHour = passwordExpireHour;
        return this;
    }
}
