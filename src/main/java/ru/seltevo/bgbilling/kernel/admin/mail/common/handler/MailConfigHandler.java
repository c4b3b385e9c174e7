/*
 * Contract for code that applies the settings of a MailConfig to a MailData object, reporting
 * failure through BGException.
 */
package ru.seltevo.bgbilling.kernel.admin.mail.common.handler;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.admin.mail.common.bean.MailConfig;
import ru.seltevo.bgbilling.kernel.admin.mail.server.bean.MailData;

public interface MailConfigHandler {
    void applyMailConfig( MailData mailData, MailConfig mailConfig ) throws BGException;
}
