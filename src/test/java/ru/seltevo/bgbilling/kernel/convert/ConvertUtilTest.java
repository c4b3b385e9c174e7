/*
 * Tests ConvertUtil as a conversion script drives it, against the test database. Every test shares
 * one Setup that is built lazily and registered for the whole process. The two database tests each
 * take an uncommitted pool connection and call ConvertUtil on it. They then check the tables with
 * plain SQL through a Statement on that same connection. The helpers return an insert's generated
 * key and flatten a result set into one space-joined string per row.
 */
package ru.seltevo.bgbilling.kernel.convert;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.test.ServerHome;
import ru.seltevo.test.TestDatabase;

/**
 * ConvertUtil as a conversion script uses it: the settings of a server home over the test database, one connection
 * of its pool that the script commits.
 */
public class ConvertUtilTest
{
	/**
	 * rows() reads this date back from contract_tariff as "2024-01-01".
	 */
	private static final Date DATE = java.sql.Date.valueOf( "2024-01-01" );

	/**
	 * Built on the first call to setup() and then reused by every later test.
	 */
	private static Setup setup;

	/**
	 * Synchronized so that concurrent first calls build only one Setup and register it only once.
	 */
	private static synchronized Setup setup()
		throws Exception
	{
		if( setup == null )
		{
			TestDatabase.connection().close();
			// ConvertUtil's mail needs a sender and a host
			ServerHome home = new ServerHome( Files.createTempDirectory( "convert" ), "mail.from.email=convert@tools.example", "mail.smtp.host=127.0.0.1" );
			setup = new Setup( home.dir.resolve( "data" ).toString(), "data" );
			// the DAOs read the process's setup
			Setup.setSetup( setup );
		}
		return setup;
	}

	@Test
	public void scriptFillsContractsThenRemovesTheirGroupButTheExceptions()
		throws Exception
	{
		// The resources close in reverse order: convert, then the statement, then the connection.
		// Nothing reaches other connections until the explicit commits below.
		try( Connection con = setup().getDBConnectionFromPool( false ); Statement st = con.createStatement();
			 ConvertUtil convert = new ConvertUtil( setup, con ) )
		{
			// The generated ids feed the later calls: parameters pt 1 and 2 become parameter ids,
			// and each address level becomes the parent of the next.
			int text = insert( st, "INSERT INTO contract_parameters_pref (pt, title) VALUES (1, 'ИНН')" );
			int address = insert( st, "INSERT INTO contract_parameters_pref (pt, title) VALUES (2, 'Адрес подключения')" );
			int country = insert( st, "INSERT INTO address_country (title) VALUES ('Россия')" );
			int city = insert( st, "INSERT INTO address_city (country_id, title) VALUES (" + country + ", 'Тюмень')" );
			int street = insert( st, "INSERT INTO address_street (cityid, title) VALUES (" + city + ", 'Ленина')" );
			int house = insert( st, "INSERT INTO address_house (streetid, house, frac) VALUES (" + street + ", 7, 'а')" );

			int first = convert.createContract( 0, "CONV-1", "из старой базы", DATE ).getId();
			int second = convert.createContract( 0, "CONV-2", null, DATE ).getId();
			// Both calls put bit 62 on a contract; removeContracts and the gr&(1<<62) queries
			// below test that bit.
			convert.addContractGroup( first, 62 );
			convert.setGroup( second, 62 );
			convert.addContractParameter( first, text, "7202000000" );
			// The country, city and street are all zero, so the text is built from the house
			// alone, giving "Тюмень, Ленина, д. 7а, кв. 12" (house 7 with frac "а", flat "12").
			convert.addContractAddressParameter( first, address, 0, 0, 0, house, "12", null, null );
			// a house that the directory lacks: the street and house as the old base wrote them
			convert.addContractAddressParameter( second, address, country, city, 0, 0, "3", "Садовая", "15" );
			int tariff = convert.addNewTariff( "Перенесённый" );
			convert.addContractTariff( first, tariff, DATE, "конвертация" );
			// Commits before the getters read the data back.
			con.commit();

			assertEquals( tariff, convert.getBillingTariffMap().get( "Перенесённый" ) );
			assertEquals( "7202000000", convert.getContractParameter( first, text ) );
			assertEquals( "Тюмень, Ленина, д. 7а, кв. 12", convert.getContractParameter( first, address ) );
			assertEquals( "Тюмень, Садовая, д. 15, кв. 3", convert.getContractParameter( second, address ) );
			// One space-joined row: the count 1, the tariff id, the date and the comment.
			assertEquals( List.of( "1 " + tariff + " 2024-01-01 конвертация" ),
				rows( st, "SELECT COUNT(*), tpid, date1, comment FROM contract_tariff WHERE cid=" + first ) );

			// The group is passed as a mask (1L << 62) and the exceptions as a string of ids. Only
			// first is removed because second is excepted, so the result is 1.
			assertEquals( 1, convert.removeContracts( 1L << 62, String.valueOf( second ) ) );
			con.commit();
			assertEquals( List.of( "CONV-2" ), rows( st, "SELECT title FROM contract WHERE gr&(1<<62)>0" ) );
			// Removal also drops the contract's parameters and its tariff rows.
			assertNull( convert.getContractParameter( first, text ) );
			assertEquals( List.of( "0" ), rows( st, "SELECT COUNT(*) FROM contract_tariff WHERE cid=" + first ) );

			// The query sees the cleared bit before the commit because it runs on the same
			// connection.
			convert.unsetGroup( second, 62 );
			assertEquals( List.of(), rows( st, "SELECT title FROM contract WHERE gr&(1<<62)>0" ) );
			con.commit();
		}
	}

