/*
 * Shows a contract's tariffs in three tabs: global tariffs, personal tariffs and tariff options.
 * Tabs that are BGUPanel instances are refreshed with performAction("refresh") from setData. The
 * other tabs are treated as BGPanel and get data only through setDocument. The new, edit and
 * delete commands cast the selected tab to BGUPanel and forward the matching action.
 */
package ru.seltevo.bgbilling.kernel.contract.base.client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.w3c.dom.Document;

import ru.seltevo.bgbilling.client.common.BGPanel;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.tariff.client.ContractCommonTariff;
import ru.seltevo.bgbilling.kernel.tariff.client.ContractPersonalTariff;
import ru.seltevo.bgbilling.kernel.tariff.option.client.ContractTariffOptionEditor;

public class ContractSubPanel_TariffPlan
	extends ContractSubPanel
{
	private JTabbedPane tabbedPane = new JTabbedPane();

	public ContractSubPanel_TariffPlan()
	{
		try
		{
			jbInit();
		}
		catch(Exception ex)
		{
			// Unlike the script panel, a build failure here is shown to the user in a dialog.
			ClientUtils.showErrorMessageDialog(ex);
		}
	}

	private void jbInit()
		throws Exception
	{
		tabbedPane.add(new ContractCommonTariff(), "Глобальные тарифы");
		tabbedPane.add(new ContractPersonalTariff(), "Персональные тарифы");
		tabbedPane.add(new ContractTariffOptionEditor(), "Тарифные опции");
		// Each tab switch calls setData, which refreshes only a BGUPanel tab.
		tabbedPane.addChangeListener( e -> setData() );

		this.setLayout(new GridBagLayout());

		this.add(tabbedPane, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	}

	private JPanel getSelectedPanel()
	{
		return (JPanel) tabbedPane.getSelectedComponent();
	}

	@Override
	public void setData()
	{
		JPanel selected = getSelectedPanel();
		// Non-BGUPanel tabs are left untouched here; they are filled through setDocument instead.
		if(selected instanceof BGUPanel)
			((BGUPanel) selected).performAction("refresh");
	}

	@Override
	public void setDocument(Document doc)
	{
		JPanel selected = getSelectedPanel();
		// The document goes only to non-BGUPanel tabs: it is set first, then trySetData builds the
		// view from it.
		if(! (selected instanceof BGUPanel))
		{
			((BGPanel) selected).trySetDocument(doc);
			((BGPanel) selected).trySetData();
		}
	}

	/**
	 * Assumes the selected tab is a BGUPanel; a BGPanel-only tab would fail this cast.
	 */
	@Override
	public void newItem()
	{
		((BGUPanel) getSelectedPanel()).performAction("new");
	}

	@Override
	public void editItem()
	{
		((BGUPanel) getSelectedPanel()).performAction("edit");
	}

	@Override
	public void deleteItem()
	{
		((BGUPanel) getSelectedPanel()).performAction("delete");
	}
}
