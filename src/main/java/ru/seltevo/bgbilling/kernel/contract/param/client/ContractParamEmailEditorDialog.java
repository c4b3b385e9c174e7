/*
 * Edits an e-mail contact-list parameter through an editable table. The constructor builds one
 * table model and shares it with the table, toolbar and cell editor. doDialogPanel lays out the
 * dialog and loads the contacts, taken from data.value if set or else fetched from
 * ContractService, then adds one blank row for typing. doApply validates the table and commits the
 * open edit, then builds an EntityAttrEmail from the rows that have an address. It then either
 * saves it and publishes refresh events, or stores it back into data.value for a contract not yet
 * created.
 */
package ru.seltevo.bgbilling.kernel.contract.param.client;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.Insets;

import javax.swing.JTable;

import org.bushe.swing.event.EventBus;

import ru.seltevo.bgbilling.client.common.BGEditorDialog;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.event.UpdateContractEmailEvent;
import ru.seltevo.bgbilling.client.event.UpdateContractTreeEvent;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractService;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.common.client.BGTitleLabel;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrEmail;

public class ContractParamEmailEditorDialog
		extends BGEditorDialog<ContractParamEditorData>
{
	/**
	 * One size serves both the table font and the cell editor, so text looks the same while being
	 * edited as when shown.
	 */
	private final static int FONT_SIZE = 14;

	private ParamEmailTableModel tableModel;
	private BGUTable table;
	private ParamEmailToolBar toolBar;
	private ParamEmailTableCellEditor cellEditor;

	public ContractParamEmailEditorDialog( String title, ContractParamEditorData data )
	{
		super( title, data );

		// The same model instance is handed to the table and the toolbar; doApply reads its rows.
		tableModel = new ParamEmailTableModel();
		table = new BGUTable( tableModel );
		toolBar = new ParamEmailToolBar( table, tableModel );
		cellEditor = new ParamEmailTableCellEditor( table, FONT_SIZE );
	}

	@Override
	public void doDialogPanel()
	{
		// The editor is registered for the class of column 0, so it applies to every column of
		// that class, not only the first.
		table.setDefaultEditor( table.getColumnClass( 0 ), cellEditor );
		table.setRowHeight( 22 );
		table.setFont( new Font( "Dialog", Font.PLAIN, FONT_SIZE ) );
		table.setAutoResizeMode( JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS );

		panel.add( new BGTitleLabel( data.parameterTitle ), new GridBagConstraints( 0, GridBagConstraints.RELATIVE,
				1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 5, 0, 5 ), 0, 0 ) );
		panel.add( toolBar, new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 0, 1,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
		panel.add(
				BGSwingUtilites.wrapScrollPane( table, 700, 300 ),
				new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 1, 1,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 5, 5, 5 ), 0, 0 ) );

		// Clears any earlier rows so the table holds only the loaded contacts plus one blank row.
		tableModel.deleteRows();
		try
		{
			// data.value takes precedence, which doApply sets for NEW_CONTRACT_PARAMETER; only
			// when it is null is the saved value fetched from the server.
			EntityAttrEmail attrEmail = data.value != null ? (EntityAttrEmail) data.value
					: (EntityAttrEmail) data.clientContext.getWebService( ContractService.class, 0 )
							.contractParameterGet( data.contractId, data.parameterId );
			if( attrEmail != null )
			{
				attrEmail.getContactList().forEach( a -> tableModel
						.addRow( new ParamEmailData( a.getAddress(), a.getName().trim() ) ) );
			}
			// The trailing empty row gives a place to type a new address; rows without an address
			// are dropped on apply.
			tableModel.addRow( new ParamEmailData( "", "" ) );
		}
		catch( Exception ex )
		{
			// On a load error the message is shown and the table keeps whatever rows were added
			// before the failure.
			ClientUtils.showErrorMessageDialog( ex );
		}
	}

	@Override
	public boolean doApply()
		throws Exception
	{
		// Returning false reports that nothing was applied.
		if( !ParamEmailUtils.inspectionEmail( table ) )
		{
			return false;
		}

		// Commits the text still being typed in a cell to the model, so the row being edited is
		// included below.
		cellEditor.stopCellEditing();

		EntityAttrEmail attrEmail = new EntityAttrEmail( data.contractId, data.parameterId );
		tableModel.getRows().stream().filter( a -> a.getEmail() != null && !a.getEmail().trim().isEmpty() )
			.forEach( a -> attrEmail.addContact( a.getName(), a.getEmail() ) );

		switch( data.entityType )
		{
			case CONTRACT_PARAMETER:
				// Saves first, then publishes the contract tree and e-mail events so other views
				// reload the stored value.
				data.clientContext.getWebService( ContractService.class, 0 ).contractParameterEmailUpdate( data.contractId, attrEmail );
				EventBus.publish( new UpdateContractTreeEvent( 0, data.contractId) );
				EventBus.publish( new UpdateContractEmailEvent( data.contractId, data.parameterId) );
				break;
			case NEW_CONTRACT_PARAMETER:
				// No server call for a contract not yet created; an empty list is stored as null
				// rather than as an empty attribute.
				data.value = attrEmail.getContactList().isEmpty() ? null : attrEmail;
				break;
			default:
		}
		return true;
	}
}
