/*
 * Holds a tariff group managed through a directory: its IdTitle identity, a few integer settings
 * exposed as XML attributes, and a list of dated tariff entries. The directory annotation names
 * TariffService and TariffGroupModifiedEvent as the group's service and event classes. XmlSeeAlso
 * registers TariffGroupTariff with JAXB, so list entries are bound as that class.
 */
package ru.seltevo.bgbilling.kernel.tariff.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import ru.seltevo.bgbilling.kernel.directory.api.common.DirectoryItem;
import ru.seltevo.bgbilling.kernel.tariff.common.event.TariffGroupModifiedEvent;
import ru.seltevo.bgbilling.kernel.tariff.common.service.TariffService;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.ListItem;

@DirectoryItem(serviceClass = TariffService.class, eventClass = TariffGroupModifiedEvent.class)
@XmlSeeAlso({TariffGroupTariff.class})
public class TariffGroup
    extends IdTitle
    implements ListItem, Serializable
{
    // These constants share the numbering of transferMode, whose default value 1 equals
    // TRANSFER_DAY.
    public static final int TRANSFER_DAY                 = 1;
    public static final int TRANSFER_WEEK                = 2;
    public static final int TRANSFER_MONTH               = 3;
    public static final int TRANSFER_DAY_FROM_TOMORROW   = 4;

    private int transferMode = 1;
    private int daysForward = 0;
    private int domainId = 0;
    // Starts out null and nothing in this class creates it, so setPlanList must be called before
    // addPlanList.
    private List<TariffGroupTariff> planList;
    private int pos;

    @XmlAttribute
    public int getPos()
    {
        return pos;
    }

    public void setPos( int pos )
    {
        this.pos = pos;
    }

    public List<TariffGroupTariff> getPlanList() {
        return planList;
    }

    @XmlAttribute
    public int getTransferMode() {
        return transferMode;
    }

    @XmlAttribute
    public int getDaysForward() {
        return daysForward;
    }

    /**
     * возвращает идентификатор домена
     * @return идентификатор домена
     */
    @XmlAttribute
    public int getDomainId()
    {
        return domainId;
    }

    public void setDomainId( int domainId )
    {
        this.domainId = domainId;
    }

    // Wraps the arguments in a TariffGroupTariff whose id is tariffId and appends it; the list
    // passed to setPlanList must support add, or this call throws.
    public void addPlanList(int tariffId, String tariffTitle, Date date1, Date date2, String comment) {
        planList.add(new TariffGroupTariff(tariffId, tariffTitle, date1, date2, comment));
    }

    // Stores the caller's list itself rather than a copy, so later changes made by either side are
    // seen by both.
    public void setPlanList(List<TariffGroupTariff> list) {
        this.planList = list;
    }

    public void setTransferMode(int transferMode) {
        this.transferMode = transferMode;
    }

    public void setDaysForward(int daysForward) {
        this.daysForward = daysForward;
    }

}
