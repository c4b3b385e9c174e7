/*
 * Scheduled task that picks old contracts by two kinds of rules, mails their titles and then
 * removes them. Rules valid today come from contract_delete_time (contracts closed long enough
 * ago) and contract_delete_money (low balance with no account movement). Each kind is read by its
 * own selector method, which looks up candidate contracts over the slave connection. The ids from
 * both selectors are joined, their titles are fetched and mailed, and then ContractRemover deletes
 * them over the main connection. Limits, recipient and folder are read from the task setup in
 * initTask; a missing key keeps the field default.
 */
package ru.seltevo.bgbilling.kernel.contract.task;

import seltevo.billing.server.contract.ContractRemover;
import seltevo.billing.server.contract.bean.ContractUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import ru.seltevo.bgbilling.kernel.admin.mail.server.MailMsg;
import ru.seltevo.bgbilling.kernel.admin.mail.server.mail.MailTaskContractCleaner;
import ru.seltevo.bgbilling.kernel.contract.balance.server.util.BalanceUtils;
import ru.seltevo.bgbilling.kernel.task.server.TaskBase;
import ru.seltevo.common.Utils;

public class ContractCleaner
    extends TaskBase
{
    /**
     * Soft limit for closing-date rules; the size check runs after an id is added and counts ids
     * from every rule so far, so the total can pass it.
     */
    private int _max_by_close = 10;
    /**
     * Soft limit for balance rules, compared against one counter shared by all balance rules.
     */
    private int _max_by_balance = 10;
    /**
     * Recipient list for the report mail; while it stays null no mail is sent.
     */
    private String _email;
    /**
     * Passed to ContractRemover as its second constructor argument.
     */
    private String _folder = "/";
    
    @Override
    public String getDescription()
    {
        return defaultDescription + "Задача удаления старых договоров.";
    }
    
    @Override
    protected boolean initTask()
    {
        // Each lookup falls back to the field's current value, so an absent key leaves the
        // declared default in place.
        _max_by_close = taskSetup.getInt("max_closed", _max_by_close);
        _max_by_balance = taskSetup.getInt("max_balance", _max_by_balance);
        _email = taskSetup.get("email", _email);
        _folder = taskSetup.get("folder", _folder);
        return true;
    }
    
    @Override
    public void executeTask()
    {
        // Resources close in reverse order: the remover first, then the slave and main
        // connections. Rules and candidate contracts are read from the slave, while titles and
        // removal use the main connection.
        try (Connection con = setup.getDBConnectionFromPool();
             Connection conSlave = setup.getDBSlaveConnectionFromPool();
             ContractRemover remover = new ContractRemover(con, _folder);)
        {            
            // получаем настройки правил
            Vector<Integer> cids = new Vector<>();

            // закрытые договора
            String query = "SELECT time, gr, params " +
                           "FROM contract_delete_time "+
                           "WHERE ( ISNULL(date2) OR date2 >= CURDATE() ) AND ( ISNULL(date1) OR date1 <= CURDATE()  )";
            // A rule applies only while today lies between date1 and date2; a null bound leaves
            // that side open.
            try (PreparedStatement psSelectRulesTime = conSlave.prepareStatement(query);
                 ResultSet rsRule = psSelectRulesTime.executeQuery();)
            {
                // deleteByClose walks every row of this result set itself, and the set is closed
                // when this block ends.
                cids.addAll(deleteByClose(conSlave, rsRule));
            }
            
            // по кол-ву денег
            query = "SELECT time, gr, money, params " +
                         "FROM contract_delete_money "+
                         "WHERE ( ISNULL(date2) OR date2 >= CURDATE() ) AND ( ISNULL(date1) OR date1 <= CURDATE()  )";
            try (PreparedStatement psSelectRulesMoney = conSlave.prepareStatement(query);
                 ResultSet rsRule = psSelectRulesMoney.executeQuery();)
            {
                // Balance-rule ids are appended after the closing-date ones, so a contract picked
                // by both kinds of rule can appear twice in the list.
                cids.addAll(deleteByBalance(con, conSlave, rsRule));
            }
            
            // для контрактов, которые попадут в удаление, собираем их название
            ContractUtils cu = new ContractUtils(con);
            // Every title is prefixed with a newline, so msg stays empty exactly when no ids were
            // collected, and then the mail is skipped.
            StringBuffer msg = new StringBuffer();
            for (Integer cid : cids)
            {
                msg.append("\n");
                msg.append(cu.getContractTitle(cid, true));
            }    
            
            // шлем письмо о том, какие контракты удалятся
            if (_email != null && msg.length() > 0)
            {
                // The mail goes out before removal, while titles can still be resolved; if sending
                // throws, control jumps to the catch below and nothing is removed.
                new MailMsg(setup).sendMessage(new MailTaskContractCleaner()
                    .setRecipients(_email)
                    .setSubject("These contracts were deleted!")
                    .addTextPart("text", msg.toString()));
            }
            
            getLogger().info("Removing " + cids);
            remover.removeContracts(cids, true);
        }
        catch(Exception e)
        {
            // Failures are logged and kept in the inherited error field rather than rethrown; the
            // resources above are already closed by then.
            getLogger().error(e.getMessage(), e);
            error = e;
        }
        
    }

    /**
     * Отбирает для удаления договора, закрытые раньше заданного в правиле срока.
     */
    private Vector<Integer> deleteByClose(Connection conSlave, ResultSet rsRules) throws SQLException
    {
        // One list collects ids for all rule rows, and the limit check below measures this shared
        // list.
        Vector<Integer> cids = new Vector<>();
               
        while (rsRules.next())
        {
            // A contract qualifies when it has a closing date more than the rule's month count
            // before today, shares a group bit with the rule mask and has scid=0. For example,
            // gr=5 (bits 0 and 2) matches a contract whose gr is 4.
            String query = "SELECT id FROM contract " + 
                       "WHERE !(date2 is NULL) && date2 < date_sub(curdate(), interval ? month) AND gr&?>0 AND scid=0";

            // обновим запрос по списку выбранных статусов
            String statuses = getStatuses(getParamsMap(rsRules.getString("params")).get("statuses"));
            if (Utils.notBlankString(statuses))
            {            
                query += " AND status IN ( " + statuses + ")";
            }

            // Title order decides which contracts fall inside the limit.
            query += " ORDER BY title";

            long gr = rsRules.getLong("gr");
            int months = rsRules.getInt("time");
            
            try (PreparedStatement ps = conSlave.prepareStatement(query);)
            {
                // Binding follows the placeholder order: months first, then the group mask.
                ps.setInt(1, months);
                ps.setLong(2, gr);
                ResultSet rs = ps.executeQuery();
                
                while (rs.next())
                {
                    // The id that passes the limit is kept and the break ends only this rule's
                    // rows, so once the limit is passed each later rule still adds its first
                    // match.
                    cids.add(rs.getInt(1));
                    
                    // если достигли лимита, удаляем, что набрали
                    if (cids.size() > _max_by_close)
                        break;
                }
                rs.close();
            }
        }
        
        return cids;
    }
    
    /**
     * Отбирает для удаления договора по балансу и отсутствию движений по счёту.
     */
    private Vector<Integer> deleteByBalance(Connection con, Connection conSlave, ResultSet rsRules) throws SQLException
    {
        Vector<Integer> cids = new Vector<>();
        // Counts accepted ids across all balance rules; once it passes the limit, the code jumps
        // to the next rule rather than ending all rules.
        int count = 0;
        
        try (BalanceUtils bu = new BalanceUtils(con);)
        {
            nextRule:            
            while (rsRules.next())
            {
                long gr = rsRules.getLong("gr");
                float money = rsRules.getFloat("money");
                int timeCount = rsRules.getInt("time");
                Map<String, String> params = getParamsMap(rsRules.getString("params"));
                String statuses = getStatuses(params.get("statuses"));

                // A missing or zero typePeriod means months; any value of 1 or more switches the
                // SQL interval to days, but only exactly 1 triggers the month conversion below.
                int periodType = Utils.parseInt(params.get("typePeriod"), 0);

                String periodSql = (periodType < 1)
                        ? "MONTH"
                        : "DAY";

                // A contract is a candidate when it has no start date or its start plus the rule
                // period is already past, and it must have scid=0.
                String query = "SELECT id FROM contract " +
                        "WHERE (( date1 IS NULL ) OR DATE_ADD( date1, INTERVAL ? " + periodSql + " )<=NOW()) AND scid=0";

                // если указана любая из групп
                if (gr > 0)
                    query += " AND gr&?>0 ";
                   
                // обновим запрос по списку выбранных статусов, если он не пустой
                if (Utils.notBlankString(statuses))
                {            
                    query += " AND status IN ( " + statuses + ")";
                }

                // The statement, and with it its result set, is closed once the rule row is done.
                try (PreparedStatement ps = conSlave.prepareStatement(query);)
                {
                ps.setInt(1, timeCount);
                // The group placeholder exists only when gr > 0, so it is bound under the same
                // condition; with gr 0 any group is accepted.
                if (gr > 0)
                    ps.setLong(2, gr);
                ResultSet rsCidFromGroups = ps.executeQuery();
                
                // получаем кол-во месяцев
                int months = timeCount;
                // For month rules the rule's count is used as the number of months to check.
                if (periodType == 1)
                {
                    // Clones keep the shared operating time unchanged.
                    Calendar from = (Calendar) getOperatingTime().clone();
                    from.add(Calendar.DAY_OF_YEAR, -timeCount);

                    Calendar to = (Calendar) getOperatingTime().clone();
                    // The day period is turned into a count of calendar months touched.
                    // For example, 40 days back from 10 March lands on 30 January, giving (2 +
                    // 12y) - (0 + 12y) + 1 = 3 months. A window within one month checks the
                    // current month once.
                    months = to.get(Calendar.MONTH) + 12 * to.get(Calendar.YEAR)
                            - (from.get(Calendar.MONTH) + 12 * from.get(Calendar.YEAR)) + 1;
                }

                // проверяем баланс и движения по счёту договоров
                while (rsCidFromGroups.next())
                {                    
                    int cid = rsCidFromGroups.getInt(1);
                    
                    // если кол-во денег меньше/равно уст-му, и не было движений, попадает под правило
                    if (bu.getBalance(getOperatingTime().getTime(), cid).floatValue() <= money)
                    {
                        // Only contracts whose balance at the operating time is at most the rule's
                        // money reach here; the comparison is done in float.
                        boolean delete = true;
                        
                        // если было движение по счёту, договор не удаляем
                        for (int i = 0; true; i++)
                        {
                            // Checks the operating month and each earlier month, months in all;
                            // for example months 3 checks the current month and the two before it.
                            // The exit test comes after the check, so at least one month is
                            // checked even when months is 0 or less.
                            Calendar time = (Calendar) getOperatingTime().clone();
                            time.add(Calendar.MONTH, -i);
                            
                            if (bu.wasMoveByAccount(time, cid)) 
                            {
                                delete = false; 
                                break;
                            }
                         
                            if (i + 1 >= months)
                                break;
                        }
                        
                        // если не было движений, удаляем
                        if (delete)
                        {    
                            cids.add(cid);
                            // count spans all rules, so after the limit is passed each later rule
                            // stops at its first accepted contract; leaving via continue nextRule
                            // closes this rule's statement through the try-with-resources.
                            count++;

                            // если достигли лимита, переходим к следующему правилу
                            if (count > _max_by_balance)
                                continue nextRule;
                        }
                    }
                }               
                }
            }
        }
        
        return cids;
    }
    
    /**
     * Parses rule params as key=value lines split on any \r or \n character; lines without '=' are
     * skipped and a repeated key keeps its last value.
     */
    private Map<String, String> getParamsMap(String params)
    {
        HashMap<String, String> paramsMap = new HashMap<>();

        if (Utils.notBlankString(params)) {
            StringTokenizer st = new StringTokenizer(params, "\r\n");
            while (st.hasMoreTokens()) {
                String keyValue = st.nextToken();
                if (keyValue.contains("=")) {
                    String[] values = keyValue.split("=", -1);
                    // Only the text between the first and second '=' is kept, so "a=b=c" maps a to
                    // b and "a=" maps a to an empty string.
                    paramsMap.put(values[0], values[1]);
                }
            }
        }
        return paramsMap;
    }

    /**
     * Приводит список выбранных статусов к виду для условия IN.
     */
    private String getStatuses(String statuses) 
    {      
        // A null result tells callers to add no status filter.
        if (Utils.isBlankString(statuses))
            return null;

        return Utils.toString(Utils.toIntegerSet(statuses));
    }
    
}