	@Test
	public void multiThreadRemovalSharesTheGroupOutOnConnectionsOfItsOwn()
		throws Exception
	{
		try( Connection con = setup().getDBConnectionFromPool( false ); Statement st = con.createStatement();
			 ConvertUtil convert = new ConvertUtil( setup, con ) )
		{
			// Five contracts, CONV-MT-1 to CONV-MT-5, all in group 61.
			List<Integer> ids = new ArrayList<>();
			for( int i = 1; i <= 5; i++ )
			{
				ids.add( convert.createContract( 0, "CONV-MT-" + i, null, DATE ).getId() );
				convert.addContractGroup( ids.get( i - 1 ), 61 );
			}
			con.commit();

			// Here the group is a bit number, not a mask. The exceptions are ids at index 1 and 3,
			// meaning CONV-MT-2 and CONV-MT-4, and the work is spread over two threads.
			ConvertUtil.removeContractsMultiThread( con, setup, 61, ids.get( 1 ) + "," + ids.get( 3 ), 2 );
			// the script's transaction read the group before the threads deleted
			con.commit();
			assertEquals( List.of( "CONV-MT-2", "CONV-MT-4" ), rows( st, "SELECT title FROM contract WHERE gr&(1<<61)>0 ORDER BY title" ) );
		}
	}

	@Test
	public void aTextBaseLargerThanItsReadBufferKeepsItsCyrillicValues()
		throws Exception
	{
		// The file has 120 lines of "i;Садовая". Each Cyrillic letter takes two bytes in UTF-8, so
		// a buffer boundary can fall inside a character.
		StringBuilder text = new StringBuilder();
		for( int i = 1; i <= 120; i++ )
		{
			text.append( i ).append( ";Садовая\n" );
		}
		Path file = Files.createTempFile( "convert", ".txt" );
		Files.writeString( file, text );
		List<String> streets = new ArrayList<>();
		// The fields split on ";" are named id and street, in that order.
		for( Map<String, String> row : ConvertUtil.loadTxtDB( file.toString(), "UTF-8", ";", "id", "street" ) )
		{
			streets.add( row.get( "street" ) );
		}
		// The file is deleted before the assert, so a failed comparison does not leave it behind.
		Files.delete( file );
		assertEquals( Collections.nCopies( 120, "Садовая" ), streets );
	}

	private static int insert( Statement st, String sql )
		throws Exception
	{
		// Returns the key of the first generated row, which assumes an auto-increment table.
		st.executeUpdate( sql, Statement.RETURN_GENERATED_KEYS );
		try( ResultSet rs = st.getGeneratedKeys() )
		{
			rs.next();
			return rs.getInt( 1 );
		}
	}

	/**
	 * Each row becomes its columns joined by single spaces. An SQL NULL comes out as "null",
	 * because String.join applies String.valueOf.
	 */
	private static List<String> rows( Statement st, String sql )
		throws Exception
	{
		List<String> result = new ArrayList<>();
		try( ResultSet rs = st.executeQuery( sql ) )
		{
			while( rs.next() )
			{
				List<String> row = new ArrayList<>();
				for( int i = 1; i <= rs.getMetaData().getColumnCount(); i++ )
				{
					row.add( rs.getString( i ) );
				}
				result.add( String.join( " ", row ) );
			}
		}
		return result;
	}
}
