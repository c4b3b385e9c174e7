/*
 * Module variant of the tabbed configuration action. A positive module id gives the tab id
 * "module_config_<id>", so 5 gives module_config_5, and titles gain a "Модуль " prefix.
 */
package ru.seltevo.bgbilling.client.common;

import java.awt.event.ActionEvent;

public class AbstractActionModuleConfig extends AbstractActionTabbedConfig
{
    public AbstractActionModuleConfig(String title)
    {
        super(title, "module");
    }

    @Override
    protected String getTabId(ActionEvent e, Class<?> c, int mid)
    {
        if( mid > 0 )
            return "module_config_" + mid;

        return c.getName();
    }

    @Override
    protected String getTitle(ActionEvent ae)
    {
        return "Модуль " + super.getTitle(ae);
    }
}
