/*
 * Request wrapper for customerByAccount, holding only the account number used to look up the
 * owning customer.
 */
package ru.seltevo.bgbilling.kernel.customer.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "customerByAccount", namespace = "http://service.common.customer.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "customerByAccount", namespace = "http://service.common.customer.kernel.bgbilling.seltevo.ru/")
public class CustomerByAccount {

    /**
     * The account number is a long, matching the service parameter; since it is primitive, a
     * request without an account element unmarshals as 0.
     */
    @XmlElement(name = "account", namespace = "")
    private long account;

    /**
     * 
     * @return
     *     returns long
     */
    public long getAccount() {
        return this.account;
    }

    /**
     * 
     * @param account
     *     the value for the account property
     */
    public void setAccount(long account) {
        this.account = account;
    }

}
