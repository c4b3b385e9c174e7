/*
 * Shows a modal dialog that lets the user export the current tariff node's children to a file,
 * replace them from a file, or add to them from a file. On OK the chosen radio button is mapped to
 * an XMLTariffLoader action code, and the loader's doAction runs with the selected file. A
 * non-empty report returned by the loader is shown to the user, and then the dialog closes.
 */
package seltevo.billing.module.tariff;

import seltevo.billing.module.common.BGSelectFilePanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.client.BGButtonPanelOkCancel;

public class XMLTariffLoadDialog extends JDialog {

	private XMLTariffLoader _loader;
	BGButtonPanelOkCancel bGControlPanel_051 = new BGButtonPanelOkCancel();
    BGSelectFilePanel filePanel = new BGSelectFilePanel();
	GridBagLayout gridBagLayout1 = new GridBagLayout();
	GridBagLayout gridBagLayout2 = new GridBagLayout();
	ButtonGroup buttonGroup1 = new ButtonGroup();
	JRadioButton addload_RB = new JRadioButton();
	JRadioButton upload_RB = new JRadioButton();
	JRadioButton load_RB = new JRadioButton();
	JLabel jLabel1 = new JLabel();
	JPanel jPanel1 = new JPanel();

	/**
	 * The dialog is modal to the owner. A failure in jbInit is only printed, so the dialog still
	 * opens at a fixed 300x200 size and position.
	 */
	public XMLTariffLoadDialog(JFrame owner, XMLTariffLoader loader) {
		super(owner, true);

		_loader = loader;
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}

		setResizable(false);
		setSize(300, 200);
		setLocation(300, 200);
	}

	private void jbInit() throws Exception {

		// Export is the preselected choice, so OK without touching the radio buttons writes the
		// node to the file.
		upload_RB.setSelected(true);
		upload_RB.setText("Выгрузить узел");
		jLabel1.setText("Что сделать:");
		this.setContentPane(jPanel1);
		jPanel1.setLayout(gridBagLayout2);
		load_RB.setContentAreaFilled(true);
		load_RB.setText("Загрузить узел");
		addload_RB.setText("Догрузить в узел");

		// OK and Cancel on the button panel both arrive here and are told apart by their action
		// command.
		bGControlPanel_051.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				bGControlPanel_051_actionPerformed(e);
			}
		});

		// Rows are set by gridy, not by the order of add calls: label 0, export 1, replace 2,
		// add-to 3, file chooser 4, buttons 5.
		jPanel1.add(jLabel1, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
		jPanel1.add(upload_RB, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
		jPanel1.add(load_RB, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
		// Only the file panel has a horizontal weight, so it takes any extra width.
		jPanel1.add(filePanel, new GridBagConstraints(0, 4, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 5, 0, 5), 0, 0));
		jPanel1.add(addload_RB, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0));
		jPanel1.add(bGControlPanel_051, new GridBagConstraints(0, 5, 1, 1, 0.0,
				0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

		// The group makes the three choices mutually exclusive, which the if/else chain in the
		// handler relies on.
		buttonGroup1.add(upload_RB);
		buttonGroup1.add(load_RB);
		buttonGroup1.add(addload_RB);
	}

	/**
	 * Commands other than "ok" and "cancel" are ignored and leave the dialog open.
	 */
	void bGControlPanel_051_actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		if (command.equals("ok")) {

			File file = filePanel.getSelectedFile();
			// With no file chosen, an error is shown and the dialog stays open so the user can
			// pick one.
			if (file == null) {
				ClientUtils.showErrorMessageDialog("Не выбран файл!");

			} else {
				int action = 0;
				if (load_RB.isSelected()) {
					action = XMLTariffLoader.LOAD_ACTION;
				} else if (upload_RB.isSelected()) {
					action = XMLTariffLoader.UPLOAD_ACTION;
				} else {
					// Reached only when neither of the other two buttons is selected, which means
					// the add-to choice.
					action = XMLTariffLoader.ADDLOAD_ACTION;
				}

				String report = _loader.doAction(action, file);

				// The loader returns an empty string on success, so a dialog appears only when an
				// error text was collected.
				if (report.length() > 0) {
					// показываем отчет
					ClientUtils.showErrorMessageDialog(report);
				}

				// The dialog closes after any attempted action, whether or not it reported an
				// error.
				setVisible(false);
				dispose();
			}

		} else if (command.equals("cancel")) {
			setVisible(false);
			dispose();
		}
	}
}
