/*
 * Runs a single SQL REPLACE over the value table of the parameter, limited to rows with that
 * parameter id, and reports the row count from executeUpdate. When getTableName gives null,
 * nothing is changed and null is returned.
 */
package ru.seltevo.bgbilling.kernel.contract.loader.server.utils;

import java.sql.PreparedStatement;

import org.json.JSONObject;

/**
 * Replaces the text "textFrom" with "textTo" in the values of one text parameter (config "parameterId") of all
 * contracts.
 */
public class LoaderTextParameterUpdateUtil
    extends LoaderBase
{
    @Override
    public String execute( String data, String config )
        throws Exception
    {
        JSONObject configJson = new JSONObject( config );
        int parameterId = configJson.getInt( "parameterId" );
        String tableName = getTableName( parameterId );
        if( tableName == null )
        {
            return null;
        }
        try( PreparedStatement ps = con.prepareStatement( "UPDATE " + tableName + " SET val=REPLACE(val, ?, ?) WHERE pid=?" ) )
        {
            ps.setString( 1, configJson.getString( "textFrom" ) );
            // textTo defaults to an empty string, so leaving it out deletes every occurrence of
            // textFrom; textFrom itself is required, because getString throws when it is absent.
            ps.setString( 2, configJson.optString( "textTo", "" ) );
            ps.setInt( 3, parameterId );
            return "Изменено записей -> " + ps.executeUpdate();
        }
    }
}
