/*
 * Action list configuration that only passes the panel title "Атрибуты" to its superclass.
 */
package ru.seltevo.oss.kernel.entity.client;

import ru.seltevo.bgbilling.client.common.AbstractActionListConfig;

/**
 * Кофигурация панели.
 */
public class ActionServiceConfig
	extends AbstractActionListConfig
{
	public ActionServiceConfig()
    {
	    super("Атрибуты");
    }
}
