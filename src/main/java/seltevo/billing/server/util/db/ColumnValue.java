/*
 * Wraps one item for generated SQL: either raw SQL text such as a column name, emitted as is, or a
 * value that becomes a literal or a bound parameter. String values become "?" placeholders in
 * getParameterString and are bound in the same order by setParameter. Integer, Date and Calendar
 * values are written into the SQL as literals.
 */
package seltevo.billing.server.util.db;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;

import ru.seltevo.common.TimeUtils;

public class ColumnValue
{
    /**
     * When false, value must be a String holding SQL text, because getInsertString casts it.
     */
    private boolean isValue = false;// true - value, false - column name
    private Object value;

    public ColumnValue(boolean isValue, Object value)
    {
        this.isValue = isValue;
        this.value = value;
    }

    public String getInsertString()
    {
        String result = null;

        if (!isValue)
        {
            result = (String)value;
        }
        else
        {
            if (value instanceof String)
            {
                result = "'" + value + "'";
            }
            else if (value instanceof Integer)
            {
                result = String.valueOf((Integer)value);
            }
            else if (value instanceof Date)
            {
                result = "'" + TimeUtils.formatSQLDate((Date)value) + "'";
            }
            else if (value instanceof Calendar)
            {
                result = "'" + TimeUtils.formatSQLDate((Calendar)value) + "'";
            }
        }

        // Null for any other value type, including a null value.
        return result;
    }

    String getParameterString()
    {
        if (isValue && value instanceof String)
        {
            return "?";
        }
        return getInsertString();
    }

    /**
     * Moves index forward only for string values, so callers must pass every wrapper in the order
     * its text was placed. Starting at 1 with a string, an Integer and a string, the strings are
     * bound to 1 and 2.
     */
    int setParameter(PreparedStatement ps, int index)
        throws SQLException
    {
        if (isValue && value instanceof String)
        {
            ps.setString(index++, (String)value);
        }
        return index;
    }
}
