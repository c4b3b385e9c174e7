/*
 * JAXB root bean for one contract's autopayment record: contract id, access token, free data
 * string, mode, the mode's text settings in modeData, a time period and a sum. All scalar getters
 * are mapped as XML attributes, while period has no annotation. Values are set either through
 * plain setters or through a single-use Builder that writes straight into a fresh instance.
 */
package ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.math.BigDecimal;

import ru.seltevo.common.model.Id;
import ru.seltevo.common.model.PeriodWithTime;

@XmlRootElement
public class Autopayment extends Id {
    private String accessToken = null;
    private int contractId = 0;
    private String data = null;
    /**
     * Defaults to OFF, which ContractAutopaymentMode.getContractAutopaymentMode treats as having
     * no settings.
     */
    private AutopaymentMode mode = AutopaymentMode.OFF;
    /**
     * Holds key=value lines written by ContractAutopaymentMode.toData.
     */
    private String modeData = null;
    private PeriodWithTime period = null;
    private BigDecimal sum = null;

    @XmlAttribute
    public String getAccessToken() {
        return accessToken;
    }

    @XmlAttribute
    public int getContractId() {
        return contractId;
    }

    @XmlAttribute
    public String getData() {
        return data;
    }

    @XmlAttribute
    public AutopaymentMode getMode() {
        return mode;
    }

    @XmlAttribute
    public String getModeData() {
        return modeData;
    }

    public PeriodWithTime getPeriod() {
        return period;
    }

    @XmlAttribute
    public BigDecimal getSum() {
        return sum;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setMode(AutopaymentMode mode) {
        this.mode = mode;
    }

    public void setModeData(String modeData) {
        this.modeData = modeData;
    }

    public void setPeriod(PeriodWithTime period) {
        this.period = period;
    }

    public void setSum(BigDecimal sum) {
        this.sum = sum;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Single-use builder: every setter writes straight into one pending instance and returns the
     * builder for chaining.
     */
    public static class Builder {
        
        private Autopayment autopayment = new Autopayment();

        private Builder() {
        }

        public Builder setId(int id) {
            // Writes the id field inherited from Id directly.
            autopayment.id = id;
            return this;
        }

        public Builder setAccessToken(String accessToken) {
            autopayment.accessToken = accessToken;
            return this;
        }

        public Builder setContractId(int contractId) {
            autopayment.contractId = contractId;
            return this;
        }

        public Builder setData(String data) {
            autopayment.data = data;
            return this;
        }

        public Builder setMode(AutopaymentMode mode) {
            autopayment.mode = mode;
            return this;
        }

        public Builder setModeData(String modeData) {
            autopayment.modeData = modeData;
            return this;
        }

        public Builder setPeriod(PeriodWithTime period) {
            autopayment.period = period;
            return this;
        }

        public Builder setSum(BigDecimal sum) {
            autopayment.sum = sum;
            return this;
        }

        /**
         * The finally block clears the pending instance after it is returned. Later setter calls
         * on this builder therefore throw NullPointerException, and a second build returns null.
         */
        public Autopayment build() {
            try {
                return autopayment;
            } finally {
                autopayment = null;
            }
        }
    }
}
