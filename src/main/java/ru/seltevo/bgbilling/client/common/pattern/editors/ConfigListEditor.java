/*
 * Edits a config value chosen from a fixed set, listed as child elements of the parameter's
 * description element. buildComboBox turns each child that has the named attribute into a combo
 * item and preselects the current value. showDialog also sets the checkbox from isBold. The static
 * checkValue tests a value against the "value" attributes of the same children, and
 * ConfigTitle.isCorrect uses it for the "list" type.
 */
package ru.seltevo.bgbilling.client.common.pattern.editors;

import seltevo.billing.module.common.BGComboBox;
import seltevo.billing.module.common.ComboBoxItem;

import javax.swing.DefaultComboBoxModel;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import ru.seltevo.common.XMLUtils;

public class ConfigListEditor extends ConfigBaseEditor {

	private BGComboBox<ComboBoxItem> comboBox = new BGComboBox<>();

	public ConfigListEditor() {
		super();
		addComp(comboBox);
	}

	/**
	 * Устанавливает начальное значение для редактируемой строки, поля строки.
	 * @param selectTitle
	 */
	public String showDialog(ConfigTitle selectTitle) {
		originalValue = selectTitle.getValue();

		// The "value" attribute is both the item id and the start of its label.
		comboBox.setModel(buildComboBox(selectTitle.getEl(), originalValue, "value"));

		moveWindowToCenterScreen();

		result = "cancel";

		defaultValue = selectTitle.getDefaultValue();

		if (!selectTitle.isBold()) {
			comboBox.setEnabled(false);
			checkBox.setSelected(true);
		} else {
			checkBox.setSelected(false);
			comboBox.setEnabled(true);
		}

		return super.showDialog();
	}

	/** Строит выпадающий список по пришедшей ноде
	 * @param node - нода в которой содержаться значения
	 * @param selected - текущее выбранное значение
	 * @param titleName - имя атрибута, значение которого будет использовано как title
	 * @return
	 */
	public DefaultComboBoxModel<ComboBoxItem> buildComboBox(Node node, String selected, String titleName) {
		DefaultComboBoxModel<ComboBoxItem> model = new DefaultComboBoxModel<>();

		// For a null or childless node the dialog gets an empty list.
		if (node == null || !node.hasChildNodes()) {
			return model;
		}

		for (Element item : XMLUtils.elements(node.getChildNodes())) {
			// Children without the attribute are skipped.
			String item_title = XMLUtils.getAttribute(item, titleName, null);
			if (item_title == null)
				continue;
			String description = XMLUtils.selectText(item, "text()");
			// Example: value "1" with text "Yes" gives the label "1 - Yes". With a null text the
			// label is just "1".
			String title = description != null ? item_title + " - " + description : item_title;

			ComboBoxItem comboBoxItem = new ComboBoxItem(item_title, title);
			model.addElement(comboBoxItem);

			// setSelectedItem runs on every match, so when values repeat the last matching item
			// stays selected.
			if (selected != null && selected.equals(item_title)) {
				model.setSelectedItem(comboBoxItem);
			}
		}
		return model;
	}

	/**
	 * Returns true only when some child's "value" attribute equals valueStr exactly. A null or
	 * childless element, or a null valueStr, gives false.
	 */
	public static boolean checkValue(String valueStr, Element el) {
		if (el != null && el.hasChildNodes()) {
			for (Element item : XMLUtils.elements(el.getChildNodes())) {
				String item_title = XMLUtils.getAttribute(item, "value", null);
				if (item_title != null && item_title.equals(valueStr)) {
					return true;
				}
			}
		} else {
			return false;
		}

		return false;
	}
}
