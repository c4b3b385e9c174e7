package ru.seltevo.test;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The tests' MariaDB database: created fresh once a test JVM from the schema files home/sql/*.sql (loaded in name order).
 * Server: -Dtest.db.host (127.0.0.1:3306), user root with an empty password, database -Dtest.db.name (bgbilling_test).
 */
public class TestDatabase
{
	public static final String HOST = System.getProperty( "test.db.host", "127.0.0.1:3306" );
	/** Tells apart the databases of checkouts that test side by side on one server. */
	public static final String CHECKOUT = Paths.get( "" ).toAbsolutePath().getFileName().toString().toLowerCase().replaceAll( "[^a-z0-9]", "_" );
	public static final String NAME = System.getProperty( "test.db.name", "bgbilling_test_" + CHECKOUT );
	public static final String URL = "jdbc:mariadb://" + HOST + "/" + NAME + "?useUnicode=true&characterEncoding=UTF-8&allowMultiQueries=true&sessionVariables=sql_mode=NO_ENGINE_SUBSTITUTION";

	private static boolean created;

	public static synchronized Connection connection()
		throws SQLException
	{
		// Runs once per JVM. Later calls reuse the database with whatever rows earlier tests left
		// in it. synchronized so that two first callers cannot drop and create it at the same
		// time.
		if( !created )
		{
			create();
			created = true;
		}
		return DriverManager.getConnection( URL, "root", "" );
	}

	private static void create()
		throws SQLException
	{
		// Connects without a database, because NAME may not exist yet. It uses the same session
		// sql_mode as URL, so the schema loads under the mode the tests run with.
		try( Connection con = DriverManager.getConnection( "jdbc:mariadb://" + HOST + "/?sessionVariables=sql_mode=NO_ENGINE_SUBSTITUTION", "root", "" );
			 Statement st = con.createStatement() )
		{
			st.executeUpdate( "DROP DATABASE IF EXISTS " + NAME );
			st.executeUpdate( "CREATE DATABASE " + NAME + " CHARACTER SET utf8mb4" );
			st.execute( "USE " + NAME );
			for( Path file : schemaFiles() )
			{
				for( String sql : statements( Files.readString( file, StandardCharsets.UTF_8 ) ) )
				{
					try
					{
						st.execute( sql );
					}
					catch( SQLException e )
					{
						// Reports the file and the statement that failed, and keeps the driver's
						// error as the cause.
						throw new SQLException( file + ": " + e.getMessage() + "\n" + sql, e );
					}
				}
			}
		}
		catch( IOException e )
		{
			throw new SQLException( e );
		}
	}

	static List<Path> schemaFiles()
		throws IOException
	{
		try( Stream<Path> files = Files.list( Paths.get( "home", "sql" ) ) )
		{
			// Sorted as path strings, so the file names decide the order, and the order is
			// lexical: 10.sql sorts before 2.sql.
			return files.filter( p -> p.toString().endsWith( ".sql" ) ).sorted().collect( Collectors.toList() );
		}
	}

	/** Splits a schema file into statements: a statement ends with ';' at the end of a line; lines starting with -- are comments. */
	static List<String> statements( String text )
	{
		StringBuilder all = new StringBuilder();
		for( String line : text.split( "\r?\n" ) )
		{
			// Only whole comment lines are dropped. A -- after code on the same line stays part of
			// the statement.
			if( !line.trim().startsWith( "--" ) )
			{
				all.append( line ).append( '\n' );
			}
		}
		// Splits only where ';' ends a line, with trailing whitespace allowed. A ';' inside a line
		// stays, so "a; b;\n" is the one statement "a; b". Blank pieces are dropped.
		return Stream.of( all.toString().split( ";\\s*\n" ) ).map( String::trim ).filter( s -> !s.isEmpty() ).collect( Collectors.toList() );
	}
}
