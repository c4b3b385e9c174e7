/*
 * Cost-change node that stores a price adjustment as three hash entries: operation (+ or -),
 * value, and subject (1 per minute, 2 per session). These are edited through two combo boxes
 * around a number field. The widgets are created in getEditorPanel and used by loadData and
 * serializeData, so the panel must exist first. getView builds an HTML label from the stored hash
 * with fallbacks. The XML methods move the same three keys between the hash and element
 * attributes, handling children after them.
 */
package ru.seltevo.bgbilling.kernel.tariff.client.tree;

import seltevo.billing.module.common.BGComboBox;
import seltevo.billing.module.common.ComboBoxItem;
import seltevo.billing.module.common.FloatTextField;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.util.ClientUtils;

/**
 * Узел изменения стоимости.
 */
public class CostAdditionTariffTreeNode extends DefaultTariffTreeNode {
	private static final Icon icon = ClientUtils.getIcon("coins_wrench");
	private JLabel view = new JLabel();
	/**
	 * Null until getEditorPanel creates them.
	 */
	private BGComboBox<ComboBoxItem> comboSign;
	private BGComboBox<ComboBoxItem> comboWhat;
	private FloatTextField cost = new FloatTextField();

	public CostAdditionTariffTreeNode() {
		view.setIcon(icon);
	}

	protected JPanel getEditorPanel() {
		comboSign = new BGComboBox<ComboBoxItem>();
		comboWhat = new BGComboBox<ComboBoxItem>();

		comboSign.addItem(new ComboBoxItem("+", "+"));
		comboSign.addItem(new ComboBoxItem("-", "-"));
		// A fresh editor starts on +.
		comboSign.setSelectedIndex(0);

		// 1 - поминутное списание; 2 - за сессию
		comboWhat.addItem(new ComboBoxItem("1", "за минуту"));
		comboWhat.addItem(new ComboBoxItem("2", "за сессию"));

		JPanel propsPanel = new JPanel();
		propsPanel.add(comboSign);
		propsPanel.add(cost);
		propsPanel.add(comboWhat);
		return propsPanel;
	}

	@Override
	public Component getView() {
		Map<String, String> data = getDataInHash();

		// Wrapping the text in html tags makes the JLabel render it as HTML.
		StringBuilder labelText = new StringBuilder()
				.append("<html>").append("Изменение стоимости: ");

		String val = data.get("operation");
		// Missing keys fall back to + and 0.00; for example, operation "-", value "1.50" and
		// subject "1" give -1.50 followed by the per-minute text.
		labelText.append(val != null ? val : "+");
		val = data.get("value");
		labelText.append(val != null ? val : "0.00");

		// Any subject other than "1", including a missing one, is shown as per session.
		String subject = "1".equals(data.get("subject")) ? "за минуту"
				: "за сессию";

		labelText.append(" ").append(subject);
		labelText.append("</html>");

		view.setText(labelText.toString());

		return view;
	}

	protected void loadData() {
		Map<String, String> map = getDataInHash();
		cost.setText(map.get("value"));
		comboSign.setSelectedId(map.get("operation"));
		comboWhat.setSelectedId(map.get("subject"));
	}

	protected void serializeData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("value", cost.getText());
		map.put("operation", comboSign.getSelectedId());
		map.put("subject", comboWhat.getSelectedId());
		setDataInHash(map);
	}

	@Override
	public void serializeToXML(Element el) {
		serializeHashToXML(el);
		serializeChildsToXML(el);
	}

	@Override
	public void loadFromXML(Element el) {
		// getAttribute returns an empty string for a missing attribute, so absent attributes are
		// stored as empty values. getView then shows nothing for them, because its + and 0.00
		// fallbacks apply only to null.
		Map<String, String> map = new HashMap<String, String>();
		map.put("value", el.getAttribute("value"));
		map.put("operation", el.getAttribute("operation"));
		map.put("subject", el.getAttribute("subject"));

		setDataInHash(map);
		// The hash is set as data before saveData, and the children are loaded only afterwards.
		saveData();

		loadChildsFromXML(el);
	}
}
