/*
 * Global variant of the event script tab, using module "script", its own tab id and title, and
 * global mode, which swaps the combo for function and log tabs.
 */
package ru.seltevo.bgbilling.kernel.script.client;

import ru.seltevo.bgbilling.client.common.ClientContext;

public class GlobalEventScriptTabPanel extends EventScriptTabPanel
{
    public static final String TAB_ID = "GlobalScriptFunctions";
    
    public GlobalEventScriptTabPanel()
    {
        super(new ClientContext("script", 0, 0, "setup"), TAB_ID, "Глобальные функции поведения", true);
    }
}
