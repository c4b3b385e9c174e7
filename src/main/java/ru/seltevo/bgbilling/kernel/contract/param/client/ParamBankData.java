/*
 * Mutable bean with one bank's details: BIK, bank name, settlement account (accountR),
 * correspondent account (accountC) and a uuid. ParamBankTableModel reads it for its columns, and
 * the dialog in ParamBankToolBar edits it.
 */
package ru.seltevo.bgbilling.kernel.contract.param.client;

public class ParamBankData {

    private String uuid;
    private String bik;
    private String name;
    private String accountR;
    private String accountC;

    /**
     * Leaves every field null; the toolbar creates new entries this way and fills the four bank
     * fields through its editor dialog, leaving uuid unset.
     */
    public ParamBankData() {
    }

    public ParamBankData(String uuid, String bik, String name, String accountR, String accountC) {

        this.uuid = uuid;
        this.bik = bik;
        this.name = name;
        this.accountR = accountR;
        this.accountC = accountC;
    }

    public String getUuid() {

        return uuid;
    }

    public String getBik() {

        return bik;
    }

    public String getName() {

        return name;
    }

    public String getAccountR() {

        return accountR;
    }

    public String getAccountC() {

        return accountC;
    }

    public void setUuid(String uuid) {

        this.uuid = uuid;
    }

    public void setBik(String bik) {

        this.bik = bik;
    }

    public void setName(String name) {

        this.name = name;
    }

    public void setAccountR(String accountR) {

        this.accountR = accountR;
    }

    public void setAccountC(String accountC) {

        this.accountC = accountC;
    }
}
