/*
 * Builds a client-side directory for a bean class. It gets the per-class reflection info, creates
 * a service that calls the server port for moduleId, and wraps that service in a view backed by a
 * cache, which is shared per module when cached is true and private otherwise. Any exception,
 * including one that is already a BGException, is rethrown wrapped in a new BGException.
 */
package ru.seltevo.bgbilling.kernel.directory.api.client;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.container.ws.common.WSLinkedClient;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.common.model.Id;

/**
 * Фабрика по созданию служб для клиента, обращающихся к серверу через сервис {@link DirectoryService }.
 */

public class ClientDirectoryFactory
{
    /**
     * Создаёт экземпляр службы.
     */
    public static <K extends Id> Directory<K> newDirectory( WSLinkedClient context, Class<K> clazz, int moduleId, boolean cached ) throws BGException
    {
        try
        {
            ClientDirectoryInfo<K> info = ClientDirectoryInfo.getInstance( clazz );

            Directory<K> service = info.newService( context, moduleId );

            return new ClientDirectoryView<K>( context, info, moduleId, service, cached );
        }
        catch( Exception e )
        {
            throw new BGException( e);
        }
    }
}
