/*
 * Base class for contract search modules, built around a set of named, typed parameters. init
 * stores the connection and, only when a subclass has assigned contractSearchParams, reads a JSON
 * object from the setup value keyed by the concrete class name and copies each listed parameter's
 * value from it, with defaults from overridable hooks. The getters then read those values, so init
 * must run first. The protected verify helpers use the stored connection to attach a masked e-mail
 * or phone to search results that have no verify title yet, so the order of verify calls decides
 * which source wins.
 */
package ru.seltevo.bgbilling.kernel.admin.web.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.IdTitle;

/**
 * Базовый класс для модулей поиска лицевых счетов.
 */
public abstract class WebContractSearchModuleBase implements WebContractSearchModule
{
    /**
     * Set only by init; the verify helpers query through it, so calling them before init has no
     * connection to use.
     */
    protected Connection connection;
    /**
     * Each field holds a key and a type, and receives a value in init only if it is also placed in
     * contractSearchParams; the getters read these fields whether or not they were listed.
     */
    protected WebContractSearchParam title = new WebContractSearchParam( "title", WebContractSearchParamType.STRING );
    protected WebContractSearchParam useForAccessRestore = new WebContractSearchParam( "use.for.access.restore", WebContractSearchParamType.BOOLEAN );
    protected WebContractSearchParam useForPayment = new WebContractSearchParam( "use.for.payment", WebContractSearchParamType.BOOLEAN );
    protected WebContractSearchParam searchTextComment = new WebContractSearchParam( "search.text.comment", WebContractSearchParamType.STRING );
    protected WebContractSearchParam searchTextPlaceHolder = new WebContractSearchParam( "search.text.place.holder", WebContractSearchParamType.STRING );
    protected WebContractSearchParam searchByCustomer = new WebContractSearchParam( "search.by.customer", WebContractSearchParamType.BOOLEAN );
    protected WebContractSearchParam searchByContractParamId = new WebContractSearchParam( "search.by.contract.parameter.id", WebContractSearchParamType.STRING );
    protected WebContractSearchParam popupHintCount = new WebContractSearchParam( "popup.hint.count", WebContractSearchParamType.STRING );
    protected WebContractSearchParam verifyByCustomerFIO = new WebContractSearchParam( "verify.by.customer.fio", WebContractSearchParamType.BOOLEAN );
    protected WebContractSearchParam verifyByCustomerEmail = new WebContractSearchParam( "verify.by.customer.email", WebContractSearchParamType.BOOLEAN );
    protected WebContractSearchParam verifyByCustomerPhone = new WebContractSearchParam( "verify.by.customer.phone", WebContractSearchParamType.BOOLEAN );
    protected WebContractSearchParam verifyByContractParameterEmailId = new WebContractSearchParam( "verify.by.contract.parameter.email.id", WebContractSearchParamType.STRING );
    protected WebContractSearchParam verifyByContractParameterPhoneId = new WebContractSearchParam( "verify.by.contract.parameter.phone.id", WebContractSearchParamType.STRING );

    /**
     * While this stays null, init skips loading entirely and getParameters returns null;
     * subclasses assign the list of fields they want configurable.
     */
    protected List<WebContractSearchParam> contractSearchParams = null;

    @Override
    public void init( Connection connection )
    {
        this.connection = connection;
        if( contractSearchParams != null )
        {
            // The setup value is looked up by the fully qualified class name, so each subclass has
            // its own settings; the "{}" fallback makes every parameter take its default.
            JSONObject jsonObject = new JSONObject( ServerUtils.getSetupValue( connection, this.getClass().getName(), "{}" ) );
            for( WebContractSearchParam webContractSearchParam : contractSearchParams )
            {
                String defValue = "";                
                // Defaults come from hooks only for the placeholder, comment, title and hint count
                // parameters; all others default to an empty string.
                if( searchTextPlaceHolder.equals( webContractSearchParam ) )
                {
                    defValue = getSearchTextPlaceHolderText();
                }
                else if( searchTextComment.equals( webContractSearchParam ) )
                {
                    defValue = getSearchTextCommentText();
                }
                else if( title.equals( webContractSearchParam ) )
                {
                    defValue = getTitleText();
                }
                else if( popupHintCount.equals( webContractSearchParam ) )
                {
                    defValue = getPopupHintCount();
                }
                // optString returns the default when the key is absent and stringifies non-string
                // JSON values. For example, {"title":"By phone","use.for.payment":true} gives
                // title "By phone", the payment flag "true", and the placeholder whatever
                // getSearchTextPlaceHolderText returns.
                webContractSearchParam.setValue( jsonObject.optString( webContractSearchParam.getKey(), defValue ) );
            }
        }
    }

