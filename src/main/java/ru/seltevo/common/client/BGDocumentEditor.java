/*
 * Panel holding one JTextPane with a line-numbered border inside a scroll pane; the subclass
 * supplies the styled document. The public methods turn 1-based line and column positions into
 * document offsets, which are then used for selection and whole-line highlights. Text, tab stops
 * and highlights all act on the single textPane built in the constructor.
 */
package ru.seltevo.common.client;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FontMetrics;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.TabSet;
import javax.swing.text.TabStop;

import seltevo.billing.module.common.LineNumberedBorder;

/**
 * Редактор текста (скрипта, конфигурации) с номерами строк; документ с подсветкой задает наследник.
 */
public abstract class BGDocumentEditor extends JPanel
{
	/**
	 * Created once in the constructor from createDocument; subclasses read it directly.
	 */
	protected final JTextPane textPane;

	public BGDocumentEditor()
	{
		super( new BorderLayout() );
		// createDocument and createTextPane run from this constructor, before any subclass
		// constructor body runs, so overrides must not depend on subclass fields set there.
		textPane = createTextPane( createDocument() );
		textPane.setBorder( new LineNumberedBorder( LineNumberedBorder.LEFT_SIDE, LineNumberedBorder.RIGHT_JUSTIFY ) );
		add( new JScrollPane( textPane ), BorderLayout.CENTER );
	}

	protected abstract StyledDocument createDocument();

	protected JTextPane createTextPane( StyledDocument styledDocument )
	{
		return new JTextPane( styledDocument );
	}

	public JTextPane getTextPane()
	{
		return textPane;
	}

	public String getText()
	{
		return textPane.getText();
	}

	public void setText( String text )
	{
		textPane.setText( text );
		// Moves the caret to the start so the view shows the first line instead of the end of the
		// inserted text.
		textPane.setCaretPosition( 0 );
	}

	/**
	 * Шаг табуляции в символах.
	 */
	public void setTabs( int chars )
	{
		FontMetrics fm = textPane.getFontMetrics( textPane.getFont() );
		// Tab width is measured with the space character of the current font. For 4 chars and a
		// 7-pixel space, 50 stops fall at 28, 56, 84 and so on.
		int width = fm.charWidth( ' ' ) * chars;
		TabStop[] tabs = new TabStop[50];
		for( int i = 0; i < tabs.length; i++ )
			tabs[i] = new TabStop( (i + 1) * width );
		SimpleAttributeSet attributes = new SimpleAttributeSet();
		StyleConstants.setTabSet( attributes, new TabSet( tabs ) );
		// Applied to paragraphs from 0 to the current length, so it covers the text present at the
		// time of the call.
		textPane.getStyledDocument().setParagraphAttributes( 0, textPane.getDocument().getLength(), attributes, false );
	}

	/**
	 * Смещение в тексте строки line и колонки column (с 1); за пределами - ближайшая граница.
	 */
	private int offset( int line, int column )
	{
		Element root = textPane.getDocument().getDefaultRootElement();
		// The line is clamped to the existing rows: 0 or less gives the first row, and a line past
		// the end gives the last.
		Element row = root.getElement( Math.max( 0, Math.min( root.getElementCount() - 1, line - 1 ) ) );
		// The column is clamped into the row, where end-1 is the newline position. For a row
		// spanning offsets 10 to 14, column 2 gives 11, column 9 gives 13 and column 0 gives 10.
		return Math.max( row.getStartOffset(), Math.min( row.getEndOffset() - 1, row.getStartOffset() + column - 1 ) );
	}

	/**
	 * Выделяет текст от (line1, column1) до (line2, column2), строки и колонки с 1.
	 */
	public void select( int line1, int column1, int line2, int column2 )
	{
		// Focus is requested so the caret shows the selection.
		textPane.requestFocusInWindow();
		textPane.select( offset( line1, column1 ), offset( line2, column2 ) );
	}

	/**
	 * Подсвечивает строку line (с 1) цветом color.
	 */
	public void addHighlightLine( int line, Color color )
	{
		Element root = textPane.getDocument().getDefaultRootElement();
		// Lines outside 1..row count are ignored rather than clamped, unlike select.
		if( line < 1 || line > root.getElementCount() )
			return;
		Element row = root.getElement( line - 1 );
		try
		{
			// The range runs to the row's end offset, so it includes the newline; the highlight
			// stays until removeAllHighlights.
			textPane.getHighlighter().addHighlight( row.getStartOffset(), row.getEndOffset(), new DefaultHighlighter.DefaultHighlightPainter( color ) );
		}
		catch( BadLocationException e )
		{
			e.printStackTrace();
		}
	}

	public void removeAllHighlights()
	{
		textPane.getHighlighter().removeAllHighlights();
	}
}
