/*
 * Binds a response element whose single optional child carries a ContractTariffMasterData bean,
 * read and written through the paired accessors.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariffMasterData;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractTariffMasterDataGetResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "contractTariffMasterDataGetResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class ContractTariffMasterDataGetResponse {

    /**
     * return is a Java keyword, so the field takes an underscore prefix while the XML element
     * stays return. The empty namespace keeps that child unqualified under the namespaced root.
     */
    @XmlElement(required = false, name = "return", namespace = "")
    private ContractTariffMasterData _return;

    public ContractTariffMasterData getReturn() {
        return _return;
    }

    public void setReturn(ContractTariffMasterData _return) {
        this._return = _return;
    }
}
