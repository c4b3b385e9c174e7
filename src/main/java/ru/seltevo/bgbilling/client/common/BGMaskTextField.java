/*
 * Numeric field split by a mask into groups, one borderless JTextField per group, laid out in a
 * row between two glue components. Each group's GroupDocument checks every insertion against the
 * group width and its IntegerValidator, and moves focus to the next group once a group is full.
 * getText joins the groups with the separator, and setText splits text the same way, so a value
 * goes out and comes back in one format.
 */
package ru.seltevo.bgbilling.client.common;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Поле ввода по маске: группы цифр (ширина группы - пробелы маски между разделителями,
 * например "  .  .    " с разделителем ".") в отдельных полях, каждая со своим IntegerValidator.
 * Текст поля - группы через разделитель.
 */
public class BGMaskTextField extends JPanel implements SwingConstants
{
	/**
	 * Проверка группы цифр: не длиннее digits, не больше max, полная группа (digits цифр) - не меньше min.
	 */
	public static class IntegerValidator
	{
		private final long min;
		private final long max;
		private final int digits;

		public IntegerValidator()
		{
			// No lower bound and a maximum of Long.MAX_VALUE; digits 0 sets no length limit in
			// isValid, though GroupDocument still limits by group width.
			this( 0, Long.MAX_VALUE, 0 );
		}

		public IntegerValidator( int min, int max )
		{
			// digits is the decimal length of max: max 31 gives 2 and max 2024 gives 4.
			this( min, max, String.valueOf( max ).length() );
		}

		public IntegerValidator( int min, int max, int digits )
		{
			this( (long)min, (long)max, digits );
		}

		public IntegerValidator( long min, long max, int digits )
		{
			this.min = min;
			this.max = max;
			this.digits = digits;
		}

		/**
		 * Допустимо ли значение при вводе (пусто - допустимо).
		 */
		public boolean isValid( String value )
		{
			if( value.isEmpty() )
				return true;
			// Any non-digit, including a sign, is rejected, as is any value longer than digits
			// when digits is set.
			if( !value.chars().allMatch( Character::isDigit ) || (digits > 0 && value.length() > digits) )
				return false;
			try
			{
				long parsed = Long.parseLong( value );
				// min is checked only once the value is digits long, so partial input stays
				// allowed. With min 1 and digits 2, "0" passes and "00" fails. With digits 0 the
				// length test never holds, so min is always checked. Digit strings too long for a
				// long fail parsing and return false.
				return parsed <= max && (value.length() < digits || parsed >= min);
			}
			catch( NumberFormatException e )
			{
				return false;
			}
		}
	}

	private final String separator;
	private final List<JTextField> fields = new ArrayList<>();
	private final Component leftGlue = Box.createHorizontalGlue();
	private final Component rightGlue = Box.createHorizontalGlue();

	/**
	 * @param mask маска: пробелы - позиции цифр, между группами - разделитель
	 * @param separator разделитель групп
	 * @param validators проверка каждой группы (по порядку)
	 */
	public BGMaskTextField( String mask, String separator, IntegerValidator... validators )
	{
		this.separator = separator;
		setLayout( new BoxLayout( this, BoxLayout.X_AXIS ) );
		setBorder( UIManager.getBorder( "TextField.border" ) );
		setBackground( UIManager.getColor( "TextField.background" ) );

		// The limit -1 keeps empty trailing groups: "  .  ." gives three groups, the last with
		// width 0. A mask without the separator gives one group.
		String[] groups = mask.split( Pattern.quote( separator ), -1 );
		add( leftGlue );
		for( int i = 0; i < groups.length; i++ )
		{
			if( i > 0 )
				add( new JLabel( separator ) );
			// A zero-width group still gets one visible column.
			JTextField field = new JTextField( Math.max( 1, groups[i].length() ) );
			field.setBorder( BorderFactory.createEmptyBorder() );
			field.setHorizontalAlignment( JTextField.CENTER );
			// Validators are paired with groups by position; a group without one gets the default
			// validator.
			field.setDocument( new GroupDocument( field, groups[i].length(), i < validators.length ? validators[i] : new IntegerValidator() ) );
			// The maximum size is held at the preferred size so BoxLayout does not stretch the
			// fields; the glue absorbs the extra width instead.
			field.setMaximumSize( field.getPreferredSize() );
			fields.add( field );
			add( field );
		}
		add( rightGlue );
	}

