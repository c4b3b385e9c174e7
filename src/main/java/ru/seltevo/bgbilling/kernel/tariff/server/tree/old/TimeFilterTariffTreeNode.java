/*
 * Lets a request reach the children only when its "time" falls in one of the node's intervals, or
 * when none are configured. Only one time filter per parent matches: the first match writes a
 * response key built from the parent id, and siblings then skip. On a match a positive
 * "time_range" is published for range filters below. Reset always goes straight to the children.
 */
package ru.seltevo.bgbilling.kernel.tariff.server.tree.old;

import seltevo.billing.server.tariff.TimeLimits;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import ru.seltevo.common.Utils;

/**
* Обработчик вершины дерева TimeFilterTariffTreeNode.
* 
* 
*/
public class TimeFilterTariffTreeNode
    extends DefaultTariffTreeNode
{
    /**
     * Filled in init from each data entry whose key parses as a non-negative integer.
     */
    private List<TimeLimits> _timeLimits = new ArrayList<TimeLimits>();
    
    /** интервал времени */
    private int              timeRange   = 0;

    @Override
    public void init(String data, int deep, int nodeID)
    {
        super.init(data, deep, nodeID);

        Map<String, String> values = getDataInHash();
        for (String key : values.keySet())
            if (Utils.parseInt(key, -1) >= 0)
            {
                String limitStr = values.get(key);
                _timeLimits.add(new TimeLimits(limitStr));
            }
        
        // Defaults to -1, and only positive values are published.
        timeRange = Utils.parseInt( values.get( "time_range" ), -1 );
    }

    /**
     * Проверяет входное время на нахождение в одном из наборов интервалов.
     * 
     * @param time проверяемое время.
     * 
     * @return true, если время попадает в один из интервалов или интервалы не заданы.
     */
    private boolean checkTime(Calendar time)
    {
        boolean result = false;

        int size = _timeLimits.size();

        // An empty list matches any time.
        if (size != 0)
        {
            for (int i = 0; i < size; i++)
            {
                TimeLimits tl = _timeLimits.get(i);

                result = tl.checkDate(time);

                if (result)
                {
                    break;
                }
            }
        }
        else
        {
            result = true; // Интервалы не заданы, подходит для любой даты.
        }

        return result;
    }

    @Override
    public void processRequest(TariffRequest request)
    {
        String action = (String)request.getRequestParam("action");

        Calendar time = (Calendar)request.getRequestParam("time");

        // The same key format is used by the time-type filter, so both kinds compete for one match
        // per parent.
        String paramName = "t_f_a_" + _parent.getId();

        String timeFilterAccepted = (String)request.getResponseParam( paramName );

        if (action != null && action.equals(TariffConstants.ACTION_RESET))
        {
            processForChilds(request);
        }
        else if (time != null && timeFilterAccepted == null && checkTime(time))
        {
            if( timeRange > 0 )
                request.setResponseParam( "time_range", timeRange );
            
            processForChilds(request);

            // Set after the children run, marking this parent's time choice as made.
            request.setResponseParam( paramName, "true" );
        }
    }
}
