/*
 * Panel for a contract group operation that adds the allowed services of one module to a set of
 * contracts for a period, with a comment. setModule lists only modules whose client package has a
 * ServicePropertiesPanel that ServicePanel accepts. Each module change calls showConfigPanel,
 * which points the shared service panel at the chosen module id. doItemOperation checks the period
 * start, then sends module id, serialised service entries, dates, comment and contract ids as one
 * addResolvedService request, and returns the status check.
 */
package ru.seltevo.bgbilling.kernel.admin.groupaction.client;

import seltevo.billing.module.admin.TransferManager;
import seltevo.billing.module.common.BGComboBox;
import seltevo.billing.module.common.ComboBoxItem;
import seltevo.billing.module.services.ServicePanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import ru.seltevo.bgbilling.client.common.BGControlPanelPeriod;
import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.bgbilling.kernel.admin.common.service.AdminService;
import ru.seltevo.bgbilling.kernel.contract.pattern.client.PatternModuleServicePanel;
import ru.seltevo.common.Utils;

public class AddResolvedService extends ContractGroupOperation.ContractGroupOperationItem {

	/**
	 * Holds module id -1 until showConfigPanel sets the selected one.
	 */
	PatternModuleServicePanel servicePanel = new PatternModuleServicePanel(-1);

	private JTextArea comment = new JTextArea();

	JPanel topPanel = new JPanel(new GridBagLayout());
	JPanel bottomPanel = new JPanel(new GridBagLayout());

	private BGComboBox<ComboBoxItem> modules_CB = new BGComboBox<ComboBoxItem>();

	private BGControlPanelPeriod period = new BGControlPanelPeriod();

	public AddResolvedService() {
		super(new GridBagLayout());
	}

	@Override
	protected void jbInit() throws Exception {
		add(topPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
		add(bottomPanel, new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		JPanel modulePanel = new JPanel();
		modulePanel.setBorder(new BGTitleBorder("Модуль"));
		modulePanel.setLayout(new GridBagLayout());
		modulePanel.add(modules_CB, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 5), 0, 0));

		topPanel.add(modulePanel, new GridBagConstraints(0, 0, 1, 1, 1, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		topPanel.add(period, new GridBagConstraints(1, 0, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

		JPanel commentPanel = new JPanel();
		commentPanel.setBorder(new BGTitleBorder("Комментарий"));
		commentPanel.setLayout(new GridBagLayout());
		commentPanel.add(new JScrollPane(comment), new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

		bottomPanel.add(servicePanel, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		bottomPanel.add(commentPanel, new GridBagConstraints(1, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 5, 5), 0, 0));

		// The period start defaults to the current date, so the start check in doItemOperation
		// passes unless the user clears it.
		period.setDateCalendar1(new GregorianCalendar());

		modules_CB.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// An ItemListener is notified for both the deselected and the newly selected item,
				// so this can run twice for one change of module.
				showConfigPanel();
			}
		});
	}

	@Override
	protected void setData() {
		setModule();
	}

	@Override
	protected String getOperationTitle() {
		return "Добавление разрешенных услуг";
	}

	@Override
	protected boolean doItemOperation(String cids) {
		Request req = new Request();
		req.setModule("contract");
		req.setAction("ContractGroupOperation");
		req.setAttribute("type", "addResolvedService");

		// Only the start date is required. The end date is sent as whatever the period panel
		// returns.
		if (Utils.isEmptyString(period.getDateString1())) {
			ClientUtils.showErrorMessageDialog("Укажите начало периода");
			return false;
		}
		req.setAttribute("date1", period.getDateString1());
		req.setAttribute("date2", period.getDateString2());

		req.setAttribute("comment", comment.getText());

		req.setAttribute("cids", cids);

		// A single module id goes under mids. With nothing selected the parse falls back to -1.
		req.setAttribute("mids", Utils.parseInt(ClientUtils.getIdFromComboBox(modules_CB), -1));

		List<String> serviceList = new ArrayList<String>();
		// The service panel writes its entries into serviceList, and Utils.toString joins them
		// into the sids attribute.
		servicePanel.serialise(serviceList);
		req.setAttribute("sids", Utils.toString(serviceList));

		return ClientUtils.checkStatus(TransferManager.getDocument(req));
	}

	private void setModule() {
		if (modules_CB == null) {
			return;
		}
		final DefaultComboBoxModel<ComboBoxItem> model = new DefaultComboBoxModel<ComboBoxItem>();

		try {
			getContext().getWebService(AdminService.class).getModules()
					.forEach(bgModule -> {
						int moduleId = bgModule.getId();
						String itemName = bgModule.getTitle();
						// The module's client package name is where the ServicePropertiesPanel
						// class is looked up.
						String pkg = bgModule.getInstalledModule().getPackageClient();
						try {
							// A module is listed only when this class loads and
							// ServicePanel.isAllowedServiceAvaliable accepts it. Any other
							// exception is printed and that module is skipped.
							Class<?> clazz = Class.forName(pkg + ".ServicePropertiesPanel");
							if (ServicePanel.isAllowedServiceAvaliable(clazz)) {
								model.addElement(new ComboBoxItem(moduleId, itemName));
							}
						} catch (ClassNotFoundException e) {
							// модуль без панели услуг не попадает в список
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					});
		} catch (Exception e) {
			// If fetching the module list fails, a dialog is shown and the combo still gets the
			// entries added before the failure.
			ClientUtils.showErrorMessageDialog("ToolTipText");
		}

		modules_CB.setModel(model);
		// DefaultComboBoxModel selects its first added element. After setModel the service panel
		// is therefore set to the first listed module, or to -1 when the list is empty.
		showConfigPanel();
	}

	private void showConfigPanel() {
		// The module id must be set before setData(null) so the panel loads with the current
		// selection.
		servicePanel.setMid(Utils.parseInt(ClientUtils.getIdFromComboBox(modules_CB), -1));
		servicePanel.setData(null);
	}
}