    @Override
    public List<IdTitle> doHintSearch( String searchText ) throws BGException
    {
        // The base returns null, not an empty list, and useHintSerach reports false, so a subclass
        // that enables hints must override both.
        return null;
    }

    @Override
    public List<WebContractSearchResult> doSearch( String searchValue ) throws BGException
    {
        // A fresh empty list on each call, so callers may add to it.
        return new ArrayList<>();
    }

    @Override
    public boolean useHintSerach()
    {
        return false;
    }

    @Override
    public String getTitle()
    {
        return title.getValue();
    }

    @Override
    public boolean useForAccessRestore()
    {
        // Falls back to false when the value is absent or not a recognised boolean, including
        // before init has set it.
        return Utils.parseBoolean( this.useForAccessRestore.getValue(), false );
    }

    @Override
    public boolean useForPayment()
    {
        return Utils.parseBoolean( this.useForPayment.getValue(), false );
    }

    @Override
    public List<WebContractSearchParam> getParameters()
    {
        return contractSearchParams;
    }

    @Override
    public String getSearchTextPlaceHolder()
    {
        return this.searchTextPlaceHolder.getValue();
    }

    @Override
    public String getSearchTextComment()
    {
        return this.searchTextComment.getValue();
    }

    /**
     * Hooks that subclasses override to supply init's defaults when the setup JSON lacks the key.
     */
    protected String getSearchTextPlaceHolderText()
    {
        return "";
    }

    protected String getSearchTextCommentText()
    {
        return "";
    }

    protected String getTitleText()
    {
        return "";
    }

    protected String getPopupHintCount()
    {
        // Returned as a string because it becomes the parameter value directly.
        return "5";
    }

    /**
     * Adds a masked e-mail from a contract parameter of the given id to results that still have no
     * verify title. Only their contract ids go into the query. An empty or null list, or all
     * results already verified, returns before touching the database.
     */
    protected void verifyByContractParameterEmail( List<WebContractSearchResult> results, int paramId )
    {
        if( results == null || results.isEmpty() )
        {
            return;
        }

        List<Integer> list = results
                .stream()
                .filter( result -> result.getVerifyTitle() == null )
                .map( result -> result.getContractId() )
                .toList();
        if( list.isEmpty() )
        {
            return;
        }

        // The ids are joined into the IN clause as text; only paramId is bound.
        String query = "SELECT cid, email FROM contract_parameter_type_3 WHERE pid=? AND cid IN ( " + Utils.toString( list ) + " )";
        try( PreparedStatement psSelect = connection.prepareStatement( query ) )
        {
            psSelect.setInt( 1, paramId );
            try( ResultSet rs = psSelect.executeQuery() )
            {
                while( rs.next() )
                {
                    String email = rs.getString( "email" ).split( "\n" )[0];
                    if( Utils.notBlankString( email ) )
                    {
                        int contractId = rs.getInt( "cid" );
                        results.stream()
                                .filter( result -> result.getContractId() == contractId )
                                .forEach( result -> {
                                    result.setVerifyTitle( "E-mail" );
                                    // keep only the address between angle brackets
                                    result.setVerifyValue( Utils.maskEmail( email.replaceAll( "^.*\\<", "" ).replaceAll( "\\>.*$", "" ) ) );
                                } );
                    }
                }
            }
        }
        catch( Exception ex )
        {
            // Any failure is printed and swallowed, so results updated before it keep their values
            // and the rest stay unverified.
            ex.printStackTrace();
        }
    }

