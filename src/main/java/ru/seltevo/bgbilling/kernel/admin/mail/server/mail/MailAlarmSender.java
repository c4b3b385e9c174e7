/*
 * A MailData subtype with no fields of its own, created under the key "alarm.sender".
 */
package ru.seltevo.bgbilling.kernel.admin.mail.server.mail;

import ru.seltevo.bgbilling.kernel.admin.mail.server.bean.MailData;

public class MailAlarmSender extends MailData {

    public MailAlarmSender() {
        super("alarm.sender");
    }
}
