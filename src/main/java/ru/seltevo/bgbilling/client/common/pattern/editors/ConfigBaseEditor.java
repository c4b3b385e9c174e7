/*
 * Builds a modal dialog for editing one config value around a single input component. addComp lays
 * that component out above a "default value" checkbox and a button panel, then attaches listeners
 * chosen by the component's type. Subclasses fill originalValue and defaultValue before showing
 * the dialog, and the listeners read them when a button or the checkbox fires. The "ok" command
 * stores the component's value in resultValue and sets the inherited result to "ok"; "cancel"
 * empties resultValue. Callers read getResult and isReset once the dialog has closed.
 */
package ru.seltevo.bgbilling.client.common.pattern.editors;

import seltevo.billing.module.common.BGComboBox;
import seltevo.billing.module.common.BGDialog;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

import ru.seltevo.bgbilling.client.common.BGTextField;
import ru.seltevo.common.client.BGButtonPanelRestoreOkCancelHelp;

public abstract class ConfigBaseEditor extends BGDialog {

	/** Панель кнопок устанавливаемых в низ окна */
	protected BGButtonPanelRestoreOkCancelHelp okPanel = new BGButtonPanelRestoreOkCancelHelp();
	/**
	 * Checking it puts defaultValue into the input and locks the input. Unchecking brings back the
	 * text saved in lastEditText.
	 */
	protected JCheckBox checkBox = new JCheckBox("Значение по умолчанию");

	/** Начальное значение изменяемого параметра */
	protected String originalValue = new String();
	/** Конечное значение */
	protected String resultValue = new String();
	/** последний введённый текст перед выбором значения по умолчанию */
	protected String lastEditText = new String();
	/** значение по умолчанию */
	protected String defaultValue = new String();

	/**
	 * Background used for a text field while checkValue rejects its current text.
	 */
	private Color colRed = new Color(255, 133, 133);

	public ConfigBaseEditor() {
		super();

		getContentPane().setLayout(new GridBagLayout());

		// A modal dialog makes setVisible(true) block until the dialog is hidden, so code running
		// after it sees the final resultValue.
		setModal(true);
		setTitle("Редактор");
		setMinimumSize(new Dimension(300, 130));
		moveWindowToCenterScreen();
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
	}

	/**
	 * Возвращает true, если выбрано значение по умолчанию
	 * @return
	 */
	public boolean isReset() {
		// Reads the checkbox at call time, whichever button closed the dialog.
		return checkBox.isSelected();
	}

	/**
	 * Вернет введённое значение
	 * @return
	 */
	public String getResult() {
		// Holds "" after cancel and the component's value after OK.
		return resultValue;
	}

	/**
	 * Добавляет пришедшую компоненту
	 */
	protected void addComp(final JComponent comp) {
		// Row 0 spans both columns and alone takes extra width (weightx 1); the checkbox sits in
		// row 1 and the button panel in row 2. Subclass constructors call this once with their
		// input.
		add(comp, new GridBagConstraints(0, 0, 2, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(15, 15, 5, 15), 0, 0));
		add(checkBox, new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 15, 5, 15), 0, 0));
		add(okPanel, new GridBagConstraints(0, 2, 2, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 15, 15, 15), 0, 0));

		pack();

		// Components that are neither BGTextField nor BGComboBox are laid out but get no
		// listeners.
		if (comp instanceof BGTextField) {
			addListenersForTextField((BGTextField) comp);
		} else
			if (comp instanceof BGComboBox) {
				comp.setBackground(Color.WHITE);
				addListenersForComboBox((BGComboBox<?>) comp);
			}
	}

	private void addListenersForComboBox(final BGComboBox<?> comboBox) {
		// "reset" puts originalValue back into the combo and leaves the checkbox and enabled state
		// as they are.
		okPanel.addActionListener(e -> {
            String actionCommand = e.getActionCommand();
            if ("reset".equals(actionCommand)) {
                comboBox.setSelectedId(originalValue);
            }
            else {
                if ("cancel".equals(actionCommand)) {
                    setVisible(false);
                    resultValue = "";
                    dispose();
                }

                if ("ok".equals(actionCommand)) {
                    // Subclasses set result to "cancel" before showing, so only this branch marks
                    // a confirmed edit.
                    result = "ok";
                    resultValue = comboBox.getSelectedId();
                    setVisible(false);
                    dispose();
                }
            }
        });

        // Example: the user picks "false" and the default is "true". Checking stores "false" in
        // lastEditText, selects "true" and disables the combo. Unchecking selects "false" again.
        checkBox.addActionListener(e -> {
            if (checkBox.isSelected()) {
                lastEditText = comboBox.getSelectedId();
                comboBox.setSelectedId(defaultValue);
                comboBox.setEnabled(false);
            }
            else {
                comboBox.setSelectedId(lastEditText);
                comboBox.setEnabled(true);
            }
        });
	}

	private void addListenersForTextField(final BGTextField textField) {

		//обработчик кнопок
		okPanel.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

				String actionCommand = e.getActionCommand();

				if ("reset".equals(actionCommand)) {
					textField.setText(originalValue);
				} else {
					if ("cancel".equals(actionCommand)) {
						setVisible(false);
						resultValue = "";
						dispose();
					}

					if ("ok".equals(actionCommand)) {
						result = "ok";
						resultValue = textField.getText();
						setVisible(false);
						dispose();
					}
				}
			}
		});

		//обработчик кнопки "по умолчанию"
		checkBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				if (checkBox.isSelected()) {
					lastEditText = textField.getText();
					textField.setText(defaultValue);
					textField.setEnabled(false);
				} else {
					textField.setText(lastEditText);
					textField.setEnabled(true);
				}
			}
		});

		//обработчик изменения значения поля
		textField.addCaretListener(new CaretListener() {
			@Override
			public void caretUpdate(CaretEvent e) {
				// Runs on every caret move, including those caused by setText, so the colour and
				// the OK button follow the current text.
				if (!checkValue(textField.getText())) {
					textField.setBackground(colRed);
					okPanel.getButtonOK().setEnabled(false);
				} else {
					textField.setBackground(Color.WHITE);
					okPanel.getButtonOK().setEnabled(true);
				}
			}
		});
	}

	/**
	 * Валидация значения, реализуется в каждом конкретном редакторе
	 * @param valueStr - введённое значение
	 * @return
	 */
	public boolean checkValue(String valueStr) {
		// The base version rejects any text. Subclasses that edit through a text field override
		// it, or OK turns disabled after the first caret event.
		return false;
	}

}
