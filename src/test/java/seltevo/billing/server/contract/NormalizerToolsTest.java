/*
 * Seeds the test database with a periodic services module, services bound to it, and patterns and
 * contracts that use them. It then runs the two normalizer tools in a temporary server home and
 * compares the resulting rows. rows flattens a query into one string, so each expected table is a
 * single literal. Every seeded id is above 900, and the finally block drops and deletes by that
 * bound, leaving the shared database as it was.
 */
package seltevo.billing.server.contract;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ru.seltevo.test.ServerHome;
import ru.seltevo.test.TestDatabase;

/**
 * ServiceNormalizer and ServicePatternNormalizer, run from a server home on the test database, add the modules that
 * the services of contracts and of patterns need, and the records of the services of a periodic services module.
 */
public class NormalizerToolsTest
{
	/**
	 * Columns are joined by a space and each row ends with |; a NULL column becomes the text null,
	 * as in 902 903 2024-01-15 null 0 0 tv 903|.
	 */
	private static String rows( Statement st, String query )
		throws Exception
	{
		StringBuilder result = new StringBuilder();
		try( ResultSet rs = st.executeQuery( query ) )
		{
			while( rs.next() )
			{
				for( int i = 1; i <= rs.getMetaData().getColumnCount(); i++ )
				{
					result.append( rs.getString( i ) ).append( i < rs.getMetaData().getColumnCount() ? " " : "|" );
				}
			}
		}
		return result.toString();
	}

	@Test
	public void modulesAndServiceRecordsFollowTheServices( @TempDir Path dir )
		throws Exception
	{
		try( Connection con = TestDatabase.connection(); Statement st = con.createStatement() )
		{
			// a periodic services module (npay) and its table of service records
			st.executeUpdate( "INSERT INTO module (id, name) VALUES (903, 'npay')" );
			// The table name carries the module id 903; its columns hold the fields taken from a
			// contract service, plus col and csid, the contract service's id.
			st.executeUpdate( "CREATE TABLE npay_service_object_903 (id int NOT NULL AUTO_INCREMENT PRIMARY KEY, cid int NOT NULL, sid int NOT NULL,"
				+ " date1 date, date2 date, col int NOT NULL DEFAULT 1, emid int NOT NULL DEFAULT 0, eid int NOT NULL DEFAULT 0,"
				+ " comment varchar(255) NOT NULL DEFAULT '', csid int NOT NULL DEFAULT 0)" );
			// dial belongs to module 1; rent and tv belong to module 903.
			st.executeUpdate( "INSERT INTO service (id, title, mid) VALUES (901, 'dial', 1), (902, 'rent', 903), (903, 'tv', 903)" );
			// Pattern 901 has all three services; pattern 902 has only dial, whose module it
			// already has.
			st.executeUpdate( "INSERT INTO contract_pattern_services (pid, sid) VALUES (901, 901), (901, 902), (901, 903), (902, 901)" );
			st.executeUpdate( "INSERT INTO contract_pattern_modules (pid, mid) VALUES (902, 1)" );
			// Contract 901 has dial and rent; contract 902 has tv and already has module 903.
			st.executeUpdate( "INSERT INTO contract_service (id, cid, sid, date1, date2, comment, emid, eid) VALUES"
				+ " (901, 901, 901, '2024-01-01', NULL, 'dial', 0, 0), (902, 901, 902, '2024-02-01', '2024-03-31', 'rent', 5, 7), (903, 902, 903, '2024-01-15', NULL, 'tv', 0, 0)" );
			st.executeUpdate( "INSERT INTO contract_module (cid, mid) VALUES (902, 903)" );
			// the record of service 903 is there, but empty
			st.executeUpdate( "INSERT INTO npay_service_object_903 (cid, sid, csid) VALUES (902, 0, 903)" );
			try
			{
				ServerHome home = new ServerHome( dir );
				// Pattern 901 gets modules 1 and 903 once each, though two of its services need
				// 903; pattern 902 keeps its single row.
				home.run( ServicePatternNormalizer.class.getName() );
				assertEquals( "901 1|901 903|902 1|", rows( st, "SELECT pid, mid FROM contract_pattern_modules WHERE pid>900 ORDER BY pid, mid" ) );

				home.run( ServiceNormalizer.class.getName() );
				// Contract 901 gains modules 1 and 903; contract 902's existing row is not
				// duplicated.
				assertEquals( "901 1|901 903|902 903|", rows( st, "SELECT cid, mid FROM contract_module WHERE cid>900 ORDER BY cid, mid" ) );
				// Contract 901's rent gets a new record with its dates, emid 5, eid 7, comment and
				// csid 902; contract 902's empty record is filled in place, so each contract has
				// one row; dial, of module 1, gets none in this table.
				assertEquals( "901 902 2024-02-01 2024-03-31 5 7 rent 902|902 903 2024-01-15 null 0 0 tv 903|",
					rows( st, "SELECT cid, sid, date1, date2, emid, eid, comment, csid FROM npay_service_object_903 ORDER BY cid" ) );
			}
			finally
			{
				st.executeUpdate( "DROP TABLE npay_service_object_903" );
				st.executeUpdate( "DELETE FROM module WHERE id=903" );
				st.executeUpdate( "DELETE FROM service WHERE id>900" );
				st.executeUpdate( "DELETE FROM contract_pattern_services WHERE pid>900" );
				st.executeUpdate( "DELETE FROM contract_pattern_modules WHERE pid>900" );
				st.executeUpdate( "DELETE FROM contract_service WHERE id>900" );
				st.executeUpdate( "DELETE FROM contract_module WHERE cid>900" );
			}
		}
	}
}
