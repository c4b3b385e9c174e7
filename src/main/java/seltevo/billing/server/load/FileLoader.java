/*
 * Checks for an hourly zip in a directory and, when it exists, marks it for loading where it lies,
 * without copying it. The path is built from the source directory, the hour's yyyy<sep>MM folder
 * and the dd_HH file name. Size and modification time go into FileInfo, and the load flag is set
 * only when needLoadFile then holds.
 */
package seltevo.billing.server.load;

import seltevo.billing.server.load.bean.Source;

import java.io.File;

/**
 * Проверятель на наличие файла в источнике
 */
public class FileLoader
	extends Loader
{
	public FileLoader( int taskId, Source source, FileInfo fileInfo, String tempDirPath )
	{
		super( taskId, source, fileInfo, tempDirPath );
	}

	@Override
	public void run( )
	{
		try {
			// set path to dir
			String fs = System.getProperty( "file.separator" );
			String dir  = source.getHostOrDir( );
			{
				if( dir == null ){ dir = ""; }
				dir = dir.trim( );
			}
			if( "".equals( dir ) ) {
				throw new Exception( "Error: dir = \"" + dir + "\"" );
			}

			// Nothing is inserted between dir and the year folder, so the source directory must
			// end with a separator: /data/ gives /data/<yyyy>/<MM>/<dd_HH>.zip.
			String fileName = dir + fileInfo.getPath( fs ) + fs + fileInfo.getFileName( ) + ".zip";

			logger.info( taskId + " Load data from: " + fileName );

			File file = new File( fileName );

			try {
				// a missing file leaves size and time unset, so it is not loaded
				if( file.exists( ) ) {
					fileInfo.setSourceSize( file.length( ) );
					fileInfo.setSourceTime( file.lastModified( ) );
				}
			} catch( Exception ioError ) {
				logger.error( taskId + " IOException: " + fileName );
				fileInfo.setSourceSize( -1 );
				fileInfo.setSourceTime( -1 );
			}

			if( fileInfo.needLoadFile( ) ) {
				logger.info( taskId + " Set to load " + fileName );
				fileInfo.setFile( file );
				load = true;
			} else {
				logger.info( taskId + " no need load.." );
			}	
		} catch( Exception ex ) {
			// Any failure, including an empty directory setting, is printed and leaves the load
			// flag unset.
			ex.printStackTrace( );
		}
	}
}
