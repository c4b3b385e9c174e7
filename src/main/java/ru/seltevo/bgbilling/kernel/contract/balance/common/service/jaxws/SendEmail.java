/*
 * JAXB request wrapper for the sendEmail operation, carrying an address, a type string, an integer
 * mode, a contract id and a Period under a sendEmail root element in the service namespace. With
 * field access, JAXB reads and writes the fields directly, so the getters and setters serve only
 * Java callers.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.common.model.Period;

/**
 * propOrder fixes the child elements to email, type, mode, contractId, period in that order, and
 * any new mapped field must also be listed here or the JAXB context fails to build.
 */
@XmlRootElement(name = "sendEmail", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "sendEmail", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
    "email",
    "type",
    "mode",
    "contractId",
    "period"
})
public class SendEmail {

    // The empty namespace leaves every child element unqualified, even though the root element is
    // qualified.
    @XmlElement(name = "email", namespace = "")
    private String email;
    @XmlElement(name = "type", namespace = "")
    private String type;
    // Primitive ints unmarshal as 0 when the element is absent, so a missing mode or contractId
    // cannot be told apart from a sent zero.
    @XmlElement(name = "mode", namespace = "")
    private int mode;
    @XmlElement(name = "contractId", namespace = "")
    private int contractId;
    @XmlElement(name = "period", namespace = "")
    private Period period;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getContractId() {
        return contractId;
    }

    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    public Period getPeriod() {
        return period;
    }

    public void setPeriod(Period period) {
        this.period = period;
    }
}
