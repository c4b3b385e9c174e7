/*
 * Seeds contract rows into the shared test database and runs each server utility by its class name
 * from a server home in a temporary directory. The checker test reads the single mailed report and
 * splits it into checks with section(). The phone test reads the converted tables back with
 * rows(). Each test creates its own tables and rows first and drops or deletes them in a finally
 * block, so a failed assertion still leaves the database as it found it.
 */
package ru.seltevo.bgbilling.server.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jakarta.mail.internet.MimeMessage;
import ru.seltevo.test.Mail;
import ru.seltevo.test.ServerHome;
import ru.seltevo.test.TestDatabase;

/**
 * Checker and ContractParameterPhoneConvertor, run from a server home on the test database.
 */
public class ServerUtilToolsTest
{
	@Test
	public void checkerMailsWhatBreaksTheRulesOfTheContracts( @TempDir Path dir )
		throws Exception
	{
		// The Mail instance collects what the run sends; its settings go to the server home at 39,
		// so the report lands here. The resources close in reverse order.
		try( Connection con = TestDatabase.connection(); Statement st = con.createStatement(); Mail mail = new Mail() )
		{
			// the helpdesk module of the site, number 13: its parameters
			st.executeUpdate( "CREATE TABLE helpdesk_param_13 (cid int NOT NULL, name varchar(50) NOT NULL, value varchar(50))" );
			// The two contracts differ in title prefix, title_pattern_id, pgid and del, so that
			// each check below lists HF902 or leaves out DU901.
			st.executeUpdate( "INSERT INTO contract (id, title, title_pattern_id, pgid, del) VALUES (901, 'DU901', 1, 4, 0), (902, 'HF902', 0, 2, 1)" );
			// Contract 901 has exactly 6, 10 and 17, which the DU check at 47 accepts. Contract
			// 902 has module 99 beyond 3, 4, 5, 6 and 17, which the HF check at 48 flags as extra.
			st.executeUpdate( "INSERT INTO contract_module (cid, mid) VALUES (901, 6), (901, 10), (901, 17), (902, 3), (902, 4), (902, 5), (902, 6), (902, 17), (902, 99)" );
			// Only 901 gets the helpdesk mode row, so the helpdesk check at 50 may list 902 but
			// not 901.
			st.executeUpdate( "INSERT INTO helpdesk_param_13 VALUES (901, 'mode.id', 'on')" );
			// Only 902 has balance rows, two months of them, from which the report derives the
			// -12.50000 asserted at 51.
			st.executeUpdate( "INSERT INTO contract_balance (cid, yy, mm, summa1, summa2, summa3) VALUES (902, 2024, 1, 5, 0, 0), (902, 2024, 2, 0, 10, 22.5)" );
			try
			{
				// The checker is expected to send its report by mail rather than return it, so
				// every assertion below works on the received message.
				new ServerHome( dir, mail.settings() ).run( Checker.class.getName() );
				MimeMessage[] received = mail.received();
				assertEquals( 1, received.length );
				assertEquals( "admin@checker.example", received[0].getAllRecipients()[0].toString() );
				String report = Mail.text( received[0] );
				// other contracts of the test base may be listed beside these
				assertTrue( section( report, "закрытых на текущую дату" ).matches( "(?s).*\\) HF902\n.*" ), report );
				// The lookahead (?!.*DU901) at the start fails the match if DU901 appears anywhere
				// in the section.
				assertTrue( section( report, "комментария в договоре == 0" ).matches( "(?s)(?!.*DU901).*\\) HF902\n.*" ), report );
				// section() trims and appends one newline, so a check that found nothing compares
				// as exactly "OK\n".
				assertEquals( "OK\n", section( report, "(6,10,17) по шаблону договора (^DU)" ) );
				assertTrue( section( report, "(3,4,5,6,17) по шаблону договора (^HF)" ).contains( ") HF902 [лишние модули]\n" ), report );
				assertEquals( "OK\n", section( report, "(4) по шаблону договора (^DU)" ) );
				assertTrue( section( report, "helpdesk (on) по шаблону договора (^[DH])" ).matches( "(?s)(?!.*DU901).*\\) HF902\n.*" ), report );
				// The match must end at the total line, so "Итого: -12.50000" is the last line of
				// that section, right after the HF902 line.
				assertTrue( section( report, "(^H[FU])" ).matches( "(?s).*\\) HF902 \\[-12.50000\\]\nИтого: -12.50000\n" ), report );
			}
			finally
			{
				// DROP TABLE comes first so the module table created above goes away even if one
				// of the deletes fails.
				st.executeUpdate( "DROP TABLE helpdesk_param_13" );
				st.executeUpdate( "DELETE FROM contract WHERE id IN (901, 902)" );
				st.executeUpdate( "DELETE FROM contract_module WHERE cid IN (901, 902)" );
				st.executeUpdate( "DELETE FROM contract_balance WHERE cid IN (901, 902)" );
			}
		}
	}

