/*
 * Appends each result-set row as a child element of a given DOM element, reusing the superclass
 * query through the overridden writeRow.
 */
package ru.seltevo.bgbilling.server.util;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import org.w3c.dom.Element;

/**
 * {@link XMLDatabaseSerializer} into a DOM element.
 */
public class XMLDatabaseElementSerializer
    extends XMLDatabaseSerializer
{
    private final Element parent;

    public XMLDatabaseElementSerializer(Element parent)
    {
        // No stream writer is needed, since the override never uses it.
        super(null);
        this.parent = parent;
    }

    @Override
    protected void writeRow(ResultSet rs, ResultSetMetaData md, String table)
        throws SQLException
    {
        Element item = parent.getOwnerDocument().createElement(table);
        for(int i = 1; i <= md.getColumnCount(); i++)
        {
            String value = rs.getString(i);
            // A SQL NULL column gets no attribute at all.
            if(value != null)
            {
                item.setAttribute(md.getColumnLabel(i), value);
            }
        }
        parent.appendChild(item);
    }
}
