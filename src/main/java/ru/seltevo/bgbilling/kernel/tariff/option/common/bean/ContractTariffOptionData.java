/*
 * Carries one tariff option record for a contract as a mutable JAXB bean: contract, option and
 * mode ids, a charge sum, a period, a comment and a web flag. The annotated getters define the XML
 * form, with the period as a child element and every other value as an attribute of the root
 * element. The plain setters let JAXB fill the bean back from that XML.
 */
package ru.seltevo.bgbilling.kernel.tariff.option.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;

import java.math.BigDecimal;

import ru.seltevo.common.model.Period;

@XmlRootElement
public class ContractTariffOptionData
{
    private int contractId;
    private int optionId;
    private int modeId;
    /**
     * Null until set; JAXB leaves a null attribute out of the XML instead of writing an empty one.
     */
    private BigDecimal chargeSum;
    private Period period;
    private String comment;
    /**
     * Starts false, so XML read back without a web attribute leaves the flag false, because the
     * setter is never called.
     */
    private boolean web = false;

    @XmlAttribute
    public int getContractId() {
        return contractId;
    }

    @XmlAttribute
    public int getOptionId() {
        return optionId;
    }

    @XmlAttribute
    public int getModeId() {
        return modeId;
    }

    @XmlAttribute
    public BigDecimal getChargeSum() {
        return chargeSum;
    }

    @XmlElement
    public Period getPeriod() {
        return period;
    }

    @XmlAttribute
    public String getComment() {
        return comment;
    }

    @XmlAttribute
    public boolean isWeb() {
        return web;
    }

    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    public void setOptionId(int optionId) {
        this.optionId = optionId;
    }

    public void setModeId(int modeId) {
        this.modeId = modeId;
    }

    public void setChargeSum(BigDecimal chargeSum) {
        this.chargeSum = chargeSum;
    }

    public void setPeriod(Period period) {
        this.period = period;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setWeb(boolean web) {
        this.web = web;
    }
}
