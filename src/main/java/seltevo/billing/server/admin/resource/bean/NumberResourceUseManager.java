/*
 * Reads and writes the per-module use table, where each row ties a resource to a contract for a
 * period and may carry a reserve date, a comment and the reserving user. It adds reserve date and
 * comment to rows the base class loads, groups use periods by number through a join with
 * number_resource_<mid>, counts uses outside a proposed period, inserts a resource's uses and
 * closes a contract's open uses. Reserve dates follow the module's phone.resource.reserve
 * settings, as in syncResourceUse of NumberResourceManager.
 */
package seltevo.billing.server.admin.resource.bean;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.TimeUtils;

public class NumberResourceUseManager
    extends ResourceUseManager<NumberResourceUse>
{
    public NumberResourceUseManager(Connection con, int mid)
    {
        super(con, mid);
    }

    @Override
    protected String getTableName()
    {
        return "number_resource_use";
    }

    @Override
    protected NumberResourceUse getResourceUseFromRs(ResultSet rs)
    {
        NumberResourceUse result = new NumberResourceUse();

        try
        {
            // Reserve date and comment are read by ruse-qualified labels, which the query
            // producing rs is expected to supply; errors are printed and a partly filled object is
            // returned.
            loadStandartResourceUseFromRs(result, rs);
            result.setDateReserve(rs.getDate("ruse.date_reserve"));
            result.setComment(rs.getString("ruse.comment"));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Returns number->List(NumberResourceUse) map
     *
     * @return
     */
    public Map<String, List<NumberResourceUse>> getResourceUseMap()
    {
        Map<String, List<NumberResourceUse>> result = new HashMap<String, List<NumberResourceUse>>();

        try
        {
            // The LEFT JOIN keeps use rows whose resource row is missing; those are grouped under
            // a null number key. Only the three dates are filled in each NumberResourceUse.
            String query = "SELECT resource.number, ruse.date1, ruse.date2, ruse.date_reserve FROM " + tableName + " AS ruse LEFT JOIN number_resource_" + mid
                    + " AS resource ON ruse.resource_id=resource.id";
            PreparedStatement ps = con.prepareStatement(query);
            ResultSet rs = ps.executeQuery();
            while (rs.next())
            {
                String number = rs.getString(1);
                NumberResourceUse use = new NumberResourceUse();
                use.setDateFrom(rs.getDate("date1"));
                use.setDateTo(rs.getDate("date2"));
                use.setDateReserve(rs.getDate("date_reserve"));

                List<NumberResourceUse> useList = result.get(number);
                if (useList == null)
                {
                    useList = new ArrayList<NumberResourceUse>();
                    result.put(number, useList);
                }
                useList.add(use);
            }
            rs.close();
            ps.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * возвращает true, если у resourceId используется хотя бы одно значение которое выходит за границы period(date1, date2)
     * @param resourceId
     * @param date1
     * @param date2
     * @return
     */
    public boolean checkResourceOutRange(int resourceId, Calendar date1, Calendar date2)
    {
        boolean result = false;

        try
        {
            Date sqlDate1 = TimeUtils.convertCalendarToSqlDate(date1);
            Date sqlDate2 = TimeUtils.convertCalendarToSqlDate(date2);

            // A row is inside the period when date1 is null or the row starts on or after it, and
            // date2 is null or the row has an end on or before it; rows not inside are counted.
            // With both dates set, an open use or one starting before date1 makes the result true.
            String query = "SELECT COUNT(*) FROM " + tableName
                    + " WHERE resource_id=? AND not (((? IS NULL) OR (? IS NOT NULL AND date1 IS NOT NULL AND date1>=? )) AND((? IS NULL) OR (? IS NOT NULL AND date2 IS NOT NULL AND date2<=? )))";
            PreparedStatement ps = con.prepareStatement(query);
            int index = 1;
            ps.setInt(index++, resourceId);

            ps.setDate(index++, sqlDate1);
            ps.setDate(index++, sqlDate1);
            ps.setDate(index++, sqlDate1);

            ps.setDate(index++, sqlDate2);
            ps.setDate(index++, sqlDate2);
            ps.setDate(index++, sqlDate2);

            ResultSet rs = ps.executeQuery();
            // An empty result, or any error caught below, leaves the result false.
            result = rs.next() && rs.getInt(1) > 0;

            rs.close();
            ps.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void insertResourceUseList(int resourceId, List<NumberResourceUse> resourceUseList)
        throws Exception
    {
        String query = "INSERT INTO " + tableName + " SET resource_id=?, cid=?, date1=?, date2=?, date_reserve=?, comment=?, reserve_user_id=?";
        PreparedStatement psInsert = con.prepareStatement(query);
        // The resource id is bound once; parameters 2 to 7 are rebound and executed for each use,
        // so an empty list inserts nothing. Errors propagate to the caller.
        psInsert.setInt(1, resourceId);

        for (NumberResourceUse ruse : resourceUseList)
        {
            psInsert.setInt(2, ruse.getContractId());
            psInsert.setDate(3, TimeUtils.convertDateToSqlDate(ruse.getDateFrom()));
            psInsert.setDate(4, TimeUtils.convertDateToSqlDate(ruse.getDateTo()));
            psInsert.setDate(5, TimeUtils.convertDateToSqlDate(ruse.getDateReserve()));
            psInsert.setString(6, ruse.getComment());
            psInsert.setInt(7, ruse.getUserId());
            psInsert.executeUpdate();
        }
        psInsert.close();
    }

    @Override
    public void closeResourceUse(int cid, java.util.Date date)
    {
        try
        {

            // Closes every open use of the contract in one statement, writing the reserve date at
            // the same time.
            PreparedStatement ps = con.prepareStatement("UPDATE " + tableName + " SET date2=?, date_reserve=? WHERE cid=? AND date2 is null");

            ps.setDate(1, TimeUtils.convertDateToSqlDate(date));

            Date dateReserve = null;

            if (Setup.getSetup().getModuleSetup(mid).getBoolean("phone.resource.reserve", false)){
                final int reserveMothCount = Setup.getSetup().getModuleSetup(mid).getInt("phone.resource.reserve.month.count", 1);
                // The reserve date is the close date plus the configured number of months.
                dateReserve = TimeUtils.convertDateToSqlDate(TimeUtils.plusPeriod(date, Calendar.MONTH, reserveMothCount));
            }

            // Null when reserving is off, so closed uses carry no reserve date; with the default
            // count of 1, the reserve ends one month after date.
            ps.setDate(2,dateReserve );
            ps.setInt(3, cid);
            ps.executeUpdate();
            ps.close();
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
    }
}
