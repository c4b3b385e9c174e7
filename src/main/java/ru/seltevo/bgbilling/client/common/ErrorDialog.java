/*
 * Shows a modal, fixed-size dialog with an error or warning icon, a shortened one-line message and
 * a row of buttons, while the full stack trace waits in a hidden scroll pane. The details button
 * reveals that pane, allows resizing and repacks the window around it. The copy button puts the
 * whole stack trace on the system clipboard, and the close button disposes the dialog.
 */
package ru.seltevo.bgbilling.client.common;

import seltevo.billing.module.common.BGDialog;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

public class ErrorDialog extends BGDialog {
	private JButton more = new JButton("Подробности");

	private JButton copy = new JButton("Копировать в буфер");

	private JButton cancel = new JButton("Закрыть");

	private JTextArea textArea;

	private JScrollPane scrollPane;

	/**
	 * Defaults to showing the copy button and the error icon.
	 */
	public ErrorDialog(final String stackTrace, String message) {
		this( stackTrace, message, true, false );
	}

	public ErrorDialog(final String stackTrace, String message, boolean isNeedCopyButton, boolean isWarning) {
		// Keeps only the first line when the newline sits at index 2 or later: "ab\ncd" becomes
		// "ab", but "a\nb" (newline at index 1) stays whole.
		int k = message.indexOf( "\n" );
		message = k > 1 ? message.substring( 0, k ) : message;

		getContentPane().setLayout( new GridBagLayout() );
		setModal( true );
		setResizable( false );

		textArea = new JTextArea( stackTrace );
		textArea.setEditable( false );
		scrollPane = new JScrollPane( textArea );
		scrollPane.setVisible( false );
		scrollPane.setPreferredSize( new Dimension( 800, 500 ) );

		Icon icon = UIManager.getIcon( isWarning ? "OptionPane.warningIcon" : "OptionPane.errorIcon" );
		JLabel label = new JLabel( icon );
		add( label, new GridBagConstraints( 0, 0, 1, 4, 0, 0, GridBagConstraints.NORTH, GridBagConstraints.NONE, new Insets( 5, 5, 0, 10 ), 0, 0 ) );

		// Messages longer than 30 characters are cut: a 45-character message shows its first 30
		// characters followed by "...".
		add( new JLabel( message.length() > 30 ? message.substring( 0, 30 ) + "..." : message ), new GridBagConstraints( 1, 0, 3, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 10, 5, 10, 10 ), 0, 0 ) );
		add( scrollPane, new GridBagConstraints( 1, 1, 3, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 5, 5, 5, 10 ), 0, 0 ) );
		add( getButtonPanel( isNeedCopyButton ), new GridBagConstraints( 1, 2, 3, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 5, 10, 10, 10 ), 0, 0 ) );

		// Packing happens while the scroll pane is hidden, so the first size excludes the 800x500
		// trace area; only the width is then capped at 1900 pixels.
		pack();
		moveWindowToCenterScreen();
		Dimension pS = getPreferredSize();
		if( pS.width > 1900 ) {
			setSize( 1900, pS.height );
		}

		// Repacking after showing the pane grows the dialog to fit the trace, and
		// setLocationRelativeTo(null) recenters it on screen.
		more.addActionListener( e -> {
			if( !scrollPane.isVisible() ) {
				scrollPane.setVisible( true );
				more.setVisible( false );
				setResizable( true );
				pack();
				setLocationRelativeTo( null );
			}
		} );
		cancel.addActionListener( e -> dispose() );

		// Copies the full stack trace, not the truncated message shown in the label; the null
		// owner means no notice is sent when the clipboard contents are replaced.
		copy.addActionListener( e -> Toolkit.getDefaultToolkit().getSystemClipboard().setContents( new StringSelection( stackTrace ), null ) );
	}

	/**
	 * Fixed grid columns keep the order details, copy, close; when the copy button is left out,
	 * column 1 is simply empty.
	 */
	private JPanel getButtonPanel(boolean isNeedCopyButton) {
		JPanel panel = new JPanel( new GridBagLayout() );
		panel.add( more, new GridBagConstraints( 0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 0, 5, 0, 5 ), 0, 0 ) );
		if( isNeedCopyButton ) {
			panel.add( copy, new GridBagConstraints( 1, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 0, 5, 0, 5 ), 0, 0 ) );
		}
		panel.add( cancel, new GridBagConstraints( 2, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets( 0, 5, 0, 0 ), 0, 0 ) );
		return panel;
	}
}