	@Test
	public void phoneConvertorMovesTheOldPhoneParameterToTheNewTables( @TempDir Path dir )
		throws Exception
	{
		// Five numbered triples of columns, for example ", phone1 varchar(20), phone_format1
		// varchar(2), phone_comm1 varchar(50)" for i = 1. Both old tables below get the same
		// slots.
		StringBuilder slots = new StringBuilder();
		for( int i = 1; i <= 5; i++ )
		{
			slots.append( ", phone" ).append( i ).append( " varchar(20), phone_format" ).append( i ).append( " varchar(2), phone_comm" ).append( i ).append( " varchar(50)" );
		}
		try( Connection con = TestDatabase.connection(); Statement st = con.createStatement() )
		{
			// the tables of the old phone parameter
			st.executeUpdate( "CREATE TABLE contract_parameter_type_9 (pid int, cid int, value varchar(255)" + slots + ")" );
			st.executeUpdate( "CREATE TABLE contract_parameter_type_9_log (pid int, cid int, val varchar(255), dt_change datetime, user_id int" + slots + ")" );
			// Only slots 1 and 3 are filled; 2, 4 and 5 stay null, which the item check at 86
			// relies on.
			st.executeUpdate( "INSERT INTO contract_parameter_type_9 (pid, cid, value, phone1, phone_format1, phone_comm1, phone3, phone_format3, phone_comm3)"
				+ " VALUES (4, 901, '+7 912 000-00-01; 8 3452 11-22-33', '79120000001', '1', 'mobile', '73452112233', '2', 'home')" );
			// The log comment holds a newline, so 88 can check how it is flattened into the log's
			// data text.
			st.executeUpdate( "INSERT INTO contract_parameter_type_9_log (pid, cid, val, dt_change, user_id, phone1, phone_format1, phone_comm1)"
				+ " VALUES (4, 901, '+7 912 000-00-01', '2024-01-02 10:00:00', 1, '79120000001', '1', 'two\nlines')" );
			try
			{
				new ServerHome( dir ).run( ContractParameterPhoneConvertor.class.getName() );
				// The whole text value moves over unchanged, keyed by the same cid and pid.
				assertEquals( "901 4 +7 912 000-00-01; 8 3452 11-22-33", rows( st, "SELECT cid, pid, value FROM contract_parameter_type_phone WHERE cid=901" ) );
				// the empty slots stay out
				assertEquals( "901 1 79120000001 1 mobile|901 3 73452112233 2 home",
					rows( st, "SELECT cid, n, phone, format, comment FROM contract_parameter_type_phone_item WHERE cid=901 ORDER BY n" ) );
				// rows() joins val, data, dt_change and user_id by spaces. The data column lists
				// all five slots as "phone.N=phone format comment" lines, with the newline in the
				// comment turned into a space, and two spaces for an empty slot.
				assertEquals( "+7 912 000-00-01 phone.1=79120000001 1 two lines\nphone.2=  \nphone.3=  \nphone.4=  \nphone.5=  \n 2024-01-02 10:00:00 1",
					rows( st, "SELECT val, data, dt_change, user_id FROM contract_parameter_type_phone_log WHERE cid=901" ) );
				// After the run, both old tables exist only under their _old names; the originals
				// are gone.
				assertEquals( "contract_parameter_type_9_log_old|contract_parameter_type_9_old", rows( st, "SHOW TABLES LIKE 'contract_parameter_type_9%'" ) );
			}
			finally
			{
				// IF EXISTS covers both states, since a run that stops early may leave either the
				// old or the renamed tables.
				st.executeUpdate( "DROP TABLE IF EXISTS contract_parameter_type_9, contract_parameter_type_9_log, contract_parameter_type_9_old, contract_parameter_type_9_log_old" );
				st.executeUpdate( "DELETE FROM contract_parameter_type_phone WHERE cid=901" );
				st.executeUpdate( "DELETE FROM contract_parameter_type_phone_item WHERE cid=901" );
				st.executeUpdate( "DELETE FROM contract_parameter_type_phone_log WHERE cid=901" );
			}
		}
	}

	/**
	 * The lines of a check of the report, after its title.
	 */
	private static String section( String report, String title )
	{
		// Skips to the first tab after the title and keeps everything past it, so the title line
		// itself is never part of the section.
		String rest = report.substring( report.indexOf( "\t", report.indexOf( title ) ) + 1 );
		// Each check's title starts on a new line with "Проверка", so the next such line ends this
		// section; the last section runs to the end of the report.
		int end = rest.indexOf( "\nПроверка" );
		// Trimming and then adding one newline makes, for example, "\nOK\n\n" compare as "OK\n".
		return (end < 0 ? rest : rest.substring( 0, end )).trim() + "\n";
	}

	/**
	 * The rows of a query: columns by spaces, rows by "|".
	 */
	static String rows( Statement st, String query )
		throws Exception
	{
		// Builds one string per query result so that a whole table can be compared with a single
		// assertEquals.
		StringBuilder result = new StringBuilder();
		try( ResultSet rs = st.executeQuery( query ) )
		{
			while( rs.next() )
			{
				// The separator goes before every row but the first, so one row has no "|" and an
				// empty result is "".
				result.append( result.length() > 0 ? "|" : "" );
				// JDBC columns count from 1; a null value is appended as the text "null".
				for( int i = 1; i <= rs.getMetaData().getColumnCount(); i++ )
				{
					result.append( i > 1 ? " " : "" ).append( rs.getString( i ) );
				}
			}
		}
		return result.toString();
	}
}
