/*
 * Bundles a contract tariff with the lists of tariffs and tariff groups to choose from. It also
 * holds flags saying whether the group, position, period bounds and comment may be edited. Setters
 * return this so calls can be chained, and the lists and flags are written as XML elements and
 * attributes. All five flags start true, so a field stays editable unless a setter turns it off.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;

import java.util.ArrayList;
import java.util.List;

import ru.seltevo.common.model.IdTitle;

public class ContractTariffMasterData
{
    private ContractTariff contractTariff;
    /**
     * Both lists start empty rather than null, so a caller that never sets them gets an empty
     * list. The setters can still store null, and the getters return the stored list itself, so
     * items a caller adds stay in this object.
     */
    private List<IdTitle> tariffs = new ArrayList<>();
    private List<IdTitle> tariffGroups = new ArrayList<>();

    private boolean editGroup = true;
    private boolean editPosition = true;
    private boolean editPeriodTo = true;
    private boolean editPeriodFrom = true;
    private boolean editComment = true;

    @XmlElement
    public ContractTariff getContractTariff()
    {
        return contractTariff;
    }

    @XmlElement
    public List<IdTitle> getTariffGroups()
    {
        return tariffGroups;
    }

    @XmlElement
    public List<IdTitle> getTariffs()
    {
        return tariffs;
    }

    @XmlAttribute
    public boolean isEditComment()
    {
        return editComment;
    }

    @XmlAttribute
    public boolean isEditGroup()
    {
        return editGroup;
    }

    @XmlAttribute
    public boolean isEditPeriodFrom()
    {
        return editPeriodFrom;
    }

    @XmlAttribute
    public boolean isEditPeriodTo()
    {
        return editPeriodTo;
    }

    @XmlAttribute
    public boolean isEditPosition()
    {
        return editPosition;
    }

    public ContractTariffMasterData setEditComment(boolean editComment)
    {
        this.editComment = editComment;
        return this;
    }

    public ContractTariffMasterData setEditGroup(boolean editGroup)
    {
        this.editGroup = editGroup;
        return this;
    }

    public ContractTariffMasterData setEditPeriodFrom(boolean editPeriodFrom)
    {
        this.editPeriodFrom = editPeriodFrom;
        return this;
    }

    public ContractTariffMasterData setEditPeriodTo(boolean editPeriodTo)
    {
        this.editPeriodTo = editPeriodTo;
        return this;
    }

    public ContractTariffMasterData setEditPosition(boolean editPosition)
    {
        this.editPosition = editPosition;
        return this;
    }

    /**
     * Chaining example: new ContractTariffMasterData().setContractTariff(t).setEditGroup(false)
     * yields an object where only the group is locked.
     */
    public ContractTariffMasterData setContractTariff(ContractTariff contractTariff)
    {
        this.contractTariff = contractTariff;
        return this;
    }

    public ContractTariffMasterData setTariffGroups(List<IdTitle> tariffGroups)
    {
        this.tariffGroups = tariffGroups;
        return this;
    }

    public ContractTariffMasterData setTariffs(List<IdTitle> tariffs)
    {
        this.tariffs = tariffs;
        return this;
    }
}
