package ru.seltevo.bgbilling.client.common.pattern.editors;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.seltevo.bgbilling.client.common.BGTextField;
import ru.seltevo.common.Utils;

public class ConfigMultiDynamicEditor extends ConfigBaseEditor {

	private BGTextField textField = new BGTextField();

	public ConfigMultiDynamicEditor() {
		super();
		addComp(textField);
	}

	/**
	 * Устанавливает начальное значение для редактируемой строки, поля строки.
	 * @param selectTitle
	 */
	public String showDialog(ConfigTitle selectTitle) {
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

	/** Производит проверку ключей параметра ConfigMultiDynamic, ключи записанные через ';'
	 * @param valueStr
	 * @param validText
	 * @return true, если введённые данные корректны, false если нет
	 */
	public static boolean checkValue(String valueStr, String validText) {
		//проверяем на правильность написания
		Pattern pattern = Pattern.compile("[A-Za-z0-9]++(?:-[0-9][A-Za-z0-9]*+|;[A-Za-z0-9](?:[A-Za-z0-9]++|(?!-)))*+([|][A-Za-z0-9]++(?:-[0-9][A-Za-z0-9]*+|;[A-Za-z0-9](?:[A-Za-z0-9]++|(?!-)))*+)*");
		Matcher m = pattern.matcher(valueStr);
		if (m.matches()) {
			return true;
		} else {
			//проверяем на правильность ключей
			pattern = Pattern.compile("(([0-9]+-[0-9]+)(;[0-9]+-[0-9]+)*)([|]([0-9]+-[0-9]+)(;[0-9]+-[0-9]+)*)+");
			m = pattern.matcher(valueStr);
			if (m.matches()) {
				return true;
			} else {
				return false;
			}
		}
	}

	/** Возвращает массив значений для ключа DynamicEditor
	 * @param valueStr
	 * @return массив значений, если формат введённый пользователем правильный, иначе null
	 */
	public String[] getValues(String valueStr) {

		ArrayList<String> list = new ArrayList<String>();

		// Unlike the single dynamic editor, an empty value is not rejected before the split.
		if (!checkValue(valueStr)) {
			return null;
		}

		Pattern pattern = Pattern.compile("([A-Za-z0-9]+)(;[A-Za-z0-9]+)*");
		Matcher m = pattern.matcher(valueStr);

		if (m.matches()) {
			return valueStr.split(";");
		} else {
			// Splitting uses both ';' and '|'.
			for (String limit : valueStr.split("[;|]")) {
				int dounLimit = Utils.parseInt(limit.split("-")[0], -9999);
				int upLimit = Utils.parseInt(limit.split("-")[limit.indexOf('-') < 0 ? 0 : 1], -9999);

				if (dounLimit != -9999 && upLimit != -9999) {
					for (int i = dounLimit; i < upLimit + 1; i++) {
						list.add(Integer.toString(i));
					}
				}
			}
		}

		return list.toArray(new String[list.size()]);
	}
}
