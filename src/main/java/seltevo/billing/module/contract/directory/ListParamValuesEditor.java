/*
 * Edits the values of one list or multi-list contract parameter with a list of items, a title
 * field, and Add, Change and Delete buttons. setData loads the items through a request. Add and
 * Change send the field text through ContractParameterService, Delete removes the selected item
 * after confirmation, and each successful call reloads the list. The action prefix alone decides
 * whether list or multi-list service calls are used. The panel starts hidden, and reset empties it
 * and hides it again.
 */
package seltevo.billing.module.contract.directory;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.w3c.dom.Document;

import ru.seltevo.bgbilling.client.common.BGPanel;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.bgbilling.common.model.BGUListItem;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterListItem;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterMultiListItem;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractParameterService;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.client.list.BGUList;

/**
 * The values of a list parameter (id set by setId): listed by action + "s" (ListValues), added,
 * renamed and deleted through ContractParameterService. MultiListParamValuesEditor does the same
 * for a multi-list parameter.
 */
public class ListParamValuesEditor extends BGPanel
{
	/** prefix of the values action: ListValue, MultiListValue */
	protected String action = "ListValue";

	private final BGUList<BGUListItem> values = new BGUList<>();

	private final JTextField title = new JTextField();

	public ListParamValuesEditor()
	{
		JButton add = new JButton( "Добавить" );
		// Item id 0 marks a new value, so Add and Change share update.
		add.addActionListener( e -> update( 0 ) );
		JButton rename = new JButton( "Изменить" );
		rename.addActionListener( e -> {
			BGUListItem item = values.getSelectedValue();
			if( item != null )
			{
				update( item.getId() );
			}
		} );
		JButton delete = new JButton( "Удалить" );
		delete.addActionListener( e -> delete() );
		// Selecting an item copies its title into the field so Change starts from it; clearing the
		// selection empties the field.
		values.addListSelectionListener( e -> {
			BGUListItem item = values.getSelectedValue();
			title.setText( item == null ? "" : item.getTitle() );
		} );

		setLayout( new GridBagLayout() );
		add( new JScrollPane( values ), new GridBagConstraints( 0, 0, 3, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
		add( title, new GridBagConstraints( 0, 1, 3, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 0, 5, 5, 5 ), 0, 0 ) );
		add( add, new GridBagConstraints( 0, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 5, 5, 5 ), 0, 0 ) );
		add( rename, new GridBagConstraints( 1, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 5, 5, 5 ), 0, 0 ) );
		add( delete, new GridBagConstraints( 2, 2, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 5, 5, 5 ), 0, 0 ) );
		// The panel stays hidden until a caller shows it.
		setVisible( false );
	}

	private boolean isMultiList()
	{
		// Any prefix starting with "Multi" switches every service call to the multi-list variants.
		return action.startsWith( "Multi" );
	}

	@Override
	public void setData()
	{
		Request request = new Request();
		request.setModule( module );
		// "ListValue" becomes "ListValues" and "MultiListValue" becomes "MultiListValues".
		request.setAction( action + "s" );
		// pid carries the parameter id exactly as the inherited id field holds it.
		request.setAttribute( "pid", id );
		Document doc = getDocument( request );
		if( ClientUtils.checkStatus( doc ) )
		{
			List<BGUListItem> items = new ArrayList<>();
			XMLUtils.selectElements( doc, "//values/item" )
				.forEach( item -> items.add( new BGUListItem( Utils.parseInt( item.getAttribute( "id" ) ), item.getAttribute( "title" ) ) ) );
			values.setData( items );
		}
		// The field is cleared after every load, even a failed one, so it never holds a stale
		// title.
		title.setText( "" );
	}

	public void reset()
	{
		values.setData( new ArrayList<>() );
		title.setText( "" );
		setVisible( false );
	}

	private void update( int itemId )
	{
		String text = title.getText().trim();
		// Blank or whitespace-only text is rejected before any service call.
		if( text.isEmpty() )
		{
			ClientUtils.showErrorMessageDialog( "Введите значение" );
			return;
		}
		try
		{
			ContractParameterService service = getContext().getWebService( ContractParameterService.class, 0 );
			// The id is parsed once and used both as the first argument and inside the item.
			int pid = Utils.parseInt( id );
			if( isMultiList() )
			{
				service.contractParameterMultiListItemUpdate( pid, new ContractParameterMultiListItem( itemId, pid, text, true ) );
			}
			else
			{
				service.contractParameterListItemUpdate( pid, new ContractParameterListItem( itemId, pid, text, true ) );
			}
			// The list reloads only after a successful call; on an exception the error dialog
			// appears and the list is left as it was.
			setData();
		}
		catch( Exception e )
		{
			ClientUtils.showErrorMessageDialog( e );
		}
	}

	private void delete()
	{
		BGUListItem item = values.getSelectedValue();
		// Nothing happens when no item is selected or the confirmation is declined.
		if( item == null || !ClientUtils.confirmDelete( item.getTitle() ) )
		{
			return;
		}
		try
		{
			ContractParameterService service = getContext().getWebService( ContractParameterService.class, 0 );
			if( isMultiList() )
			{
				service.contractParameterMultiListItemDelete( Utils.parseInt( id ), item.getId() );
			}
			else
			{
				service.contractParameterListItemDelete( Utils.parseInt( id ), item.getId() );
			}
			setData();
		}
		catch( Exception e )
		{
			ClientUtils.showErrorMessageDialog( e );
		}
	}
}
