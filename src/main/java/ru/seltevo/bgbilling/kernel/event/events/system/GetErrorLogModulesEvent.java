/*
 * Gathers modules through listeners. Each addListener call registers one listener that appends its
 * module to the list of every GetErrorLogModulesEvent it is notified of. Whoever fires the event
 * then reads the collected modules from getModulesList.
 */
package ru.seltevo.bgbilling.kernel.event.events.system;

import java.util.ArrayList;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.event.EventListener;
import ru.seltevo.bgbilling.kernel.event.EventListenerContext;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.event.common.LocalEvent;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGModule;

public class GetErrorLogModulesEvent
    extends LocalEvent
{
    private List<BGModule> modules = new ArrayList<BGModule>();

    public List<BGModule> getModulesList()
    {
        return modules;
    }

    /**
     * Each call adds a separate listener, so registering the same module twice puts it twice in
     * every event's list.
     */
    public static final void addListener(final BGModule module)
        throws BGException
    {
        EventProcessor.getInstance().addListener(new EventListener<GetErrorLogModulesEvent>()
        {
            @Override
            public void notify(GetErrorLogModulesEvent e, EventListenerContext ctx)
                throws BGException
            {
                e.getModulesList().add(module);
            }
        }, GetErrorLogModulesEvent.class);
    }

}
