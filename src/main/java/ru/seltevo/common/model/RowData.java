package ru.seltevo.common.model;

import org.json.JSONObject;

/**
 * Table row whose fields are held in a JSON object.
 */
public class RowData
{
    private final JSONObject json;

    public RowData( JSONObject json )
    {
        this.json = json;
    }

    public RowData( String jsonText )
    {
        // Throws JSONException when the text is not a JSON object.
        this( new JSONObject( jsonText ) );
    }

    public JSONObject getJson()
    {
        // The held object itself; changes to it change the row.
        return json;
    }
}
