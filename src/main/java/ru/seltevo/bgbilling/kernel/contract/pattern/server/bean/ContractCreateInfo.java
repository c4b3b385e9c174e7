/*
 * Package-private holder pairing a title with the moment the instance was constructed.
 */
package ru.seltevo.bgbilling.kernel.contract.pattern.server.bean;

import java.util.Date;

class ContractCreateInfo {

    protected Date date = null;

    protected String title = null;

    public ContractCreateInfo(String title) {
        this.date = new Date();
        this.title = title;
    }
}
