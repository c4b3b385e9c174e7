/*
 * Carries a contract, user, tariff group, reference date and a pair of from and to tariff ids to
 * handlers. Handlers answer by setting a list of dates.
 */
package ru.seltevo.bgbilling.kernel.event.events;

import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.Date;
import java.util.List;

import ru.seltevo.bgbilling.kernel.event.common.LocalEvent;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffGroup;
import ru.seltevo.common.SerialUtils;

@XmlRootElement
public class GetChangeTariffDatesEvent
        extends LocalEvent
{
    private static final long serialVersionUID = SerialUtils.generateSerialVersionUID(GetChangeTariffDatesEvent.class);
    private Date date;
    private TariffGroup tariffGroup;
    private List<Date> dateList;
    /**
     * The -1 defaults survive only through the protected no-arg constructor, which JAXB can use.
     * The public constructor always overwrites both ids.
     */
    private int toTariffId = -1;
    private int fromTariffId = -1;

    protected GetChangeTariffDatesEvent()
    {

    }

    public GetChangeTariffDatesEvent(int userId, int contractId,
            TariffGroup tariffGroup, Date date, int fromTariffId,
            int toTariffId)
    {
        // The parent receives 0, contractId, userId, although this constructor takes userId first.
        super(0, contractId, userId);
        this.date = date;
        this.tariffGroup = tariffGroup;
        this.toTariffId = toTariffId;
        this.fromTariffId = fromTariffId;
    }

    public List<Date> getDateList()
    {
        // Null until a handler calls setDateList.
        return dateList;
    }

    public void setDateList(List<Date> dateList)
    {
        this.dateList = dateList;
    }

    public Date getDate()
    {
        return date;
    }

    public TariffGroup getTariffGroup()
    {
        return tariffGroup;
    }

    public int getToTariffId()
    {
        return toTariffId;
    }

    public int getFromTariffId()
    {
        return fromTariffId;
    }
}
