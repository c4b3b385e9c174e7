/*
 * Checks one hourly zip on a source's FTP server and, when it is found with a size and a
 * timestamp, downloads it to the temp directory. run splits the source's host string into host,
 * optional port and optional starting folder, logs in, and changes into the hour's yyyy/MM folder.
 * It then fills FileInfo's size and time from a directory listing. The load flag is set, and
 * FileInfo gets the local file, only after a successful download; each failure is logged and
 * leaves the flag unset.
 */
package seltevo.billing.server.load;

import seltevo.billing.server.load.bean.Source;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketException;
import java.util.Date;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

import ru.seltevo.common.Utils;

/**
 * Загрузка данных через FTP
 */
public class FTPLoader
	extends Loader
{
	public FTPLoader( int taskId, Source source, FileInfo fileInfo, String tempDirPath )
	{
		super( taskId, source, fileInfo, tempDirPath );
	}

	@Override
	public void run( )
	{
		logger.info( taskId + " Load data FROM ftp://" + source.getHostOrDir( ) + fileInfo.getPath("/") + "/" + fileInfo.getFileName( ) );

		FTPFile ftpfile;
		FTPClient ftp;

		String host = source.getHostOrDir( );
		{
			if( host == null ){ host = ""; }
			host = host.trim( );
		}

		String fileName  = fileInfo.getFileName( ) + ".zip";

		try {
			ftp = new FTPClient( );

			String folder = null;
			{
				// The folder part is split off first, so a value such as srv:2121/in gives folder
				// /in here, then host srv and port 2121 below.
				int pos = host.indexOf( '/' );
				if( pos > 0 ){
					folder = host.substring( pos );
					host = host.substring( 0, pos );
				}
			}
			if( "".equals( host ) ) {
				// A null or blank host trims to empty and stops the run before any connection is
				// made.
				throw new Exception( "Host = \"" + host + "\" [ sourceId = " + getSourceId() + " ]" );
			}

			logger.info( taskId + " Connect to host: " + host );

			int pos = host.indexOf( ':' );
			if( pos > 0 ){
				// An unparsable port falls back to 21.
				int port = Utils.parseInt( host.substring( pos + 1 ), 21 );
				host = host.substring( 0, pos );
				ftp.setDefaultPort( port );
			}

			ftp.connect( host );

			String user = source.getUser( );
			if( user == null ){ user = ""; }

			String pswd = source.getPswd( );
			if( pswd == null ){ pswd = ""; }

			// On a refused login the connection is closed before the exception reaches the outer
			// handler.
			if( !ftp.login( user, pswd ) ){
				ftp.disconnect( );
				throw new Exception( "Login failed [ sourceId = " + getSourceId() + " ]" );
			}
			// Passive mode and binary type are set before any listing or transfer, so the zip
			// bytes are not altered as text.
			ftp.enterLocalPassiveMode( );

			ftp.setFileType( FTP.BINARY_FILE_TYPE );

			if( folder != null ){ ftp.cwd( folder ); }

			// The hour's yyyy/MM folder is relative to the starting folder when one was given.
			ftp.cwd( fileInfo.getPath("/") );

			try {
				// A missing file leaves size and time at their earlier values, -1 unless they were
				// set before. needLoadFile is then false and nothing is downloaded.
				ftpfile = getFTPFile( ftp, fileName );
				if( ftpfile != null ){
					fileInfo.setSourceSize( ftpfile.getSize( ) );
					Date date = ftpfile.getTimestamp( ).getTime( );
					if( date != null ){
						fileInfo.setSourceTime( date.getTime( ) );
					}
				}
			} catch(IOException ftpError) {
				logger.error( taskId + " FtpError: " + fileName );
				fileInfo.setSourceSize( -1 );
				fileInfo.setSourceTime( -1 );
			}

			if( fileInfo.needLoadFile( ) ){
				logger.info( taskId + " Set to load " + fileName );

				FileOutputStream fos = null;

				try {
					String fs = System.getProperty( "file.separator" );
					// tempDirPath is changed in place, so the separator is added only once across
					// calls.
					if( !tempDirPath.endsWith( fs ) ) { tempDirPath += fs; }

					// The source id prefix keeps the same hour's files from different sources
					// apart.
					String localFile = tempDirPath + getSourceId( )+"_" + fileInfo.getLocalFileName( ) + ".zip";
					fos = new FileOutputStream( localFile );

					// A false return means the server refused the transfer; its reply text becomes
					// the logged error.
					if( !ftp.retrieveFile( fileInfo.getFileName( ) + ".zip", fos ) ) { throw new IOException( ftp.getReplyString( ) ); }

					fileInfo.setFile( new File( localFile ) );

					load = true;

				} catch( Exception ex ) {
					logger.error( taskId + " Error load file - " + fileInfo.getFileName( ) + " [ " + ex.getMessage( ) + " ]" );
				} finally {
					if( fos != null ) { try { fos.close( ); } catch( IOException e ) {} }
				}
			} else {
				logger.info( taskId + " no need load.." );
			}
			ftp.disconnect( );

			logger.info( taskId + " Disconnect from host: " + host );

		} catch( Exception ex ) {
			if( logger != null ) {
					logger.error( taskId + " Error host = " + host + " [ " + ex.getMessage( ) + " ]" );
			}
		}
	}

	private static FTPFile getFTPFile( FTPClient ftp, String name )
		throws IOException
	{
		// Lists the current directory and returns the first entry whose name matches exactly, or
		// null.
		FTPFile[] files = ftp.listFiles( );
		for( FTPFile file : files ) {
			if( file.getName( ).equals( name ) )
				return file;
		}
		return null;
	}

	public static void main( String[] args )
		throws SocketException, IOException
	{
		// manual test against a local FTP server
		FTPClient ftp = new FTPClient( );
		// Manual check: connects anonymously to a local server, prints the root listing, then
		// prints the details of one file in a subfolder.
		ftp.connect( "localhost" );
		ftp.login( "anonymous", "" );
		String[] names = ftp.listNames( );

		for( String name : names ) {
			System.out.println( name );
		}

		ftp.cwd("pub/gavno");

		FTPFile ftpfile = getFTPFile( ftp, "file1" );

		System.out.println( ftpfile );
		System.out.println( ftpfile.getName( ) );
		System.out.println( ftpfile.getTimestamp( ).getTime( ) );
	}
}
