/*
 * Reads config.xml, or config_local.xml when a "local" parameter is present, from the classpath
 * and returns its bytes as Base64 then hex in the "config" attribute. For mid 0 the resource comes
 * from the kernel admin package path. Otherwise the module's name is looked up and matched against
 * installed modules, and the matching module's server package gives the path.
 */
package seltevo.billing.server.admin.action;

import seltevo.billing.server.admin.action.base.ActionBase;

import java.io.InputStream;
import java.util.List;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.kernel.module.common.bean.BGInstalledModule;
import ru.seltevo.bgbilling.kernel.module.common.enums.ComponentType;
import ru.seltevo.bgbilling.kernel.module.server.bean.ModuleManager;
import ru.seltevo.common.Utils;
import ru.seltevo.common.io.Base64;

public class ActionGetConfigXml
    extends ActionBase
{
    @Override
    public void doAction()
        throws Exception
    {
        String path = null;
        final String kernelPath = "ru/seltevo/bgbilling/kernel/admin";
        Element configXml = createElement( rootNode, "configXml" );

        if( mid != 0 )
        {
            ModuleManager manager = new ModuleManager( con );

            String name = manager.getModule( mid ).getName();

            List<BGInstalledModule> listModules = manager.getInstalledModules( ComponentType.MODULE );

            for( BGInstalledModule module : listModules )
            {
                if( module.getName().equals( name ) )
                {
                    // Package dots become path slashes, e.g. "a.b.c" turns into "a/b/c". If no
                    // installed module has the name, path stays null and no "config" attribute is
                    // written.
                    path = module.getPackageServer().replaceAll( "\\.", "/" );
                    break;
                }
            }
        }
        else
        {
            path = kernelPath;
        }

        if( path != null )
        {
            InputStream inputStream =
                getClass().getResourceAsStream( "/" + path + (getParameter( "local" ) != null ? "/config_local.xml" : "/config.xml") );
            // A missing resource encodes an empty byte array, so the attribute is still present.
            configXml.setAttribute( "config", Utils.bytesToHexString( Base64.encode( inputStream != null ? Utils.readByBlock( inputStream ) : new byte[0] ) ) );
        }
    }
}
