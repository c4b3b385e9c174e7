/*
 * Holds the data for a mail created under the key "contract.password.reset": a link, a text, a
 * password and the password's expiry in hours, on top of what MailData holds. Each setter returns
 * this, so the fields can be filled in one chain.
 */
package ru.seltevo.bgbilling.kernel.admin.mail.server.mail;

import ru.seltevo.bgbilling.kernel.admin.mail.server.bean.MailData;

public class MailContractPasswordReset extends MailData {

    private String emailLink;
    private String emailText;
    private String password;
    /**
     * Counted in hours, and 0 until setPasswordExpireHour is called.
     */
    private long passwordExpireHour;

    public MailContractPasswordReset() {
        super("contract.password.reset");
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
     * MailContractPasswordReset().setPassword(pwd).setPasswordExpireHour(24).
     */
    public MailContractPasswordReset setEmailLink(String emailLink) {
        this.emailLink = emailLink;
        return this;
    }

    public MailContractPasswordReset setEmailText(String emailText) {
        this.emailText = emailText;
        return this;
    }

    public MailContractPasswordReset setPassword(String password) {
        this.password = password;
        return this;
    }

    public MailContractPasswordReset setPasswordExpireHour(long passwordExpireHour) {
        this.passwordExpireHour = passwordExpireHour;
        return this;
    }
}
