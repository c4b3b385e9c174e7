/*
 * A MailData subtype with no fields of its own, created under the key "convert.util".
 */
package ru.seltevo.bgbilling.kernel.admin.mail.server.mail;

import ru.seltevo.bgbilling.kernel.admin.mail.server.bean.MailData;

public class MailConvertUtil extends MailData {

    public MailConvertUtil() {
        super("convert.util");
    }
}
