/*
 * A MailData subtype with no fields of its own, created under the key "contract.card.2".
 */
package ru.seltevo.bgbilling.kernel.admin.mail.server.mail;

import ru.seltevo.bgbilling.kernel.admin.mail.server.bean.MailData;

public class MailContractCard2 extends MailData {

    public MailContractCard2() {
        super("contract.card.2");
    }
}
