package seltevo.billing.module.services;

import ru.seltevo.bgbilling.client.common.BGTabPanel;

/**
 * Класс панели вкладки для {@link ServiceConfig}.
 *
 */
public abstract class ServiceConfigTabbedPanel
	extends BGTabPanel
{
	/**
	 * Set from rb_name by ServiceConfig.addTab.
	 */
	String clientPackage; // путь к пакету для определения файла <i>.properties

	public ServiceConfigTabbedPanel()
	{
		// ServiceConfig creates these panels reflectively through this public no-arg constructor.
		super(null, null);
	}

	public ServiceConfigTabbedPanel(String tabId)
	{
		super(tabId, null);
	}

	public void setClientPackage(String clientPackage)
	{
		this.clientPackage = clientPackage;
	}
}
