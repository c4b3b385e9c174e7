/*
 * Binds a cancel request to XML through JAXB: a contract id plus the ids of the tasks to cancel.
 * JAXB reads and writes the fields directly. Each id in the list becomes its own repeated taskIds
 * element, written after contractId in the order propOrder fixes.
 */
package ru.seltevo.bgbilling.kernel.contract.limit.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

@XmlRootElement(name = "cancelLimitChangeTask", namespace = "http://service.common.limit.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "cancelLimitChangeTask", namespace = "http://service.common.limit.contract.kernel.bgbilling.seltevo.ru/", propOrder = { "contractId", "taskIds" })
public class CancelLimitChangeTask {
    public int getContractId() {
        return contractId;
    }

    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    public List<Integer> getTaskIds() {
        return taskIds;
    }

    public void setTaskIds(List<Integer> taskIds) {
        this.taskIds = taskIds;
    }

    // An int, so a missing contractId element unmarshals as 0 rather than null.
    @XmlElement(name = "contractId", namespace = "")
    private int contractId;
    // The setter stores the list itself, not a copy. A null list writes no taskIds elements.
    @XmlElement(name = "taskIds", namespace = "")
    private List<Integer> taskIds;
}
