/*
 * Tabbed container for the contract module with a deletion rules tab and an archive tab. The
 * constructor sets up both panels and loads the rules once. The refresh, new and delete commands
 * are passed to whichever tab is selected, and only when that tab is a BGUPanel.
 */
package seltevo.billing.module.contract;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JTabbedPane;

import ru.seltevo.bgbilling.client.common.BGTabPanel;
import ru.seltevo.bgbilling.client.common.BGUPanel;

public class DeleteContractManager extends BGTabPanel
{
    public static final String TAB_ID = "DeleteContractEditor";
  
	private JTabbedPane tabbedPane = new JTabbedPane();
	DeleteContractEditor deleteEditor = new DeleteContractEditor();
	DeleteContractViewer deleteViewer = new DeleteContractViewer();

	public DeleteContractManager()
	{		
        super(TAB_ID, "Менеджер договоров");
		// Assigned before the init calls so both panels get the "contract" module.
		module = "contract";
	
		deleteEditor.init(module, 0);
		// Only the rules tab is loaded here; the archive tab gets init alone.
		deleteEditor.setData();
		deleteViewer.init(module, 0);

		tabbedPane.add("Правила удаления", deleteEditor);
		tabbedPane.add("Управление архивом", deleteViewer);

		setLayout(new GridBagLayout());
		add(tabbedPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
		    GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	}

	@Override
	public void setData()
	{
		// A selected tab that is not a BGUPanel makes this, newItem and deleteItem do nothing.
		Component component = tabbedPane.getSelectedComponent();
		if (component instanceof BGUPanel)
			((BGUPanel) component).performAction("refresh");
	}

	@Override
	public void newItem()
	{
		Component component = tabbedPane.getSelectedComponent();
		if (component instanceof BGUPanel)
			((BGUPanel) component).performAction("new");
	}

	@Override
	public void deleteItem()
	{
		Component component = tabbedPane.getSelectedComponent();
		if (component instanceof BGUPanel)
			((BGUPanel) component).performAction("delete");
	}

}
