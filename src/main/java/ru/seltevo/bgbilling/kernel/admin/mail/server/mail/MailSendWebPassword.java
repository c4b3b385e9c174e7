/*
 * A MailData subtype with no fields of its own, created under the key "send.web.password".
 */
package ru.seltevo.bgbilling.kernel.admin.mail.server.mail;

import ru.seltevo.bgbilling.kernel.admin.mail.server.bean.MailData;

public class MailSendWebPassword extends MailData {

    public MailSendWebPassword() {
        super("send.web.password");
    }
}
