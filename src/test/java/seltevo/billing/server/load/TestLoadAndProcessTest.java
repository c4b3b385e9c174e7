package seltevo.billing.server.load;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jakarta.mail.internet.MimeMessage;
import ru.seltevo.test.Mail;
import ru.seltevo.test.ServerHome;
import ru.seltevo.test.TestDatabase;

/**
 * TestLoadAndProcess, run from a server home on the test database, mails the hours of this month that a data source
 * lacks: not loaded / loaded empty / not processed.
 */
public class TestLoadAndProcessTest
{
	@Test
	public void mailsTheMissingHoursOfASource( @TempDir Path dir )
		throws Exception
	{
		// the tool runs in the zone of this test (ServerHome): one where it is afternoon now
		TimeZone zone = TimeZone.getDefault();
		// Offset = 15 − UTC hour, so the local hour is 15. For example, 09 UTC gives +6. UTC hours
		// 0..23 give +15..−8, within the ±18 that ZoneOffset allows. Hours 00–02 of the 1st and
		// the last full hour (14:00) are then separate rows.
		TimeZone.setDefault( TimeZone.getTimeZone( ZoneOffset.ofHours( 15 - ZonedDateTime.now( ZoneOffset.UTC ).getHour() ) ) );
		// These dates are formatted after the default zone is set, so they are in the shifted
		// zone.
		String month = new SimpleDateFormat( "yyyyMM" ).format( new Date() );
		String first = new SimpleDateFormat( "yyyy-MM-01" ).format( new Date() );
		String lastHour = new SimpleDateFormat( "yyyy-MM-dd HH:00:00" ).format( new Date( System.currentTimeMillis() - 3600000 ) );
		try( Connection con = TestDatabase.connection(); Statement st = con.createStatement(); Mail mail = new Mail() )
		{
			st.executeUpdate( "INSERT INTO source (id, mid, title) VALUES (901, 2, 'border router')" );
			// the month table of the loaded hours, as LoadOut makes it
			st.executeUpdate( "CREATE TABLE IF NOT EXISTS source_data_" + month + " ( source_id int(10) unsigned NOT NULL default '0', dt datetime NOT NULL,"
				+ " size bigint(20) NOT NULL default '0', modtime bigint(20) NOT NULL default '0', process tinyint(4) NOT NULL default '0', KEY source_id (source_id,dt) )" );
			// loaded and processed; loaded empty, not processed; labelled by hand (processed); the last full hour, loaded
			st.executeUpdate( "INSERT INTO source_data_" + month + " VALUES (901, '" + first + " 00:00:00', 100, 1, 1),"
				+ " (901, '" + first + " 01:00:00', 0, 1, 0), (901, '" + first + " 02:00:00', 0, 0, 2), (901, '" + lastHour + "', 100, 1, 1)" );
			try
			{
				ServerHome home = new ServerHome( dir, mail.settings( "mail.to.email=ops@tools.example" ) );
				home.run( TestLoadAndProcess.class.getName() );
				MimeMessage[] received = mail.received();
				assertEquals( 1, received.length );
				assertEquals( "ops@tools.example", received[0].getAllRecipients()[0].toString() );
				String report = Mail.text( received[0] );
				Matcher m = Pattern.compile( "hourAll = (\\d+)" ).matcher( report );
				assertTrue( m.find(), report );
				int hourAll = Integer.parseInt( m.group( 1 ) );
				// Four hours have rows, so hourAll − 4 are not loaded. Hour 01 is the one loaded
				// empty; hour 02 is labelled by hand and does not count. Not processed is every
				// hour but 00, 02 and the last, so hourAll − 3.
				assertTrue( report.contains( "\n[901] border router => " + (hourAll - 4) + "/1/" + (hourAll - 3) + "\n" ), report );

				// every hour loaded and processed (and the next, should the hour turn meanwhile): no mail
				st.executeUpdate( "DELETE FROM source_data_" + month + " WHERE source_id=901" );
				for( int hour = 0; hour <= hourAll; hour++ )
				{
					st.executeUpdate( "INSERT INTO source_data_" + month + " VALUES (901, '" + first + "' + INTERVAL " + hour + " HOUR, 100, 1, 1)" );
				}
				home.run( TestLoadAndProcess.class.getName() );
				// The count of received mails stays 1, so the second run sent none.
				assertEquals( 1, mail.received().length );
			}
			finally
			{
				// The default zone is JVM-wide, so it is put back for the other tests.
				TimeZone.setDefault( zone );
				st.executeUpdate( "DELETE FROM source WHERE id=901" );
				// The month table is created only if missing and is kept; only this test's rows
				// are removed.
				st.executeUpdate( "DELETE FROM source_data_" + month + " WHERE source_id=901" );
			}
		}
	}
}
