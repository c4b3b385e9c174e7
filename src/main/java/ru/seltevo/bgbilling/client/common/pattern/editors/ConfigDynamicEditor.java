package ru.seltevo.bgbilling.client.common.pattern.editors;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.seltevo.bgbilling.client.common.BGTextField;
import ru.seltevo.common.Utils;

public class ConfigDynamicEditor extends ConfigBaseEditor {

	private BGTextField textField = new BGTextField();

	public ConfigDynamicEditor() {
		super();
		addComp(textField);
	}

	/**
	 * Устанавливает начальное значение для редактируемой строки, поля строки.
	 * @param selectTitle
	 */
	public String showDialog(ConfigTitle selectTitle) {
		// Unlike the number editor there is no pack here, so the size stays as addComp left it.
		moveWindowToCenterScreen();

		originalValue = selectTitle.getValue();
		textField.setText(selectTitle.getValue());
		result = "cancel";

		defaultValue = selectTitle.getDefaultValue();

		if (!selectTitle.isBold()) {
			textField.setEnabled(false);
			checkBox.setSelected(true);
		} else {
			checkBox.setSelected(false);
			textField.setEnabled(true);
		}

		return super.showDialog();
	}

	@Override
	public boolean checkValue(String keys) {
		return checkValue(keys, null);
	}

	public boolean checkValueDD(String keys) {
		return checkValueDD(keys, null);
	}

	/** Производит проверку ключей параметра ConfigDynamic, ключи записанные через ';'
	 * @param valueStr
	 * @param validText
	 * @return true, если введённые данные корректны, false если нет
	 */
	public static boolean checkValue(String valueStr, String validText) {
		//проверяем на наличие ключей не в виде диапазона
		Pattern pattern = Pattern.compile("([A-Za-z0-9]+)(;[A-Za-z0-9]+)*");
		Matcher m = pattern.matcher(valueStr);
		if (valueStr.isEmpty() || m.matches()) {
			return true;
		} else {
			//проверяем на ключи в виде диапазона
			pattern = Pattern.compile("([0-9]+-[0-9]+)(;[0-9]+-[0-9]+)*");
			m = pattern.matcher(valueStr);
			if (m.matches()) {
				//проверяем правильность ключей
				pattern = Pattern.compile("([0-9]+)");
				m = pattern.matcher(valueStr);
				// Start below any number the pattern can match, since it has no minus sign.
				int temp = -9999;
				while (m.find()) {
					if (Utils.parseInt(m.group(1)) <= temp) {
						return false;
					} else {
						temp = Utils.parseInt(m.group(1));
					}
				}
			} else {
				return false;
			}
		}

		return true;
	}

	public static boolean checkValueDD(String valueStr, String validText) {
		//проверяем на наличие ключей не в виде диапазона
		Pattern pattern = Pattern.compile(".*");
		Matcher m = pattern.matcher(valueStr);
		if (m.matches()) {
			return true;
		}

		//проверяем на ключи в виде диапазона
		pattern = Pattern.compile(".*");
		m = pattern.matcher(valueStr);
		if (m.matches()) {
			//проверяем правильность ключей
			pattern = Pattern.compile(".*");
			m = pattern.matcher(valueStr);
			int temp = -9999;
			while (m.find()) {
				if (Utils.parseInt(m.group(1)) <= temp) {
					return false;
				} else {
					temp = Utils.parseInt(m.group(1));
				}
			}
		} else {
			return false;
		}

		return true;
	}

	/** Возвращает массив значений для ключа DynamicEditor
	 * @param valueStr
	 * @return массив значений, если формат введённый пользователем правильный, иначе null
	 */
	public String[] getValues(String valueStr) {

		ArrayList<String> list = new ArrayList<String>();

		// An empty value returns null even though checkValue accepts it.
		if (!checkValue(valueStr) || valueStr.isEmpty()) {
			return null;
		}

		Pattern pattern = Pattern.compile("([A-Za-z0-9]+)(;[A-Za-z0-9]+)*");
		Matcher m = pattern.matcher(valueStr);

		if (m.matches()) {
			// Plain keys are returned as they stand, with no expansion.
			return valueStr.split(";");
		} else {
			for (String limit : valueStr.split(";")) {
				// Each piece has the form "a-b" here because checkValue passed the range pattern.
				int dounLimit = Utils.parseInt(limit.split("-")[0], -9999);
				int upLimit = Utils.parseInt(limit.split("-")[1], -9999);

				if (dounLimit != -9999 && upLimit != -9999) {
					// Bounds are inclusive: "3-5" gives "3","4","5".
					for (int i = dounLimit; i < upLimit + 1; i++) {
						list.add(Integer.toString(i));
					}
				}
			}
		}

		return list.toArray(new String[list.size()]);
	}
}
