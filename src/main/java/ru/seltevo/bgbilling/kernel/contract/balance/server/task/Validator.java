/*
 * Checks stored monthly contract balances against the raw payment, charge and account records,
 * checks that each contract's incoming rest equals the closing amount of its latest earlier stored
 * month, and counts entries in two error journals. Every result is appended to one shared report
 * buffer, and the buffer is then mailed. executeTask runs the checks in a fixed order on a single
 * slave connection and passes that connection to each check. The temporary tables used by the
 * checks exist only on that connection, so each check drops them before and after use. initTask
 * must first have read a non-blank email address.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.server.task;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;

import ru.seltevo.bgbilling.kernel.admin.errorlog.server.bean.PeriodicErrorManager;
import ru.seltevo.bgbilling.kernel.admin.mail.server.MailMsg;
import ru.seltevo.bgbilling.kernel.admin.mail.server.mail.MailTaskBalanceValidator;
import ru.seltevo.bgbilling.kernel.task.server.TaskBase;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;

/**
 * Задача валидации балансов: проверка сумм, переноса остатков и журналов ошибок с отправкой отчёта на указанный адрес
 */
public class Validator extends TaskBase {
    /**
     * Taken from the pool at the start of executeTask and closed in its finally block. The check
     * methods receive the same connection as a parameter, so their temporary tables stay visible
     * across their successive statements.
     */
    private Connection conSlave;

    private String email;

    private StringBuilder report = new StringBuilder(1000); // текст отчёта о найденных ошибках

    private static final int MAX_SUM_ERRORS = 200; // после превышения этого количества перечень договоров усекается
    /**
     * Fixed names of the temporary tables built and dropped inside checkSums. Because the names
     * are fixed, checkSums drops them first so that it can be rerun on a pooled connection that
     * still holds them.
     */
    private static final String PAYMENT_SUM_TABLE = "_validator_payment_sum";
    private static final String PAYMENT_SUB_SUM_TABLE = "_validator_payment_sub_sum";
    private static final String CHARGE_SUM_TABLE = "_validator_charge_sum";
    private static final String CHARGE_SUB_SUM_TABLE = "_validator_charge_sub_sum";
    private static final String ACCOUNT_SUM_TABLE = "_validator_account_sum";
    private static final String ACCOUNT_SUB_SUM_TABLE = "_validator_account_sub_sum";
    private static final String TEMP_BALANCE = "_validator_temp_balance";

    private static final int MAX_REST_ERRORS = 200; //после превышения этого количества перечень договоров усекается
    /**
     * Temporary table built by checkRests that holds, for each contract, the latest stored balance
     * month before the checked month.
     */
    private static final String BALANCE_DUMP_TABLE = "_validator_balance_dump";

    @Override
    public String getDescription() {
        return defaultDescription + "Задача валидации (проверки) балансов.";
    }

    @Override
    protected boolean initTask() {
        // A missing or blank address makes initTask return false, so nothing can be mailed.
        email = taskSetup.get("email", null);
        if (Utils.isBlankString(email)) {
            getLogger().error("Param email not defined!");
            return false;
        }

        return true;
    }

    @Override
    protected void executeTask() {
        conSlave = setup.getDBSlaveConnectionFromPool();
        try {
            Calendar date = getOperatingTime();
            // Rests and the second error check use the operating month itself, while sums and the
            // first error check use the month before it. For operating month M, checkSums examines
            // M-1 and checkRests examines M.
            Calendar month = (Calendar) date.clone();
            Calendar prevMonth = (Calendar) date.clone();
            prevMonth.add(Calendar.MONTH, -1);

            // Comparing the report length before and after a check shows whether that check
            // appended anything. The advice paragraph is added only in that case.
            int size = report.length();
            checkSums(prevMonth, conSlave);
            if (report.length() != size) {
                report.append("\n\nЕдиничные ошибки расхождения сумм можно решить занесением и удалением фиктивного платежа в месяц с несхождением.");
                report.append("При многократных появлениях подобных ошибок обратитесь к разработчикам.");
            }

            size = report.length();
            checkRests(month, conSlave);
            if (report.length() != size) {
                report.append("\n\nЕдиничные ошибки переноса остатка можно решить занесением и удалением фиктивного платежа в месяц, с которого был неверно перенесен остаток.");
                report.append("При многократных появлениях подобных ошибок обратитесь к разработчикам.");
            }

            size = report.length();
            checkErrors(prevMonth, conSlave);
            checkErrors(month, conSlave);

            // An empty report produces the OK subject and a fixed "no errors" text, and otherwise
            // the full report is sent.
            String subject = report.length() == 0 ? "Валидация => ОК" : "Валидация => Ошибки";
            String text = report.length() == 0 ? "Ошибок не обнаружено" : report.toString();
            getLogger().info(subject);

            new MailMsg(setup).sendMessage(
                new MailTaskBalanceValidator()
                    .setRecipients(email)
                    .setSubject(subject)
                    .addTextPart("text", text) );
        } catch (Exception ex) {
            // Any SQL or mail exception ends the run here, and no message is sent for that run.
            getLogger().error(ex);
        } finally {
            ServerUtils.closeConnection(conSlave);
        }

    }

