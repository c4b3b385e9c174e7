package seltevo.billing.server.installer.action;

import seltevo.billing.server.ActionBase;

import jakarta.activation.DataHandler;
import jakarta.xml.ws.Holder;

import ru.seltevo.bgbilling.kernel.module.common.service.ModuleService;

/**
 * Пакет модуля module_name для клиента (Updater): zip его jar-файлов, как его отдаёт
 * ModuleService.installedClientModulePacketGet, в ответе как есть (contentType=binary).
 */
public class ActionGetClientPacket
    extends ActionBase
{
    @Override
    public void doAction()
        throws Exception
    {
        // The service fills this holder, and its value is the packet written out below.
        Holder<DataHandler> packet = new Holder<>();
        context.getService( ModuleService.class, 0 ).installedClientModulePacketGet( getParameter( "module_name" ), packet );
        // The content type is set before any byte is written, so it goes out with the response.
        response.setContentType( "application/octet-stream" );
        // The packet bytes are copied to the response as they are, with no XML around them.
        packet.value.writeTo( response.getOutputStream() );
    }
}
