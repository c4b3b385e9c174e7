/*
 * An address directory shown in four columns: countries, cities, streets and houses, each a Level
 * list loaded from the AddressService. Selecting an item in a level reloads the next level with
 * that item's id as parent, and clearing the selection reloads it with -1. The country level is
 * loaded with parent 0 the first time the tab is shown. After an add, edit or delete, a level
 * reads its own list again.
 */
package ru.seltevo.bgbilling.client.directory.address;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;

import org.w3c.dom.Document;

import ru.seltevo.bgbilling.client.common.BGEditorDialog;
import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.common.list.renderer.TitleIdListCellRenderer;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.oss.kernel.directories.address.common.bean.AddressEntityData;
import ru.seltevo.oss.kernel.directories.address.common.bean.AddressEntityType;
import ru.seltevo.oss.kernel.directories.address.common.service.AddressService;

/**
 * Справочник адресов по уровням: страны, города страны, улицы города, дома улицы; записи уровня
 * создаются и правятся в AddressEntityEditor (дома - в AddressHouseEditor) и удаляются.
 */
public class DirectoryAddressEditorTab extends JPanel
{
	/**
	 * One context serves every service call and editor dialog of the tab.
	 */
	private final ClientContext context = new ClientContext( "admin", 0, 0, null, (Document)null );
	/**
	 * Order matters: each level is the parent of the next one.
	 */
	private final Level[] levels = { new Level( AddressEntityType.COUNTRY, "Страны" ), new Level( AddressEntityType.CITY, "Города" ),
		new Level( AddressEntityType.STREET, "Улицы" ), new Level( AddressEntityType.HOUSE, "Дома" ) };
	private boolean loaded = false;

	public DirectoryAddressEditorTab()
	{
		super( new GridLayout( 1, 4, 5, 0 ) );
		for( int i = 0; i < levels.length; i++ )
		{
			Level level = levels[i];
			// next is null for houses, so selecting a house loads nothing further.
			Level next = i + 1 < levels.length ? levels[i + 1] : null;
			level.list.addListSelectionListener( e -> {
				// Adjusting events are skipped, so a drag over the list reloads the next level
				// only once.
				if( !e.getValueIsAdjusting() && next != null )
					next.load( level.list.getSelectedValue() != null ? level.list.getSelectedValue().getId() : -1 );
			} );
			add( level );
		}
	}

	@Override
	public void addNotify()
	{
		super.addNotify();
		// addNotify runs again whenever the tab is re-added to a container; the flag keeps the
		// first load from repeating.
		if( !loaded )
		{
			loaded = true;
			// Parent 0 passes load's parentId >= 0 check, so countries are fetched.
			levels[0].load( 0 );
		}
	}

	private AddressService getService()
	{
		// Each call asks the context for the service again.
		return context.getWebService( AddressService.class, 0 );
	}

	/**
	 * Записи одного уровня, подчиненные выбранной записи предыдущего (parentId; -1 - не выбрана).
	 */
	private class Level extends JPanel
	{
		private final AddressEntityType type;
		private final DefaultListModel<IdTitle> model = new DefaultListModel<>();
		private final JList<IdTitle> list = new JList<>( model );
		/**
		 * -1 means no parent is chosen; load then leaves the list empty, and edit does nothing.
		 */
		private int parentId = -1;

		Level( AddressEntityType type, String title )
		{
			super( new BorderLayout() );
			this.type = type;
			setBorder( new BGTitleBorder( title ) );
			list.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
			list.setCellRenderer( new TitleIdListCellRenderer() );
			JToolBar toolBar = new JToolBar();
			toolBar.setFloatable( false );
			// Record id 0 marks a new record; edit titles the dialog for editing only when the id
			// is above 0.
			toolBar.add( button( "item_add", "Добавить", () -> edit( 0 ) ) );
			toolBar.add( button( "item_edit", "Редактировать", () -> {
				if( list.getSelectedValue() != null )
					edit( list.getSelectedValue().getId() );
			} ) );
			toolBar.add( button( "item_delete", "Удалить", this::delete ) );
			add( toolBar, BorderLayout.NORTH );
			add( new JScrollPane( list ), BorderLayout.CENTER );
		}

		private JButton button( String icon, String tip, Runnable action )
		{
			JButton button = new JButton( ClientUtils.getIcon( icon ) );
			button.setToolTipText( tip );
			button.addActionListener( e -> action.run() );
			return button;
		}

		void load( int parentId )
		{
			this.parentId = parentId;
			model.clear();
			// A negative parent means none is chosen, so the cleared list stays empty and no
			// service call is made.
			if( parentId >= 0 )
			{
				try
				{
					// Houses come from the house list call for the street and are titled by
					// getHouseFrac; the other levels receive IdTitle items directly.
					if( type == AddressEntityType.HOUSE )
						getService().houseList( 0, 0, parentId, 0, -1, null, null ).forEach( h -> model.addElement( new IdTitle( h.getId(), h.getHouseFrac() ) ) );
					else
						getService().addressEntityItems( type, parentId ).forEach( model::addElement );
				}
				catch( Exception e )
				{
					// Load errors are shown in a dialog; the list was cleared before the call.
					ClientUtils.showErrorMessageDialog( e );
				}
			}
		}

		void edit( int recordId )
		{
			// With no parent chosen, a record cannot be added or edited.
			if( parentId < 0 )
				return;
			try
			{
				AddressEntityData data = new AddressEntityData();
				data.setAddressEntityType( type );
				data.setRecordId( recordId );
				data.setParentId( parentId );
				BGEditorDialog<AddressEntityData> editor;
				String title = recordId > 0 ? "Редактирование" : "Новая запись";
				if( type == AddressEntityType.HOUSE )
				{
					AddressHouseEditor houseEditor = new AddressHouseEditor( title, data, context );
					// The house editor also gets the street record of the parent id.
					houseEditor.setStreet( getService().streetGet( parentId ) );
					editor = houseEditor;
				}
				else
				{
					AddressEntityEditor entityEditor = new AddressEntityEditor( title, data, context );
					entityEditor.setParentId( parentId );
					editor = entityEditor;
				}
				// the editors' doApply does not record the apply (isDoApply): the level is read again
				editor.open();
				load( parentId );
			}
			catch( Exception e )
			{
				ClientUtils.showErrorMessageDialog( e );
			}
		}

		void delete()
		{
			IdTitle item = list.getSelectedValue();
			// Nothing happens if no item is selected or if the user declines the confirmation.
			if( item != null && ClientUtils.confirmDelete( item.getTitle() ) )
			{
				try
				{
					getService().addressEntityDataDelete( type, item.getId() );
					load( parentId );
				}
				catch( Exception e )
				{
					ClientUtils.showErrorMessageDialog( e );
				}
			}
		}
	}
}
