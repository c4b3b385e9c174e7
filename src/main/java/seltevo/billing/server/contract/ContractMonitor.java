/*
 * Walks every contract on each run and moves it through the ON, CALL, WAIT and TO_OFF values of a
 * status list parameter according to its balance. initTask parses and checks the setup into status
 * codes, parameter IDs and two IntervalChecker objects, and executeTask relies on them being set.
 * executeTask prepares five statements into the instance fields and reads each contract with its
 * status and two date parameters. It then calls changeStatus, changeDateParam and resetDates,
 * which all reuse those statements on the same connection. closeStatements releases them when the
 * run ends.
 */
package seltevo.billing.server.contract;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.GregorianCalendar;

import ru.seltevo.bgbilling.kernel.contract.balance.server.util.BalanceUtils;
import ru.seltevo.bgbilling.kernel.task.server.TaskBase;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;

/**
 * Задача онлайн монитора договоров.
 */
public class ContractMonitor
    extends TaskBase
{
    /**
     * ИД статуса разговор
     */
    private int CALL = 0;
    /**
     * ИД статуса ожидание
     */
    private int WAIT = 0;
    /**
     * ИД статуса ожидание отключения
     */
    private int TO_OFF = 0;
    /**
     * ИД статуса отключен
     */
    private int OFF = 0;
    /**
     * ИД статуса включен
     */
    private int ON = 0;
    /**
     * ИД параметра статуса
     */
    private int statusListID = 0;
    /**
     * ИД параметра даты наступления статуса разговор
     */
    private int callStartDateID = 0;
    /**
     * ИД параметра даты наступления статуса ожидания
     */
    private int waitStartDateID = 0;
    /**
     * Объект контроля временного интервала разговор
     */
    private IntervalChecker callIch;
    /**
     * Объект контроля временного интервала ожидание
     */
    private IntervalChecker waitIch;
    /**
     * Подготовленный запрос для обновления статуса
     */
    private PreparedStatement psUpdateStatus;
    /**
     * Подготовленный запрос для вставки статуса
     */
    private PreparedStatement psInsertStatus;
    /**
     * Подготовленный запрос для обновления даты в параметре
     */
    private PreparedStatement psUpdateDateParameter;
    /**
     * Подготовленный запрос для вставки даты в параметр
     */
    private PreparedStatement psInsertDateParameter;
    /**
     * Подготовленный запрос для удаления параметра даты
     */
    private PreparedStatement psDeleteDateParameter;

    @Override
    public String getDescription()
    {
        return defaultDescription
                + "Задача мониторинга договоров.";
    }

    /**
     * Инициализация задачи.
     */
    @Override
    protected boolean initTask()
    {
        // status.list must look like id;call:wait:to_off:off:on, e.g. 5;1:2:3:4:5 gives
        // statusListID 5, CALL 1, WAIT 2, TO_OFF 3, OFF 4 and ON 5.
        String statusList = taskSetup.get("status.list", null);
        /*
         * Получали код списка
         */
        if (statusList == null || statusList.length() == 0)
        {
            getLogger().error("Wrong param status.list");
            return false;
        }
        String[] id_values = statusList.split(";");
        // Exactly one ';' is allowed: both '5' and '5;1:2:3:4:5;x' fail here.
        if (id_values.length != 2)
        {
            getLogger().error(
                    "Wrong param status.list. Mast "
                            + "be id;call:wait:to_off:off:on");
            return false;
        }
        // The -1 fallback and any negative number fail the check, while 0 is accepted.
        statusListID = Utils.parseInt(id_values[0].trim(), -1);
        if (statusListID < 0)
        {
            getLogger().error("Wrong status list param id!");
            return false;
        }

        String[] codes = id_values[1].split(":");

        /*
         * Получали коды статусов
         */
        if (codes.length != 5)
        {
            getLogger()
                    .error("You must define 5 values for status list param!");
            return false;
        }
        // Each code must parse to zero or more, and -1 marks a bad one; executeTask reads a
        // missing status as 0, the same value a configured code of 0 would have.
        CALL = Utils.parseInt(codes[0].trim(), -1);
        WAIT = Utils.parseInt(codes[1].trim(), -1);
        TO_OFF = Utils.parseInt(codes[2].trim(), -1);
        OFF = Utils.parseInt(codes[3].trim(), -1);
        ON = Utils.parseInt(codes[4].trim(), -1);
        if (CALL < 0 || WAIT < 0 || TO_OFF < 0 || OFF < 0 || ON < 0)
        {
            getLogger().error("List param values must be positive integer!");
            return false;
        }

        /*
         * Получаем IDs дат
         */
        callStartDateID = taskSetup.getInt("call.start.date", -1);
        if (callStartDateID < 0)
        {
            getLogger().error("Wrong call.start.date!");
            return false;
        }

        waitStartDateID = taskSetup.getInt("wait.start.date", -1);
        if (waitStartDateID < 0)
        {
            getLogger().error("Wrong wait.start.date!");
            return false;
        }

        /*
         * Получаем временной интервал разговор
         */
        String periodCall = taskSetup.get("period.call", "3d");
        getLogger().debug(
                "Create call interval checker for period.call=" + periodCall);
        // With the default 3d, a contract leaves CALL for WAIT once the day delta from its call
        // start date reaches 3.
        callIch = new IntervalChecker(periodCall);

        /*
         * Получаем временной интервал ожидание
         */
        String waitCall = taskSetup.get("period.wait", "3d");
        getLogger().debug(
                "Create wait interval checker for period.wait=" + waitCall);
        // period.wait uses the same format; its checker decides when WAIT becomes TO_OFF.
        waitIch = new IntervalChecker(waitCall);
        return true;
    }

    /**
     * Основная работа задачи.
     */
    @Override
    protected void executeTask()
    {
        // Resources close in reverse order, so closeStatements runs first, then BalanceUtils, then
        // the connection; the prepared statements are released while their connection is still
        // open.
        try (Connection con = setup.getDBConnectionFromPool();
                BalanceUtils bu = new BalanceUtils(con);
                AutoCloseable statements = this::closeStatements)
        {
            String q = "UPDATE contract_parameter_type_7 SET val=? WHERE cid=? AND pid=?";
            psUpdateStatus = con.prepareStatement(q);
            // Parameter 3 is bound once here and JDBC keeps it across executions, so changeStatus
            // binds only val and cid. Status statements take (val, cid, pid), while the date
            // statements below take (val, pid, cid).
            psUpdateStatus.setInt(3, statusListID);

            q = "INSERT INTO contract_parameter_type_7 SET val=?, cid=?,  pid=?";
            psInsertStatus = con.prepareStatement(q);
            psInsertStatus.setInt(3, statusListID);

            q = "UPDATE contract_parameter_type_6 SET val=? WHERE pid=? AND cid=?";
            psUpdateDateParameter = con.prepareStatement(q);

            q = "INSERT INTO contract_parameter_type_6 SET val=?, pid=?, cid=?";
            psInsertDateParameter = con.prepareStatement(q);

            q = "DELETE FROM contract_parameter_type_6 WHERE pid=? AND cid=?";
            psDeleteDateParameter = con.prepareStatement(q);

            long time = System.currentTimeMillis();// time check
            StringBuffer query = new StringBuffer(300);
            // The LEFT OUTER JOINs keep contracts lacking a status or date row; those columns come
            // back as SQL NULL, which getInt reads as 0 and getDate as null.
            query.append("SELECT t1.id, t1.mode, t1.closesumma, t1.title, t2.val, t3.val, t4.val FROM contract AS t1 LEFT OUTER JOIN contract_parameter_type_7 AS t2 ON t1.id=t2.cid AND t2.pid=");
            query.append(statusListID);            
            query.append(" LEFT OUTER JOIN contract_parameter_type_6 AS t3 ON t1.id=t3.cid AND t3.pid=");
            query.append(callStartDateID);
            query.append(" LEFT OUTER JOIN contract_parameter_type_6 AS t4 ON t1.id=t4.cid AND t4.pid=");
            query.append(waitStartDateID);
            PreparedStatement ps = con.prepareStatement(query.toString());
            ResultSet rs = ps.executeQuery();
            getLogger()
                    .info("Query time " + (System.currentTimeMillis() - time));// time
                                                                               // check

            int cid = 0;
            int mode = 0;
            int limit = 0;
            int status = 0;
            Calendar callStart = null;
            Calendar waitStart = null;
            float balance = 0;
            String title = null;
            Calendar now = new GregorianCalendar();

            while (rs.next())
            {
                cid = rs.getInt(1);
                mode = rs.getInt(2);
                limit = rs.getInt(3);
                title = rs.getString(4);
                status = rs.getInt(5);
                callStart = TimeUtils.convertDateToCalendar(rs.getDate(6));
                waitStart = TimeUtils.convertDateToCalendar(rs.getDate(7));

                getLogger().debug("Processing {}", title);
                getLogger().debug("Status: {}", status);

                // OFF and TO_OFF are end states for this task, and rows with mode 0 are skipped
                // too; none of them has its balance read or parameters touched.
                if (status == OFF || status == TO_OFF || mode == 0)
                {
                    // Контракт в актуальном статусе - обработка пропускается

                    getLogger()
                            .debug("Contract is OFF or TO_OFF or credit mode.");
                    continue;
                }

                // Получаем баланс
                balance = bu.getBalance(now.getTime(), cid).floatValue();
                boolean balanceOk = balance >= limit;

                // Если баланс в норме - сбрасываем даты и ставим статус ON
                if (balanceOk)
                {
                    getLogger().debug("Balance is OK.");

                    // Dates are cleared on every OK row even when the status stays; for a status
                    // other than 0 or ON, changeStatus to ON clears them once more.
                    resetDates(cid);
                    if (status != 0 && status != ON)
                    {
                        getLogger().debug("Seting status to ON");
                        changeStatus(cid, ON);
                    }
                    // status=0 ||status==on => ничего не совершаем, т.к.
                    // статус на актуале
                }
                else
                // если баланс не в норме
                {
                    getLogger().debug("Balance is NOT OK.");

                    // установить разговор, если статус был пустой
                    if (status == 0 || status == ON)
                    {
                        getLogger().debug("Setting status to CALL");
                        // A contract with no status or with ON enters CALL with today as its call
                        // start; changeDateParam overwrites an existing date or inserts one.
                        changeStatus(cid, CALL);
                        changeDateParam(TimeUtils.convertCalendarToSqlDate(now), callStartDateID, cid);
                    }
                    else if (status == CALL)
                    // разговор
                    {
                        // CALL turns into WAIT only when a call start date is present and callIch
                        // reports the period reached; without a date the contract stays in CALL on
                        // every run.
                        getLogger().debug("Processing in CALL status.");
                        // проверка на то, что время разговор кончилось
                        if (callStart != null
                                && callIch.checkInterval(callStart, now))
                        {
                            // переводим в ожидание
                            getLogger().debug("Switch to WAIT");
                            // Only the wait start date is written; the call start date stays until
                            // resetDates runs.
                            changeStatus(cid, WAIT);
                            changeDateParam(TimeUtils.convertCalendarToSqlDate(now), waitStartDateID,
                                    cid);
                        }
                    }
                    else if (status == WAIT)
                    // ожидание
                    {
                        // Once period.wait has passed since the wait start, TO_OFF is set, and the
                        // skip check above then excludes the contract from later runs.
                        getLogger().debug("Processing WAIT status.");
                        // проверка на то что ожидание кончилось

                        if (waitStart != null
                                && waitIch.checkInterval(waitStart, now))
                        {
                            // переводим в отключено
                            getLogger().debug("Switch TO_OFF");
                            changeStatus(cid, TO_OFF);
                        }
                    }
                }
            }

            rs.close();
            ps.close();

        }
        catch (Exception ex)
        {
            // Any failure ends the run, including SQL errors from changeStatus or changeDateParam;
            // it is logged and kept in error.
            getLogger().error(ex.getMessage(), ex);
            error = ex;
        }
    }

    /**
     * Закрывает подготовленные запросы текущего прогона.
     */
    private void closeStatements()
            throws SQLException
    {
        // Fields still null, e.g. when an earlier prepare failed, are skipped; the fields keep the
        // closed statements until the next run prepares new ones.
        for (PreparedStatement st : new PreparedStatement[] { psUpdateStatus, psInsertStatus,
                psUpdateDateParameter, psInsertDateParameter, psDeleteDateParameter })
        {
            if (st != null)
                st.close();
        }
    }

    /**
     * Изменение параметра типа дата.
     *
     * @param value
     * @param pid
     * @param cid
     * @throws SQLException
     */
    private void changeDateParam(Date value, int pid, int cid)
            throws SQLException
    {
        psUpdateDateParameter.setDate(1, value);
        psUpdateDateParameter.setInt(2, pid);
        psUpdateDateParameter.setInt(3, cid);

        // Zero updated rows means the contract has no row for this parameter, so the same value is
        // inserted; both statements take (val, pid, cid).
        if (psUpdateDateParameter.executeUpdate() == 0)
        {
            psInsertDateParameter.setDate(1, value);
            psInsertDateParameter.setInt(2, pid);
            psInsertDateParameter.setInt(3, cid);

            psInsertDateParameter.executeUpdate();
        }
    }

    /**
     * Upserts the status of contract cid the same way as changeDateParam, reusing the pid bound in
     * executeTask; switching to ON also clears both start dates.
     */
    private void changeStatus(int cid, int status)
            throws SQLException
    {
        psUpdateStatus.setInt(1, status);
        psUpdateStatus.setInt(2, cid);

        if (psUpdateStatus.executeUpdate() == 0)
        {
            psInsertStatus.setInt(1, status);
            psInsertStatus.setInt(2, cid);

            psInsertStatus.executeUpdate();
        }

        // Only ON clears dates; for CALL and WAIT the caller writes the matching date after this
        // returns, and TO_OFF keeps the dates.
        if (status == ON)
        {
            resetDates(cid);
        }
    }

    /**
     * Убирает даты contract_parameter_type_6, если параметры присутствуют.
     *
     * @param cid
     */
    private void resetDates(int cid)
    {
        getLogger().debug("Reset dates..");
        // Errors here are logged by message and not rethrown, so a failed delete does not stop the
        // run, unlike failures in changeStatus.
        try
        {
            // разговор
            psDeleteDateParameter.setInt(1, callStartDateID);
            // Deleting a date that does not exist affects 0 rows and raises nothing.
            psDeleteDateParameter.setInt(2, cid);
            psDeleteDateParameter.executeUpdate();

            // ожидание
            psDeleteDateParameter.setInt(1, waitStartDateID);
            psDeleteDateParameter.setInt(2, cid);
            psDeleteDateParameter.executeUpdate();
        }
        catch (Exception ex)
        {
            getLogger().error(ex.getMessage());
        }
    }

    /**
     * Класс контроля временного интервала.
     */
    class IntervalChecker
    {
        private static final int DAYS = 1;
        private static final int MONTHS = 2;
        /**
         * col is the required count of days or months; type stays 0 when the suffix is not
         * recognised.
         */
        private int col = 0;
        private int type = 0;

        /**
         * Конструктор.
         *
         * @param reference
         *            - интервал задается числом и суффиксом 'd' (дни) или
         *            'm' (месяцы)
         */
        public IntervalChecker(String reference)
        {
            int size = reference.length();
            StringBuffer numberPart = new StringBuffer();
            StringBuffer charPart = new StringBuffer();

            // Digits and other characters are gathered separately wherever they sit, e.g. '3d'
            // gives 3 and 'd', '1d2' gives 12 and 'd', and ' 12 m ' gives 12 and 'm' after trim.
            for (int i = 0; i < size; i++)
            {
                char ch = reference.charAt(i);
                if (Character.isDigit(ch))
                    numberPart.append(ch);
                else
                    charPart.append(ch);
            }

            // With no digits, e.g. 'd', the text is empty and the fallback 0 is passed.
            col = Utils.parseInt(numberPart.toString(), 0);
            String typeDef = charPart.toString().trim();

            // An unknown suffix is only logged; the checker is still built, with type 0.
            if (typeDef.equals("d"))
                type = DAYS;
            else if (typeDef.equals("m"))
                type = MONTHS;
            else
                getLogger().error(
                        "Incorrect interval type: " + typeDef
                                + " must be d or m ");
        }

        /**
         * Основной метод интервальнрго монитора
         *
         * @param fromTime
         *            - исходная дата
         * @param toTime
         *            - дата для сравнения с исходной.
         * @return boolean валидность даты.
         */
        public boolean checkInterval(Calendar fromTime, Calendar toTime)
        {
            int delta = 0;

            // With type 0 no case matches and delta stays 0, so the check holds only when col is 0
            // or less, e.g. '3w' is never reached while 'w' always is.
            switch (type)
            {
                case DAYS:
                {
                    delta = TimeUtils.daysDelta(fromTime, toTime);
                    break;
                }
                case MONTHS:
                {
                    delta = TimeUtils.monthsDelta(fromTime, toTime);
                    break;
                }
            }
            // The interval counts as reached once delta is at least col, e.g. col 3 with a day
            // delta of 3 gives true and with 2 gives false.
            return delta >= col;
        }
    }
}
