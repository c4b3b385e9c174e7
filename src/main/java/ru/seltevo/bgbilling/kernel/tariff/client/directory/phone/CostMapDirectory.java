/*
 * Base for read-only directories built from cost maps. Subclasses supply the maps for a module,
 * and loadDir converts each one to an IdTitle entry. Any exception raised while fetching or
 * converting is reported in an error dialog and does not propagate.
 */
package ru.seltevo.bgbilling.kernel.tariff.client.directory.phone;

import java.util.List;
import java.util.stream.Collectors;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.base.phone.common.bean.CostMap;
import ru.seltevo.bgbilling.kernel.directory.tariff.client.DefaultDirectory;
import ru.seltevo.common.model.IdTitle;

public abstract class CostMapDirectory extends DefaultDirectory
{
    @Override
    protected void loadDir( int moduleId )
    {
        try
        {
            List<CostMap> costMaps = getCostMaps( moduleId );
            // A null or empty result adds nothing, so the directory keeps whatever items it
            // already held.
            if( costMaps != null && !costMaps.isEmpty() )
            {
                items.addAll( costMaps.stream().map( IdTitle::toIdTitle ).collect( Collectors.toList() ) );
            }
        }
        catch( Exception ex )
        {
            ClientUtils.showErrorMessageDialog( ex );
        }
    }

    /**
     * Returns the cost maps for the given module; null is allowed and is handled the same as an
     * empty list.
     */
    protected abstract List<CostMap> getCostMaps( int moduleId )
        throws BGException;

    @Override
    public int addValue( String value )
    {
        return -1;
    }

    @Override
    public void removeValue( int code )
    {
    }
}
