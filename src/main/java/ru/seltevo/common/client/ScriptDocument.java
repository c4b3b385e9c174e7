/*
 * Styled document that recolors all of its text after every insert and remove. Each change
 * schedules a pass that clears character attributes, then applies named styles from the shared
 * StyleContext to the matches of one combined regular expression. Extra words come from
 * keywordMap, whose group names double as style names; a token whose style is not defined stays
 * plain.
 */
package ru.seltevo.common.client;

import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.Style;
import javax.swing.text.StyleContext;

/**
 * Документ скрипта с подсветкой: ключевые слова языка (стиль "keyword"), дополнительные слова
 * групп keywordMap (стиль с именем группы, иначе "keyword"), строки ("string"), комментарии
 * ("comment", "block_comment") и числа ("number").
 */
public class ScriptDocument extends DefaultStyledDocument
{
	private static final String KEYWORDS = "abstract|boolean|break|byte|case|catch|char|class|continue|default|do|double|else|extends|false|final|finally|float|for|if|implements|import|instanceof|int|interface|long|new|null|package|private|protected|public|return|short|static|super|switch|this|throw|throws|true|try|void|while";

	private final StyleContext styles;
	private final Pattern pattern;
	private final Map<String, Set<String>> keywordMap;

	public ScriptDocument( StyleContext styles, Map<String, Set<String>> keywordMap )
	{
		super( styles );
		this.styles = styles;
		this.keywordMap = keywordMap;
		StringBuilder custom = new StringBuilder();
		// Every word of every group is quoted and added as another keyword alternative, so
		// characters with regex meaning are matched literally.
		for( Set<String> words : keywordMap.values() )
			for( String word : words )
				custom.append( '|' ).append( Pattern.quote( word ) );
		// At each position the alternatives are tried in this order, so comments win over strings,
		// and strings win over numbers and keywords. In "a // b", the quote starts a string that
		// takes in the slashes. An unclosed block comment runs to the end of the text, and an
		// unclosed string ends at the line break.
		pattern = Pattern.compile( "(?<block>/\\*[\\s\\S]*?(\\*/|$))|(?<comment>//[^\\n]*)|(?<string>\"(\\\\.|[^\"\\\\\\n])*\"?|'(\\\\.|[^'\\\\\\n])*'?)"
			+ "|\\b(?<number>\\d+(\\.\\d+)?[lLfFdD]?)\\b|\\b(?<keyword>" + KEYWORDS + custom + ")\\b" );
	}

	@Override
	public void insertString( int offs, String str, AttributeSet a )
		throws BadLocationException
	{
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

	private String styleOfKeyword( String word )
	{
		for( Map.Entry<String, Set<String>> group : keywordMap.entrySet() )
		{
			// The style comes from the first group, in map iteration order, that holds the word
			// and has a defined style. Language keywords, and words whose groups lack a style, get
			// "keyword".
			if( group.getValue().contains( word ) && styles.getStyle( group.getKey() ) != null )
				return group.getKey();
		}
		return "keyword";
	}

	/**
	 * Раскраска всего текста (после изменения документа, вне его блокировки).
	 */
	private void highlight()
	{
		// Runs later on the event thread and reads the text as it is at that time, so several
		// quick edits queue several full passes over the whole document.
		SwingUtilities.invokeLater( () -> {
			try
			{
				String text = getText( 0, getLength() );
				// Replacing with an empty set wipes earlier colors, so text that no longer matches
				// is shown plain again.
				setCharacterAttributes( 0, text.length(), new SimpleAttributeSet(), true );
				Matcher m = pattern.matcher( text );
				while( m.find() )
				{
					String name = m.group( "block" ) != null ? "block_comment" : m.group( "comment" ) != null ? "comment"
						: m.group( "string" ) != null ? "string" : m.group( "number" ) != null ? "number" : styleOfKeyword( m.group() );
					Style style = styles.getStyle( name );
					if( style != null )
						setCharacterAttributes( m.start(), m.end() - m.start(), style, true );
				}
			}
			catch( BadLocationException e )
			{
				e.printStackTrace();
			}
		} );
	}
}
