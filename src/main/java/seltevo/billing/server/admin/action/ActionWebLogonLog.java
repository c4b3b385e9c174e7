/*
 * Returns one page of client web logons into a "table" element. The "logType" parameter chooses
 * successful logons ("ok", the default) or failed ones. The page and period come from the request
 * and go into a SearchResult. LogonManager fills that result for the given "contracts" filter, and
 * each item becomes a "row" element. The page held by the result is then written onto the table
 * element.
 */
package seltevo.billing.server.admin.action;

import seltevo.billing.server.admin.action.base.ActionBase;
import seltevo.billing.server.contract.logon.ContractLogonBase;
import seltevo.billing.server.contract.logon.ContractLogonError;
import seltevo.billing.server.contract.logon.ContractLogonOk;
import seltevo.billing.server.contract.logon.LogonManager;

import java.sql.SQLException;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.model.SearchResult;

/**
 * Получение логов входов клиентов в Web.
 */
public class ActionWebLogonLog extends ActionBase
{
    @Override
    public void doAction()
        throws SQLException, BGException
    {
        // Any logType other than "ok", including a misspelling, selects the failed-logon log.
        String logType = getParameter( "logType", "ok" );
        String contracts = getParameter( "contracts", null );

        Element table = createElement( rootNode, "table" );
        Element data = createElement( table, "data" );

        LogonManager logonManager = new LogonManager( con );

        SearchResult<ContractLogonBase> searchResult = new SearchResult<>();
        searchResult.setPage( getPage() );
        searchResult.setPeriod( getPeriod() );

        if( "ok".equals( logType ) )
        {
            Element row = null;

            logonManager.searchLogonOk( contracts, searchResult );

            // In this branch each list item is cast to ContractLogonOk. An item of another type
            // would throw ClassCastException.
            for( Object item : searchResult.getList() )
            {
                ContractLogonOk contractLogonOk = (ContractLogonOk)item;

                row = createElement( data, "row" );
                row.setAttribute( "ip", contractLogonOk.getRemoteIP() );
                row.setAttribute( "date", TimeUtils.format( contractLogonOk.getDateTime(), "dd.MM.yyyy HH:mm:ss" ) );
                row.setAttribute( "sessionId", contractLogonOk.getSessionId() );
                row.setAttribute( "contract", contractLogonOk.getContractTitle() );
                row.setAttribute( "passwordType", contractLogonOk.getPasswordType() );
            }
        }
        else
        {
            Element row = null;

            logonManager.searchLogonError( contracts, searchResult );

            for( Object item : searchResult.getList() )
            {
                ContractLogonError contractLogonError = (ContractLogonError)item;

                // The code and the request data are joined into one attribute. Code 3 with request
                // data "x" gives "[3] x".
                StringBuilder builder = new StringBuilder();
                builder.append( "[" );
                builder.append( contractLogonError.getErrorCode() );
                builder.append( "] " );
                builder.append( contractLogonError.getRequestData() );

                row = createElement( data, "row" );
                row.setAttribute( "ip", contractLogonError.getRemoteIP() );
                row.setAttribute( "date",
                        TimeUtils.format( contractLogonError.getDateTime(), "dd.MM.yyyy HH:mm:ss" ) );
                row.setAttribute( "login", contractLogonError.getLogin() );
                row.setAttribute( "errorCode", builder.toString() );
                row.setAttribute( "contract", contractLogonError.getContractTitle() );
            }
        }

        // Uses the page object held by searchResult, which the search call received, rather than
        // the one read from the request.
        setPageAttribute( table, searchResult.getPage() );
    }
}
