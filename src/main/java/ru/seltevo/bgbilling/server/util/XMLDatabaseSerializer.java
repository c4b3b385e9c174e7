package ru.seltevo.bgbilling.server.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

import ru.seltevo.common.Utils;

/**
 * Copies table rows to XML and back: each row becomes an element named after the table, its columns the attributes
 * (the way a contract is archived before it is deleted).
 */
public class XMLDatabaseSerializer
{
    private final XMLStreamWriter writer;

    public XMLDatabaseSerializer(XMLStreamWriter writer)
    {
        this.writer = writer;
    }

    /**
     * Writes the rows of the table (joined with joins) whose keyColumn equals keyValue; with dateFilter only the rows
     * whose period date1..date2 meets the period from date1 to date2 given.
     *
     * @return the values of retColumn of the rows, empty when retColumn is null
     */
    public List<String> addItemsFromRS(Connection con, String table, String keyColumn, String keyValue, String retColumn, boolean dateFilter,
                                       String date1, String date2, String joins)
        throws SQLException, XMLStreamException
    {
        // The filter keeps rows whose own period meets the given one, and a NULL bound on the row
        // is open. Parameter 2 is the given start, checked against the row's end. Parameter 3 is
        // the given end, checked against the row's start.
        String query = "SELECT * FROM " + table + " " + Utils.maskNull(joins) + " WHERE " + keyColumn + "=?"
            + (dateFilter ? " AND (date2 IS NULL OR date2>=?) AND (date1 IS NULL OR date1<=?)" : "");
        List<String> result = new ArrayList<>();
        try(PreparedStatement ps = con.prepareStatement(query))
        {
            ps.setString(1, keyValue);
            if(dateFilter)
            {
                ps.setString(2, date1);
                ps.setString(3, date2);
            }
            try(ResultSet rs = ps.executeQuery())
            {
                ResultSetMetaData md = rs.getMetaData();
                while(rs.next())
                {
                    writeRow(rs, md, table);
                    if(retColumn != null)
                    {
                        // One value is added for each matched row, nulls included, in result-set
                        // order.
                        result.add(rs.getString(retColumn));
                    }
                }
            }
        }
        return result;
    }

    protected void writeRow(ResultSet rs, ResultSetMetaData md, String table)
        throws SQLException, XMLStreamException
    {
        writer.writeStartElement(table);
        // JDBC columns are 1-based. A NULL column gets no attribute, so it reads back as missing
        // and insertElementToBase leaves it to its default.
        for(int i = 1; i <= md.getColumnCount(); i++)
        {
            String value = rs.getString(i);
            if(value != null)
            {
                // The label is used, so an alias in the query becomes the attribute name.
                writer.writeAttribute(md.getColumnLabel(i), value);
            }
        }
        writer.writeEndElement();
    }

    /**
     * Inserts the row the element describes into the table of its name; a column missing from the element is left to
     * its default.
     *
     * @return the generated id, 0 when none
     */
    public static int insertElementToBase(Element element, Connection con)
        throws SQLException
    {
        NamedNodeMap attributes = element.getAttributes();
        StringBuilder query = new StringBuilder("INSERT INTO ").append(element.getNodeName()).append(" SET ");
        for(int i = 0; i < attributes.getLength(); i++)
        {
            // This builds the MySQL-style SET form: attributes a and b give "INSERT INTO t SET
            // `a`=?, `b`=?".
            query.append(i > 0 ? ", `" : "`").append(attributes.item(i).getNodeName()).append("`=?");
        }
        if(attributes.getLength() == 0)
        {
            // With no attributes the trailing " SET " is cut off and all columns take their
            // defaults: "INSERT INTO t VALUES ()".
            query.setLength(query.length() - " SET ".length());
            query.append(" VALUES ()");
        }
        try(PreparedStatement ps = con.prepareStatement(query.toString(), Statement.RETURN_GENERATED_KEYS))
        {
            for(int i = 0; i < attributes.getLength(); i++)
            {
                Node attribute = attributes.item(i);
                // Values are bound in the same attribute order as the placeholders above. JDBC
                // parameters are 1-based.
                ps.setString(i + 1, attribute.getNodeValue());
            }
            ps.executeUpdate();
            try(ResultSet keys = ps.getGeneratedKeys())
            {
                // Only the first generated key is read. A table that generates none gives 0.
                return keys.next() ? keys.getInt(1) : 0;
            }
        }
    }
}