    /**
     * Checks three pairs of values for the given month: stored summa2 against the sum of payments,
     * summa3 against the sum of account entries, and summa4 against the sum of charges. A first
     * pass covers contracts with scid >= 0 using only their own records. A second pass covers
     * contracts with scid = -1 and adds the sums of contracts whose scid equals their id and whose
     * sub_mode is 0. Offending contract ids are listed, with at most MAX_SUM_ERRORS in total
     * across both passes.
     */
    private void checkSums(Calendar month, Connection conSlave) throws SQLException {
        Date dateFrom = TimeUtils.convertCalendarToSqlDate(TimeUtils.getStartMonth(month));
        Date dateTo = TimeUtils.convertCalendarToSqlDate(TimeUtils.getEndMonth(month));
        int yy = month.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, while the mm columns count from 1.
        int mm = month.get(Calendar.MONTH) + 1;
        String query = null;
        PreparedStatement ps = null;

        query = "DROP TEMPORARY TABLE IF EXISTS " + PAYMENT_SUM_TABLE+","+CHARGE_SUM_TABLE+","+ ACCOUNT_SUM_TABLE
                +","+ PAYMENT_SUB_SUM_TABLE+","+CHARGE_SUB_SUM_TABLE+","+ ACCOUNT_SUB_SUM_TABLE+","+ TEMP_BALANCE;

        conSlave.createStatement().executeUpdate(query);

        // Takes a one-row-per-contract snapshot of the stored balance for the month. UNIQUE(cid)
        // indexes the later joins. This statement binds mm before yy, the reverse of the account
        // queries below.
        query = "CREATE TEMPORARY TABLE " + TEMP_BALANCE +" ( UNIQUE(cid) ) " +
                "SELECT cid, summa2, summa3, summa4 FROM contract_balance WHERE mm=? AND yy=?";
        ps = conSlave.prepareStatement(query);
        ps.setInt(1, mm);
        ps.setInt(2, yy);
        ps.executeUpdate();
        ps.close();

        // Both bounds are inclusive, covering the first through the last day of the month.
        query = "CREATE TEMPORARY TABLE " + PAYMENT_SUM_TABLE + " ( UNIQUE(cid) ) " +
                "SELECT cid, SUM(summa) AS summa FROM contract_payment " +
                "WHERE dt>=? AND dt<=? GROUP BY cid";
        ps = conSlave.prepareStatement(query);
        ps.setDate(1, dateFrom);
        ps.setDate(2, dateTo);
        ps.executeUpdate();
        ps.close();

        // Payments of contracts with scid > 0 and sub_mode 0 are grouped under the scid value, so
        // they join to the contract whose id equals that scid. Because the WHERE filters on
        // contract columns, payments with no matching contract row fall out of the LEFT JOIN.
        query = "CREATE TEMPORARY TABLE " + PAYMENT_SUB_SUM_TABLE + " ( UNIQUE(cid) ) " +
                "SELECT contract.scid as cid, SUM(cp.summa) AS summa FROM contract_payment AS cp "+
                "LEFT JOIN contract ON contract.id=cp.cid "+
                "WHERE cp.dt>=? AND cp.dt<=? AND contract.scid > 0 AND contract.sub_mode=0 GROUP BY contract.scid";
        ps = conSlave.prepareStatement(query);
        ps.setDate(1, dateFrom);
        ps.setDate(2, dateTo);
        ps.executeUpdate();
        ps.close();

        query = "CREATE TEMPORARY TABLE " + CHARGE_SUM_TABLE + " ( UNIQUE(cid) ) " +
                "SELECT cid, SUM(summa) AS summa FROM contract_charge " +
                "WHERE dt>=? AND dt<=? GROUP BY cid";
        ps = conSlave.prepareStatement(query);
        ps.setDate(1, dateFrom);
        ps.setDate(2, dateTo);
        ps.executeUpdate();
        ps.close();

        query = "CREATE TEMPORARY TABLE " + CHARGE_SUB_SUM_TABLE + " ( UNIQUE(cid) ) " +
                "SELECT contract.scid as cid, SUM(cc.summa) AS summa FROM contract_charge AS cc "+
                "LEFT JOIN contract ON contract.id=cc.cid " +
                "WHERE cc.dt>=? AND cc.dt<=? AND contract.scid > 0 AND contract.sub_mode=0 GROUP BY contract.scid";
        ps = conSlave.prepareStatement(query);
        ps.setDate(1, dateFrom);
        ps.setDate(2, dateTo);
        ps.executeUpdate();
        ps.close();

        // Each account entry is rounded to two decimals before summing, while payments and charges
        // are summed without rounding.
        query = "CREATE TEMPORARY TABLE " + ACCOUNT_SUM_TABLE + " ( UNIQUE(cid) ) " +
                "SELECT cid, SUM( ROUND(summa,2) ) AS summa FROM contract_account " +
                "WHERE yy=? AND mm=? GROUP BY cid";
        ps = conSlave.prepareStatement(query);
        ps.setInt(1, yy);
        ps.setInt(2, mm);
        ps.executeUpdate();
        ps.close();

        query = "CREATE TEMPORARY TABLE " + ACCOUNT_SUB_SUM_TABLE + " ( UNIQUE(cid) ) " +
                "SELECT contract.scid as cid, SUM( ROUND(summa,2) ) AS summa FROM contract_account as ca "+
                "LEFT JOIN contract ON contract.id=ca.cid " +
                "WHERE ca.yy=? AND ca.mm=? AND contract.scid > 0 AND contract.sub_mode=0 GROUP BY contract.scid";
        ps = conSlave.prepareStatement(query);
        ps.setInt(1, yy);
        ps.setInt(2, mm);
        ps.executeUpdate();
        ps.close();

        // IF(x, x, 0) turns the NULL of a missing temp-table row into 0. For example, a contract
        // with no payments and summa2 = 0 compares 0 with 0 and is not reported. HAVING can filter
        // on the computed aliases, and LIMIT caps this pass at MAX_SUM_ERRORS rows.
        query = "SELECT contract.id, " +
                        "IF(balance.summa2, balance.summa2, 0) as summa2, " +
                        "IF(balance.summa3, balance.summa3, 0) as summa3, " +
                        "IF(balance.summa4, balance.summa4, 0) as summa4, " +
                        "IF(payment.summa, payment.summa, 0) AS payment_summa, " +
                        "IF(account.summa, account.summa, 0) AS account_summa, " +
                        "IF(charge.summa, charge.summa, 0) AS charge_summa " +
                "FROM contract " +
                "LEFT JOIN " + TEMP_BALANCE + " AS balance ON contract.id=balance.cid " +
                "LEFT JOIN " + PAYMENT_SUM_TABLE + " AS payment ON contract.id=payment.cid " +
                "LEFT JOIN " + ACCOUNT_SUM_TABLE + " AS account ON contract.id=account.cid " +
                "LEFT JOIN " + CHARGE_SUM_TABLE + " AS charge ON contract.id=charge.cid " +
                "WHERE contract.scid >= 0 HAVING (summa2!=payment_summa) OR (summa3!=account_summa) OR (summa4!=charge_summa) LIMIT ?";
        ps = conSlave.prepareStatement(query);
        ps.setInt(1, MAX_SUM_ERRORS);

        int cnt = 0;
        ResultSet rs = ps.executeQuery();

        while (rs.next()) {
            if (getLogger().isDebugEnabled()) {
                getLogger().debug("Check sums alarm "
                        + rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3) + " " + rs.getString(4) + " "
                        + rs.getString(5) + " " + rs.getString(6) + " " + rs.getString(7));
            }
            // The post-increment makes the header appear only before the first mismatch. Because
            // cnt is shared with the second pass, the header is printed once for the whole month.
            if (cnt++ == 0) {
                report.append("\n\nОбнаружены расхождения суммы платежей/расходов/наработки за месяц ");
                report.append(TimeUtils.format(month, "yyyy.MM"));
                report.append(" для следующих кодов договоров:");
            }
            report.append("\n");
            report.append(rs.getString(1));
            // LIMIT stops this pass at the cap, so reaching it appends the truncation note once.
            if (cnt == MAX_SUM_ERRORS) {
                report.append("\nПеречень кодов договоров усечен до " + MAX_SUM_ERRORS);
            }
        }
        ps.close();

