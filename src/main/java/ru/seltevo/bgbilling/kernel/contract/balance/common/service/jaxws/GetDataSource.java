package ru.seltevo.bgbilling.kernel.contract.balance.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.common.model.Period;

/**
 * Request wrapper for a data source; propOrder fixes the wire order type, mode, contractId,
 * period.
 */
@XmlRootElement(name = "getDataSource", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getDataSource", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
    "type",
    "mode",
    "contractId",
    "period"
})
public class GetDataSource {

    // The String and Period fields may be null when omitted; the ints default to zero.
    @XmlElement(name = "type", namespace = "")
    private String type;
    // mode is an int, so a missing element cannot be told from mode zero.
    @XmlElement(name = "mode", namespace = "")
    private int mode;
    @XmlElement(name = "contractId", namespace = "")
    private int contractId;
    @XmlElement(name = "period", namespace = "")
    private Period period;

    /**
     * 
     * @return
     *     returns String
     */
    public String getType() {
        return type;
    }

    /**
     * 
     * @param type
     *     the value for the type property
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * 
     * @return
     *     returns int
     */
    public int getMode() {
        return mode;
    }

    /**
     * 
     * @param mode
     *     the value for the mode property
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * 
     * @return
     *     returns int
     */
    public int getContractId() {
        return contractId;
    }

    /**
     * 
     * @param contractId
     *     the value for the contractId property
     */
    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    /**
     * 
     * @return
     *     returns Period
     */
    public Period getPeriod() {
        return period;
    }

    /**
     * 
     * @param period
     *     the value for the period property
     */
    public void setPeriod(Period period) {
        this.period = period;
    }

}
