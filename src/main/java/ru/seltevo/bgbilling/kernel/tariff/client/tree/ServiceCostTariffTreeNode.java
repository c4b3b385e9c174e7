/*
 * A tree node for the price of a service: a cost per quantity of a unit, where the unit is either
 * a data size or a time span, with an optional cost type taken from a directory. init uses the
 * node type's config element to decide which units appear and whether the cost type combo box
 * exists. The editor panel, the map and the view label are kept in step through loadData,
 * serializeData and updateView.
 */
package ru.seltevo.bgbilling.kernel.tariff.client.tree;

import seltevo.billing.module.common.BGComboBox;
import seltevo.billing.module.common.ComboBoxItem;
import seltevo.billing.module.common.FloatTextField;
import seltevo.billing.module.common.IntTextField;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.directory.tariff.common.Directory;
import ru.seltevo.bgbilling.kernel.tariff.client.ModuleTariffConfig;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.IdTitle;

/**
 *	Тарифицируемая услуга/сервис
 */

public class ServiceCostTariffTreeNode
	extends DefaultTariffTreeNode
{
	private static Icon icon;

	static
	{
		icon = ClientUtils.getIcon( "coin" );
	}

	private JLabel _view = new JLabel();
	/**
	 * Each item's value is the unit code that is stored under "type", from "0" to "6".
	 */
	private BGComboBox<ComboBoxItem> _type = new BGComboBox<ComboBoxItem>();
	private JPanel _edit;
	private FloatTextField _cost = new FloatTextField();
	private IntTextField _col = new IntTextField();

	private Directory costTypeDir;
	/**
	 * Stays null unless the config enables cost types, and every use of it checks for null.
	 */
	private BGComboBox<IdTitle> costTypeCB;

	public ServiceCostTariffTreeNode()
	{
		_view.setIcon( icon );
	}

	/**
	 * Builds the panel once and reuses it afterwards. The cost type combo box is added on its own
	 * full-width row only if init has already created it.
	 */
	protected JPanel getEditorPanel()
	{
		if( _edit == null )
		{
			_edit = new JPanel( new GridBagLayout() );

			_col.setColumns(4);
			_cost.setColumns(10);
			_edit.add( _cost, new GridBagConstraints( 0, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
			_edit.add( new JLabel( " за " ), new GridBagConstraints( 1, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 5, 0, 5, 5 ), 0, 0 ) );
			_edit.add( _col, new GridBagConstraints( 2, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 5, 0, 5, 5 ), 0, 0 ) );
			_edit.add( new JLabel( " " ), new GridBagConstraints( 3, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 5, 0, 5, 5 ), 0, 0 ) );
			_edit.add( _type, new GridBagConstraints( 4, 0, 1, 1, 0, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets( 5, 0, 5, 5 ), 0, 0 ) );

			if (costTypeCB != null)
			{
				_edit.add( costTypeCB, new GridBagConstraints( 0, 1, 5, 1, 1, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 5, 0, 5 ), 0, 0 ) );
			}
		}
		return _edit;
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
		String cost = data.get( "cost" );
		if( cost != null )
			_cost.setText( cost );

		String col = data.get( "col" );
		if( col != null )
			_col.setText( col );

		// Selects the unit by its stored code under "type".
		ClientUtils.setComboBoxSelection( _type, data.get( "type" ) );

		if( costTypeCB != null )
		{
			// A missing or unparsable cost type falls back to 0, which selects the "---" item
			// added in init.
			setDirectoryItemSelection( costTypeCB, Utils.parseInt( data.get( "costType" ), 0 ) );
		}
	}

	/**
	 * Stores the cost text, the quantity text, the selected unit's code and the cost type id when
	 * one is selected. It then refreshes the view label.
	 */
	protected void serializeData()
	{
		Map<String, String> data = new HashMap<String, String>( 3 );
		data.put( "cost", _cost.getText() );
		data.put( "col", _col.getText() );

		ComboBoxItem typeItem = _type.getSelectedItem();
		data.put( "type", (String) typeItem.getObject() );

		if( costTypeCB != null )
		{
			IdTitle costTypeItem = costTypeCB.getSelectedItem();
			if( costTypeItem != null )
			{
				data.put( "costType", String.valueOf( costTypeItem.getId() ) );
			}
		}

		setDataInHash( data );

		updateView();
	}

	/**
	 * Builds the view label in the form "cost за quantity unit". For example, cost "1.5", quantity
	 * "1" and unit MB give "1.5 за 1 MB". A cost type with id above 0 adds " (title)" at the end.
	 */
	private void updateView()
	{
		StringBuffer sb = new StringBuffer();
		sb.append( _cost.getText() ).append( " за " );
		sb.append( _col.getText() ).append( " " );
		ComboBoxItem item = _type.getSelectedItem();
		sb.append( item.toString() );
		if( costTypeCB != null )
		{
			IdTitle costTypeItem = costTypeCB.getSelectedItem();
			if( costTypeItem.getId() > 0 )
			{
				sb.append( " (" ).append( costTypeItem.getTitle() ).append( ')' );
			}
		}
		_view.setText( sb.toString() );
	}

	/**
	 * Loads the incoming data into the fields and then refreshes the label, so that the view
	 * matches the data that was just set.
	 */
	@Override
	public void setData( String data )
	{
		super.setData( data );
		loadData();
		updateView();
	}

	@Override
	public void init( int id, int mtree, String type, TariffTree tree, ModuleTariffConfig config, TariffTreeNode parent,
				Map<Integer, List<Element>> childsArray )
	{
		super.init( id, mtree, type, tree, config, parent, childsArray );

		// The config element for this node type controls which units are offered, through "mode",
		// and whether a cost type can be chosen, through "costTypes" equal to "1".
		Element ref = config.getTypeElement( getType() );

		String mode;
		boolean costTypes;
		if( ref != null )
		{
			mode = ref.getAttribute( "mode" );
			costTypes = "1".equals( ref.getAttribute( "costTypes" ) );
		}
		else
		{
			mode = null;
			costTypes = false;
		}
		// Mode "2" leaves out the data-size units, mode "1" leaves out the time units, and any
		// other mode, including none, offers both sets.
		if( !"2".equals( mode ) )
		{
			_type.addItem( new ComboBoxItem( "0", "байт" ) );
			_type.addItem( new ComboBoxItem( "1", "KB" ) );
			_type.addItem( new ComboBoxItem( "2", "MB" ) );
			_type.addItem( new ComboBoxItem( "3", "GB" ) );
		}
		if( !"1".equals( mode ) )
		{
			_type.addItem( new ComboBoxItem( "4", "секунд" ) );
			_type.addItem( new ComboBoxItem( "5", "минут" ) );
			_type.addItem( new ComboBoxItem( "6", "часов" ) );
		}

		if( costTypes )
		{
			costTypeCB = new BGComboBox<>();

			costTypeDir = getDirManager().getDirectory( "tariff_detail_cost_type" );

			buildDirectoryCombo( costTypeDir, costTypeCB );
			// Id 0 with title "---" is placed first and selected by default; updateView omits it
			// because its id is not above 0.
			costTypeCB.insertItemAt( new IdTitle( 0, "---" ), 0 );
			costTypeCB.setSelectedIndex( 0 );
		}
	}
}