	/**
	 * Документ группы: только допустимые валидатором цифры; заполненная группа передает фокус следующей.
	 */
	private class GroupDocument extends PlainDocument
	{
		private final JTextField field;
		private final int width;
		private final IntegerValidator validator;

		GroupDocument( JTextField field, int width, IntegerValidator validator )
		{
			this.field = field;
			this.width = width;
			this.validator = validator;
		}

		@Override
		public void insertString( int offs, String str, AttributeSet a )
			throws BadLocationException
		{
			String text = getText( 0, getLength() );
			// The text is checked as it would be after insertion, with the inserted part trimmed,
			// so a pasted " 12 " counts as "12". A rejection beeps and inserts nothing; a
			// zero-width group rejects any character.
			String result = text.substring( 0, offs ) + str.trim() + text.substring( offs );
			if( result.length() > width || !validator.isValid( result ) )
			{
				Toolkit.getDefaultToolkit().beep();
				return;
			}
			super.insertString( offs, str.trim(), a );
			int index = fields.indexOf( field );
			// Focus advances only when the field owns focus, so filling groups through setText
			// does not move focus; the last group keeps it.
			if( result.length() == width && field.isFocusOwner() && index + 1 < fields.size() )
				fields.get( index + 1 ).requestFocusInWindow();
		}
	}

	/**
	 * Группы через разделитель, например "01.02.2024".
	 */
	public String getText()
	{
		StringBuilder text = new StringBuilder();
		for( JTextField field : fields )
		{
			// A separator goes before every field but the first, so empty groups still produce
			// separators: three empty groups with "." give "..".
			if( text.length() > 0 || field != fields.get( 0 ) )
				text.append( separator );
			text.append( field.getText() );
		}
		return text.toString();
	}

	/**
	 * Раскладывает текст по группам (лишнее и недопустимое отбрасывается).
	 */
	public void setText( String text )
	{
		// null clears every group, and values beyond the number of groups are ignored. Each value
		// passes through the group's document, so an invalid or too long value is rejected with a
		// beep and the group is left empty.
		String[] values = text != null ? text.split( Pattern.quote( separator ), -1 ) : new String[0];
		for( int i = 0; i < fields.size(); i++ )
			fields.get( i ).setText( i < values.length ? values[i].trim() : "" );
	}

	public void setHorizontalAlignment( int alignment )
	{
		// With both glues visible the fields are centred. Hiding the left glue pushes them left,
		// and hiding the right glue pushes them right.
		leftGlue.setVisible( alignment != LEFT && alignment != LEADING );
		rightGlue.setVisible( alignment != RIGHT && alignment != TRAILING );
		revalidate();
	}

	@Override
	public synchronized void addKeyListener( KeyListener l )
	{
		super.addKeyListener( l );
		// The listener is also added to each field, because key events go to the focused field
		// rather than to the panel.
		for( JTextField field : fields )
			field.addKeyListener( l );
	}

	@Override
	public void setEnabled( boolean enabled )
	{
		super.setEnabled( enabled );
		for( JTextField field : fields )
			field.setEnabled( enabled );
	}

	/**
	 * Контекстное меню: копировать, вставить, вырезать (поле получает значение empty) всё поле.
	 */
	public void setCopyPasteCutAll( String empty )
	{
		JPopupMenu menu = new JPopupMenu();
		JMenuItem copy = new JMenuItem( "Копировать" );
		// Copies the joined form from getText, separators included.
		copy.addActionListener( e -> Toolkit.getDefaultToolkit().getSystemClipboard().setContents( new StringSelection( getText() ), null ) );
		JMenuItem paste = new JMenuItem( "Вставить" );
		paste.addActionListener( e -> {
			try
			{
				// Clipboard content that is not text, or any failure to read it, gives a beep and
				// leaves the groups unchanged.
				setText( (String)Toolkit.getDefaultToolkit().getSystemClipboard().getData( DataFlavor.stringFlavor ) );
			}
			catch( Exception ex )
			{
				Toolkit.getDefaultToolkit().beep();
			}
		} );
		JMenuItem cut = new JMenuItem( "Вырезать" );
		cut.addActionListener( e -> {
			// Cut copies the joined text first, then fills the groups from empty through setText.
			copy.doClick();
			setText( empty );
		} );
		menu.add( copy );
		menu.add( paste );
		menu.add( cut );
		setComponentPopupMenu( menu );
		// The same menu is set on the panel and on every field, so a right-click anywhere on the
		// control opens it.
		for( JTextField field : fields )
			field.setComponentPopupMenu( menu );
	}
}
