/*
 * Lets a tariff tree node pick contract statuses from a list fetched from the kernel status
 * service. init fetches the list, and the editor is a multi-select built from it on first request.
 * The stored value is one string under the key status. getView reloads the selection into the
 * editor and lists the matching titles with their ids, so the view, loadData and serializeData all
 * assume init has run.
 */
package ru.seltevo.bgbilling.kernel.tariff.client.tree;

import java.awt.Component;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractStatusService;
import ru.seltevo.bgbilling.kernel.contract.status.common.bean.Status;
import ru.seltevo.bgbilling.kernel.tariff.client.ModuleTariffConfig;
import ru.seltevo.bgbilling.kernel.tariff.client.editor.MultiSelectEditor;
import ru.seltevo.common.Utils;

public class StatusTariffTreeNode extends DefaultTariffTreeNode
{

	/**
	 * Stays null until init runs; getEditorPanel builds its editor from it.
	 */
	private List<Status> statusList = null;

	private MultiSelectEditor<Status> multiList;

	@Override
	public void init(int id, int mtree, String type, TariffTree tree, ModuleTariffConfig config, TariffTreeNode parent, Map<Integer, List<Element>> childsArray)
	{
		super.init(id, mtree, type, tree, config, parent, childsArray);
		try
		{
			// The list is fetched on every init. On failure a dialog is shown and the list is
			// left empty, and the view and the editor both need it.
			statusList = new ClientContext("kernel", 0, -1, null).getPort(ContractStatusService.class).getStatusList(false);
		}
		catch (Exception e)
		{
			statusList = new ArrayList<>();
			ClientUtils.showErrorMessageDialog(e);
		}
	}

	@Override
	public Component getView()
	{
		loadData();
		StringBuffer tx = new StringBuffer("Статус: ");
		// Stored ids are matched against the fetched list, so titles appear in list order and ids
		// that are not in the list are not shown.
		List<Integer> statusIds = Utils.toIntegerList(getDataInHash().getOrDefault("status", ""));

		for (Status listItem : statusList)
		{
			if (statusIds.contains(listItem.getId()))
			{
				
				// The prefix is 8 characters long, so the length passes 10 only after the first
				// title, and a separator goes before each later title.
				if(tx.length() > 10)
					tx.append("; ");
				tx.append(listItem.getTitle()).append(" [#").append(listItem.getId()).append("]");
			}
		}

		JLabel view = new JLabel(tx.toString());
		view.setIcon(ClientUtils.getIcon("fugue/socket"));
		view.setText(tx.toString());
		return view;
	}

	public void extractData()
	{

	}

	@Override
	protected JPanel getEditorPanel()
	{
		// The editor is built once; a list fetched by a later init does not reach it.
		if (multiList == null)
		{
			multiList = new MultiSelectEditor<>(statusList);
		}
		return multiList;
	}

	@Override
	protected void loadData()
	{
		((MultiSelectEditor<?>) getEditorPanel()).setSelect(getDataInHash().getOrDefault("status", ""));
	}

	@Override
	protected void serializeData()
	{
		Map<String, String> data = new HashMap<>();
		// Uses the field directly, so getEditorPanel must already have created the editor.
		data.put("status", this.multiList.getSelect());
		setDataInHash(data);
		extractData();
	}
}
