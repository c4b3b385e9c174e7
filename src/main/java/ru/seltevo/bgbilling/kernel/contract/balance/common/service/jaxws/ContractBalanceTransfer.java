/*
 * Describes a balance transfer for one contract: a date, a list of BalanceDistributeData entries
 * and a customer flag. It is marshalled as the root element contractBalanceTransfer, with children
 * in the propOrder sequence contractId, date, balanceDistributeDataList, customer. The reply,
 * ContractBalanceTransferResponse, returns a list of integers. JAXB binds every field directly, so
 * the setters are used only by Java code that builds the request.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.Date;
import java.util.List;

import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.BalanceDistributeData;

@XmlRootElement(name = "contractBalanceTransfer", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractBalanceTransfer", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
    "contractId",
    "date",
    "balanceDistributeDataList",
    "customer"
})
public class ContractBalanceTransfer {

    // A primitive int, so an unset contract id is sent as 0.
    @XmlElement(name = "contractId", namespace = "")
    private int contractId;
    // JAXB writes java.util.Date as an xsd:dateTime value, and a null date omits the element.
    @XmlElement(name = "date", namespace = "")
    private Date date;
    // Each BalanceDistributeData becomes a repeated balanceDistributeDataList element, in list
    // order and without a wrapper. The setter stores the caller's list reference, so later changes
    // to that list show up here.
    @XmlElement(name = "balanceDistributeDataList", namespace = "")
    private List<BalanceDistributeData> balanceDistributeDataList;
    // An absent customer element unmarshals as false, the default of a primitive boolean.
    @XmlElement(name = "customer", namespace = "")
    private boolean customer;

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
     *     returns Date
     */
    public Date getDate() {
        return date;
    }

    /**
     * 
     * @param date
     *     the value for the date property
     */
    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * 
     * @return
     *     returns List<BalanceDistributeData>
     */
    public List<BalanceDistributeData> getBalanceDistributeDataList() {
        return balanceDistributeDataList;
    }

    /**
     * 
     * @param balanceDistributeDataList
     *     the value for the balanceDistributeDataList property
     */
    public void setBalanceDistributeDataList(List<BalanceDistributeData> balanceDistributeDataList) {
        this.balanceDistributeDataList = balanceDistributeDataList;
    }

    /**
     * 
     * @return
     *     returns boolean
     */
    public boolean isCustomer() {
        return customer;
    }

    /**
     * 
     * @param customer
     *     the value for the customer property
     */
    public void setCustomer(boolean customer) {
        this.customer = customer;
    }

}
