/*
 * Wraps a list of IdTitle items under the contractTariffListByParamResponse root. Each item is
 * written as its own unqualified return element, in list order.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.common.model.IdTitle;

@XmlRootElement(
    name = "contractTariffListByParamResponse",
    namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "contractTariffListByParamResponse",
    namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/"
)
public class ContractTariffListByParamResponse {
    /**
     * The underscore only works around the return keyword. The XML name comes from the annotation.
     */
    @XmlElement(name = "return", namespace = "")
    private List<IdTitle> _return;

    /**
     * Returns the live list, so caller modifications affect the next marshal of this object.
     */
    public List<IdTitle> getReturn() {
        return this._return;
    }

    public void setReturn(List<IdTitle> returnValue) {
        this._return = returnValue;
    }
}
