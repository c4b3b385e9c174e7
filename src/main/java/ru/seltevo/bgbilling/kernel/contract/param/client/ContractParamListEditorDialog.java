/*
 * Edits a single-choice list parameter of a contract, a contract being created or a contract
 * object. Two grouped radio buttons choose between a directory value and a free-text custom value.
 * doDialogPanel builds the list from a "not specified" entry (id -1) plus the candidate values
 * from the service, then restores the current value and mode. doApply builds an EntityAttrList
 * from the active mode and then saves it, or for a new contract keeps it in data.value.
 */
package ru.seltevo.bgbilling.kernel.contract.param.client;

import seltevo.billing.module.common.BGBorderFactory;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.bushe.swing.event.EventBus;

import ru.seltevo.bgbilling.client.common.BGEditorDialog;
import ru.seltevo.bgbilling.client.event.UpdateContractTreeEvent;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.model.BGUListItem;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterListItem;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractParameterService;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractService;
import ru.seltevo.bgbilling.kernel.contract.object.common.service.ContractObjectService;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.common.client.BGTitleLabel;
import ru.seltevo.common.client.list.BGUList;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrList;

public class ContractParamListEditorDialog
		extends BGEditorDialog<ContractParamEditorData>
{
	/**
	 * Directory values; the item whose id equals the current value is created as selected.
	 */
	private BGUList<BGUListItem> valuesList;
	private JTextField customValueField;
	/**
	 * Selects directory mode; radioButton2 selects custom-value mode.
	 */
	private JRadioButton radioButton1;
	private JRadioButton radioButton2;

	public ContractParamListEditorDialog( String title, ContractParamEditorData data )
	{
		super( title, data );
		valuesList = new BGUList<>();
		customValueField = new JTextField();
		radioButton1 = new JRadioButton( "Значение справочника" );
		radioButton2 = new JRadioButton( "Пользовательское значение" );
	}

	@Override
	public void doDialogPanel()
	{
		// Grouping makes the two radio buttons mutually exclusive.
		ButtonGroup buttonGroup = new ButtonGroup();

		customValueField.setEnabled( false );
		valuesList.setBorder( BGBorderFactory.createEmptyBorder() );

		panel.add( new BGTitleLabel( data.parameterTitle ), new GridBagConstraints( 0, GridBagConstraints.RELATIVE,
				1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 5, 0, 5 ), 0, 0 ) );
		panel.add( radioButton1, new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 1, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 10, 5, 0, 5 ), 0, 0 ) );
		panel.add( BGSwingUtilites.wrapScrollPane( valuesList, 700, 300 ), new GridBagConstraints( 0,
				GridBagConstraints.RELATIVE, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets( 0, 5, 0, 5 ), 0, 0 ));
		panel.add( radioButton2, new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 1, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 5, 0, 5 ), 0, 0 ) );
		panel.add( customValueField, new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 1, 0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 0, 5, 5, 5 ), 0, 0 ) );

		// These initial states only hold until loading below sets the mode from the stored value.
		radioButton1.setSelected( true );
		// Each mode enables its own input and disables the other.
		radioButton1.addActionListener( (e) -> {
			customValueField.setEnabled( false );
			valuesList.setEnabled( true );
		} );
		buttonGroup.add( radioButton1 );

		radioButton2.addActionListener( (e) -> {
			customValueField.setEnabled( true );
			valuesList.setEnabled( false );
		} );
		buttonGroup.add( radioButton2 );

		try
		{
			List<BGUListItem> items = new ArrayList<>();
			// Placeholder with id -1; applying it for a new contract clears data.value.
			BGUListItem listItemNo = new BGUListItem( -1, "=== не указано ===" );
			items.add( listItemNo );

			int id = -1;
			EntityAttrList attrList = null;

			switch( data.entityType )
			{
				case CONTRACT_PARAMETER:
				case NEW_CONTRACT_PARAMETER:
					// Contract and new-contract parameters share loading: data value first, else
					// the server, and the contract parameter's own item list.
					attrList = data.getValue() != null ? (EntityAttrList) data.getValue()
							: (EntityAttrList) data.clientContext.getWebService( ContractService.class )
									.contractParameterGet( data.contractId, data.parameterId );
					id = attrList != null ? attrList.getValue() : -1;

					// Effectively final copy of id so the lambda below can read it.
					int contractSelectId = id;

					List<ContractParameterListItem> contractParameterListItems = data.clientContext
							.getWebService( ContractParameterService.class )
							.contractParameterListItemList( data.parameterId );

					// Sorted by title with case-sensitive String.compareTo before filtering.
					contractParameterListItems.sort( (o1, o2) -> o1.getTitle().compareTo( o2.getTitle() ) );

					contractParameterListItems.forEach( a -> {
						BGUListItem listItem = new BGUListItem( a.getId(), a.getGuiTitle(),
								a.getId() == contractSelectId );

						// Keeps values marked in use, plus the current value even when it is no
						// longer in use. An unused item 5 still shows if the parameter holds 5.
						if( listItem.isSelected() || a.isInUse() )
						{
							items.add( listItem );
						}
					} );
					break;

				case OBJECT_PARAMETER:
					attrList = data.getValue() != null ? (EntityAttrList) data.getValue()
							: (EntityAttrList) data.clientContext.getWebService( ContractObjectService.class )
									.objectParameterGet( data.contractId, data.objectId, data.parameterId );
					id = attrList != null ? attrList.getValue() : -1;

					int objectSelectId = id;

					// Object parameters list every value from the service, unsorted and
					// unfiltered.
					data.clientContext.getWebService( ContractObjectService.class )
							.getValuesForListParameter( data.parameterId )
							.forEach( a -> items.add( new BGUListItem( a.getId(), a.getGuiTitle(),
									a.getId() == objectSelectId ) ) );
					break;
				default:
			}

			valuesList.setData( items );
			// Selects and scrolls to the first item flagged selected, or clears the selection if
			// none is.
			valuesList.setSelectedValue( items.stream().filter( a -> a.isSelected() ).findFirst().orElse( null ),
					true );

			// id 0 marks a user-entered custom value
			(id != 0 ? radioButton1 : radioButton2).setSelected( true );
			// Only one input is enabled, matching the chosen mode.
			valuesList.setEnabled( id != 0 );
			customValueField.setEnabled( id == 0 );
			// The stored custom text is filled in even in directory mode; an empty string when
			// there is no value.
			customValueField.setText( attrList != null ? attrList.getCustomValue() : "" );
		}
		catch( Exception ex )
		{
			ClientUtils.showErrorMessageDialog( ex );
		}
	}

	@Override
	public boolean doApply()
		throws Exception
	{
		// These defaults remain for custom mode, so a custom value is saved with id 0 and an empty
		// title.
		int id = 0;
		String title = "";

		if( radioButton1.isSelected() )
		{
			BGUListItem listItem = valuesList.getSelectedValue();
			if( listItem == null )
			{
				ClientUtils.showErrorMessageDialog( "Выберите значение!" );
				return false;
			}
			id = listItem.getId();
			title = listItem.getGuiTitle();
			// Clears the custom text so a directory choice is saved without a leftover custom
			// value.
			customValueField.setText( "" );
		}
		else if( radioButton2.isSelected() && ( customValueField.getText().equals( "" )
				|| customValueField.getText() == null ) )
		{
			ClientUtils.showErrorMessageDialog( "Введите свое значение!" );
			return false;
		}

		// Choosing the placeholder gives id -1 here.
		EntityAttrList attrList = new EntityAttrList( data.contractId, data.parameterId, id, title );
		attrList.setCustomValue( customValueField.getText().trim() );

		switch( data.entityType )
		{
			case CONTRACT_PARAMETER:
				data.clientContext.getWebService( ContractService.class, 0 ).contractParameterListUpdate( data.contractId,
						attrList );
				EventBus.publish( new UpdateContractTreeEvent( 0, data.contractId ) );
				break;
			case NEW_CONTRACT_PARAMETER:
				// The placeholder (id -1) clears the value; id 0 (custom) and real ids are kept.
				data.value = (id < 0) ? null : attrList;
				break;
			case OBJECT_PARAMETER:
				// Object parameters carry the object id as entity id. No tree event is published
				// for them.
				attrList.setEntityId( data.objectId );
				data.clientContext.getWebService( ContractObjectService.class )
						.objectParameterListUpdate( data.contractId, attrList );
				break;
			default:
		}
		return true;
	}
}
