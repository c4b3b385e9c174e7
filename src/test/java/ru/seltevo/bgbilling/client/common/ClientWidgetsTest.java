/*
 * Builds each shared client widget directly, feeds it text, XML or a click, and checks what it
 * reports back. The calendar test reaches inside its panels through ClientDriver.find, which
 * returns a panel's child components of a given class. It relies on each panel holding a
 * BGMaskTextField and a button labelled OK. The table test declares its columns with setHeader
 * before it loads rows with updateData. No test shares a widget with another.
 */
package ru.seltevo.bgbilling.client.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

import seltevo.billing.common.XMLStreamResolver;
import seltevo.billing.module.common.BGControlPanelListSelect;
import seltevo.billing.module.common.BGTextArea;
import seltevo.billing.module.common.CalendarPanelWithTime;
import seltevo.billing.module.common.CalendarPanel_v2;
import seltevo.billing.module.common.table.BGRadio;
import seltevo.billing.module.common.table.BGTable;

import ru.seltevo.bgbilling.client.ClientDriver;
import ru.seltevo.bgbilling.client.common.BGMaskTextField.IntegerValidator;
import ru.seltevo.bgbilling.client.common.pattern.editors.ConfigMultiDynamicEditor;
import ru.seltevo.bgbilling.client.common.pattern.editors.ConfigNumberEditor;
import ru.seltevo.bgbilling.common.bean.MaskUtils;
import ru.seltevo.bgbilling.common.model.BGUListItem;
import ru.seltevo.common.XMLUtils;

/**
 * The rules of the shared widgets that screens rely on (headless).
 */
public class ClientWidgetsTest
{
	@Test
	void maskFieldKeepsValidGroupsOnly()
	{
		// The arguments act as min 1, max 31 and a group length of 2. A shorter prefix such as 3
		// passes because it can still become a valid day. A full group must lie in the range, so
		// 00 and 32 fail, and 123 fails on length.
		IntegerValidator day = new IntegerValidator( 1, 31, 2 );
		assertTrue( day.isValid( "3" ) );
		assertTrue( day.isValid( "31" ) );
		assertFalse( day.isValid( "32" ) );
		assertFalse( day.isValid( "00" ), "a full group below min" );
		assertFalse( day.isValid( "123" ) );
		assertFalse( day.isValid( "1a" ) );
		// With no length given, the validator still takes a three-digit value at its max.
		assertTrue( new IntegerValidator( 0, 255 ).isValid( "255" ) );

		// The mask has groups of 2, 2 and 4 places between the dots, and each group is paired with
		// the validator in the same position.
		BGMaskTextField date = new BGMaskTextField( "  .  .    ", ".", day, new IntegerValidator( 1, 12, 2 ), new IntegerValidator() );
		// Month 13 fails its 1 to 12 validator, so only that group is left empty. The day and year
		// stay, which gives 05..2024 rather than refusing the whole input.
		date.setText( "05.13.2024" );
		assertEquals( "05..2024", date.getText(), "a month out of range is not taken" );
		date.setText( "01.02.2024" );
		assertEquals( "01.02.2024", date.getText() );
		// Only the group editors are text fields, so the count equals the number of groups in the
		// mask.
		assertEquals( 3, Stream.of( date.getComponents() ).filter( JTextField.class::isInstance ).count(), "a field a group" );
		assertTrue( date.getComponent( 1 ) instanceof JTextField, "the first group is focused from outside by index 1" );
	}

	@Test
	void calendarsKeepTheirDateWhenOkFindsNone()
	{
		// GregorianCalendar months are zero-based, which is why Calendar.JANUARY is used rather
		// than 1. Both panels start from this same instance.
		Calendar day = new GregorianCalendar( 2024, Calendar.JANUARY, 10 );
		CalendarPanel_v2 date = new CalendarPanel_v2();
		date.setCalendar( day );
		CalendarPanelWithTime dateTime = new CalendarPanelWithTime();
		dateTime.setCalendar( day );
		for( JPanel panel : List.of( date, dateTime ) )
		{
			// The mask text has an empty month group. Pressing OK with it must leave the calendar
			// set earlier unchanged, neither cleared nor moved.
			ClientDriver.find( panel, BGMaskTextField.class ).get( 0 ).setText( "10..2024" );
			ClientDriver.find( panel, JButton.class ).stream().filter( b -> "OK".equals( b.getText() ) ).findFirst().get().doClick();
		}
		assertEquals( day.getTime(), date.getCalendar().getTime() );
		assertEquals( day.getTime(), dateTime.getCalendar().getTime() );
	}

	@Test
	void textAreaAppendKeepsItsText()
	{
		BGTextArea area = new BGTextArea();
		// The empty text must never appear in getText. The three appends must join to exactly the
		// two addresses and the newline between them.
		area.setEmptyText( "e-mail" );
		area.append( "a@b.ru" );
		area.append( "\n" );
		area.append( "c@d.ru" );
		assertEquals( "a@b.ru\nc@d.ru", area.getText() );
	}

