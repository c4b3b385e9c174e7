/*
 * A tree node for a numeric range: a "from" value and a "to" value, plus a unit chosen from a
 * combo box. The fields are copied to and from the node's key/value map, and the view label is
 * updated whenever data is set or serialized.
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

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.Utils;

public class ServiceIntervalTariffTreeNode
	extends DefaultTariffTreeNode
{
	private static Icon icon;

	static
	{
		icon = ClientUtils.getIcon( "bank" );
	}

	private JLabel _view = new JLabel();
	private JPanel _editor = new JPanel();
	private FloatTextField _from = new FloatTextField();
	private FloatTextField _to = new FloatTextField();
	/**
	 * The unit is identified by its position in this list rather than by an item value, so
	 * changing the order of the items would change what stored data means.
	 */
	private BGComboBox<ComboBoxItem> _limitType = new BGComboBox<ComboBoxItem>();

	public ServiceIntervalTariffTreeNode()
	{
		_view.setIcon( icon );

		_from.setColumns( 10 );
		_to.setColumns( 10 );

		_editor.add( new JLabel( "от: " ) );
		_editor.add( _from );
		_editor.add( new JLabel( " до: " ) );
		_editor.add( _to );
		_editor.add( new JLabel( " " ) );
		_editor.add( _limitType );

		initLimitTypeCombo();
	}

	private void initLimitTypeCombo()
	{
		_limitType.addItem( new ComboBoxItem( "", "KB" ) );
		_limitType.addItem( new ComboBoxItem( "", "MB" ) );
		_limitType.addItem( new ComboBoxItem( "", "GB" ) );
		_limitType.addItem( new ComboBoxItem( "", "минут" ) );
		_limitType.addItem( new ComboBoxItem( "", "часов" ) );
	}

	protected JPanel getEditorPanel()
	{
		return _editor;
	}

	@Override
	public Component getView()
	{
		return _view;
	}

	@Override
	protected void loadData()
	{
		Map<String, String> data = getDataInHash();
		String from = data.get( "from" );
		String to = data.get( "to" );
		// "type" holds the combo box index; a missing or unparsable value selects index 0, which
		// is KB.
		int pos = Utils.parseInt( data.get( "type" ), 0 );
		_limitType.setSelectedIndex( pos );
		_from.setText( from );
		_to.setText( to );
	}

	/**
	 * Shows "from - to" followed by the title of the selected unit.
	 */
	private void updateView()
	{
		StringBuffer sb = new StringBuffer();
		sb.append( _from.getText() ).append( " - " );
		sb.append( _to.getText() );
		ComboBoxItem item = _limitType.getSelectedItem();
		if( item != null )
			sb.append( item.toString() );
		_view.setText( sb.toString() );
	}

	@Override
	protected void serializeData()
	{
		Map<String, String> data = new HashMap<String, String>();
		// Stores the selected index, which is the position that loadData restores.
		data.put( "type", String.valueOf( _limitType.getSelectedIndex() ) );
		data.put( "from", _from.getText() );
		data.put( "to", _to.getText() );
		setDataInHash( data );
		updateView();
	}

	@Override
	public void setData( String data )
	{
		super.setData( data );
		loadData();
		updateView();
	}
}
