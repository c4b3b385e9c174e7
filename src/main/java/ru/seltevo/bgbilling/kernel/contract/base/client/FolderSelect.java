/*
 * Modal dialog that shows a caller-supplied combo box of folders with OK and Cancel buttons and
 * keeps the chosen folder string. The constructor itself shows the modal dialog, so it blocks
 * until the dialog closes, and the caller then reads getFolder(). OK stores the selected item's
 * object, Cancel leaves null, and closing the window keeps whatever is currently selected.
 */
package ru.seltevo.bgbilling.kernel.contract.base.client;

import seltevo.billing.module.common.ComboBoxItem;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import ru.seltevo.bgbilling.client.BGClientBase;
import ru.seltevo.bgbilling.client.util.ClientUtils;

class FolderSelect extends JDialog
{
	private JComboBox<ComboBoxItem> comboBox;
	private String folder;

	/**
	 * Adding combo to this content pane takes it out of any container it was already in.
	 */
	public FolderSelect(JComboBox<ComboBoxItem> combo)
	{
		super(JOptionPane.getRootFrame(), "Выбор папки сохранения:", true);
		this.comboBox = combo;

		getContentPane().setLayout(new GridBagLayout());

		getContentPane().add(combo, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 5), 0, 0));
		JButton okButton = new JButton("OK");
		getContentPane().add(okButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
		okButton.addActionListener(actionEvent ->
		{
			ComboBoxItem item = (ComboBoxItem) comboBox.getSelectedItem();
			// With nothing selected, a message is shown, folder is not set, and the dialog is
			// still disposed below, so getFolder returns null.
			if(item == null)
				ClientUtils.showMessageDialog("Выберите папку");
			else
			{
				folder = (String) item.getObject();
				setVisible(false);
			}
			dispose();
		});
		JButton cancelButton = new JButton("Отмена");
		getContentPane().add(cancelButton, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
		cancelButton.addActionListener(e ->
		{
			folder = null;
			setVisible(false);
			dispose();
		});

		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent e)
			{
				ComboBoxItem item = (ComboBoxItem) comboBox.getSelectedItem();
				// Closing the window accepts the current selection, unlike Cancel.
				folder = item != null ? (String) item.getObject() : null;
			}
		});

		JFrame parent = BGClientBase.getFrame();
		setSize(300, 80);
		// Centres the dialog on the main frame; for example, a frame at x 100 with width 900 puts
		// the 300-wide dialog at x 400.
		setLocation(parent.getX() + (parent.getWidth() - getWidth()) / 2, parent.getY() + (parent.getHeight() - getHeight()) / 2);
		setResizable(false);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// This must stay last, because the modal call blocks until the dialog closes, so all
		// listeners and layout have to be in place first.
		setVisible(true);
	}

	public String getFolder()
	{
		return(folder);
	}
}
