/*
 * Panel for a contract group operation that adds modules to a set of contracts or removes them.
 * jbInit builds the add/delete radio pair and a checkable module list, and setData fills that list
 * from AdminService. doItemOperation sends the contract ids, the checked module ids and the chosen
 * type in one ContractGroupOperation request, then returns ClientUtils.checkStatus of the
 * response. setData reads the list model created in jbInit, so jbInit has to run first.
 */
package ru.seltevo.bgbilling.kernel.admin.groupaction.client;

import seltevo.billing.module.admin.TransferManager;
import seltevo.billing.module.common.BGControlPanelListSelect;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.bgbilling.common.model.BGUListItem;
import ru.seltevo.bgbilling.kernel.admin.common.service.AdminService;
import ru.seltevo.common.Utils;

/**
 * Операция добавления или удаления модулей у договоров
 */
public class AddModule extends ContractGroupOperation.ContractGroupOperationItem {

	private JPanel panel = null;
	private JRadioButton add = null;
	private JRadioButton del = null;
	private BGControlPanelListSelect modules = null;

	public AddModule() {
		super(new GridBagLayout());
	}

	@Override
	protected void jbInit() throws Exception {
		add = new JRadioButton("Добавить", true);
		del = new JRadioButton("Удалить", false);

		ButtonGroup group = new ButtonGroup();
		group.add(add);
		group.add(del);

		panel = new JPanel(new GridBagLayout());
		panel.add(add, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
		panel.add(del, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
		// Vertical glue takes the column's spare height, which keeps the two radio buttons at the
		// top.
		panel.add(Box.createVerticalGlue(), new GridBagConstraints(0, 2, 1, 1, 1, 1, GridBagConstraints.CENTER,
		        GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0, 0));

		modules = new BGControlPanelListSelect();
		modules.setBorder(new BGTitleBorder(" Модули "));
		// Minimum and preferred size are both 180 by 200, so GridBagLayout does not squeeze the
		// list below that when space is short.
		modules.setMinimumSize(new Dimension(180, 200));
		modules.setPreferredSize(new Dimension(180, 200));

		add(panel, new GridBagConstraints(0, 0, 1, 1, 0, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5,
		        5, 0, 5), 0, 0));
		add(modules, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(
		        0, 5, 5, 5), 0, 0));
	}

	@Override
    protected void setData() {
		getModules();
	}

	@Override
    protected boolean doItemOperation(String cids) {
		Request request = new Request();
		request.setModule("contract");
		request.setAction("ContractGroupOperation");
		// The button group starts with add selected and keeps exactly one button on. One of these
		// two checks therefore always sets the type attribute.
		if (add.isSelected()) {
			request.setAttribute("type", "addModules");
		}
		if (del.isSelected()) {
			request.setAttribute("type", "deleteModules");
		}
		request.setAttribute("cids", cids);
		List<String> moduleList = new ArrayList<String>();
		DefaultListModel<BGUListItem> model = modules.getListModel();
		// Only checked items are collected, in list order. With none checked the request still
		// goes out, with mids built from an empty list.
		for (int i = 0; i < model.getSize(); i++) {
			BGUListItem item = model.elementAt(i);
			if (item.isSelected()) {
				moduleList.add(item.getIdStr());
			}
		}
		request.setAttribute("mids", Utils.toString(moduleList));
		return ClientUtils.checkStatus(TransferManager.getDocument(request));
	}

	@Override
    protected String getOperationTitle() {
		return "Добавление(Удаление) модулей";
	}

	private void getModules() {
		DefaultListModel<BGUListItem> model = modules.getListModel();

		try {
			getContext().getWebService(AdminService.class).getModules()
					.forEach(bgModule -> model.addElement(new BGUListItem(bgModule.getId(), bgModule.getTitle(), false)));
		} catch (Exception ex) {
			ClientUtils.showErrorMessageDialog(ex);
		}
	}
}
