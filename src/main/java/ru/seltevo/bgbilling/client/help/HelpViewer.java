/*
 * A help dialog that shows /help/<id>.html from the classpath in a read-only HTML pane. Activated
 * links load into the same pane. A missing page or a load error is replaced by a short message.
 * Both constructors share init and differ only in the owner's type.
 */
package ru.seltevo.bgbilling.client.help;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.net.URL;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;

/**
 * Окно справки по разделу id: страница /help/&lt;id&gt;.html из ресурсов клиента, ссылки открываются в нем же.
 */
public class HelpViewer extends JDialog
{
	private final JEditorPane pane = new JEditorPane();

	public HelpViewer( Frame owner, String id )
	{
		super( owner, "Справка" );
		init( owner, id );
	}

	public HelpViewer( Dialog owner, String id )
	{
		super( owner, "Справка" );
		init( owner, id );
	}

	private void init( Window owner, String id )
	{
		pane.setEditable( false );
		pane.setContentType( "text/html" );
		pane.addHyperlinkListener( e -> {
			// Only ACTIVATED events with a URL are followed; hover events and links that give no
			// URL are ignored.
			if( e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && e.getURL() != null )
				show( e.getURL() );
		} );
		URL url = HelpViewer.class.getResource( "/help/" + id + ".html" );
		if( url != null )
			show( url );
		else
			pane.setText( "<html><body><p>Справка по разделу <b>" + id + "</b> не найдена.</p></body></html>" );
		getContentPane().add( new JScrollPane( pane ), BorderLayout.CENTER );
		setSize( new Dimension( 600, 450 ) );
		// Called after setSize, so the dialog is centred with its final size.
		setLocationRelativeTo( owner );
	}

	private void show( URL url )
	{
		try
		{
			// setPage can throw IOException; the error is shown as text in the pane.
			pane.setPage( url );
		}
		catch( Exception e )
		{
			pane.setText( "<html><body><p>Ошибка открытия справки: " + e.getLocalizedMessage() + "</p></body></html>" );
		}
	}
}
