/*
 * Lists global scripts in a table and hosts one shared GlobalScriptEditor, using a CardLayout to
 * switch between the "table" and "editor" cards. The GlobalScriptTable action fills the table. A
 * double click or editItem opens the selected row, and newItem opens the editor with the id "new".
 * While the editor is showing, new, edit and delete are passed on to it. The editor calls
 * hideEditor to come back, which reloads the table.
 */
package seltevo.billing.module.script;

import seltevo.billing.module.common.table.BGTable;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.w3c.dom.Document;

import ru.seltevo.bgbilling.client.common.BGPanel;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.common.XMLUtils;

public class GlobalScripts extends BGPanel
{
	private GlobalScriptEditor editor = null;

	private CardLayout cardLayout = new CardLayout();
	private BGTable table = new BGTable();

	public GlobalScripts()
	{
		// Set first, because both the editor initialisation and the table header below read it.
		module = "script.global";
		editor = new GlobalScriptEditor( this );
		editor.init( module, 0 );
		try {
			jbInit();
		} catch( Exception ex ) {
			ex.printStackTrace();
		}
		table.setHeader( rb_name, moduleDoc, "gscript" );
		setData();

		table.addMouseListener( new MouseAdapter() {
			@Override
			public void mouseClicked( MouseEvent e )
			{
				if( e.getClickCount() == 2 ) {
					editItem();
				}
			}
		} );
	}

	private void jbInit() throws Exception
	{

		JPanel mainPanel = new JPanel( new GridBagLayout() );
		mainPanel.setName( "table" );		
		mainPanel.add( new JScrollPane( table ), new GridBagConstraints( 0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
		        new Insets( 5, 5, 5, 5 ), 0, 0 ) );

		this.setLayout( new BorderLayout() );
		// CardLayout is the layout in effect; the table card is shown first.
		this.setLayout( cardLayout );
		this.add( editor, "editor" );
		this.add( mainPanel, "table" );
		cardLayout.show( this, "table" );
	}

	/**
	 * The id is set before setData because setData reads it to choose between the template and
	 * loading from the server.
	 */
	private void startEdit( String id )
	{
		editor.setId( id );
		cardLayout.show( this, "editor" );
		editor.setData();
	}

	public void hideEditor()
	{
		cardLayout.show( this, "table" );
		// Reloads the table so that saved titles, newly created scripts and the new ids show up.
		setData();
	}

	@Override
	public void setData()
	{
		Request req = new Request();
		req.setModule( module );
		req.setAction( "GlobalScriptTable" );
		Document doc = getDocument( req );
		if( ClientUtils.checkStatus( doc ) ) {
			table.updateData( XMLUtils.selectNode( doc, "/data/table" ) );
		}
	}

	@Override
	public void newItem()
	{
		if( editor.isShowing() ) {
			editor.newItem();
		} else {
			startEdit( "new" );
		}
	}

	@Override
	public void editItem()
	{
		if( editor.isShowing() ) {
			editor.editItem();
		} else {
			String id = ClientUtils.getRowId( table );
			startEdit( id );
		}
	}

	@Override
	public void deleteItem()
	{
		if( editor.isShowing() ) {
			editor.deleteItem();
		} else {
			String id = ClientUtils.getRowId( table );
			// Nothing happens when no row is selected. After confirmation, the table reloads only
			// if the server reports success for the delete.
			if( id != null ) {
				if( JOptionPane.showConfirmDialog( JOptionPane.getRootFrame(), "Скрипт удалится вместе с бэкапами. Удалить скрипт?", "Удаление", JOptionPane.YES_NO_OPTION ) == JOptionPane.YES_OPTION ) {
					Request request = new Request();
					request.setModule( module );
					request.setAction( "DeleteGlobalScript" );
					request.setAttribute( "id", id );
					if( ClientUtils.checkStatus( getDocument( request ) ) ) {
						setData();
					}
				}
			}
		}
	}	
}
