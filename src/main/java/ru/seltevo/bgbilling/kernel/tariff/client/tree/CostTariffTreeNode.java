/*
 * Abstract price node that keeps a cost in the node's hash under cost, a default flag under
 * default, and a source under cost_source. A source of node means the entered value is used, and
 * costMap means the price comes from a price map. extractData copies the hash into fields with
 * fallbacks and is called by both loadData and getView, so the editor and the label reflect stored
 * data. Subclasses supply only getLabelText, which prefixes both the editor and the view. XML load
 * and save go through the whole hash; no child elements are written or read here.
 */
package ru.seltevo.bgbilling.kernel.tariff.client.tree;

import seltevo.billing.module.common.BGComboBox;
import seltevo.billing.module.common.ComboBoxItem;
import seltevo.billing.module.common.FloatTextField;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.Utils;

/**
 * Узел стоимости.
 */
public abstract class CostTariffTreeNode extends DefaultTariffTreeNode {

	private static Icon icon = ClientUtils.getIcon("coin");
	private JLabel view = new JLabel(icon, SwingConstants.LEFT);
	private BGComboBox<ComboBoxItem> costSourceCombo;
	private FloatTextField cost;
	private JCheckBox defaultPrice;
	/**
	 * These fields are filled by extractData from stored data, not from the editor widgets.
	 */
	private String costValue;
	private boolean isDefault;
	private String costSource;
	private String costType;

	protected void loadData() {
		extractData();

		// The widgets are null until getEditorPanel has run once.
		cost.setText(costValue);

		defaultPrice.setSelected(isDefault);

		ClientUtils.setComboBoxSelection(costSourceCombo, costSource);
	}

	private void extractData() {
		Map<String, String> data = getDataInHash();

		costValue = data.get("cost");

		if (costValue == null)
			costValue = "";

		// Only the presence of the key counts; any stored value, even "false", marks the price as
		// default.
		isDefault = (data.get("default") != null) ? true : false;

		// costType is read with a fallback of min, but serializeData never writes it back.
		costType = data.get("cost_type");

		if (Utils.isBlankString(costType))
			costType = "min";

		costSource = data.get("cost_source");

		if (Utils.isBlankString(costSource))
			costSource = "node";
		
		// An empty hash means the data is not in key form. The whole data string is then taken as
		// the cost, and the other fields reset, overriding the fallbacks above.
		if (data.size() == 0) {
			costValue = getData();
			isDefault = false;
			costType = "min";
			costSource = "node";
		}
	}

	protected void serializeData() {
		Map<String, String> data = new HashMap<String, String>(2);

		data.put("cost", cost.getText());
		// Leaving the box unchecked omits the key entirely, which extractData reads as not
		// default.
		if (defaultPrice.isSelected()) {
			data.put("default", "true");
		}
		data.put("cost_source", ClientUtils.getIdFromComboBox(costSourceCombo));

		setDataInHash(data);
	}

	public void loadFromXML(Element element) {
		loadHashFromXML(element);
	}

	public void serializeToXML(Element element) {
		serializeHashToXML(element);
	}

	@Override
	protected JPanel getEditorPanel() {
		JPanel propsPanel = new JPanel();

		// Widgets are built and added only on the first call, so later loads and saves reuse the
		// same instances.
		if (costSourceCombo == null) {
			costSourceCombo = new BGComboBox<ComboBoxItem>();
			costSourceCombo.addItem(new ComboBoxItem("node", "="));
			costSourceCombo.addItem(new ComboBoxItem("costMap", "взять из карты цен"));

			cost = new FloatTextField();
			cost.setColumns(10);
			defaultPrice = new JCheckBox("по умолчанию");

			propsPanel.add(new JLabel(getLabelText()));
			propsPanel.add(costSourceCombo);
			propsPanel.add(cost);
			propsPanel.add(defaultPrice);
		}
		return propsPanel;
	}

	@Override
	public Component getView() {
		extractData();
		StringBuilder labelText = new StringBuilder(100);
		labelText.append(getLabelText());

		// costMap replaces the number in the label. With source node, cost 0.5 and the default
		// flag set, the label ends in "0.5 (*)".
		if (costSource.equals("costMap"))
			labelText.append("взять из карты цен");
		else
			labelText.append(costValue);
		
		if (isDefault)
			labelText.append(" (*)");

		view.setText(labelText.toString());
		return view;
	}

	/**
	 * Text placed before the cost in the view and used as the editor's leading label.
	 */
	protected abstract String getLabelText();
}
