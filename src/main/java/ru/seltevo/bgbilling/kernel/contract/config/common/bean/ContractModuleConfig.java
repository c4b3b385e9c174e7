/*
 * Holds one row of contract module configuration: a contract's id and title with one key and its
 * value. The no-argument constructor leaves the id at zero and the strings null, while the
 * four-argument one fills every field at once.
 */
package ru.seltevo.bgbilling.kernel.contract.config.common.bean;

public class ContractModuleConfig {
    private int contractId = 0;
    private String contractTitle = null;
    private String key = null;
    private String value = null;

    public ContractModuleConfig() {
    }

    public ContractModuleConfig(int contractId, String contractTitle, String key, String value) {
        this.contractId = contractId;
        this.contractTitle = contractTitle;
        this.key = key;
        this.value = value;
    }

    public int getContractId() {
        return contractId;
    }

    /**
     * Each setter returns this same instance, so calls can be chained, as in new
     * ContractModuleConfig().setContractId(5).setKey(k).setValue(v).
     */
    public ContractModuleConfig setContractId(int contractId) {
        this.contractId = contractId;
        return this;
    }

    public String getContractTitle() {
        return contractTitle;
    }

    public ContractModuleConfig setContractTitle(String contractTitle) {
        this.contractTitle = contractTitle;
        return this;
    }

    public String getKey() {
        return key;
    }

    public ContractModuleConfig setKey(String key) {
        this.key = key;
        return this;
    }

    public String getValue() {
        return value;
    }

    public ContractModuleConfig setValue(String value) {
        this.value = value;
        return this;
    }
}
