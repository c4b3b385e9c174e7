/*
 * Carries one contract period record as a JAXB root element: a job id, user id and contract id, a
 * PeriodWithTime, two boolean close-event flags and a last-update time. Each field has a public
 * getter and setter pair, so JAXB's default access maps each pair to a child element, except
 * lastUpdate, which is written as an attribute.
 */
package ru.seltevo.bgbilling.kernel.contract.period.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.time.LocalDateTime;

import ru.seltevo.common.model.Id;
import ru.seltevo.common.model.PeriodWithTime;
import ru.seltevo.common.xml.XmlAdapters;

@XmlRootElement
public class ContractPeriod extends Id {

    /**
     * Zero until a setter or unmarshalling supplies a value; userId and contractId start at zero
     * the same way.
     */
    private long jobId = 0;

    private int userId = 0;

    private int contractId = 0;

    /**
     * Null until set, and a null period is left out of the marshalled XML.
     */
    private PeriodWithTime period = null;

    /**
     * Both flags start false and change only through their setters, so a record with neither
     * element in its XML unmarshals with both false.
     */
    private boolean generateCloseEvent = false;

    private boolean sentCloseEvent = false;

    /**
     * Stays null when the lastUpdate attribute is absent from the incoming XML.
     */
    private LocalDateTime lastUpdate = null;

    public long getJobId() {
        return jobId;
    }

    public void setJobId(long jobId) {
        this.jobId = jobId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getContractId() {
        return contractId;
    }

    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    public PeriodWithTime getPeriod() {
        return period;
    }

    public void setPeriod(PeriodWithTime period) {
        this.period = period;
    }

    /**
     * Annotating the getter is enough for the whole pair; JAXB has no built-in mapping for
     * java.time types, so the shared adapter converts the value to and from text.
     */
    @XmlAttribute
    @XmlJavaTypeAdapter(type = LocalDateTime.class, value = XmlAdapters.LocalDateTimeAdapter.class)
    public LocalDateTime getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(LocalDateTime lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public boolean isGenerateCloseEvent() {
        return generateCloseEvent;
    }

    public void setGenerateCloseEvent(boolean generateCloseEvent) {
        this.generateCloseEvent = generateCloseEvent;
    }

    public boolean isSentCloseEvent() {
        return sentCloseEvent;
    }

    public void setSentCloseEvent(boolean sentCloseEvent) {
        this.sentCloseEvent = sentCloseEvent;
    }
}
