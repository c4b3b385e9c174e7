/*
 * Carries the parameters of a filtered listing under the contractTariffListByParam root. These are
 * four integer ids and two boolean flags, each an unqualified child element bound through its
 * private field. The propOrder list fixes the element sequence on output, so the XML order holds
 * even if the fields are rearranged, but any field rename must be mirrored in that list.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(
    name = "contractTariffListByParam",
    namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "contractTariffListByParam",
    namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/",
    propOrder = {"contractId", "tariffPlanId", "moduleId", "showUsed", "useFilter", "tariffGroupId"}
)
public class ContractTariffListByParam {
    // This and the other int fields below stay 0 when their elements are omitted on input.
    @XmlElement(name = "contractId", namespace = "")
    private int contractId;
    @XmlElement(name = "tariffPlanId", namespace = "")
    private int tariffPlanId;
    @XmlElement(name = "moduleId", namespace = "")
    private int moduleId;
    // A primitive boolean, so an omitted element reads as false, the same as an explicit false.
    // JAXB writes it as the text true or false.
    @XmlElement(name = "showUsed", namespace = "")
    private boolean showUsed;
    // Also false when its element is absent. The isUseFilter getter follows the boolean naming
    // convention, but JAXB does not use it because access is by field.
    @XmlElement(name = "useFilter", namespace = "")
    private boolean useFilter;
    // Left at 0 when the tariffGroupId element is missing.
    @XmlElement(name = "tariffGroupId", namespace = "")
    private int tariffGroupId;

    public int getContractId() {
        return this.contractId;
    }

    public void setContractId(int contractId) {
        this.contractId = contractId;
    }

    public int getTariffPlanId() {
        return this.tariffPlanId;
    }

    public void setTariffPlanId(int tariffPlanId) {
        this.tariffPlanId = tariffPlanId;
    }

    public int getModuleId() {
        return this.moduleId;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public boolean isShowUsed() {
        return this.showUsed;
    }

    public void setShowUsed(boolean showUsed) {
        this.showUsed = showUsed;
    }

    public boolean isUseFilter() {
        return this.useFilter;
    }

    public void setUseFilter(boolean useFilter) {
        this.useFilter = useFilter;
    }

    public int getTariffGroupId() {
        return this.tariffGroupId;
    }

    public void setTariffGroupId(int tariffGroupId) {
        this.tariffGroupId = tariffGroupId;
    }
}
