package ru.seltevo.bgbilling.kernel.contract.loader.server.utils;

import org.json.JSONObject;

/**
 * Deletes the values of one contract parameter (config "parameterId") on all contracts.
 */
public class LoaderTextParameterDeleteUtil
    extends LoaderBase
{
    @Override
    public String execute( String data, String config )
        throws Exception
    {
        // The data is ignored. A config without an integer "parameterId" makes getInt throw, and
        // no message is returned.
        deleteParameter( new JSONObject( config ).getInt( "parameterId" ) );
        return null;
    }
}
