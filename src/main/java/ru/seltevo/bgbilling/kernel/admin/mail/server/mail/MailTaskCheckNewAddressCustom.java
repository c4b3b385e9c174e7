/*
 * A MailData subtype with no fields of its own, created under the key
 * "task.check.new.address.custom".
 */
package ru.seltevo.bgbilling.kernel.admin.mail.server.mail;

import ru.seltevo.bgbilling.kernel.admin.mail.server.bean.MailData;

public class MailTaskCheckNewAddressCustom extends MailData {

    public MailTaskCheckNewAddressCustom() {
        super("task.check.new.address.custom");
    }
}
