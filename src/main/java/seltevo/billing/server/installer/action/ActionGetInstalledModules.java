package seltevo.billing.server.installer.action;

import seltevo.billing.common.VersionInfo;
import seltevo.billing.server.ActionBase;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.server.installer.ScanUtils;

/**
 * Модули, которые сервер раздаёт клиентам (jar-файлы client.jars/&lt;пакет&gt;), для обновления клиента (Updater):
 * installed_modules с версией сервера, в нём item на каждый модуль - name (имя модуля), module_name (пакет, который
 * отдаёт GetClientPacket), version, build.
 */
public class ActionGetInstalledModules
    extends ActionBase
{
    @Override
    public void doAction()
        throws Exception
    {
        Element modules = createElement( rootNode, "installed_modules" );
        // The server version is given once for the whole list, not per item.
        modules.setAttribute( "serverversion", VersionInfo.getVersionInfo( "server" ).getVersion() );
        // Each module that ScanUtils returns for a null argument becomes one item, in the order
        // returned.
        for( ScanUtils.ModuleInfo info : new ScanUtils( con ).getModulesInfo( null ) )
        {
            Element item = createElement( modules, "item" );
            item.setAttribute( "name", info.name );
            item.setAttribute( "module_name", info.packetName );
            item.setAttribute( "version", info.version );
            item.setAttribute( "build", info.build );
        }
    }
}
