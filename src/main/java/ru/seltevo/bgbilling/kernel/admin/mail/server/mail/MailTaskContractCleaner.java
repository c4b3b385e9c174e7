/*
 * A MailData subtype with no fields of its own, created under the key "task.contract.cleaner".
 */
package ru.seltevo.bgbilling.kernel.admin.mail.server.mail;

import ru.seltevo.bgbilling.kernel.admin.mail.server.bean.MailData;

public class MailTaskContractCleaner extends MailData {

    public MailTaskContractCleaner() {
        super("task.contract.cleaner");
    }
}
