/*
 * Reads and writes the error log table periodic_error through a connection that the caller
 * supplies; this class uses that connection but never closes it. add inserts one message,
 * getErrorCount and getErrors work on the calendar month of a given date, and deleteErrorsByIds
 * removes rows by id. SQL errors are wrapped in BGException, except in getErrorCount, which throws
 * SQLException as it is.
 */
package ru.seltevo.bgbilling.kernel.admin.errorlog.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.admin.errorlog.common.bean.PeriodicProcessErrorMessage;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.SearchResult;

/**
 * The error log of the background processes, table periodic_error.
 */
public class PeriodicErrorManager
{
    private final Connection con;

    public PeriodicErrorManager(Connection con)
    {
        this.con = con;
    }

    public void add(PeriodicProcessErrorMessage message)
        throws BGException
    {
        try(PreparedStatement ps = con.prepareStatement("INSERT INTO periodic_error (dt, `key`, title, text) VALUES (?, ?, ?, ?)"))
        {
            // A message without a time is stored with the current time.
            ps.setTimestamp(1, new Timestamp(message.getTime() != null ? message.getTime().getTime() : System.currentTimeMillis()));
            ps.setString(2, message.getKey());
            ps.setString(3, message.getTitle());
            // Only getText is stored, so the stack trace that AlarmErrorMessage adds in
            // getFullText is not kept in the table.
            ps.setString(4, message.getText());
            ps.executeUpdate();
        }
        catch(SQLException e)
        {
            throw new BGException(e);
        }
    }

    private static Timestamp[] month(Date month)
    {
        // Turns any date into its month in the system time zone: a date on the 17th gives midnight
        // of the 1st up to, but not including, midnight of the 1st of the next month; plusMonths
        // carries December into January of the next year.
        LocalDate first = month.toInstant().atZone(ZoneId.systemDefault()).toLocalDate().withDayOfMonth(1);
        return new Timestamp[] { Timestamp.valueOf(first.atStartOfDay()), Timestamp.valueOf(first.plusMonths(1).atStartOfDay()) };
    }

    /**
     * Number of errors logged in the month of the date.
     */
    public int getErrorCount(Date month)
        throws SQLException
    {
        Timestamp[] period = month(month);
        try(PreparedStatement ps = con.prepareStatement("SELECT COUNT(*) FROM periodic_error WHERE dt>=? AND dt<?"))
        {
            ps.setTimestamp(1, period[0]);
            ps.setTimestamp(2, period[1]);
            try(ResultSet rs = ps.executeQuery())
            {
                return rs.next() ? rs.getInt(1) : 0;
            }
        }
    }

    /**
     * The errors of the month, newest first, whose title or text holds the given string (when not blank), a page of
     * them as the search result asks.
     */
    public void getErrors(SearchResult<PeriodicProcessErrorMessage> result, Date month, String contains)
        throws BGException
    {
        Timestamp[] period = month(month);
        // One where clause serves both queries, so the record count and the page apply the same
        // filter.
        String where = " FROM periodic_error WHERE dt>=? AND dt<?" + (Utils.notBlankString(contains) ? " AND (title LIKE ? OR text LIKE ?)" : "");
        try(PreparedStatement count = con.prepareStatement("SELECT COUNT(*)" + where);
            PreparedStatement ps = con.prepareStatement("SELECT *" + where + " ORDER BY dt DESC, id DESC" + result.getPage().sqlLimit()))
        {
            // Both statements get the same parameters: the two month bounds, then the pattern for
            // title and text only when the filter is not blank, matching the placeholders added
            // above.
            for(PreparedStatement st : new PreparedStatement[] { count, ps })
            {
                st.setTimestamp(1, period[0]);
                st.setTimestamp(2, period[1]);
                if(Utils.notBlankString(contains))
                {
                    // The string may appear anywhere in the title or text: "disk" becomes
                    // "%disk%".
                    st.setString(3, "%" + contains + "%");
                    st.setString(4, "%" + contains + "%");
                }
            }
            try(ResultSet rs = count.executeQuery())
            {
                result.getPage().setRecordCount(rs.next() ? rs.getInt(1) : 0);
            }
            List<PeriodicProcessErrorMessage> list = new ArrayList<>();
            try(ResultSet rs = ps.executeQuery())
            {
                while(rs.next())
                {
                    PeriodicProcessErrorMessage message = new PeriodicProcessErrorMessage();
                    message.setId(rs.getInt("id"));
                    message.setTime(rs.getTimestamp("dt"));
                    message.setKey(rs.getString("key"));
                    message.setTitle(rs.getString("title"));
                    message.setText(rs.getString("text"));
                    list.add(message);
                }
            }
            result.setList(list);
        }
        catch(SQLException e)
        {
            throw new BGException(e);
        }
    }

    public void deleteErrorsByIds(List<Integer> ids)
        throws BGException
    {
        // One prepared statement runs once per id; an id with no row deletes nothing, and an empty
        // list runs no statement.
        try(PreparedStatement ps = con.prepareStatement("DELETE FROM periodic_error WHERE id=?"))
        {
            for(Integer id : ids)
            {
                ps.setInt(1, id);
                ps.executeUpdate();
            }
        }
        catch(SQLException e)
        {
            throw new BGException(e);
        }
    }
}
