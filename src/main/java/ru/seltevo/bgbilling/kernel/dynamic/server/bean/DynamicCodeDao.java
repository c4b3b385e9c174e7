/*
 * Keeps dynamic script sources and resources as files under the scripts directory. Their compiled
 * bytecode lives in the script_classes table, and script_classes_ifaces holds one row per
 * interface of a class. getDynamicClasses scans the directory and flags a Java source for
 * recompiling when its file time differs from the last_mod that updateClassData stored with its
 * bytecode. Overwriting or deleting a source first copies it to a .bak file, which
 * restoreSourcesFromBackup copies back and deleteSourcesBackup removes.
 */
package ru.seltevo.bgbilling.kernel.dynamic.server.bean;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.dynamic.common.bean.DynamicClass;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.Pair;

public class DynamicCodeDao
{
	/**
	 * <p>Заголовок: Реализация получения классов динамически компилируемых скриптов
	 * и ресурсов (файлов).</p>
	 * <p>Описание:Ресурсы (файлы) берутся из директории {@link DynamicCodeDao#getScriptsDir()}.
	 * Скомпилированные классы берутся из БД.</p>
	 */

	public static final String SOURCE_ENCODING = "UTF-8";
	/**
	 * Keeps backup files out of the resource list: lowercased names ending in .bak or in .bak plus
	 * a number, e.g. "foo.java.bak.2".
	 */
	public static final Pattern RESOURCE_REGEXP_BLACKLIST = Pattern.compile( "^.+\\.bak$|^.+\\.bak\\.\\d+$" );

	private Connection con;

	public DynamicCodeDao( Connection con )
	{
		this.con = con;
	}

	/**
	 * The dynamic.src.dir setting wins, then dyn.src.dir, then the relative path "dyn".
	 */
	public static final String getScriptsDir()
	{
		Setup setup = Setup.getSetup();
		return setup.get( "dynamic.src.dir", setup.get( "dyn.src.dir", "dyn" ) );
	}

	/**
	 * Returns null when no row has this name; a database error is reported as
	 * ClassNotFoundException.
	 */
	public byte[] getClassData( String className )
		throws ClassNotFoundException
	{
		byte[] classData = null;

		try{
			try( PreparedStatement ps = con.prepareStatement( "SELECT data FROM script_classes WHERE name=?" ) ){
				ps.setString( 1, className );
				try( ResultSet rs = ps.executeQuery() ){
					if( rs.next() ){
						classData = rs.getBytes( 1 );
					}
				}
			}
		}
		catch( SQLException ex ){
			throw new ClassNotFoundException( className + " not found in DB ( table 'script_classes' )" );
		}

		return classData;
	}

	public static String getClassSource( String className ) throws BGException
	{
		try{
			// Files.readString reads UTF-8, the same encoding used for writing.
			return Files.readString( getClassFile( className ).toPath() );
		}
		catch( Exception ex ){
			throw new BGException( ex );
		}
	}

	/**
	 * Tries an UPDATE and, if it changes no row, an INSERT; lastModified is the value
	 * markIfUpdated later compares with the file time. Synchronized, so calls through one object
	 * run one at a time.
	 */
	public synchronized void updateClassData( String className, byte[] data, long lastModified )
		throws BGException
	{
		PreparedStatement ps;

		try{
			String query = "UPDATE script_classes SET data=?, last_mod=? WHERE name=?";
			ps = con.prepareStatement( query );
			ps.setBlob( 1, new ByteArrayInputStream( data ) );
			ps.setLong( 2, lastModified );
			ps.setString( 3, className );
			if( ps.executeUpdate() == 0 ){
				ps.close();
				query = "INSERT INTO script_classes SET data=?, last_mod=?, name=?";
				ps = con.prepareStatement( query );
				ps.setBlob( 1, new ByteArrayInputStream( data ) );
				ps.setLong( 2, lastModified );
				ps.setString( 3, className );
				ps.executeUpdate();
			}
			ps.close();
		}
		catch( SQLException ex ){
			throw new BGException( ex );
		}
	}

	/**
	 * An existing source is backed up before being overwritten; for a new one the directories and
	 * the file are created first.
	 */
	public static void updateClassSource( String className, String data ) throws BGException
	{
		File src = getClassFile( className );
		try{
			if( src.exists() ){
				backup( className );
			}
			else{
				src.getParentFile().mkdirs();
				src.createNewFile();
			}
			Files.writeString( src.toPath(), data, Charset.forName( SOURCE_ENCODING ) );
		}
		catch( Exception ex ){
			throw new BGException( ex );
		}
	}

