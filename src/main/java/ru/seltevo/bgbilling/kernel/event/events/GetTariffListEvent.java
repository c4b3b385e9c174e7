/*
 * Local event in which handlers answer with a list of tariff plans for a contract, given a
 * starting contract tariff and a tariff group. Unlike the neighbouring events it has no
 * @XmlRootElement and no no-arg constructor. Every field has a setter, so a handler may also
 * replace the inputs seen by later handlers. tariffList stays null until a handler sets it.
 */
package ru.seltevo.bgbilling.kernel.event.events;

import java.util.List;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariff;
import ru.seltevo.bgbilling.kernel.event.common.LocalEvent;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffGroup;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffPlan;
import ru.seltevo.common.SerialUtils;

public class GetTariffListEvent
        extends LocalEvent
{
    private static final long serialVersionUID = SerialUtils.generateSerialVersionUID(GetTariffListEvent.class);

    private List<TariffPlan> tariffList;
    private ContractTariff fromContractTariff;
    private TariffGroup tariffGroup;

    /**
     * The argument order differs from the sibling events: contractId comes first and userId last.
     * The parent still receives 0, contractId, userId.
     */
    public GetTariffListEvent(int contractId, ContractTariff fromTariff,
            TariffGroup tariffGroup, int userId)
    {
        super(0, contractId, userId);
        this.fromContractTariff = fromTariff;
        this.tariffGroup = tariffGroup;
    }

    public List<TariffPlan> getTariffList()
    {
        return tariffList;
    }

    public void setTariffList(List<TariffPlan> tariffList)
    {
        this.tariffList = tariffList;
    }

    public ContractTariff getFromContractTariff()
    {
        return fromContractTariff;
    }

    public void setFromContractTariff(ContractTariff fromContractTariff)
    {
        this.fromContractTariff = fromContractTariff;
    }

    public TariffGroup getTariffGroup()
    {
        return tariffGroup;
    }

    public void setTariffGroup(TariffGroup tariffGroup)
    {
        this.tariffGroup = tariffGroup;
    }
}
