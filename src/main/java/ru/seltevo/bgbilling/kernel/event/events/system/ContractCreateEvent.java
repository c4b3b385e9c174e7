/*
 * Carries contract creation data to listeners: the pattern, an optional parameter map, a check
 * flag, a period and an error slot. Pattern, params and check are fixed at construction, while the
 * period and the error start null and change only through their setters.
 */
package ru.seltevo.bgbilling.kernel.event.events.system;

import java.util.Date;
import java.util.Map;

import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractPattern;
import ru.seltevo.bgbilling.kernel.event.common.LocalEvent;

public class ContractCreateEvent
    extends LocalEvent
{
    private ContractPattern pattern;
    private boolean check;
    private String error;
    /**
     * No constructor sets the period, so both dates stay null until setDateFrom and setDateTo are
     * called.
     */
    private Date dateFrom;
    private Date dateTo;
    private Map<String, Object> params;

    /**
     * Leaves params null, so getParams returns null for events built this way.
     */
    @Deprecated
    public ContractCreateEvent(int uid, int cid, ContractPattern pattern, boolean check)
    {
        super(0, cid, uid);

        this.pattern = pattern;
        this.check = check;
    }

    public ContractCreateEvent(int uid, int cid, ContractPattern pattern, Map<String, Object> params, boolean check)
    {
        super(0, cid, uid);

        this.pattern = pattern;
        this.params = params;
        this.check = check;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    @Override
    public String getError()
    {
        return error;
    }

    @Override
    public void setError(String error)
    {
        this.error = error;
    }

    public ContractPattern getPattern()
    {
        return pattern;
    }

    public boolean isCheck()
    {
        return check;
    }

    public Date getDateFrom() {
        return dateFrom;
    }

    public void setDateFrom(Date dateFrom) {
        this.dateFrom = dateFrom;
    }

    public Date getDateTo() {
        return dateTo;
    }

    public void setDateTo(Date dateTo) {
        this.dateTo = dateTo;
    }
}
