/*
 * Web action for a contract's dashboard. execute selects the dashboard JSP, and paths and list
 * forward to named handlers. list takes the requested folder key and searches the item tree that
 * the request carries as the dashboardItems attribute. From it, list finds that folder's children
 * and its parent key, and builds a breadcrumb from the home entry down to the folder, which it
 * stores in the session. It also adds the contract's current balance, formatted for the client's
 * language.
 */
package ru.seltevo.bgbilling.kernel.contract.dashboard.server.action.web;

import seltevo.billing.server.ActionResultContentType;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.container.web.action.AbstractAction;
import ru.seltevo.bgbilling.kernel.contract.balance.server.ConvergenceBalance;
import ru.seltevo.bgbilling.kernel.contract.balance.server.ConvergenceBalanceManager;
import ru.seltevo.bgbilling.kernel.contract.dashboard.common.bean.DashboardItem;
import ru.seltevo.bgbilling.kernel.contract.dashboard.common.bean.DashboardItemType;
import ru.seltevo.common.Utils;

public class ActionDashboard
    extends AbstractAction
{
    public ActionDashboard()
    {
        super( "contract" );
    }

    @Override
    public void execute()
        throws BGException
    {
        setResultParam( "contentType", ActionResultContentType.jsp );
        setResultParam( "jspPage", "contract/dashboard.jsp" );
    }

    public void paths()
        throws BGException
    {
        requestDispatcher( moduleName, "dashboard_paths" );
    }

    public void list()
        throws BGException
    {
        final List<DashboardItem> dashboardPaths = new ArrayList<>();
        final String key = context.getRequest().getParameter( "key" );

        // A missing key or the home key group0 skips the tree search, so the breadcrumb holds only
        // the home entry and no dashboardItems result is set.
        if ( key != null && ! "group0".equals( key ) ) {
            final List<DashboardItem> dashboardItems = (List<DashboardItem>)context.getRequest().getAttribute( "dashboardItems" );

            // group0 is passed as the parent so that top-level folders report home as their
            // parent. An unknown key gives null here.
            setResultParam( "dashboardItems", getListForKey( dashboardItems, "group0", key ) );

            // With tree f1 > f2 and key f2, this fills [f1, f2], and the home entry added below
            // makes it [home, f1, f2].
            getDashboardPaths( dashboardItems, key, dashboardPaths );
        }

        final DashboardItem dashboardItem = new DashboardItem();

        dashboardItem.setTitle( "ГЛАВНАЯ" );
        dashboardItem.setKey( "group0" );
        // Inserted at index 0 after the search, so home always leads the path.
        dashboardPaths.add( 0, dashboardItem );

        context.getRequest().getSession().setAttribute( "dashboardPaths", dashboardPaths );

        balance();

        requestDispatcher( moduleName, "dashboard_list" );
    }

    private boolean getDashboardPaths( List<DashboardItem> dashboardItems, String key, List<DashboardItem> dashboardPaths )
    {
        // The key match is checked before the type, so a folder can itself be the target, and only
        // FOLDER items are searched into. Each match is prepended while the recursion unwinds,
        // which gives root-first order.
        for ( final DashboardItem dashboardItem : dashboardItems ) {
            if ( key.equals( dashboardItem.getKey() ) ) {
                dashboardPaths.add( 0, dashboardItem );

                return true;
            } else if ( dashboardItem.getItemType() == DashboardItemType.FOLDER ) {
                if ( getDashboardPaths( dashboardItem.getSubItems(), key, dashboardPaths ) ) {
                    dashboardPaths.add( 0, dashboardItem );
                    return true;
                }
            }
        }

        return false;
    }

    private List<DashboardItem> getListForKey( List<DashboardItem> dashboardItems, String parentKey, String key )
    {
        // parentKey is the key of the folder being scanned, so on a match it names the enclosing
        // folder.
        for ( final DashboardItem dashboardItem : dashboardItems ) {
            if ( key.equals( dashboardItem.getKey() ) ) {
                if ( parentKey != null ) {
                    setResultParam( "dashboardParentGroupKey", parentKey );
                }

                return dashboardItem.getSubItems();
            } else if ( dashboardItem.getItemType() == DashboardItemType.FOLDER ) {
                final List<DashboardItem> list = getListForKey( dashboardItem.getSubItems(), dashboardItem.getKey(), key );
                if ( list != null ) {
                    return list;
                }
            }
        }

        return null;
    }

    private void balance()
        throws BGException
    {
        final ConvergenceBalanceManager convergenceBalanceManager = ConvergenceBalanceManager.getInstance();
        // The balance is taken at the current moment.
        final ConvergenceBalance convergenceBalance = convergenceBalanceManager.getBalance( context.getConnectionSet(), contractId, System.currentTimeMillis() );
        Locale locale = Locale.getDefault( Locale.Category.FORMAT );

        final String acceptLanguage = context.getRequest().getHeader( "Accept-Language" );

        if ( Utils.notBlankString( acceptLanguage ) ) {
            // Only the language of the first Accept-Language entry is kept: ru-RU,ru;q=0.9 gives
            // ru. Without the header, the default format locale stays.
            locale = new Locale( acceptLanguage.split( "," )[0].split( ";" )[0].split( "-" )[0] );
        }

        // The locale decides the grouping and decimal marks of the formatted balance.
        final NumberFormat numberFormat = NumberFormat.getNumberInstance( locale );

        setResultParam( "balanceSum", numberFormat.format( convergenceBalance.getBalance() ) );
    }
}
