/*
 * Base for public contract actions, passing no module name to AbstractAction. It runs a contract
 * search through a search module named by its class name, and it sets error results.
 */
package ru.seltevo.bgbilling.kernel.contract.function.server.action.pub;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.admin.web.server.bean.WebContractSearchModule;
import ru.seltevo.bgbilling.kernel.container.web.action.AbstractAction;
import ru.seltevo.bgbilling.kernel.dynamic.server.DynamicClassManager;

public abstract class BaseAction
        extends AbstractAction
{
    public BaseAction()
    {
        super( null );
    }

    public void doSearchContract( String paramButton ) throws BGException
    {
        try
        {
            // paramButton must be the class name of a WebContractSearchModule known to
            // DynamicClassManager. Any failure here or later ends in the catch.
            WebContractSearchModule webContractSearchModule = DynamicClassManager.getInstance().newInstance( WebContractSearchModule.class, paramButton );
            webContractSearchModule.init(con);

            setResultParam( "contractSearchTitle", webContractSearchModule.getTitle() );
            setResultParam( "searchTextPlaceHolder", webContractSearchModule.getSearchTextPlaceHolder() );
            setResultParam( "searchTextComment", webContractSearchModule.getSearchTextComment() );
            setResultParam( "useHintSearch", webContractSearchModule.useHintSerach() );

            String searchText = req.get("searchText");
            // The search runs only when searchText is sent. Otherwise only the module's texts are
            // set.
            if ( searchText != null )
            {
                setResultParam( "searchText", searchText );
                setResultParam( "searchResult", webContractSearchModule.doSearch( searchText ) );
            }
        }
        catch ( Exception ex )
        {
            // Errors become the error result param instead of an exception, under the same key
            // that setError writes.
            setResultParam( "error", ex.getMessage() );
        }
    }

    protected void setError( String error )
    {
        setResultParam("error", error);
    }
}