        // The second pass runs only while room remains, and its LIMIT is the remainder. For
        // example, 150 rows from the first pass leave 50, and reaching a combined 200 prints the
        // truncation note.
        if (cnt < MAX_SUM_ERRORS) {
            // Only scid = -1 contracts are checked here. Each of their totals is their own sum
            // plus the grouped sums from the *_sub_sum tables, which are joined on their id.
            query = "SELECT contract.id, " +
                        "IF(balance.summa2, balance.summa2, 0) as summa2, " +
                        "IF(balance.summa3, balance.summa3, 0) as summa3, " +
                        "IF(balance.summa4, balance.summa4, 0) as summa4, " +
                        "IF(payment.summa, payment.summa, 0) + IF(payment_sub.summa, payment_sub.summa, 0) AS payment_summa, " +
                        "IF(account.summa, account.summa, 0) + IF(account_sub.summa, account_sub.summa, 0) AS account_summa, " +
                        "IF(charge.summa, charge.summa, 0) + IF(charge_sub.summa, charge_sub.summa, 0) AS charge_summa " +
                     "FROM contract " +
                     "LEFT JOIN " + TEMP_BALANCE + " AS balance ON contract.id=balance.cid " +
                     "LEFT JOIN " + PAYMENT_SUM_TABLE + " AS payment ON contract.id=payment.cid " +
                     "LEFT JOIN " + ACCOUNT_SUM_TABLE + " AS account ON contract.id=account.cid " +
                     "LEFT JOIN " + CHARGE_SUM_TABLE + " AS charge ON contract.id=charge.cid " +
                     "LEFT JOIN " + PAYMENT_SUB_SUM_TABLE + " AS payment_sub ON contract.id=payment_sub.cid " +
                     "LEFT JOIN " + ACCOUNT_SUB_SUM_TABLE + " AS account_sub ON contract.id=account_sub.cid " +
                     "LEFT JOIN " + CHARGE_SUB_SUM_TABLE + " AS charge_sub ON contract.id=charge_sub.cid " +
                     "WHERE contract.scid = -1 HAVING (summa2!=payment_summa) OR (summa3!=account_summa) OR (summa4!=charge_summa) LIMIT ?";
            ps = conSlave.prepareStatement(query);
            ps.setInt(1, MAX_SUM_ERRORS - cnt);

            rs = ps.executeQuery();

            while (rs.next()) {
                if (getLogger().isDebugEnabled()) {
                    getLogger().debug("Check sums alarm " + rs.getString(1) + " " + rs.getString(2)
                            + " " + rs.getString(3) + " " + rs.getString(4) + " " + rs.getString(5)
                            + " " + rs.getString(6) + " " + rs.getString(7));
                }
                if (cnt++ == 0) {
                    report.append("\n\nОбнаружены расхождения суммы платежей/расходов/наработки за месяц ");
                    report.append(TimeUtils.format(month, "yyyy.MM"));
                    report.append(" для следующих кодов договоров:");
                }
                report.append("\n");
                report.append(rs.getString(1));
                if (cnt == MAX_SUM_ERRORS) {
                    report.append("\nПеречень кодов договоров усечен до " + MAX_SUM_ERRORS);
                }
            }
            ps.close();
        }

