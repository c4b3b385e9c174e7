/*
 * Editor for key=value configuration text that restyles every line after each insert or remove,
 * shading lines whose first non-blank character is '#'.
 */
package ru.seltevo.bgbilling.client.common;

import java.awt.Color;

import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Редактор конфигурации (строки ключ=значение): комментарии (строки с '#') выделяются цветом.
 */
public class BGConfigEditorPane extends JTextPane
{
	public BGConfigEditorPane()
	{
		super( new ConfigStyledDoc() );
	}

	/**
	 * Документ конфигурации: строки, начинающиеся с '#', - комментарии.
	 */
	public static class ConfigStyledDoc extends DefaultStyledDocument
	{
		/**
		 * One shared style for comment lines: a fixed foreground colour plus italics.
		 */
		private static final SimpleAttributeSet COMMENT = new SimpleAttributeSet();
		static
		{
			StyleConstants.setForeground( COMMENT, new Color( 0x125438 ) );
			StyleConstants.setItalic( COMMENT, true );
		}

		@Override
		public void insertString( int offs, String str, AttributeSet a )
			throws BadLocationException
		{
			// The text is inserted first, so the restyling pass sees it.
			super.insertString( offs, str, a );
			highlight();
		}

		@Override
		public void remove( int offs, int len )
			throws BadLocationException
		{
			super.remove( offs, len );
			highlight();
		}

		private void highlight()
		{
			// Deferred to the Swing thread, so restyling runs after the current edit and its
			// listeners have finished.
			SwingUtilities.invokeLater( () -> {
				Element root = getDefaultRootElement();
				for( int i = 0; i < root.getElementCount(); i++ )
				{
					Element line = root.getElement( i );
					try
					{
						// Leading blanks are ignored, so "  # x" is a comment but "a=1 # x" is
						// not. The line's range includes its newline.
						boolean comment = getText( line.getStartOffset(), line.getEndOffset() - line.getStartOffset() ).trim().startsWith( "#" );
						// With replace set to true, a non-comment line is reset to plain
						// attributes, which removes styling left from an earlier '#'.
						setCharacterAttributes( line.getStartOffset(), line.getEndOffset() - line.getStartOffset(), comment ? COMMENT : new SimpleAttributeSet(), true );
					}
					catch( BadLocationException e )
					{
						e.printStackTrace();
					}
				}
			} );
		}
	}
}
