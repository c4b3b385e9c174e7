/*
 * Manages number resources of one module: rows with a validity period (date1, date2), a category
 * and a number string, linked to contracts through the use table number_resource_use_<mid>.
 * Listing methods build SQL text, call addFilters to append category and number-range conditions,
 * bind dates to placeholders in the order they appear, and turn each row into a NumberResource
 * through getResourceFromRs or, when contract and reserve columns are selected,
 * getResourceFromRsWithContract. Write methods change periods by id or close resources by number.
 * syncResourceUse rebuilds the use table from phone items and can stamp reserve dates. Most read
 * methods print and swallow exceptions, returning what was collected so far.
 */
package seltevo.billing.server.admin.resource.bean;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.module.common.bean.User;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.bgbilling.server.util.UserMap;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;

/**
 * Binds the generic resource manager to NumberResource; the inherited con, mid and tableName
 * fields are used by every query below.
 */
public class NumberResourceManager
    extends ResourceManager<NumberResource>
{
    public NumberResourceManager(Connection con, int moduleId)
    {
        super(con, moduleId);
    }

    @Override
    protected String getTableName()
    {
        // Name reported to the base class; the use table, and in syncResourceUse the resource
        // table too, are named here by appending mid directly.
        return "number_resource";
    }

    @Override
    protected NumberResource getResourceFromRs(ResultSet rs)
    {

        NumberResource result = new NumberResource();

        // Fills the common fields through the base loader, then the number; any exception is
        // printed and a partly filled object is still returned, so callers never see a failure for
        // a bad row.
        try
        {
            loadStandartResourceFromRs(rs, result);

            result.setNumber(rs.getString("number"));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * дополнительно извлекает данные договора и резерва номера
     * @param rs
     * @return
     */
    protected NumberResource getResourceFromRsWithContract(ResultSet rs)
    {
        NumberResource result = new NumberResource();
        try
        {
            // JDBC returns the first column with a matching label, so the unqualified "title" and
            // "comment" read whichever come first in the select; every caller lists
            // contract.comment ahead of ruse.comment.
            loadStandartResourceFromRs(rs, result);

            result.setNumber(rs.getString("number"));
            result.setContractTitle(rs.getString("title"));
            result.setContractComment(rs.getString("comment"));

            Date dateReserve = rs.getDate("date_reserve");
            int userId = rs.getInt("ruse.reserve_user_id");
            // With a reserve date, the contract comment becomes the prefix "[Резерв до <date> ] "
            // followed either by the contract's own comment, when the use comment is empty and the
            // contract comment is not, or by the use comment plus the title of the user in
            // reserve_user_id.
            if (dateReserve != null)
            {
                String comment = rs.getString("ruse.comment");

                StringBuilder contractComment = new StringBuilder();
                contractComment.append("[Резерв до " + dateReserve + " ] ");
                String cComment = result.getContractComment();
                
                if(Utils.isEmptyString(comment) && !Utils.isEmptyString(cComment)) {
                    contractComment.append(cComment);
                } else {
                    contractComment.append(comment);
                    
                    // Any exception raised by this lookup goes to the outer catch, which prints it
                    // and returns the object with an unprefixed contract comment and no reserve
                    // date set.
                    final User user = UserMap.getUser(userId);
                    contractComment.append(" ( зарезервировал " + user.getTitle() + ")");
                }
                
                result.setContractComment(contractComment.toString());
                result.setReserveComment(comment);
            }
            result.setDateReserve(dateReserve);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public void updateResource(NumberResource res)
    {
        try
        {
            String query = null;
            PreparedStatement ps = null;

            // An id of zero or less means a new resource: insert and ask the driver for generated
            // keys. Otherwise update the row with that id, whose placeholder is 5 and can be bound
            // before the first four.
            if (res.getId() <= 0)
            {
                query = "INSERT INTO " + tableName + " (date1, date2, category_id, number) VALUES (?, ?, ?, ?)";
                ps = con.prepareStatement(query, Statement.RETURN_GENERATED_KEYS);
            }
            else
            {
                query = "UPDATE " + tableName + " SET date1=?, date2=?, category_id=?, number=? WHERE id=?";
                ps = con.prepareStatement(query);
                ps.setInt(5, res.getId());
            }

            int index = 1;

            ps.setDate(index++, TimeUtils.convertDateToSqlDate(res.getDateFrom()));
            ps.setDate(index++, TimeUtils.convertDateToSqlDate(res.getDateTo()));
            ps.setInt(index++, res.getCategoryId());
            ps.setString(index++, res.getNumber());

            ps.executeUpdate();

            // Only after an insert is the generated id written back into res, so the same object
            // is saved as an update next time.
            if (res.getId() <= 0)
            {
                res.setId(ServerUtils.lastInsertId(ps));
            }
            ps.close();
        }
        catch (Exception e)
        {
            // Failures are rethrown unchecked, unlike most read methods, so a failed save reaches
            // the caller instead of only being printed.
            throw new RuntimeException(e);
        }
    }

    /**
     * извлекает список resource по номеру
     * @param number
     * @return
     */
    public List<NumberResource> getResourceList(String number)
    {
        List<NumberResource> result = new ArrayList<NumberResource>();
        try
        {
            // Exact match on the number with no period filter, so every row ever created for that
            // number comes back.
            String query = "SELECT * FROM " + tableName + " WHERE number=?";
            PreparedStatement ps = con.prepareStatement(query);
            ps.setString(1, number);
            ResultSet rs = ps.executeQuery();
            while (rs.next())
            {
                result.add(getResourceFromRs(rs));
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
     * Returns the list of resources by ids.
     *
     * @param ids comma-separated resource ids
     * @return list of object NumberResource
     */
    public List<NumberResource> getResourceListByIds(String ids)
    {
        List<NumberResource> result = new ArrayList<NumberResource>();
        try
        {
            // A non-numeric part makes parseIds throw NumberFormatException before any query runs;
            // it is printed and an empty list is returned.
            List<Integer> idList = parseIds(ids);
            String query = "SELECT * FROM " + tableName + " WHERE id IN (" + placeholders(idList.size()) + ")";
            PreparedStatement ps = con.prepareStatement(query);
            int index = 1;
            for (Integer id : idList)
            {
                ps.setInt(index++, id);
            }
            ResultSet rs = ps.executeQuery();
            while (rs.next())
            {
                result.add(getResourceFromRs(rs));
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
     * обновляет период(date1, date2) у набора resource с ids = ...
     * @param ids
     * @param date1
     * @param date2
     */
    public void updateResourcePeriod(String ids, Calendar date1, Calendar date2)
    {
        try
        {
            // Parsed as in getResourceListByIds, but here a bad id or an SQL error is rethrown as
            // RuntimeException. Placeholders 1 and 2 carry the new dates, and the ids start at 3.
            List<Integer> idList = parseIds(ids);
            String query = "UPDATE " + tableName + " SET date1=?, date2=? WHERE id IN(" + placeholders(idList.size()) + ")";

            PreparedStatement ps = con.prepareStatement(query);
            int index = 1;
            ps.setDate(index++, TimeUtils.convertCalendarToSqlDate(date1));
            ps.setDate(index++, TimeUtils.convertCalendarToSqlDate(date2));
            for (Integer id : idList)
            {
                ps.setInt(index++, id);
            }
            ps.executeUpdate();
            ps.close();
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns number->List(NumberResource) map
     *
     * @return
     */
    public Map<String, List<NumberResource>> getNumberResourceMap()
    {
        Map<String, List<NumberResource>> result = new HashMap<String, List<NumberResource>>();
        try
        {
            String query = "SELECT * FROM " + tableName;

            PreparedStatement ps = con.prepareStatement(query);

            ResultSet rs = ps.executeQuery();
            while (rs.next())
            {
                NumberResource res = getResourceFromRs(rs);
                String number = res.getNumber();

                // Groups every row by its number; several periods of one number share one list, in
                // row order, started with room for three.
                List<NumberResource> resourceList = result.get(number);
                if (resourceList == null)
                {
                    resourceList = new ArrayList<NumberResource>(3);
                    result.put(number, resourceList);
                }
                resourceList.add(res);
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
     * Ставит у ресурсов указанные date2 = date
     * @param numbers - строка со списком номеров
     * @param date - дата окончания
     */
    public void closeResources(String numbers, Calendar date)
    {
        try
        {
            // Quotes around numbers are stripped by parseNumbers so each is bound as a plain
            // string. Placeholder 1 is the end date and the numbers fill 2 onward: "'100','101'"
            // gives IN (?,?) bound to 100 and 101.
            List<String> numberList = parseNumbers(numbers);
            String query = "UPDATE " + tableName + " SET date2=? WHERE number IN (" + placeholders(numberList.size()) + ")";
            PreparedStatement ps = con.prepareStatement(query);
            ps.setDate(1, TimeUtils.convertCalendarToSqlDate(date));
            int index = 2;
            for (String number : numberList)
            {
                ps.setString(index++, number);
            }

            ps.executeUpdate();
            ps.close();
        }
        catch (Exception e)
        {
            // Errors are only printed, so a caller cannot tell whether any row was closed.
            e.printStackTrace();
        }
    }

    /**
     * Возвращает список ресурсов
     * @param categoryId - категория (0 и меньше - все ресурсы)
     * @param fromNumber - начало интервала номеров
     * @param toNumber - конец интервала номеров
     * @return
     */
    public List<NumberResource> getResourceList(int categoryId, String fromNumber, String toNumber)
    {
        List<NumberResource> result = new ArrayList<NumberResource>();

        try
        {
            StringBuilder query = new StringBuilder();

            // Each resource is joined to its use rows current today: started by today and either
            // still open, ending today or later, or reserved until today or later. A resource with
            // several such rows appears once per row; one with none appears with null contract and
            // reserve fields.
            query.append("SELECT res.*, contract.title,contract.comment, ruse.date_reserve, ruse.comment, ruse.reserve_user_id FROM ");
            query.append(tableName);
            query.append(" AS res ");
            query.append(" LEFT JOIN number_resource_use_");
            query.append(mid);
            query.append(" AS ruse ON res.id=ruse.resource_id AND ruse.date1<= CURDATE() AND (ruse.date2 is null or ruse.date2>=CURDATE() or ruse.date_reserve>=CURDATE()) ");
            query.append(" LEFT JOIN contract ON contract.id=ruse.cid ");
            // An always-true condition lets addFilters append every filter with a leading AND.
            query.append(" WHERE 1>0 ");

            addFilters(categoryId, fromNumber, toNumber, query);

            query.append(" ORDER BY number");

            PreparedStatement ps = con.prepareStatement(query.toString());

            ResultSet rs = ps.executeQuery();
            while (rs.next())
                result.add(getResourceFromRsWithContract(rs));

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
     * Возвращает список свободных номеров относящихся к категории и (или) интервалу (reserved - считать зарезервированные номера свободными)
     * @param categoryId
     * @param date
     * @param numberFrom
     * @param numberTo
     * @param reserved
     * @return
     */
    public List<NumberResource> getFreeNumberList(int categoryId, Calendar date, String numberFrom, String numberTo, boolean reserved)
    {
        return getNumberList(categoryId, date, numberFrom, numberTo, true, reserved);
    }

    /**
     * Возвращает список занятых номеров относящихся к категории и (или) интервалу (reserved - не считать зарезервированные номера занятыми)
     * @param categoryId
     * @param date
     * @param numberFrom
     * @param numberTo
     * @param reserved
     * @return
     */
    public List<NumberResource> getBusyNumberList(int categoryId, Calendar date, String numberFrom, String numberTo, boolean reserved)
    {
        return getNumberList(categoryId, date, numberFrom, numberTo, false, reserved);
    }

    private List<NumberResource> getNumberList(int categoryId, Calendar date, String numberFrom, String numberTo, boolean free, boolean reserved)
    {
        List<NumberResource> result = new ArrayList<NumberResource>();

        try
        {
            StringBuilder query = new StringBuilder(200);

            // Resources valid on date are left-joined to use rows active on date: started by it
            // and either open, ending on or after it, or reserved to it or later. HAVING, used
            // without GROUP BY, then filters joined rows by whether a use matched.
            query.append("SELECT res.*, ruse.resource_id, contract.title, contract.comment, ruse.date_reserve, ruse.comment, ruse.reserve_user_id  FROM ");
            query.append(tableName);
            query.append(" AS res ");
            query.append(" LEFT JOIN ");
            query.append("number_resource_use_");
            query.append(mid);
            query.append(" AS ruse ON ruse.resource_id=res.id AND " +
                    " (ruse.date1 IS NULL OR ruse.date1<=?) AND  ((ruse.date2 IS NULL OR ruse.date2>=?) OR ruse.date_reserve>=?)");
            query.append(" LEFT JOIN contract ON contract.id=ruse.cid ");
            query.append(" WHERE (res.date1 IS NULL OR res.date1<=?)  AND (res.date2 IS NULL OR res.date2>=?)");

            addFilters(categoryId, numberFrom, numberTo, query);

            // The four cases: free alone keeps unused numbers; free with reserved also keeps
            // numbers whose matching use has a reserve date; busy alone keeps used numbers; busy
            // with reserved keeps only used numbers without a reserve date.
            if (free)
            {
                query.append(" HAVING ruse.resource_id IS NULL ");
                if (reserved) // зарезервированные номера тоже считаются свободными
                    query.append(" OR  ruse.date_reserve IS NOT NULL ");
            }
            else
            {
                query.append(" HAVING ruse.resource_id IS NOT NULL ");
                if (reserved) // зарезервированные номера не считаются занятыми
                    query.append(" AND  ruse.date_reserve IS NULL ");
            }
            query.append(" ORDER BY number");

            PreparedStatement ps = con.prepareStatement(query.toString());

            // All five placeholders take the same date: three in the join condition and two in the
            // WHERE period check. addFilters adds literals, not placeholders, so the count stays
            // five.
            Date sqlDate = TimeUtils.convertCalendarToSqlDate(date);

            int index = 1;
            ps.setDate(index++, sqlDate);
            ps.setDate(index++, sqlDate);
            ps.setDate(index++, sqlDate);
            ps.setDate(index++, sqlDate);
            ps.setDate(index++, sqlDate);

            ResultSet rs = ps.executeQuery();
            while (rs.next())
                result.add(getResourceFromRsWithContract(rs));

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
     * Возвращает список номеров относящихся к категории и (или) интервалу, освобождённых не позднее ldate
     * или ни разу не использованных
     * @param categoryId
     * @param date
     * @param numberFrom
     * @param numberTo
     * @param ldate
     * @return
     */
    public List<NumberResource> getLastUseNumberList(int categoryId, Calendar date, String numberFrom, String numberTo, Calendar ldate)
    {
        List<NumberResource> result = new ArrayList<NumberResource>();

        try
        {
            StringBuilder query = new StringBuilder(200);

            // First branch: resources whose use rows are all closed (none has a null date2) and
            // whose latest date2, ldate, is on or before the ldate argument. Second branch:
            // resources with no use row at all, given a null ldate. Each branch has its own period
            // check and filters, so addFilters is called twice.
            query.append("SELECT res.*, outruse.ldate FROM ");
            query.append(tableName);
            query.append(" AS res ");
            query.append(" RIGHT JOIN ");
            query.append("( select resource_id, max(date2) as ldate from number_resource_use_" + mid + " as ruse " + " where not exists " + "(select * from number_resource_use_"
                    + mid + " as inruse where date2 is null and ruse.resource_id=inruse.resource_id) " + " group by resource_id " + " having ldate <= ?)");
            query.append(" AS outruse ON res.id = outruse.resource_id");
            query.append(" WHERE (res.date1 IS NULL OR res.date1<=?) " + " AND (res.date2 IS NULL OR res.date2>=?)");
            addFilters(categoryId, numberFrom, numberTo, query);

            query.append(" UNION ALL ");

            query.append("SELECT res.*, null as ldate FROM  ");
            query.append(tableName);
            query.append(" AS res");
            query.append(" WHERE NOT EXISTS " + " (select * from number_resource_use_" + mid + " as inruse where res.id=inruse.resource_id)");
            query.append(" AND (res.date1 IS NULL OR res.date1<=?) " + " AND (res.date2 IS NULL OR res.date2>=?)");
            addFilters(categoryId, numberFrom, numberTo, query);

            // This ORDER BY follows the second branch and sorts the combined result.
            query.append(" ORDER BY number");

            PreparedStatement ps = con.prepareStatement(query.toString());

            Date sqlDate = TimeUtils.convertCalendarToSqlDate(date);

            // Placeholder 1 is the ldate limit inside the grouped subquery; 2 and 3 are the first
            // branch's period check, 4 and 5 the second's.
            ps.setDate(1, TimeUtils.convertCalendarToSqlDate(ldate));
            ps.setDate(2, sqlDate);
            ps.setDate(3, sqlDate);
            ps.setDate(4, sqlDate);
            ps.setDate(5, sqlDate);

            ResultSet rs = ps.executeQuery();
            while (rs.next())
            {
                // getResourceFromRs does not read the ldate column, so the last-use date is not
                // carried into the results.
                result.add(getResourceFromRs(rs));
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
     * Возвращает список зарезервированных номеров
     * @param categoryId
     * @param date
     * @param numberFrom
     * @param numberTo
     * @return
     */
    public List<NumberResource> getReservedNumberList(int categoryId, Calendar date, String numberFrom, String numberTo)
    {
        List<NumberResource> result = new ArrayList<NumberResource>();

        try
        {
            StringBuilder query = new StringBuilder(200);

            query.append("SELECT res.*, ruse.resource_id, contract.title, contract.comment, ruse.date_reserve, ruse.comment, ruse.reserve_user_id  FROM ");
            query.append(tableName);
            query.append(" AS res ");
            query.append(" LEFT JOIN ");
            query.append("number_resource_use_");
            query.append(mid);
            query.append(" AS ruse ON ruse.resource_id=res.id AND " +
                    " (ruse.date1 IS NULL OR ruse.date1<=?) AND  ((ruse.date2 IS NULL OR ruse.date2>=?) OR ruse.date_reserve>=?)");
            query.append(" LEFT JOIN contract ON contract.id=ruse.cid ");
            query.append(" WHERE (res.date1 IS NULL OR res.date1<=?)  AND (res.date2 IS NULL OR res.date2>=?)");

            addFilters(categoryId, numberFrom, numberTo, query);

            // Keeps only resources whose active use carries a reserve date; the join and the five
            // date bindings are the same as in getNumberList.
            query.append(" HAVING ruse.resource_id IS NOT NULL AND ruse.date_reserve IS NOT NULL ");

            query.append(" ORDER BY number");

            PreparedStatement ps = con.prepareStatement(query.toString());

            Date sqlDate = TimeUtils.convertCalendarToSqlDate(date);

            int index = 1;
            ps.setDate(index++, sqlDate);
            ps.setDate(index++, sqlDate);
            ps.setDate(index++, sqlDate);
            ps.setDate(index++, sqlDate);
            ps.setDate(index++, sqlDate);

            ResultSet rs = ps.executeQuery();
            while (rs.next())
                result.add(getResourceFromRsWithContract(rs));
            ps.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Splits on commas, trims and skips empty parts: " 5, ,7," gives [5, 7]. Integer.parseInt
     * throws on any other text, and a null string throws NullPointerException.
     */
    private static List<Integer> parseIds(String ids)
    {
        List<Integer> result = new ArrayList<Integer>();
        for (String part : ids.split(","))
        {
            String id = part.trim();
            if (id.length() > 0)
            {
                result.add(Integer.parseInt(id));
            }
        }
        return result;
    }

    /**
     * Splits on commas, trims, then strips one pair of matching single or double quotes: " '123'
     * ,\"45\",,6" gives [123, 45, 6]. A lone quote or a mismatched pair stays as written, and
     * parts empty after stripping, like '', are dropped.
     */
    private static List<String> parseNumbers(String numbers)
    {
        List<String> result = new ArrayList<String>();
        for (String part : numbers.split(","))
        {
            String number = part.trim();
            if (number.length() >= 2
                && ((number.startsWith("'") && number.endsWith("'")) || (number.startsWith("\"") && number.endsWith("\""))))
            {
                number = number.substring(1, number.length() - 1);
            }
            if (number.length() > 0)
            {
                result.add(number);
            }
        }
        return result;
    }

    /**
     * Builds the ? list for an IN clause: 3 gives "?,?,?", 0 gives an empty string.
     */
    private static String placeholders(int count)
    {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++)
        {
            if (i > 0)
                sb.append(",");
            sb.append("?");
        }
        return sb.toString();
    }

    /**
     * Appends conditions to SQL whose WHERE clause is already open. A positive categoryId
     * restricts rows to that category and all its descendants from getSubCategories; if that list
     * renders blank, as when the id is not in the tree, no category filter is added.
     */
    private void addFilters(int categoryId, String numberFrom, String numberTo, StringBuilder query)
    {
        if (categoryId > 0)
        {
            String list = Utils.toString(getSubCategories(categoryId));
            if (!Utils.isBlankString(list))
            {
                query.append(" AND category_id IN (" + list + ")");
            }
        }

        // номера подставляются в строковый литерал, поэтому экранируются
        if (Utils.notBlankString(numberFrom))
        {
            query.append(" AND number>='");
            // Backslashes and single quotes are doubled, so O'1\ becomes 'O''1\\' in the SQL text;
            // both bounds are inclusive.
            query.append(numberFrom.replace("\\", "\\\\").replace("'", "''"));
            query.append("'");
        }

        if (Utils.notBlankString(numberTo))
        {
            query.append(" AND number<='");
            query.append(numberTo.replace("\\", "\\\\").replace("'", "''"));
            query.append("'");
        }
    }

    @Override
    public void syncResourceUse()
        throws BGException
    {
        // Holds the connection's original auto-commit mode so the finally block can restore it.
        boolean autoCommit = false;
        try
        {
            try
            {
                autoCommit = con.getAutoCommit();

                // Auto-commit is turned off so the delete, insert and reserve update run in one
                // transaction.
                con.setAutoCommit(false);

                Statement st = con.createStatement();

                // The use table is rebuilt from scratch: all rows are deleted, then one row is
                // inserted for each phone item number equal to a resource number, copying that
                // item's dates and contract.
                st.executeUpdate("DELETE FROM number_resource_use_" + mid);

                st.executeUpdate("INSERT INTO number_resource_use_" + mid + " (resource_id,date1,date2,cid) " + "SELECT r.id, ci.date1, ci.date2, ci.cid from number_resource_" + mid
                        + " as r " + "JOIN phone_item_number_" + mid + " n on r.number=n.number " + "JOIN phone_client_item_" + mid + " ci on ci.id=n.item_id");                

                // With reserving on, each resource with no open use gets date_reserve = latest
                // date2 plus N months, kept only if today or later, on the row whose date2 is that
                // latest. With N = 1, a number released a week ago is reserved for about three
                // more weeks.
                if (Setup.getSetup().getModuleSetup(mid).getBoolean("phone.resource.reserve", false)) {

                    final int reserveMothCount = Setup.getSetup().getModuleSetup(mid).getInt("phone.resource.reserve.month.count", 1);

                    st.executeUpdate("UPDATE number_resource_use_" + mid + " nru INNER JOIN (" +
                            "  SELECT resource_id,max(date2) + interval " + reserveMothCount + " month date_reserve FROM number_resource_use_" + mid +
                            " WHERE resource_id NOT IN ( SELECT resource_id FROM number_resource_use_" + mid + " WHERE date2 IS NULL)" +
                            "  GROUP BY resource_id HAVING date_reserve>=current_date " +
                            ") mstr " +
                            " ON nru.resource_id=mstr.resource_id " +
                            " SET nru.date_reserve=mstr.date_reserve WHERE nru.date2=mstr.date_reserve - interval "
                            + reserveMothCount + " month");
                }
                st.close();
            }
            catch (SQLException e)
            {
                // Rollback is tried only when the saved mode was auto-commit; the original error
                // is then wrapped in BGException.
                if (autoCommit)
                {
                    try
                    {
                        con.rollback();
                    }
                    catch (SQLException re)
                    {
                        re.printStackTrace();
                    }
                }
                throw new BGException(e);
            }
        }
        finally
        {
            try
            {
                // Per JDBC, switching auto-commit back on during a transaction commits it, which
                // is how a successful rebuild is saved when the connection started in auto-commit
                // mode.
                con.setAutoCommit(autoCommit);
            }
            catch (SQLException e)
            {
                throw new BGException(e);
            }
        }
    }

    /**
     * Функция для получения списка id подкатегорий
     * @param categoryId
     * @return  список id подкатегорий
     */
    private List<Integer> getSubCategories(int categoryId)
    {
        List<Integer> res = new ArrayList<Integer>();
        // The category tree is hung under a fresh empty category so getSub can walk every
        // top-level category from one root.
        NumberResourceCategory cat = new NumberResourceCategory();
        NumberResourceCategoryManager mgr = new NumberResourceCategoryManager(con, mid);
        cat.setSubCategories(mgr.getCategoryTree());
        getSub(res, cat, categoryId, false);
        return res;
    }

    private void getSub(List<Integer> res, NumberResourceCategory category, int categoryId, boolean add)
    {
        // Pre-order walk: once the wanted id is met, add stays true for that subtree, so it and
        // all its descendants are collected, while siblings keep their own add value. Tree
        // 1{2{4},3} with categoryId 2 gives [2, 4].
        if (category.getId() == categoryId || add == true)
        {
            res.add(category.getId());
            add = true;
        }
        if (category.subCategories != null)
            for (NumberResourceCategory subCategory : category.subCategories)
                getSub(res, subCategory, categoryId, add);
    }

    /**
     * Функция для проверки не пересекаются ли date1 и date2 в таблице number_resource_use_
     * c учетом резерва (dateReserve)
     * @param number
     * @param dateFrom
     * @param dateTo
     * @return - возвращает номера телефона, которые пересекаются
     */
    public String checkResource(String number, java.sql.Date dateFrom, java.sql.Date dateTo)
    {
        StringBuilder result = new StringBuilder();

        try
        {
            StringBuilder query = new StringBuilder(200);
            query.append("SELECT res.*, ruse.resource_id FROM ");
            query.append(tableName);
            query.append(" AS res ");
            query.append(" INNER JOIN ");
            query.append("number_resource_use_");
            query.append(mid);
            // Matches use rows of this number whose date2 is on or before dateTo and whose
            // date_reserve is on or after dateFrom, each test skipped when its date is null. A use
            // with no date2 or no reserve date fails that test unless the date is null.
            query.append(" AS ruse ON ruse.resource_id=res.id "+
                    "  AND (? IS NULL OR  ?>=ruse.date2)" +
                    " "+
                    " AND (? IS NULL OR ?<=ruse.date_reserve)");
            query.append(" AND number=?");

            query.append(" ORDER BY number");

            PreparedStatement ps = con.prepareStatement(query.toString());

            java.sql.Date date1 = TimeUtils.convertDateToSqlDate(dateFrom);
            java.sql.Date date2 = TimeUtils.convertDateToSqlDate(dateTo);

            int index = 1;
            // The first pair of placeholders takes dateTo and the second dateFrom, following the
            // order of the join condition.
            ps.setDate(index++, date2);
            ps.setDate(index++, date2);

            ps.setDate(index++, date1);
            ps.setDate(index++, date1);

            ps.setString(index++, number);

            ResultSet rs = ps.executeQuery();
            // Each matching use row adds the number again, separated by "; ": two matches give
            // "123; 123". No match, or an error, gives an empty string.
            while (rs.next())
            {
                if (result.length() != 0)
                    result.append("; ");
                result.append(rs.getString("number"));
            }
            rs.close();
            ps.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return result.toString();
    }
}
