/*
 * A MailData subtype created under the key "balance.sender". It adds a contract title, set through
 * a setter that returns this.
 */
package ru.seltevo.bgbilling.kernel.admin.mail.server.mail;

import ru.seltevo.bgbilling.kernel.admin.mail.server.bean.MailData;

public class MailBalanceSender extends MailData {

    /**
     * Stays null until setContractTitle is called.
     */
    private String contractTitle;

    public MailBalanceSender() {
        super("balance.sender");
    }

    public String getContractTitle() {
        return contractTitle;
    }

    public MailBalanceSender setContractTitle(String contractTitle) {
        this.contractTitle = contractTitle;
        return this;
    }
}
