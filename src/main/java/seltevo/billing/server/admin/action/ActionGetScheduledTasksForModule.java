/*
 * Lists the tasks that TaskCache reports for the requested module id (default "0") as items of a
 * "list" element. Each item uses the map key as id and the mapped value as title. When the map is
 * null or empty, no list element is created.
 */
package seltevo.billing.server.admin.action;

import seltevo.billing.server.admin.action.base.ActionBase;

import java.util.Map;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.kernel.task.server.TaskCache;

public class ActionGetScheduledTasksForModule
    extends ActionBase
{
    @Override
    public void doAction()
        throws Exception
    {

        String moduleId = getParameter( "module_id", "0" );

        // Получение мапы задач, доступных для модуля
        Map<String, String> taskMap =
            TaskCache.getInstance().
                getModuleTasks( moduleId );

        if( taskMap != null && !taskMap.isEmpty() )
        {
            Element taskInfoElement = createElement( rootNode, "list" );
            // Item order follows the key order of the map returned by TaskCache.
            for( String key : taskMap.keySet() )
            {
                addListItem( taskInfoElement, key, taskMap.get( key ) );
            }
        }
    }
}
