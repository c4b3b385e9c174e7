/*
 * Edits a free-text config value and validates it with the regular expression in the "valid"
 * attribute of the description element. showDialog sizes the field by the value's length, loads
 * regexp and defaultValue, and sets the checkbox. The base caret listener then calls checkValue
 * with regexp on each change.
 */
package ru.seltevo.bgbilling.client.common.pattern.editors;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.seltevo.bgbilling.client.common.BGTextField;
import ru.seltevo.common.Utils;

public class ConfigStringEditor extends ConfigBaseEditor {

	private BGTextField textField = new BGTextField();
	private String regexp = new String();

	public ConfigStringEditor() {
		super();
		addComp(textField);
	}

	/**
	 * Устанавливает начальное значение для редактируемой строки, поля строки.
	 * @param selectTitle
	 */
	public String showDialog(ConfigTitle selectTitle) {
		originalValue = selectTitle.getValue();
		// Examples: a 30-character value gets 50 columns, an 80-character value 80, and a
		// 150-character value 100.
		if (originalValue.length() > 120) {
			textField.setColumns(100);
		} else if (originalValue.length() > 50) {
			textField.setColumns(originalValue.length());
		} else {
			textField.setColumns(50);
		}

		// Without a description element there is no regex and no default.
		if (selectTitle.getEl() != null) {
			regexp = selectTitle.getEl().getAttribute("valid");
			defaultValue = selectTitle.getDefaultValue();
		} else {
			regexp = null;
			defaultValue = null;
		}

		textField.setText(selectTitle.getValue());

		// Without an element, the field always opens unlocked with the checkbox cleared.
		if (!selectTitle.isBold() && selectTitle.getEl() != null) {
			textField.setEnabled(false);
			checkBox.setSelected(true);
		} else {
			checkBox.setSelected(false);
			textField.setEnabled(true);
		}

		pack();
		moveWindowToCenterScreen();
		result = "cancel";

		return super.showDialog();
	}

	@Override
	public boolean checkValue(String valueStr) {
		return checkValue(valueStr, regexp);
	}

	public static boolean checkValue(String valueStr, String validText) {
		// A null or blank pattern accepts any text. Otherwise the whole string must match:
		// "[0-9]+" accepts "42" and rejects "42a".
		if (!Utils.isBlankString(validText)) {
			Pattern pattern = Pattern.compile(validText);
			Matcher m = pattern.matcher(valueStr);
			if (m.matches()) {
				return true;
			} else {
				return false;
			}
		} else {
			return true;
		}
	}
}
