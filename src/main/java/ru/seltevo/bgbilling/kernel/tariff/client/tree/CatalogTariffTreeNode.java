/*
 * Folder node of the tariff tree. Its editor holds one text field whose value is stored in the
 * node's hash under the key folder, and its label shows that title after a fixed prefix. For XML
 * and for comparison it uses the whole raw data string rather than the folder value alone. That
 * string is written as the title attribute and set back as data on load, so the stored hash form
 * round-trips unchanged.
 */
package ru.seltevo.bgbilling.kernel.tariff.client.tree;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.util.ClientUtils;

public class CatalogTariffTreeNode extends DefaultTariffTreeNode {
	private JPanel editorPanel;
	private JTextField textField;
	private String folderTitle;
	/**
	 * Label reused on every getView call; its text is rebuilt each time from the stored data.
	 */
	protected JLabel view = new JLabel();

	public CatalogTariffTreeNode() {
		editorPanel = new JPanel();
		view.setIcon(ClientUtils.getIcon("folder.png"));

		textField = new JTextField(40);
		editorPanel.add(textField);
	}

	@Override
	protected JPanel getEditorPanel() {
		return editorPanel;
	}

	@Override
	public Component getView() {
		updateView();

		return view;
	}

	@Override
	protected void serializeData() {
		Map<String, String> data = new HashMap<String, String>(2);

		data.put("folder", textField.getText());

		setDataInHash(data);

		// Refreshing right after storing makes the label show the new title without a reload.
		updateView();
	}

	@Override
	protected void loadData() {
		Map<String, String> data = getDataInHash();

		String folderTitle = data.get("folder");

		// A node with no stored folder key opens the editor with an empty field rather than null.
		if (folderTitle == null)
			folderTitle = "";

		textField.setText(folderTitle);
	}

	/**
	 * Two catalog nodes order by their raw data strings; any other object makes this return -1,
	 * placing this node before it.
	 */
	public int compareTo(Object o) {
		int result = -1;

		if (o instanceof CatalogTariffTreeNode) {
			String catName = ((CatalogTariffTreeNode) o).getData();
			result = getData().compareTo(catName);
		}

		return result;
	}

	public String getName() {
		// Returns the full data string, not just the folder value that extractData picks out.
		return getData();
	}

	@Override
	public void serializeToXML(Element el) {
		el.setAttribute("title", getName());

		// Children are written into the same element after the title attribute.
		serializeChildsToXML(el);
	}

	@Override
	public void loadFromXML(Element el) {
		String title = el.getAttribute("title");

		// The attribute is adopted as-is as this node's data before saveData, and the children are
		// rebuilt from the element afterwards.
		setData(title);
		saveData();

		loadChildsFromXML(el);
	}

	private void updateView() {
		// Re-reads folderTitle from stored data first, so the label never shows a stale title.
		extractData();
		view.setText("Каталог: " + folderTitle);
	}

	private void extractData() {
		Map<String, String> data = getDataInHash();
		folderTitle = data.get("folder");

		// A missing key becomes an empty title, so the label reads just the prefix.
		if (folderTitle == null)
			folderTitle = "";
	}

}
