package ru.seltevo.bgbilling.client.common.pattern.editors;

import java.math.BigDecimal;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.seltevo.bgbilling.client.common.BGTextField;

public class ConfigNumberEditor extends ConfigBaseEditor {

	private BGTextField textField = new BGTextField();
	private String limit = new String();

	public ConfigNumberEditor() {
		super();
		addComp(textField);
	}

	/**
	 * Устанавливает начальное значение для редактируемой строки, поля строки.
	 * @param selectTitle
	 */
	public String showDialog(ConfigTitle selectTitle) {
		textField.setText(selectTitle.getValue());
		textField.setColumns(50);

		if (!selectTitle.isBold()) {
			textField.setEnabled(false);
			checkBox.setSelected(true);
		} else {
			checkBox.setSelected(false);
			textField.setEnabled(true);
		}

		// The "valid" attribute holds the allowed limits, for example "0-100;200" or "-5--1".
		limit = new String(selectTitle.getValidText());

		pack();
		setResizable(false);
		moveWindowToCenterScreen();

		originalValue = selectTitle.getValue();
		result = "cancel";

		defaultValue = selectTitle.getDefaultValue();

		return super.showDialog();
	}

	/**Производит проверку пришедшего лимита
	 * @param limit
	 * @return
	 */
	private static boolean checkLimit(String limit) {
		// A limit list is items separated by ';'. Each item may be one number or a range
		// "a-b". Bounds may be negative or decimal.
		Pattern pattern = Pattern.compile("(-?\\d+(?:\\.\\d+)?)(--?\\d+(?:\\.\\d+)?)?(;(-?\\d+(?:\\.\\d+)?)(--?\\d+(?:\\.\\d+)?)?)*");
		Matcher m = pattern.matcher(limit);
		if (m.matches()) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean checkValue(String valueStr) {
		return checkValue(valueStr, limit);
	}

	/** Ищет введённое значение в пришедшем диапазоне.
	 * Если диапазон не задан или некорректен, подходит любое число.
	 * @param valueStr
	 * @param limit
	 * @return true если значение найдено, false - если нет
	 */
	public static boolean checkValue(String valueStr, String limit) {
		try {
			BigDecimal value = new BigDecimal(valueStr); //приводим к числу
			boolean result = true;

			// A malformed or empty limit string disables range checking, so any number is
			// accepted.
			if (checkLimit(limit)) {
				result = false;
				String[] masLim; //массив для хранения лимитов

				if (limit.indexOf(";") != -1) {
					masLim = limit.split(";");
				} else {
					//если массив состоит из одного элемента, то пихаем этот элемент в масив
					masLim = new String[] { limit };
				}

				for (String lim : masLim) {
					//определяем формат числа в лимите - диапазон или целое
					int ind = lim.indexOf("-", 1);

					if (ind != -1) {
						BigDecimal dounLimit = new BigDecimal(lim.substring(0, ind));
						// The pre-increment skips the '-' separator itself.
						BigDecimal upLimit = new BigDecimal(lim.substring(++ind));
						// Inclusive on both ends: 100 fits "0-100".
						if (value.compareTo(dounLimit) != -1 && value.compareTo(upLimit) != 1) {
							result = true;
							break;
						}
					} else {
						BigDecimal upLimit = new BigDecimal(lim);
						// A single number is an upper bound only: "10" accepts 10 and any smaller
						// value, including negatives.
						if (value.compareTo(upLimit) != 1) {
							result = true;
							break;
						}
					}
				}
			}
			return result;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
