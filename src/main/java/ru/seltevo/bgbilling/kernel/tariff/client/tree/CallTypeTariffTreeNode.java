/*
 * Tariff tree node that stores a call direction as a numeric data string, code 1 or 2, and lets
 * the user pick it from a two-item combo box. loadData turns the stored code into combo index code
 * minus one, and serializeData turns the selected index back into index plus one. The combo item
 * order must therefore stay aligned with the codes that getView interprets.
 */
package ru.seltevo.bgbilling.kernel.tariff.client.tree;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.Utils;

public class CallTypeTariffTreeNode extends DefaultTariffTreeNode{

	private static Icon _iconIn = ClientUtils.getIcon("arrow_left");
	private static Icon _iconOut = ClientUtils.getIcon("arrow_right");
	private JLabel _view = new JLabel();
	private JComboBox<String> _typeCombo = new JComboBox<String>();

	@Override
	protected JPanel getEditorPanel()
	{
		_typeCombo.addItem("Исходящие звонки");
		_typeCombo.addItem("Входящие звонки");
		JPanel editor = new JPanel();
		editor.add(_typeCombo);
		return editor;
	}

	@Override
	public Component getView()
	{
		// Missing or non-numeric data parses to -1 and so falls to the undefined branch below.
		int call_type = Utils.parseInt(getData(), -1);
		if(call_type == 1)
		{
			_view.setText("Исходящие звонки");
			_view.setIcon(_iconIn);
		}
		else if(call_type == 2)
		{
			_view.setText("Входящие звонки");
			_view.setIcon(_iconOut);
		}
		else
		{
			_view.setText("Не определено");
		}
		return _view;
	}
		
	@Override
	protected void loadData()
	{
		int call_type = Utils.parseInt(getData(), -1);
		// Codes of zero or less keep the current selection; for example, stored "2" selects index
		// 1, the second item.
		if(call_type > 0)
		{
			_typeCombo.setSelectedIndex(call_type-1);
		}
	}

	@Override
	protected void serializeData()
	{
		// With the first item selected this stores "1".
		int call_type = _typeCombo.getSelectedIndex() + 1;
		setData(String.valueOf(call_type));		
	}
}