    /**
     * Same flow as the e-mail variant, reading the phone parameter table instead.
     */
    protected void verifyByContractParameterPhone( List<WebContractSearchResult> results, int paramId )
    {
        if( results == null || results.isEmpty() )
        {
            return;
        }

        List<Integer> list = results
                .stream()
                .filter( result -> result.getVerifyTitle() == null )
                .map( result -> result.getContractId() )
                .toList();
        if( list.isEmpty() )
        {
            return;
        }

        // n=1 restricts each contract to its first phone item.
        String query = "SELECT cid, phone FROM contract_parameter_type_phone_item WHERE pid=? AND n=1 AND cid IN ( " + Utils.toString( list ) + " )";
        try( PreparedStatement psSelect = connection.prepareStatement( query ) )
        {
            psSelect.setInt( 1, paramId );
            try( ResultSet rs = psSelect.executeQuery() )
            {
                while( rs.next() )
                {
                    String phone = rs.getString( "phone" );
                    if( Utils.notBlankString( phone ) )
                    {
                        int contractId = rs.getInt( "cid" );
                        results.stream()
                                .filter( result -> result.getContractId() == contractId )
                                .forEach( result -> {
                                    result.setVerifyTitle( "Номер телефона" );
                                    result.setVerifyValue( Utils.maskPhoneNumber( phone, 4, 2 ) );
                                } );
                    }
                }
            }
        }
        catch( Exception ex )
        {
            // Errors are printed and swallowed, as in the e-mail variant.
            ex.printStackTrace();
        }
    }

    protected void verifyByCustomerEmail( List<WebContractSearchResult> results )
    {
        // Matches contact keys that start with "email_" and labels results as E-mail.
        verifyByCustomerField( results, "email_", "E-mail" );
    }

    protected void verifyByCustomerPhone( List<WebContractSearchResult> results )
    {
        // Matches contact keys that start with "phone_" and labels results with the Russian title
        // for phone number.
        verifyByCustomerField( results, "phone_", "Номер телефона" );
    }

    /**
     * Looks up current customer links (date_to IS NULL) for contracts whose results have no verify
     * title yet, parses each customer's JSON data, and takes the first contact key starting with
     * fieldName.
     */
    protected void verifyByCustomerField( List<WebContractSearchResult> results, String fieldName, String verifyTitle )
    {
        if( results == null || results.isEmpty() )
        {
            return;
        }

        List<Integer> list = results
                .stream()
                .filter( result -> result.getVerifyTitle() == null )
                .map( result -> result.getContractId() )
                .toList();
        if( list.isEmpty() )
        {
            return;
        }

        String query = "SELECT contract_id, data from customer_link AS cl"
                + " LEFT JOIN customer AS c ON c.id=cl.customer_id"
                + " WHERE cl.date_to IS NULL AND cl.contract_id IN ( " + Utils.toString( list ) + " )";
        try( Statement statement = connection.createStatement() )
        {
            try( ResultSet rs = statement.executeQuery( query ) )
            {
                while( rs.next() )
                {
                    // For example, data {"customer":{"contact":{"phone_1":"..."}}} with fieldName
                    // "phone_" selects key "phone_1".
                    JSONObject json = new JSONObject( rs.getString( "data" ) );

                    // optQuery returns null when the JSON pointer path is missing; a non-object at
                    // that path fails the cast, which the outer catch absorbs.
                    JSONObject contact = (JSONObject)json.optQuery( "/customer/contact" );
                    if( contact != null )
                    {
                        // With several matching keys, such as email_1 and email_2, the pick
                        // depends on the key set's iteration order.
                        String name = contact.keySet()
                                .stream()
                                .filter( key -> key.startsWith( fieldName ) )
                                .findFirst()
                                .orElse( null );
                        if( name != null )
                        {
                            int contractId = rs.getInt( "contract_id" );
                            results.stream()
                                    .filter( result -> result.getContractId() == contractId )
                                    .forEach( result -> {
                                        result.setVerifyTitle( verifyTitle );
                                        // Masking is applied only for the two known prefixes; any
                                        // other fieldName stores the raw contact value.
                                        if( "email_".equals( fieldName ) )
                                        {
                                            result.setVerifyValue( Utils.maskEmail( contact.optString( name ) ) );
                                        }
                                        else if( "phone_".equals( fieldName ) )
                                        {
                                            result.setVerifyValue( Utils.maskPhoneNumber( contact.optString( name ), 4, 2 ) );
                                        }
                                        else
                                        {
                                            result.setVerifyValue( contact.optString( name ) );
                                        }
                                    } );
                        }
                    }
                }
            }
        }
        catch( Exception ex )
        {
            // Errors are printed and swallowed, leaving the results in whatever state they
            // reached.
            ex.printStackTrace();
        }
    }

}
