/*
 * A MailData subtype with no fields of its own, created under the key "task.payment.loader".
 */
package ru.seltevo.bgbilling.kernel.admin.mail.server.mail;

import ru.seltevo.bgbilling.kernel.admin.mail.server.bean.MailData;

public class MailTaskPaymentLoader extends MailData {

    public MailTaskPaymentLoader() {
        super("task.payment.loader");
    }
}