	@Test
	void maskOfNumbersSkipsBlankItems()
	{
		// Each listed number sets one bit, counted from the MaskUtils minimum: 1 sets bit 0 and 3
		// sets bit 2, so 0b101 = 5. The blank items between the commas add nothing.
		assertEquals( 0b101, new MaskUtils( 1, 31 ).stringToLong( "1, ,3, " ) );
	}

	@Test
	void configEditorsCheckTheirValues()
	{
		// assertTimeoutPreemptively stops the check after five seconds. A check that runs long on
		// the 30-digit value therefore fails this test instead of stalling the run.
		assertTimeoutPreemptively( Duration.ofSeconds( 5 ), () -> assertFalse( ConfigMultiDynamicEditor.checkValue( "1|" + "1".repeat( 30 ) + " ", null ) ), "a trailing space" );
		// With the setting 10-100;5, the value 50 lies inside the range and is taken. The value 7
		// is neither in 10 to 100 nor equal to the single 5, so it is refused.
		assertTrue( ConfigNumberEditor.checkValue( "50", "10-100;5" ) );
		assertFalse( ConfigNumberEditor.checkValue( "7", "10-100;5" ), "a range followed by a single number" );
	}

	@Test
	void listSelectValuesAreCheckedIds()
	{
		BGControlPanelListSelect list = new BGControlPanelListSelect();
		// The items carry ids 1 to 4, the numbers that the comma-separated values refer to.
		for( int id = 1; id <= 4; id++ )
			list.getListModel().addElement( new BGUListItem( id, "item " + id ) );
		list.setListValues( "2,4" );
		assertEquals( List.of( 2, 4 ), list.getListIds() );
		assertEquals( "2,4", list.getListValues() );
		// Selecting every item turns all four ids on. An empty value string then turns them all
		// off and gives an empty string back.
		list.setListItemSelected( true );
		assertEquals( "1,2,3,4", list.getListValues() );
		list.setListValues( "" );
		assertEquals( "", list.getListValues() );
	}

	@Test
	void tableRowsFromServerXml()
		throws Exception
	{
		BGTable table = new BGTable();
		// The header comes from the table with id t. Its width attribute lists three numbers, and
		// the test expects the last one, 200, as the column's maximum width.
		table.setHeader( null, XMLUtils.parseDocument( "<module><tables><table id='t'>"
			+ "<column id='title' title='Название' width='50,100,200'/>"
			+ "<column id='def' title='V' class='seltevo.billing.module.common.table.BGRadio'/>"
			+ "</table></tables></module>" ), "t" );
		assertEquals( 2, table.getColumnCount() );
		assertEquals( "Название", table.getColumnModel().getColumn( 0 ).getHeaderValue() );
		assertEquals( 200, table.getColumnModel().getColumn( 0 ).getMaxWidth() );

		// Row attributes named after a column fill that column. The id attribute, which no column
		// declares, stays with its row and is read through getRowId.
		table.updateData( XMLUtils.parseDocument( "<table><data><row id='7' title='a' def='x'/><row id='9' title='b' def='y'/></data></table>" ).getDocumentElement() );
		assertEquals( 2, table.getRowCount() );
		assertEquals( "b", table.getColumnValueString( 1, "title" ) );
		assertEquals( "9", table.getRowId( 1, "id" ), "a row attribute that is no column" );
		// Asking for a column that the header never declared gives null, not an exception.
		assertNull( table.getColumnValueString( 0, "none" ) );
		assertTrue( table.getValueAt( 0, 1 ) instanceof BGRadio );

		assertEquals( 0, table.getRadioValue( 0, 1 ), "no radio selected" );
		// Row 0's first cell is set to 7, the same number as its id attribute. Radio column 1 is
		// then set to 7 and read back through row 0.
		table.getBGTableModel().setValueAt( "7", 0, 0 );
		table.setRadioValue( 1, 7 );
		assertEquals( 7, table.getRadioValue( 0, 1 ) );
		table.removeRow( 0 );
		assertEquals( "9", table.getRowId( 0, "id" ), "row attributes follow the removed row" );
	}

	@Test
	void streamedTableRowsAndStatus()
	{
		List<String> ids = new ArrayList<>();
		// The callback runs once for each element on the path from the root and reads that
		// element's id with a null namespace. The columns sibling and the c child must not disturb
		// the matching.
		XMLStreamResolver.Data data = XMLStreamResolver.XMLStreamResolverReader.process( "/data/table/data/row", r -> ids.add( r.getAttributeValue( null, "id" ) ),
			new ByteArrayInputStream( "<data status='ok'><table><columns/><data><row id='1'><c/></row><row id='2'/></data></table></data>".getBytes() ) );
		assertEquals( List.of( "1", "2" ), ids, "a sibling before the rows, a child in a row" );
		assertTrue( data.getResult(), "the status of the root element is read" );
	}
}
