/*
 * Browses an archive of contract files held on the server and restores one. jbInit builds a folder
 * combo, a name filter, a file table and a read-only text area, then loads the folder ids with
 * ArchiveFoldersList. Refresh sends ArchiveInfo with the folder and mask and refills the table.
 * Selecting a row sends GetArchiveContent and shows the returned lines. The two restore buttons
 * send ArchiveRestore or ArchiveRestoreClone for the selected file and refresh on success. These
 * later requests are built by request(), which adds the selected folder, or "/" when none is
 * selected.
 */
package seltevo.billing.module.contract;

import seltevo.billing.module.admin.TransferManager;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.client.AbstractBGUPanel;
import ru.seltevo.common.client.table.BGTableModel;

/**
 * The archive of deleted contracts: the files of a folder (those whose name holds the mask), the
 * content of the file selected, and its restore, as the contract it was or as a new contract.
 */
public class DeleteContractViewer extends BGUPanel
{
	/**
	 * Requests read this field when they are built, so init changes only requests made after it
	 * runs; jbInit's folder request uses whatever value is current then.
	 */
	private String module = "contract";

	private final JComboBox<String> folder = new JComboBox<>();

	private final JTextField mask = new JTextField( 15 );

	private final JTextArea content = new JTextArea();

	/**
	 * Rows are the server's row elements. The key f0 is the same attribute that showContent and
	 * restore send as the file name.
	 */
	private final BGTableModel<Element> files = new BGTableModel<Element>( DeleteContractViewer.class.getName() )
	{
		@Override
		protected void initColumns()
		{
			addColumn( "Файл", 100, 300, -1, "f0", true, HorizontalAlignmentTableCellRenderer.LEFT() );
			addColumn( "Дата", 150, 150, 150, "f1", true, HorizontalAlignmentTableCellRenderer.CENTER() );
		}
	};

	public void init( String module, int mid )
	{
		this.module = module;
	}

	@Override
	protected void jbInit()
	{
		BGUTable table = new BGUTable( files );
		// Only the final selection event loads content, so dragging across rows does not send one
		// request per row.
		table.getSelectionModel().addListSelectionListener( e -> {
			if( !e.getValueIsAdjusting() )
			{
				showContent();
			}
		} );
		content.setEditable( false );

		JButton find = new JButton( "Показать" );
		// This runs the refresh action registered in initActions.
		find.addActionListener( e -> performAction( "refresh" ) );
		JButton restore = new JButton( "Восстановить" );
		restore.addActionListener( e -> restore( "ArchiveRestore" ) );
		JButton restoreClone = new JButton( "Восстановить копию" );
		restoreClone.addActionListener( e -> restore( "ArchiveRestoreClone" ) );

		JPanel top = new JPanel( new GridBagLayout() );
		int x = 0;
		top.add( new JLabel( "Папка" ), gbc( x++ ) );
		top.add( folder, gbc( x++ ) );
		top.add( new JLabel( "Имя содержит" ), gbc( x++ ) );
		top.add( mask, gbc( x++ ) );
		top.add( find, gbc( x++ ) );
		top.add( restore, gbc( x++ ) );
		top.add( restoreClone, gbc( x ) );

		setLayout( new GridBagLayout() );
		add( top, new GridBagConstraints( 0, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
		add( new JSplitPane( JSplitPane.VERTICAL_SPLIT, new JScrollPane( table ), new JScrollPane( content ) ),
			 new GridBagConstraints( 0, 1, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 5, 5, 5 ), 0, 0 ) );

		Document doc = TransferManager.getDocument( new Request().setModule( module ).setAction( "ArchiveFoldersList" ) );
		if( ClientUtils.checkStatus( doc ) )
		{
			// On a failed status the combo stays empty and every request falls back to the "/"
			// folder.
			XMLUtils.selectElements( doc, "//folder_list/item" ).forEach( item -> folder.addItem( item.getAttribute( "id" ) ) );
		}
	}

	private static GridBagConstraints gbc( int x )
	{
		return new GridBagConstraints( x, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 0, 0, 5 ), 0, 0 );
	}

	private Request request( String action )
	{
		Request request = new Request().setModule( module ).setAction( action );
		request.setAttribute( "folder", folder.getSelectedItem() == null ? "/" : (String)folder.getSelectedItem() );
		return request;
	}

	@Override
	protected void initActions()
	{
		new AbstractBGUPanel.BGActionRefresh( e -> {
			Request request = request( "ArchiveInfo" );
			// The mask is trimmed and sent even when empty.
			request.setAttribute( "mask", mask.getText().trim() );
			Document doc = TransferManager.getDocument( request );
			if( ClientUtils.checkStatus( doc ) )
			{
				List<Element> rows = new ArrayList<>();
				XMLUtils.selectElements( doc, "//table/data/row" ).forEach( rows::add );
				files.setData( rows );
			}
			// The text area is cleared whether or not the request succeeds, because the old
			// selection's content no longer applies.
			content.setText( "" );
		} );
	}

	private void showContent()
	{
		Element file = files.getSelectedRow();
		// With no selected row, for example after the table is refilled, the area is emptied and
		// no request is sent.
		if( file == null )
		{
			content.setText( "" );
			return;
		}
		Request request = request( "GetArchiveContent" );
		request.setAttribute( "file", file.getAttribute( "f0" ) );
		Document doc = TransferManager.getDocument( request );
		// On a failed status the previous text stays in place.
		if( ClientUtils.checkStatus( doc ) )
		{
			List<String> lines = new ArrayList<>();
			XMLUtils.selectElements( doc, "//archive/row" ).forEach( row -> lines.add( row.getAttribute( "text" ) ) );
			content.setText( String.join( "\n", lines ) );
			// The caret moves to the start so the area shows the first line of a long file.
			content.setCaretPosition( 0 );
		}
	}

	private void restore( String action )
	{
		Element file = files.getSelectedRow();
		if( file == null )
		{
			ClientUtils.showErrorMessageDialog( "Выберите файл" );
			return;
		}
		Request request = request( action );
		request.setAttribute( "file", file.getAttribute( "f0" ) );
		// Success is confirmed with a message, and the list is refreshed so the table shows the
		// archive as the server now reports it.
		if( ClientUtils.checkStatus( TransferManager.getDocument( request ) ) )
		{
			ClientUtils.showMessageDialog( "Договор восстановлен", "Архив" );
			performAction( "refresh" );
		}
	}
}
