/*
 * Configuration node for a tariff plan whose data is a free-text block, edited in a scrollable
 * config editor and returned as-is by getPrefixes. getEditorPanel creates a fresh editor pane each
 * time, and loadData and serializeData work on that pane. The panel must therefore be built before
 * either of them runs. Every instance shows the same static label.
 */
package ru.seltevo.bgbilling.kernel.tariff.client.tree;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.common.BGConfigEditorPane;
import ru.seltevo.bgbilling.client.util.ClientUtils;

/**
 * Узел конфигурации тарифного плана.
 */
public class ConfigTariffTreeNode extends DefaultTariffTreeNode {
	private static Icon icon = ClientUtils.getIcon("config");
	/**
	 * One label shared by all instances; its icon is set once in the static block below.
	 */
	private static JLabel _view = new JLabel("Конфигурация тарифа");
	static {
		_view.setIcon(icon);
	}
	/**
	 * Null until getEditorPanel runs; each call replaces it with a new pane.
	 */
	private BGConfigEditorPane config;

	protected JPanel getEditorPanel() {
		config = new BGConfigEditorPane();
		JPanel propsPanel = new JPanel();
		JScrollPane prefScroll = new JScrollPane(config);
		// The scroll area asks for 300 by 200 pixels, so long configs scroll inside it.
		prefScroll.setPreferredSize(new Dimension(300, 200));
		propsPanel.add(prefScroll);
		return propsPanel;
	}

	@Override
	public Component getView() {
		return _view;
	}

	protected void loadData() {
		config.setText(getData());
	}

	protected void serializeData() {
		setData(config.getText());
	}

	public String getPrefixes() {
		return getData();
	}

	@Override
	public void serializeToXML(Element el) {
		// Base attributes go first, then the data attribute, then the child elements.
		super.serializeToXML(el);

		el.setAttribute("data", getData());

		serializeChildsToXML(el);
	}

	@Override
	public void loadFromXML(Element el) {
		String data = el.getAttribute("data");
		// DOM getAttribute yields an empty string for a missing attribute. A missing or empty data
		// attribute therefore leaves the node's current data untouched, while the children still
		// load.
		if (data.length() > 0) {
			setData(String.valueOf(data));
			saveData();
		}
		loadChildsFromXML(el);
	}
}
