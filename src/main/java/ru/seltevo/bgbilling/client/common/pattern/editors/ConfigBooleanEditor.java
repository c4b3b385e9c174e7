/*
 * Edits a boolean config value through a two-item combo, "true" and "false". showDialog rebuilds
 * the combo, selects the current or the default value depending on isBold, sets the checkbox to
 * match, and opens the base dialog. checkValueBool is the static check ConfigTitle.isCorrect uses
 * for the "boolean" type.
 */
package ru.seltevo.bgbilling.client.common.pattern.editors;

import seltevo.billing.module.common.BGComboBox;
import seltevo.billing.module.common.ComboBoxItem;

import javax.swing.DefaultComboBoxModel;

public class ConfigBooleanEditor extends ConfigBaseEditor {

	private BGComboBox<ComboBoxItem> comboBox = new BGComboBox<ComboBoxItem>();

	public ConfigBooleanEditor() {
		super();
		addComp(comboBox);
	}

	/**
	 * Устанавливает начальное значение для редактируемой строки, поля строки.
	 * @param selectTitle
	 */
	public String showDialog(ConfigTitle selectTitle) {
		DefaultComboBoxModel<ComboBoxItem> model = new DefaultComboBoxModel<ComboBoxItem>();
		model.addElement(new ComboBoxItem("true", "true"));
		model.addElement(new ComboBoxItem("false", "false"));
		comboBox.setModel(model);
		// When the row is not bold, the shown value is the default, so the default is selected.
		comboBox.setSelectedId(selectTitle.isBold() ? selectTitle.getValue() : selectTitle.getDefaultValue());
		comboBox.setColumns(50);

		pack();
		setResizable(false);
		moveWindowToCenterScreen();

		// Kept for the "reset" command of the base listener.
		originalValue = selectTitle.getValue();
		result = "cancel";

		defaultValue = selectTitle.getDefaultValue();

		// Not bold means the default is in effect: the checkbox is checked and the combo locked.
		if (!selectTitle.isBold()) {
			comboBox.setEnabled(false);
			checkBox.setSelected(true);
		} else {
			checkBox.setSelected(false);
			comboBox.setEnabled(true);
		}

		return super.showDialog();
	}

	/**Проверяет, что значение равно true или false */
	public static boolean checkValueBool(String valueStr) {
		// Exact, case-sensitive match, so "True" or " true" fails.
		return valueStr.equals("true") || valueStr.equals("false");
	}
}
