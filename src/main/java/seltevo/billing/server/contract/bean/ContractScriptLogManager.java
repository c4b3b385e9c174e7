/*
 * Reads the script execution log of a contract for a period from a monthly table chosen by the
 * start date. A pooled connection is taken for that table on each call and closed when the call
 * ends.
 */
package seltevo.billing.server.contract.bean;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.script.common.bean.ContractScriptLog;
import ru.seltevo.bgbilling.kernel.contract.script.server.bean.ContractScriptLogDao;
import ru.seltevo.bgbilling.server.util.DefaultServerSetup;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Period;

/**
 * Журнал исполнения скриптов.
 */
@Deprecated
public class ContractScriptLogManager
{
    private DefaultServerSetup setup;

    public ContractScriptLogManager(final DefaultServerSetup setup)
    {
        this.setup = setup;
    }

    /**
     * Журнал скриптов договора за период.
     *
     * @param cid - id договора
     * @param start - начало периода
     * @param end - конец периода
     * @return List of ContractScriptLog
     */
    public List<ContractScriptLog> getScriptLogList(final int cid, final Date start, final Date end)
    {
        // Passes a null page to the paged overload.
        return getScriptLogList(cid, start, end, null);
    }

    /**
     * Журнал скриптов.
     */
    public List<ContractScriptLog> getScriptLogList(final int cid, final Date start, final Date end, final Page page)
    {
        List<ContractScriptLog> result = new ArrayList<>();

        // A null start returns an empty list without touching the database.
        if (start == null) {
            return result;
        }

        // Only the table for the month of start is queried, even when end falls in a later month.
        final String tableName = ServerUtils.getMonthTableName("log_function_process", start);

        final Connection con = setup.getDBTrashOrSlaveConnectionFromPool(tableName);

        // The DAO is closed by try-with-resources and the connection is closed in finally.
        try (ContractScriptLogDao dao = new ContractScriptLogDao(con, tableName)) {
            result = dao.getScriptLogList(cid, new Period(start, end), null, page);
        } catch (BGException e1) {
            // A BGException is only printed, and the empty list is returned.
            e1.printStackTrace();
        } finally {
            ServerUtils.closeConnection(con);
        }

        return result;
    }
}
