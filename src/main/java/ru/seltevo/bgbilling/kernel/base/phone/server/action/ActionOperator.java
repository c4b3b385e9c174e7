/*
 * Lists the operators configured in module setup as id and title pairs, one per indexed operator
 * group, in ascending index order; an operator without a title gets the text "null".
 */
package ru.seltevo.bgbilling.kernel.base.phone.server.action;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

import ru.seltevo.bgbilling.kernel.container.web.action.AbstractAction;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.model.IdTitle;

public class ActionOperator
    extends AbstractAction
{
    public ActionOperator()
    {
        super( null );
    }

    @Override
    public void execute()
    {
        List<IdTitle> result = new ArrayList<IdTitle>();

        SortedMap<Integer, ParameterMap> operators = moduleSetup.subIndexed("operator.");
        for (Map.Entry<Integer, ParameterMap> e : operators.entrySet())
        {
            IdTitle operator = new IdTitle(e.getKey(), e.getValue().get("title", "null"));
            result.add(operator);
        }
        setResult( result );
    }
}
