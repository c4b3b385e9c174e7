/*
 * Request wrapper for customerContracts, carrying the customer ID and the moment at which the list
 * of linked contracts should be taken.
 */
package ru.seltevo.bgbilling.kernel.customer.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.time.LocalDateTime;

import ru.seltevo.common.xml.XmlAdapters;

/**
 * propOrder puts customerId before onTime, matching the parameter order of
 * CustomerService.customerContracts.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "customerContracts", namespace = "http://service.common.customer.kernel.bgbilling.seltevo.ru/", propOrder = {
    "customerId",
    "onTime"
})
@XmlRootElement(name = "customerContracts", namespace = "http://service.common.customer.kernel.bgbilling.seltevo.ru/")
public class CustomerContracts {

    @XmlElement(name = "customerId", namespace = "")
    private int customerId;
    // JAXB has no built-in mapping for LocalDateTime, so the field goes through
    // XmlAdapters.LocalDateTimeAdapter; the service interface annotates its onTime parameter with
    // the same adapter, keeping the text form of the date identical on both sides. A null onTime
    // omits the element.
    @XmlJavaTypeAdapter(value = XmlAdapters.LocalDateTimeAdapter.class)
    @XmlElement(name = "onTime", namespace = "")
    private LocalDateTime onTime;

    /**
     * 
     * @return
     *     returns int
     */
    public int getCustomerId() {
        return this.customerId;
    }

    /**
     * 
     * @param customerId
     *     the value for the customerId property
     */
    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    /**
     * 
     * @return
     *     returns LocalDateTime
     */
    public LocalDateTime getOnTime() {
        return this.onTime;
    }

    /**
     * 
     * @param onTime
     *     the value for the onTime property
     */
    public void setOnTime(LocalDateTime onTime) {
        this.onTime = onTime;
    }

}
