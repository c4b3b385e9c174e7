/*
 * Cost record for one phone service, built from a service id, service start and end, two parent
 * dates and a long amount. It also holds phone-specific tariff fields, including the add-cost node
 * that the server AddCallCostTariffTreeNode stores on the request's service cost.
 */
package ru.seltevo.bgbilling.kernel.base.phone.tariff.server;

import java.util.Calendar;

import ru.seltevo.bgbilling.kernel.tariff.server.bean.VoiceTariffConfig;
import ru.seltevo.bgbilling.kernel.tariff.server.tree.ServiceCost;

public class AbstractPhoneServiceCost
    extends ServiceCost
    implements Cloneable
{
    /**
     * Passes each argument to the matching inherited setter. The phone-specific fields below keep
     * their initial values.
     */
    public AbstractPhoneServiceCost(int serviceId, Calendar serviceStart, Calendar serviceEnd, Calendar parentDate1, Calendar parentDate2, long cost)
    {
        setServiceStart( serviceStart);
        setServiceEnd( serviceEnd);
        setDate1( parentDate1);
        setDate2( parentDate2);
        setServiceId( serviceId);
        setAmount( cost);
    }

    @Override
    public AbstractPhoneServiceCost newCost()
    {
        // The copy keeps the service id, period, parent dates and amount. Its fields declared
        // below start at their initial values, not at this object's values.
        return new AbstractPhoneServiceCost( serviceId, serviceStart, serviceEnd, date1, date2, amount);
    }

    protected int costType = -1;
    protected int costSource = -1;
    /**
     * Set by the server AddCallCostTariffTreeNode when its cost is present.
     */
    protected AddCallCostTariffTreeNode addCost = null;
    protected int costMapItemId;
    protected boolean acceptDefault = false;
    protected int acceptLevel = -1;
    protected VoiceTariffConfig config = null;

    public int getCostType()
    {
        return costType;
    }

    public int getCostSource()
    {
        return costSource;
    }

    public boolean isAcceptDefault()
    {
        return acceptDefault;
    }

    public int getAcceptLevel()
    {
        return acceptLevel;
    }

    public VoiceTariffConfig getConfig()
    {
        return config;
    }

    public int getCostMapItemId()
    {
        return costMapItemId;
    }

    public AddCallCostTariffTreeNode getAddCost()
    {
        return addCost;
    }
}