	/**
	 * Copies the current source to its .bak file, replacing any earlier backup.
	 */
	private static void backup( String className ) throws IOException, BGException
	{
		File bak = getClassBakFile( className );
		bak.createNewFile();
		writeDataToFile( bak, getClassSource( className ) );
	}

	/**
	 * Does nothing when there is no backup; otherwise the backup text replaces the source and the
	 * backup is deleted.
	 */
	public static void restoreSourcesFromBackup( String className ) throws BGException
	{
		File bak = getClassBakFile( className );
		if( bak.exists() ){
			File src = getClassFile( className );
			try{
				writeDataToFile( src, Files.readString( bak.toPath() ) );
				bak.delete();
			}
			catch( IOException ex ){
				throw new BGException( ex );
			}
		}
	}

	public static void deleteSourcesBackup( String className )
	{

		File bak = getClassBakFile( className );
		if( bak.exists() ){
			bak.delete();
		}
	}

	/**
	 * Список исходных файлов и ресурсов из директории скриптов
	 * с пометкой о необходимости перекомпиляции.
	 */
	public List<DynamicClass> getDynamicClasses()
		throws Exception
	{
		List<DynamicClass> result = new ArrayList<>();
		File scripts = new File( getScriptsDir() );
		// The directory walk completes before any database query is made.
		traverse( result, scripts, "" );
		for( DynamicClass clazz : result ){
			markIfUpdated( clazz );
		}
		return result;
	}

	/**
	 * Resources never need recompiling; a Java source needs it when no bytecode is stored for it
	 * or the stored last_mod differs from its file time.
	 */
	private void markIfUpdated( DynamicClass clazz ) throws BGException
	{
		if( !clazz.isJavaSource() ){
			clazz.setNeedsRecompile( false );
			return;
		}
		try{
			String query = "SELECT last_mod FROM script_classes WHERE name=?";
			PreparedStatement ps = con.prepareStatement( query );
			ps.setString( 1, clazz.getClassName() );
			ResultSet rs = ps.executeQuery();
			if( rs.next() ){
				clazz.setNeedsRecompile( rs.getLong( 1 ) != clazz.getLastModified() );
			}
			else{
				clazz.setNeedsRecompile( true );
			}
			rs.close();
			ps.close();
		}
		catch( SQLException ex ){
			throw new BGException( ex );
		}
	}

	/**
	 * Builds dotted names from directory names and skips directories starting with a dot:
	 * "a/b/Foo.java" becomes a.b.Foo. Other files need a dot, and the extension starts after the
	 * first one, so "a/report.tpl.xml" becomes a.report with extension tpl.xml.
	 */
	private void traverse( List<DynamicClass> classes, File directory, String prefix )
	{
		for( File file : directory.listFiles() ){
			if( file.isDirectory() && !file.getName().startsWith( "." ) ){
				traverse( classes, file, prefix + file.getName() + "." );
			}
			else if( file.getName().endsWith( ".java" ) ){
				classes.add( new DynamicClass( prefix + file.getName().substring( 0, file.getName().length() - 5 ), file.lastModified() ) );
			}
			else if( !RESOURCE_REGEXP_BLACKLIST.matcher( file.getName().toLowerCase() ).matches() ){
				int i = file.getName().indexOf( '.' );
				if( i != -1 ){
					String extension = ( i > 0 ) ? file.getName().substring( i + 1 ) : "";
					classes.add( new DynamicClass( prefix + file.getName().substring( 0, file.getName().length() - extension.length() - 1 ), file.lastModified(), extension ) );
				}
			}
		}
	}

	public static File getClassFile( String className )
	{
		return DynamicClass.getClassFile( getScriptsDir(), className );
	}

	/**
	 * Maps a.b.Foo to a/b/Foo.bak under the scripts directory.
	 */
	private static File getClassBakFile( String className )
	{
		String path = className.replace( '.', File.separatorChar );
		return new File( getScriptsDir(), path + ".bak" );
	}

	/**
	 * FileOutputStream truncates the file, so the text replaces any earlier content.
	 */
	private static void writeDataToFile( File file, String data ) throws IOException
	{
		file.createNewFile();
		OutputStreamWriter writer = new OutputStreamWriter( new FileOutputStream( file ), SOURCE_ENCODING );
		writer.write( data );
		writer.flush();
		writer.close();
	}