        // удаляем временные таблицы
        query = "DROP TEMPORARY TABLE IF EXISTS " + PAYMENT_SUM_TABLE+","+CHARGE_SUM_TABLE+","+ ACCOUNT_SUM_TABLE
                +","+ PAYMENT_SUB_SUM_TABLE+","+CHARGE_SUB_SUM_TABLE+","+ ACCOUNT_SUB_SUM_TABLE+","+ TEMP_BALANCE;

        conSlave.createStatement().executeUpdate(query);
    }

    /**
     * For each contract stored in the checked month, the incoming summa1 must equal summa1 +
     * summa2 - summa3 - summa4 of the contract's latest earlier stored month. Contracts with no
     * earlier month fall out of the inner join and are not checked. Only contracts with scid <= 0
     * or sub_mode = 1 are examined.
     */
    private void checkRests(Calendar month, Connection conSlave) throws SQLException {
        int yy = month.get(Calendar.YEAR);
        int mm = month.get(Calendar.MONTH) + 1;

        String query = null;
        PreparedStatement ps = null;

        query = "DROP TEMPORARY TABLE IF EXISTS " + BALANCE_DUMP_TABLE;
        conSlave.createStatement().executeUpdate(query);

        // Year and month are packed into one ordinal, yy*12+(mm-1), so MAX picks the latest month,
        // and the result is then unpacked. For example, yy=10 and mm=12 give 131; 131%12+1 = 12
        // and FLOOR(131/12) = 10. The WHERE uses the yy*12+mm packing instead, which orders months
        // the same way.
        query = "CREATE TEMPORARY TABLE " + BALANCE_DUMP_TABLE + "( UNIQUE(cid) ) " +
                "SELECT cid, MAX(yy*12+(mm-1))%12 + 1 AS mm,FLOOR(MAX(yy*12+(mm-1)) / 12) AS yy " +
                "FROM contract_balance WHERE (yy*12 + mm)<(?*12 + ?) GROUP BY cid";
        ps = conSlave.prepareStatement(query);
        ps.setInt(1, yy);
        ps.setInt(2, mm);
        ps.executeUpdate();
        ps.close();
        // The inner join to contract_balance as cbp fetches the closing figures of the month found
        // in the dump table.
        query = "SELECT cb.cid, cb.summa1, (cbp.summa1 + cbp.summa2 - cbp.summa3 - cbp.summa4) AS summa_prev "+
                "FROM contract_balance AS cb "+
                "INNER JOIN "+ BALANCE_DUMP_TABLE + " AS dump ON cb.cid=dump.cid "+
                "INNER JOIN contract_balance AS cbp ON cb.cid=cbp.cid AND cbp.yy=dump.yy AND cbp.mm=dump.mm "+
                "INNER JOIN contract on cb.cid=contract.id "+
                "WHERE cb.yy=? AND cb.mm=? AND (contract.scid <= 0 OR contract.sub_mode = 1) HAVING cb.summa1!=summa_prev";
        PreparedStatement ps2 = conSlave.prepareStatement(query);
        ps2.setInt(1, yy);
        ps2.setInt(2, mm);

        int cnt = 0;
        ResultSet rs = ps2.executeQuery();

        // This query has no LIMIT, so the loop itself stops after MAX_REST_ERRORS ids and appends
        // the truncation note.
        while (rs.next()) {
            if (cnt++ == 0) {
                report.append("\n\nОбнаружен некорректный входящий остаток на месяц ");
                report.append(TimeUtils.format(month, "yyyy.MM"));
                report.append(" для следующих кодов договоров:");
            }
            report.append("\n");
            report.append(rs.getString(1));
            if (cnt == MAX_REST_ERRORS) {
                report.append("\nПеречень кодов договоров усечен до " + MAX_REST_ERRORS);
                break;
            }
        }

        // The dump table is dropped so that the next run's CREATE does not collide with it.
        query = "DROP TEMPORARY TABLE IF EXISTS " + BALANCE_DUMP_TABLE;
        conSlave.createStatement().executeUpdate(query);
    }

    /**
     * Adds one paragraph when PeriodicErrorManager reports a positive error count for the month.
     * It adds another when the month's log table exists and has rows. Each paragraph states the
     * count.
     */
    private void checkErrors(Calendar month, Connection conSlave) throws SQLException {
        PeriodicErrorManager manager = new PeriodicErrorManager(conSlave);
        int periodicProcessErrors = manager.getErrorCount(month.getTime());
        if(periodicProcessErrors > 0) {
            report.append("\n\nВ журнале ошибок периодических процессов за месяц ");
            report.append(TimeUtils.format(month, "yyyy.MM"));
            report.append(" есть ");
            report.append(periodicProcessErrors);
            report.append(" ошибок. Необходимо проанализировать их и устранить причину либо удалить ошибки, если причина уже исправлена.");
        }

        // The month is formatted as yyyyMM, so the table name is data_log_ followed by six digits.
        // Months without such a table are skipped by the existence check.
        String dataLogErrorTable = "data_log_"+TimeUtils.format(month,"yyyyMM");

        if(ServerUtils.tableExists(conSlave,dataLogErrorTable)){
            String query = "SELECT COUNT(*) FROM " + dataLogErrorTable;
            PreparedStatement ps = conSlave.prepareStatement(query);
            ResultSet rs = ps.executeQuery();
            // rs.next() guards against an empty result, and a zero count adds nothing to the
            // report.
            if(rs.next() && rs.getInt(1) > 0){
                int count = rs.getInt(1);
                report.append("\n\nВ журнале ошибок обработки логов за месяц ");
                report.append(TimeUtils.format(month, "yyyy.MM"));
                report.append(" есть ");
                report.append(count);
                report.append(" ошибок. Необходимо проанализировать их, устранить причину и переобработать логи.");
            }
            ps.close();
        }
    }

}
