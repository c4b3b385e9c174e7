/*
 * A MailData subtype with no fields of its own, created under the key "task.balance.validator".
 */
package ru.seltevo.bgbilling.kernel.admin.mail.server.mail;

import ru.seltevo.bgbilling.kernel.admin.mail.server.bean.MailData;

public class MailTaskBalanceValidator extends MailData {

    public MailTaskBalanceValidator() {
        super("task.balance.validator");
    }
}