	/**
	 * Rewrites this class's rows in script_classes_ifaces: the old rows are deleted, then one row
	 * is inserted per collected interface.
	 */
	public void updateClassInterfaces( Class<?> clazz ) throws BGException
	{
		// у класса могут быть наследованы интерфейсы суперклассов и т.п., собираем их все
		Set<Class<?>> interfaces = new HashSet<>();
		traverseClasses( interfaces, clazz );
		try{
			// delete unnecessary links if exists
			String query = "DELETE FROM script_classes_ifaces WHERE name=?";
			PreparedStatement ps = con.prepareStatement( query );
			ps.setString( 1, clazz.getName() );
			ps.executeUpdate();
			ps.close();
			// actual interfaces
			query = "INSERT INTO script_classes_ifaces(name,iface) VALUES(?,?)";
			ps = con.prepareStatement( query );
			for( Class<?> iface : interfaces ){
				ps.setString( 1, clazz.getName() );
				ps.setString( 2, iface.getName() );
				ps.executeUpdate();
			}
			ps.close();
		}
		catch( SQLException ex ){
			throw new BGException( ex );
		}
	}

	/**
	 * Only interfaces each class in the chain names directly are added; interfaces extended by
	 * those interfaces are not followed.
	 */
	private void traverseClasses( Set<Class<?>> interfaces, Class<?> clazz )
	{
		for( Class<?> iface : clazz.getInterfaces() ){
			interfaces.add( iface );
		}
		if( clazz.getSuperclass() != null ){
			traverseClasses( interfaces, clazz.getSuperclass() );
		}
	}

	public List<String> getActualClassesByInterface( String interfaceName ) throws BGException
	{
		List<String> result = new ArrayList<>();
		// Names containing $ belong to nested or anonymous classes and are left out.
		String query = "SELECT name FROM script_classes_ifaces WHERE iface=? AND name NOT LIKE '%$%'";
		try( PreparedStatement ps = con.prepareStatement( query ) ){
			ps.setString( 1, interfaceName );
			try( ResultSet rs = ps.executeQuery() ){
				while( rs.next() ){
					result.add( rs.getString( 1 ) );
				}
			}
		}
		catch( SQLException ex ){
			throw new BGException( ex );
		}
		return result;
	}

	/**
	 * The source is backed up first, so restoreSourcesFromBackup can bring it back; a failed
	 * delete raises BGException.
	 */
	public static void backupAndDelete( String className ) throws BGException
	{
		try{
			backup( className );
		}
		catch( IOException ex ){
			throw new BGException( ex );
		}
		File srcFile = DynamicCodeDao.getClassFile( className );
		if( !srcFile.delete() ){
			throw new BGException( "Cannot delete " + srcFile.getAbsolutePath() );
		}
	}

	/**
	 * Also removes nested classes through the "Name$%" pattern; in each pair the interface links
	 * are deleted before the class rows.
	 */
	public void deleteClassFromDb( String className ) throws BGException
	{
		try{
			String query = "DELETE FROM script_classes_ifaces WHERE name=?";
			PreparedStatement ps = con.prepareStatement( query );
			ps.setString( 1, className );
			ps.executeUpdate();
			ps.close();
			query = "DELETE FROM script_classes WHERE name=?";
			ps = con.prepareStatement( query );
			ps.setString( 1, className );
			ps.executeUpdate();
			ps.close();
			query = "DELETE FROM script_classes_ifaces WHERE name LIKE ?";
			ps = con.prepareStatement( query );
			ps.setString( 1, className + "$%" );
			ps.executeUpdate();
			ps.close();
			query = "DELETE FROM script_classes WHERE name LIKE ?";
			ps = con.prepareStatement( query );
			ps.setString( 1, className + "$%" );
			ps.executeUpdate();
			ps.close();
		}
		catch( SQLException ex ){
			throw new BGException( ex );
		}
	}

	/**
	 * Empties both tables, links first.
	 */
	public void clearTables() throws BGException
	{
		try{
			String query = "DELETE FROM script_classes_ifaces";
			PreparedStatement ps = con.prepareStatement( query );
			ps.executeUpdate();
			ps.close();
			query = "DELETE FROM script_classes";
			ps = con.prepareStatement( query );
			ps.executeUpdate();
			ps.close();
		}
		catch( SQLException ex ){
			throw new BGException( ex );
		}
	}

	/**
	 * Loads all stored bytecode as name and data pairs, skipping rows with a blank name or no
	 * data.
	 */
	public List<Pair<String, byte[]>> getClassData() throws BGException
	{
		List<Pair<String, byte[]>> result = new ArrayList<>();
		try{
			String query = "SELECT name, data FROM script_classes";
			PreparedStatement ps = con.prepareStatement( query );
			ResultSet rs = ps.executeQuery();
			while( rs.next() ){
				String name = rs.getString( 1 );
				byte[] classData = rs.getBytes( 2 );
				if( Utils.notBlankString( name ) && classData != null ){
					result.add( new Pair<>( name, classData ) );
				}
			}
			rs.close();
			ps.close();
		}
		catch( SQLException ex ){
			throw new BGException( ex );
		}
		return result;
	}
}
