/*
 * Request wrapper carrying one ListValue bean for an update call. It is bound as the unqualified
 * element listValue under the root updateListParameterValue. Field access means JAXB reads and
 * writes the private field directly; if the element is missing, the field stays null.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ListValue;

@XmlRootElement(name = "updateListParameterValue", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "updateListParameterValue", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/")
public class UpdateListParameterValue {

    @XmlElement(name = "listValue", namespace = "")
    private ListValue listValue;

    public ListValue getListValue() {
        return this.listValue;
    }

    public void setListValue(ListValue listValue) {
        this.listValue = listValue;
    }

}
