/*
 * Fills a read-only directory with one module's service list, fetched through the module web
 * service. Errors are shown to the user in a dialog instead of being thrown.
 */
package ru.seltevo.bgbilling.kernel.tariff.client.directory;

import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.directory.tariff.client.DefaultDirectory;
import ru.seltevo.bgbilling.kernel.module.common.service.ModuleService;

public class ModuleServicesDirectory extends DefaultDirectory
{
    @Override
    protected void loadDir( int moduleId )
    {
        try
        {
            ClientContext context;
            // If no client context is current, a new one is built from null and zero arguments so
            // that the web service can still be obtained.
            if( ( context = ClientContext.get() ) == null )
            {
                context = new ClientContext( null, 0, 0, null, null );
            }
            ModuleService moduleService = context.getWebService( ModuleService.class, 0 );
            items.addAll( moduleService.serviceList( moduleId ) );
        }
        catch( BGException ex )
        {
            // Items are added only after serviceList succeeds, so a failure leaves the list as it
            // was.
            ClientUtils.showErrorMessageDialog( ex );
        }
    }

    @Override
    public int addValue( String value )
    {
        // Always returns -1 and stores nothing, because entries come only from the web service.
        return -1;
    }

    @Override
    public void removeValue( int code )
    {
    }
}
