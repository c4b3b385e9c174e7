/*
 * Serves JSON dialog editor configurations for a module, each addressed by a key. Bundled defaults
 * are classpath resources under the module's server package plus an editor folder. Editable copies
 * are on disk under conf/editor/<module name>. Listing walks the bundled resource folder, whether
 * it sits in a jar or a plain directory. Reading prefers the disk copy unless the system default
 * is asked for, and updating writes only the disk copy. Both disk paths go through
 * resolveConfigFile, so a key cannot point outside the module's directory.
 */
package ru.seltevo.bgbilling.kernel.contract.config.server.service;

import jakarta.jws.WebService;

import java.io.File;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.common.model.KeyValue;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.contract.config.common.service.DialogConfigService;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGModule;
import ru.seltevo.bgbilling.kernel.module.server.ModuleCache;
import ru.seltevo.common.Utils;

@WebService( endpointInterface = "ru.seltevo.bgbilling.kernel.contract.config.common.service.DialogConfigService" )
public class DialogConfigServiceImpl
    extends AbstractService
    implements DialogConfigService
{
    @Override
    public List<KeyValue> dialogConfigList( int moduleId )
        throws BGException, BGMessageException
    {
        final BGModule bgModule = ModuleCache.getInstance().getModule( moduleId );
        // The package name becomes a resource path by swapping dots for slashes, so server package
        // a.b.server gives /a/b/server/editor.
        final URL url = DialogConfigServiceImpl.class.getResource( "/" + (bgModule.getInstalledModule().getPackageServer() + ".editor").replace( ".", "/" ) );

        // getPath gives null for a missing resource or an unknown scheme. Files.walk then throws
        // inside getFileList, whose catch returns an empty list.
        return getFileList( getPath( url ) );
    }

    @Override
    public String dialogConfigGet( int moduleId, String key, boolean system )
            throws BGException, BGMessageException
    {
        final BGModule bgModule = ModuleCache.getInstance().getModule( moduleId );
        String data = null;

        try
        {
            // On disk the key is used as given, so key tariff.main maps to
            // conf/editor/<module>/tariff.main.json. A key that leaves the directory throws inside
            // the try and is wrapped in BGException.
            File file = resolveConfigFile( new File( "conf/editor/" + bgModule.getInstalledModule().getName() ), key ).toFile();
            // With system set, the disk copy is ignored even if it exists, so the bundled default
            // is returned.
            if (!system && file.exists()) {
                data = new String( Files.readAllBytes( Paths.get( file.toURI() ) ), "utf-8" );
            }
            
        	if (data == null)
        	{
        		String fileName = (bgModule.getInstalledModule().getPackageServer() + ".editor." + key);
        		// Here the dots of the key also become folders, so tariff.main reads <package
        		// path>/editor/tariff/main.json from the classpath.
        		data = new String( Utils.readByBlock( DialogConfigServiceImpl.class.getResourceAsStream( "/" + fileName.replace( ".", "/" ) + ".json" ) ), "utf-8" );
        	}
        }
        catch( Exception ex )
        {
            throw new BGException( ex );
        }
        return data == null ? null : data;
    }

    @Override
    public void dialogConfigUpdate( int moduleId, String key, String config )
            throws BGException, BGMessageException
    {
        File file = new File("conf");
        File confEditor = new File(file, "editor");
        BGModule bgModule = ModuleCache.getInstance().getModule( moduleId );
        File moduleDir = new File( confEditor, bgModule.getInstalledModule().getName() );

        // mkdirs creates every missing level from conf downward. When the module directory already
        // exists, nothing is created.
        if ( !file.exists() || !confEditor.exists() || !moduleDir.exists() ) {
            moduleDir.mkdirs();
        }

        try
        {
            // Files.write with no options creates the file or truncates an existing one, so the
            // whole config is replaced.
            Files.write( resolveConfigFile( moduleDir, key ), config.getBytes( "utf-8" ) );
        }
        catch( Exception ex )
        {
            throw new BGException( ex );
        }
    }

    private static Path resolveConfigFile( File moduleDir, String key )
    {
        // Both sides are normalized so that . and .. segments are removed before the comparison.
        final Path base = moduleDir.toPath().toAbsolutePath().normalize();
        final Path path = base.resolve( key + ".json" ).normalize();

        // A key such as ../other resolves outside base and is rejected, and the equality check
        // also excludes base itself.
        if ( !path.startsWith( base ) || path.equals( base ) )
        {
            throw new IllegalArgumentException( "Invalid key: " + key );
        }

        return path;
    }

    public Path getPath( URL url )
    {
        if ( url != null ) {
            try {
                URI uri = url.toURI();

                // For a jar: URL, the jar's zip file system is reused if it is already open,
                // otherwise it is opened. The entry path is the part after '!', e.g.
                // jar:file:/lib/m.jar!/a/b/editor gives /a/b/editor.
                if ( "jar".equals( uri.getScheme() ) ) {
                    FileSystem fs = null;

                    try {
                        // getFileSystem throws when no file system is open yet. The empty catch
                        // leaves fs null, so the next step opens one.
                        fs = FileSystems.getFileSystem( uri );
                    } catch ( Exception ex ) {}

                    if ( fs == null ) {
                        fs = FileSystems.newFileSystem( uri, Collections.<String,Object>emptyMap() );
                    }

                    String urlString = url.toString();

                    return fs.getPath( urlString.substring( urlString.indexOf( '!' ) + 1 ) );
                } else if ( "file".equals( uri.getScheme() ) ) {
                    return Paths.get( uri );
                } else {
                    return null;
                }
            } catch ( Exception e ) {
                // Any failure is printed, and the method falls through to return null.
                e.printStackTrace();
            }
        }

        return null;
    }

    private List<KeyValue> getFileList( Path dirPath )
    {
        final List<KeyValue> files = new ArrayList<>();

        try ( Stream<Path> stream = Files.walk( dirPath ) ) {
            // Used to cut the directory prefix and the following separator off each found path.
            final int dirPathLen = dirPath.toString().length();

            stream.forEach ( path -> {
                if ( Files.isRegularFile( path ) && path.toString().endsWith( ".json" ) ) {
                    final String key = path.toString().substring( dirPathLen + 1 );
                    // For tariff/main.json under the directory, the key becomes tariff.main
                    // (slashes turned into dots, .json cut off). The label becomes tariff:
                    // main.json (only the first slash replaced).
                    files.add( new KeyValue( key.replace( '/', '.' ).substring( 0, key.length() - 5 ), key.replaceFirst( "\\/", ": " ) ) );
                }
            });
        } catch ( Exception e ) {
            // A walk failure is printed, and whatever was collected up to that point is returned.
            e.printStackTrace();
        }

        return files;
    }
}
