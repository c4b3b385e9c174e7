/*
 * Edits a multi-select list parameter of a contract: a selectable list of directory values plus
 * free custom values typed as one ";"-separated string. doDialogPanel loads the candidate items,
 * marks the ones already stored, and fills the custom field from the stored values with negative
 * ids. A checkbox toggles the custom field. doApply collects the selected items and the custom
 * parts into an EntityAttrMultiList, then saves it or keeps it in data.value for a contract being
 * created.
 */
package ru.seltevo.bgbilling.kernel.contract.param.client;

import seltevo.billing.module.common.BGControlPanelListSelect;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JTextField;
import javax.swing.ListModel;

import org.bushe.swing.event.EventBus;

import ru.seltevo.bgbilling.client.common.BGEditorDialog;
import ru.seltevo.bgbilling.client.event.UpdateContractTreeEvent;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.model.BGUListItem;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterMultiListItem;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractParameterService;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractService;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.BGTitleLabel;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrMultiList;

public class ContractParamMultiListEditorDialog
		extends BGEditorDialog<ContractParamEditorData>
{
	private JTextField customValueField;
	private BGControlPanelListSelect valuesList;
	private JCheckBox customValueCheckBox;

	public ContractParamMultiListEditorDialog( String title, ContractParamEditorData data )
	{
		super( title, data );

		customValueField = new JTextField();
		valuesList = new BGControlPanelListSelect( 0, 0 );
		customValueCheckBox = new JCheckBox( "Пользовательские значения (через \";\" ):" );
	}

	@Override
	public void doDialogPanel()
	{
		// Minimum and preferred sizes are both set so the list keeps a 700 by 300 area in the
		// layout.
		Dimension dimension = new Dimension( 700, 300 );
		valuesList.setMinimumSize( dimension );
		valuesList.setPreferredSize( dimension );

		panel.add( new BGTitleLabel( data.parameterTitle ), new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1,
				1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 5, 0, 5 ), 0, 0 ) );
		// Title goes in a relative row; the remaining parts use explicit rows 1 to 3.
		panel.add( valuesList, new GridBagConstraints( 0, 1, 1, 1, 1, 1, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets( 10, 5, 0, 5 ), 0, 0 ) );
		panel.add( customValueCheckBox, new GridBagConstraints( 0, 2, 1, 1, 1, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets( 5, 5, 0, 5 ), 0, 0 ) );
		panel.add( customValueField, new GridBagConstraints( 0, 3, 1, 1, 1, 0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets( 0, 5, 5, 5 ), 0, 0 ) );

		customValueField.setEnabled( false );
		// Flips the field's enabled state instead of reading the checkbox. It stays in step with
		// the checkbox because both are set from one flag at the end of doDialogPanel.
		customValueCheckBox.addActionListener( (e) -> customValueField.setEnabled( !customValueField.isEnabled() ) );

		try
		{
			List<ContractParameterMultiListItem> items = data.clientContext
					.getWebService( ContractParameterService.class )
					.contractParameterMultiListItemList( data.parameterId );

			// data.value is used for other entity types; a CONTRACT_PARAMETER is always reloaded
			// from the server.
			EntityAttrMultiList attrMultiList = (EntityAttrMultiList) data.value;

			switch( data.entityType )
			{
				case CONTRACT_PARAMETER:
					attrMultiList = (EntityAttrMultiList) data.clientContext.getWebService( ContractService.class )
							.contractParameterGet( data.contractId, data.parameterId );
					break;
				default:
			}

			// Ids of the stored values; with no value the list is empty and no item is marked.
			List<Integer> selectIds = attrMultiList != null
					? attrMultiList.getValueList().stream().map( a -> a.getId() ).toList() : new ArrayList<>();

			DefaultListModel<BGUListItem> model = valuesList.getListModel();
			// Cleared before refilling.
			model.clear();

			items.forEach( a -> {
				BGUListItem listItem = new BGUListItem( a.getId(), a.getGuiTitle(),
						selectIds.contains( a.getId() ) );
				// Same filter as the single-list editor: items in use plus any already stored.
				if( listItem.isSelected() || a.isInUse() )
				{
					model.addElement( listItem );
				}
			} );

			// custom values are stored with negative ids
			customValueField.setText( attrMultiList != null
					? Utils.toString( attrMultiList.getValueList().stream()
							.filter( a -> a.getId() < 0 ).map( a -> a.getTitle() )
							.toList(), ";" )
					: "" );
		}
		catch( Exception ex )
		{
			ClientUtils.showErrorMessageDialog( ex );
		}

		// Runs even after a load error. The checkbox is ticked and the field enabled only when
		// some custom text was loaded.
		boolean fl = Utils.notEmptyString( customValueField.getText() );

		customValueCheckBox.setSelected( fl );
		customValueField.setEnabled( fl );
	}

	@Override
	public boolean doApply()
		throws Exception
	{
		final ListModel<BGUListItem> li = valuesList.getList().getModel();

		// Both operands are evaluated; the error appears only when the checkbox is ticked and the
		// field is empty.
		if( customValueCheckBox.isSelected() & customValueField.getText().equals( "" ) )
		{
			ClientUtils.showErrorMessageDialog( "Ввведите значение!" );
			return false;
		}

		List<IdTitle> listValues = new ArrayList<>();

		if( li != null )
		{
			// The selection lives in each item's selected flag, not in the list's selection model.
			for( int i = 0; i < li.getSize(); i++ )
			{
				BGUListItem item = li.getElementAt( i );
				if( item.isSelected() )
				{
					listValues.add( new IdTitle( item.getId(), item.getTitle() ) );
				}
			}
		}

		// Follows the field's enabled state, which tracks the checkbox. "a;b" gives two values
		// with id -1. split drops trailing empty parts, so "a;" gives one. Parts are not trimmed,
		// so "a; b" gives "a" and " b".
		if( customValueField.isEnabled() )
		{
			Arrays.asList( customValueField.getText().split( ";" ) )
					.forEach( a -> listValues.add( new IdTitle( -1, a ) ) );
		}

		// The display text joins all titles with "; ", e.g. directory "Red" and custom "a" give
		// "Red; a".
		EntityAttrMultiList entityAttrMultiList = new EntityAttrMultiList(
				data.contractId, data.parameterId, listValues.stream().map( IdTitle::getTitle )
						.collect( Collectors.joining( "; " ) ),
				listValues );
		// Cleared once its parts have been copied into the value list.
		customValueField.setText( "" );

		switch( data.entityType )
		{
			case CONTRACT_PARAMETER:
				data.clientContext.getWebService( ContractService.class, 0 ).contractParameterMultiListUpdate(
						data.contractId, entityAttrMultiList );
				EventBus.publish( new UpdateContractTreeEvent( 0, data.contractId ) );
				break;
			case NEW_CONTRACT_PARAMETER:
				// Stored even when no value is selected.
				data.value = entityAttrMultiList;
				break;
			// Other entity types return true without saving anything.
			default:
		}
		return true;
	}
}
