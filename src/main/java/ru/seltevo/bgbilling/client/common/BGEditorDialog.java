/*
 * Base for a dialog that edits a value of type T: a subclass fills panel in doDialogPanel using
 * addFieldV or addFieldH, and getDialog wraps it in a BGOptionPane. The first option button calls
 * doApply and closes and disposes the dialog only when it returns true; exceptions from doApply
 * are shown in an error dialog and the dialog stays open. Cancel goes through the pane's doCancel
 * to this class's doCancel.
 */
package ru.seltevo.bgbilling.client.common;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Optional;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.client.BGOptionPane;

public class BGEditorDialog<T>
{
	protected String title = "Редактор";
	protected BGOptionPane optionPane = null;
	protected JPanel panel = new JPanel(new GridBagLayout());
	protected T data;
	protected ClientContext clientContext;

	/**
	 * Флаг успешности применения изменений (нажатие кнопки "ок");
	 */
	protected boolean doApply = false;

	public BGEditorDialog(String title, T data)
	{
		this.title = title;
		this.data = data;
	}

	public BGEditorDialog(String title, T data, ClientContext clientContext)
	{
		this.title = title;
		this.data = data;
		this.clientContext = clientContext;
	}

	public T getData()
	{
		return data;
	}
	
	public Optional<T> optData() {
		return Optional.ofNullable(data);
	}

	public void open()
	{
		getDialog().setVisible(true);
	}

	/**
	 * Each call rebuilds the panel contents and creates a new option pane and dialog, so calling
	 * it twice adds fields twice to the shared panel.
	 */
	public JDialog getDialog()
	{
		doDialogPanel();

		optionPane = getBGOptionPane();

		final JDialog dialog = optionPane.getDialog();

		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		((JButton) optionPane.getOptions()[0]).addActionListener(e -> {
			try
			{
				if (doApply())
				{
					dialog.setVisible(false);
					dialog.dispose();
				}
			}
			catch (Exception ex)
			{
				ClientUtils.showErrorMessageDialog(ex);
			}
		});

		return dialog;
	}

	public void doDialogPanel()
	{
	}

	protected BGOptionPane getBGOptionPane()
	{
		panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 10, 0));
		return new BGOptionPane(panel, title)
		{
			@Override
			protected void doCancel()
			{
				BGEditorDialog.this.doCancel();
			}
		};
	}

	/**
	 * Label and component go on separate rows in column 0, one below the other, with the component
	 * stretched across the width.
	 */
	protected void addFieldV(String labelText, JComponent component)
	{
		addFieldV(labelText, component, panel);
	}

	protected void addFieldV(String labelText, JComponent component, JPanel panel)
	{
		panel.add(new JLabel(labelText), new GridBagConstraints(
				0, GridBagConstraints.RELATIVE, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(5, 5, 0, 0), 0, 0));
		panel.add(component, new GridBagConstraints(
				0, GridBagConstraints.RELATIVE,
				1, 1, 1, 0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(3, 0, 0, 0), 0, 0));
	}

	/**
	 * Label in column 0, right-aligned, and component in column 1; each is placed below the
	 * previous entry in its column, so calls line up as rows.
	 */
	protected void addFieldH(String labelText, JComponent component)
	{
		addFieldH(labelText, component,
				1, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL);
	}

	protected void addFieldH(String labelText, JComponent component,
			double weightx, int anchor, int fill)
	{
		panel.add(new JLabel(labelText), new GridBagConstraints(
				0, GridBagConstraints.RELATIVE, 1, 1, 0, 0,
				GridBagConstraints.EAST, GridBagConstraints.NONE,
				new Insets(0, 0, 3, 0), 0, 0));
		panel.add(component, new GridBagConstraints(
				1, GridBagConstraints.RELATIVE, 1, 1, weightx, 0,
				anchor, fill,
				new Insets(0, 5, 3, 0), 0, 0));
	}

	/**
	 * Переопределяется пользователем
	 * 
	 * @return false - если диалог не следует закрывать
	 */
	public boolean doApply() throws Exception
	{
		// isDoApply reports true only once this base version has run; an override that does not
		// call super leaves it false.
		doApply = true;
		return true;
	}

	public void doCancel()
	{
	}

	public boolean isDoApply()
	{
		return doApply;
	}
}
