/*
 * Stores contract autopayment authorizations in a per-module table and moves a contract from one
 * autopayment mode to another. getFromRS turns each row into an Autopayment for every read, and
 * updateAutopayment is the single write path, used by updateImpl and by both registerAutopayment
 * variants. A contract's current authorization is its row with a null date2. Registering a
 * different mode closes that row by setting date2 to now and saves a fresh one. Registering the
 * same mode reuses the row. autopaymentOff does nothing in this class, and invokeAutopayment
 * always throws.
 */
package ru.seltevo.bgbilling.kernel.contract.autopayment.server.bean;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.function.Function;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.common.BGRuntimeException;
import ru.seltevo.bgbilling.common.bean.BGAbstractTransaction;
import ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean.Autopayment;
import ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean.AutopaymentMode;
import ru.seltevo.bgbilling.kernel.contract.autopayment.common.bean.ContractAutopaymentMode;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.Preferences;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.dao.AbstractDao;
import ru.seltevo.common.function.ThrowingFunction;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.PeriodWithTime;
import ru.seltevo.common.model.SearchResult;

/**
 * Abstract. A concrete subclass passes the table prefix and the module id, and it may override the
 * public hooks autopaymentOff and invokeAutopayment.
 */
public abstract class AbstractAutopaymentManager
    extends AbstractDao<Autopayment>
{
    public AbstractAutopaymentManager(Connection con, String tableNamePrefix, int moduleId)
    {
        // The table name is the prefix plus "_autopayment", so a prefix "x" gives the table
        // x_autopayment. The tableName and con used below are inherited from AbstractDao.
        super(con, moduleId, tableNamePrefix + "_autopayment");
    }

    /**
     * Возвращает авторизацию по ее идентификатору.
     *
     * @param id идентификатор авторизации.
     *
     * @see #getCurrentAutopayment(int)
     */
    public Autopayment getAutopayment(int id)
        throws BGException
    {
        Autopayment autopayment = null;
        try
        {
            StringBuilder query = new StringBuilder();
            // If no row has this id, the method returns null.
            query.append("SELECT * FROM ").append(tableName).append(" WHERE id = ").append(id);

            PreparedStatement ps = con.prepareStatement(query.toString());
            ResultSet rs = ps.executeQuery();
            while (rs.next())
                autopayment = getFromRS(rs);
            rs.close();
            ps.close();
        }
        catch (SQLException ex)
        {
            throw new BGException(ex);
        }
        return autopayment;
    }

    /**
     * Возвращает текущую авторизацию автоплатежа, существующую на данный момент.
     */
    public Autopayment getCurrentAutopayment(int contractId)
        throws BGException
    {
        Autopayment autopayment = null;
        // An open authorization is one with a null date2. If the contract has more than one open
        // row, the loop keeps the last row the database returns, so callers get a single record or
        // null.
        String query = "SELECT * FROM " + tableName + " WHERE contract_id=? AND ISNULL( date2 )";

        try (PreparedStatement ps = con.prepareStatement(query))
        {
            ps.setInt(1, contractId);
            try (ResultSet rs = ps.executeQuery())
            {
                while (rs.next())
                    autopayment = getFromRS(rs);
            }
        }
        catch (SQLException ex)
        {
            throw new BGException(ex);
        }
        return autopayment;
    }

    @Override
    protected void updateImpl(Autopayment val)
        throws BGException, SQLException
    {
        // The generic DAO update goes through updateAutopayment, so it follows the same id rule
        // for choosing between insert and update.
        updateAutopayment(val);
    }

    /**
     * Добавляет и обновление существующую авторизацию автоплатежа в БД.
     */
    public Autopayment updateAutopayment(Autopayment autopayment)
        throws BGException
    {
        // A null argument is returned as it is, without touching the database.
        if (autopayment != null)
        {
            try
            {
                StringBuilder query = new StringBuilder();
                // An id above zero means an existing row and produces UPDATE ... WHERE id. Zero or
                // a negative id produces an INSERT with the same SET list, so both statements bind
                // the same eight parameters in the same order.
                query.append(autopayment.getId() > 0 ? "UPDATE " : "INSERT INTO ").append(tableName);
                query.append(" SET contract_id=?, date1=?, date2=?, sum=?, mode=?, mode_data=?, data=?, access_token=?");
                if (autopayment.getId() > 0)
                    query.append(" WHERE id=").append(autopayment.getId());

                int index = 1;
                PreparedStatement ps = con.prepareStatement(query.toString());
                ps.setInt(index++, autopayment.getContractId());
                // Without a period, date1 and date2 are both written as null, and
                // getCurrentAutopayment then treats that row as open.
                if (autopayment.getPeriod() != null)
                {
                    ps.setTimestamp(index++, TimeUtils.convertDateToTimestamp(autopayment.getPeriod().getDateFrom()));
                    ps.setTimestamp(index++, TimeUtils.convertDateToTimestamp(autopayment.getPeriod().getDateTo()));
                }
                else
                {
                    ps.setTimestamp(index++, null);
                    ps.setTimestamp(index++, null);
                }
                ps.setBigDecimal(index++, autopayment.getSum());
                // getMode must not be null here, because its code is read directly.
                ps.setInt(index++, autopayment.getMode().getCode());
                ps.setString(index++, autopayment.getModeData());
                ps.setString(index++, autopayment.getData());
                ps.setString(index++, autopayment.getAccessToken());
                ps.executeUpdate();
                // After an insert, the generated key is read from the connection and stored on the
                // object, so the caller's instance carries its new id.
                if (autopayment.getId() < 1)
                    autopayment.setId(ServerUtils.lastInsertId(con));
                ps.close();
            }
            catch (SQLException ex)
            {
                throw new BGException(ex);
            }
        }
        return autopayment;
    }

    /**
     * Выбивает и добавляет в список все авторизации указанного договора
     */
    public void searchAutopayment(SearchResult<Autopayment> searchResult, int contractId)
        throws BGException
    {
        // Nothing is searched when searchResult is null or contractId is not positive. Rows are
        // appended to the existing list rather than replacing it.
        if (searchResult != null && contractId > 0)
        {
            try
            {
                Page page = searchResult.getPage();
                List<Autopayment> list = searchResult.getList();
                String queryWhere = " WHERE contract_id = ?";

                // The page limit applies only to this row query. The count query below uses the
                // same WHERE without a limit, so the page learns the full total.
                String query = "SELECT * FROM " + tableName + queryWhere + (page != null ? page.sqlLimit() : "");

                int index = 1;
                PreparedStatement ps = con.prepareStatement(query);

                ps.setInt(index++, contractId);

                ResultSet rs = ps.executeQuery();
                while (rs.next())
                    list.add(getFromRS(rs));
                rs.close();
                ps.close();

                index = 1;
                ps = con.prepareStatement("SELECT COUNT(*) FROM " + tableName + queryWhere);
                ps.setInt(index++, contractId);
                rs = ps.executeQuery();
                while (rs.next())
                {
                    // Without a page, every matching row is returned and the count is discarded.
                    if (page != null)
                    {
                        page.setRecordCount(rs.getInt(1));
                    }
                }
                rs.close();
                ps.close();
            }
            catch (Exception ex)
            {
                throw new BGException(ex);
            }
        }
    }

    /**
     * Заполняет переданный список активными авторизациями указанного типа
     */
    public void searchActivateAutopayment(SearchResult<Autopayment> searchResult, Date date, int mode)
        throws BGException
    {
        if (searchResult != null && date != null)
        {
            // An authorization counts as active on the given date when it started strictly before
            // that date and is either still open or ends on or after it.
            String query = "SELECT * FROM " + tableName+ " WHERE mode=? AND NOT ISNULL( date1 ) AND date1 < ? AND ( ISNULL( date2 ) OR date2 >= ? )";
            try (PreparedStatement ps = con.prepareStatement(query))
            {
                // фильтруем по активности
                List<Autopayment> list = searchResult.getList();

                int index = 1;
                ps.setInt(index++, mode);
                // The same date is bound twice: once for the date1 bound and once for the date2
                // bound.
                ps.setTimestamp(index++, TimeUtils.convertDateToTimestamp(date));
                ps.setTimestamp(index++, TimeUtils.convertDateToTimestamp(date));

                try (ResultSet rs = ps.executeQuery())
                {
                    while (rs.next())
                        list.add(getFromRS(rs));
                }
            }
            catch(Exception ex)
            {
                throw new BGException(ex);
            }
        }
    }

    /**
     * Заполняет переданный список активными авторизациями указанного типа и настроеенными на данную дату.
     */
    public void searchCurrentAutopayment(SearchResult<Autopayment> searchResult, Date date, int mode)
        throws BGException
    {
        if (searchResult != null && date != null)
        {
            try
            {
                Calendar calendar = new GregorianCalendar();
                calendar.setTime(date);

                // Calendar numbers the days of the week from Sunday as 1 to Saturday as 7, and the
                // days of the month from 1. These values are compared with the day stored in each
                // row's mode data.
                int autopaymentWeekDay = calendar.get(Calendar.DAY_OF_WEEK);
                int autopaymentMonthDay = calendar.get(Calendar.DAY_OF_MONTH);

                List<Autopayment> list = searchResult.getList();

                String query = "SELECT * FROM " + tableName + " WHERE mode=? AND NOT ISNULL( date1 ) AND date1 < ? AND ( ISNULL( date2 ) OR date2 >= ? )";
                int index = 1;
                PreparedStatement ps = con.prepareStatement(query);
                ps.setInt(index++, mode);
                ps.setTimestamp(index++, TimeUtils.convertDateToTimestamp(date));
                ps.setTimestamp(index++, TimeUtils.convertDateToTimestamp(date));
                ResultSet rs = ps.executeQuery();
                while (rs.next())
                {
                    Autopayment autopayment = getFromRS(rs);
                    // mode_data is parsed with a newline as the separator. When the mode data or
                    // the key is missing, both the week mode and the month mode fall back to day
                    // 1.
                    Preferences modeDataMap = autopayment.getModeData() != null ? new Preferences(autopayment.getModeData(), "\n") : new Preferences();
                    // Example: on Wednesday the 15th, weekDay is 4 and monthDay is 15. With mode
                    // WEEK, a row whose autopayment.mode.week.day is 4 is kept; with MONTH, a row
                    // needs autopayment.mode.month.day 15. Any other mode code adds nothing.
                    if (mode == AutopaymentMode.WEEK.getCode() && autopaymentWeekDay == modeDataMap.getInt("autopayment.mode.week.day", 1) ||
                        mode == AutopaymentMode.MONTH.getCode() && autopaymentMonthDay == modeDataMap.getInt("autopayment.mode.month.day", 1))
                    {
                        list.add(autopayment);
                    }
                }
                rs.close();
                ps.close();
            }
            catch(Exception ex)
            {
                throw new BGException(ex);
            }
        }
    }

    /**
     * Возвращает модель авторизации автоплатежа, созданной из записи таблицы.
     */
    @Override
    protected Autopayment getFromRS(ResultSet rs)
        throws SQLException, BGException
    {
        // Columns map one to one onto the builder. The numeric mode column is turned back into an
        // AutopaymentMode by its code, and date1/date2 become the period, whose end may be null.
        return Autopayment.builder()
            .setId(rs.getInt("id"))
            .setContractId(rs.getInt("contract_id"))
            .setPeriod(new PeriodWithTime(rs.getTimestamp("date1"), rs.getTimestamp("date2")))
            .setSum(rs.getBigDecimal("sum"))
            .setMode(AutopaymentMode.getAutopaymentModeByCode(rs.getInt("mode")))
            .setModeData(rs.getString("mode_data"))
            .setData(rs.getString("data"))
            .setAccessToken(rs.getString("access_token"))
            .build();
    }

    /**
     * Moves the contract to the requested mode. For any mode other than OFF, it calls
     * registerOrder with the sum that mode.toAutopayment put on the record and returns its
     * transaction; for OFF the result is null. Example: current MONTH, request WEEK. The MONTH row
     * is switched off, closed with date2 set to now and saved; then a new record is filled,
     * registerOrder runs, and the new row is inserted.
     */
    public <T extends BGAbstractTransaction> T registerAutopayment(
        int contractId,
        ContractAutopaymentMode mode,
        Function<BigDecimal, T> registerOrder)
        throws BGException, BGMessageException
    {
        Autopayment autopayment = getCurrentAutopayment(contractId);

        // если у договора есть текущая авторизация:
        if (autopayment != null)
        {
            // при типе, отличном от нет, выключаем его у платежной системы
            if (autopayment.getMode() != AutopaymentMode.OFF)
                autopaymentOff(autopayment);

            //закрываем авторизацию
            if (mode.getMode() != autopayment.getMode())
            {
                // Only a change of mode closes the current row. With the same mode, the row has
                // already been passed to autopaymentOff, stays open and is overwritten below with
                // its id kept, so it is updated rather than duplicated.
                autopayment.getPeriod().setLocalDateTimeTo(LocalDateTime.now());
                updateAutopayment(autopayment);
                autopayment = null;
            }
        }
        // если автоплатеж не подключен, а запрошено отключение
        else if (mode.getMode() == AutopaymentMode.OFF)
        {
            // Switching off a contract that has no open authorization is reported as a user-facing
            // message with a key, instead of creating an OFF record.
            throw new BGMessageException("Автоплатеж не подключен.", "autopayment.notFound");
        }

        // создание авторизации
        if (autopayment == null)
        {
            // A fresh record has no id yet, so the final updateAutopayment inserts it.
            autopayment = Autopayment.builder().setContractId(contractId).build();
        }

        T result = null;

        // отключение автоплатежа
        if (mode.getMode() == AutopaymentMode.OFF)
        {
            // OFF is stored as its own open record starting now, with a zero sum, empty mode data
            // and no token, so getCurrentAutopayment still finds a row for the contract.
            autopayment.setMode(AutopaymentMode.OFF);
            autopayment.setModeData("");
            autopayment.setSum(BigDecimal.ZERO);
            autopayment.setPeriod(new PeriodWithTime(LocalDateTime.now(), null));
            autopayment.setAccessToken(null);
        }
        else
        {
            mode.toAutopayment(autopayment);
            try
            {
                // registerOrder runs before the record is saved. If it fails, nothing is written
                // for the new mode, although a previous row that was closed above has already been
                // saved.
                result = registerOrder.apply(autopayment.getSum());
            }
            catch(Exception e)
            {
                // Failures become BGException. A BGRuntimeException with a BGException cause
                // rethrows that cause, a BGException passes through, and anything else is wrapped.
                if (e instanceof BGRuntimeException)
                {
                    if (e.getCause() instanceof BGException)
                        throw (BGException) e.getCause();
                    else
                        throw new BGException(e);
                }
                else if (e instanceof BGException)
                {
                    throw (BGException) e;
                }
                else
                {
                    throw new BGException(e);
                }
            }
        }

        // The record is saved last: as an update when it was reused, and as an insert when it is
        // new.
        updateAutopayment(autopayment);

        return result;
    }

    /**
     * Does nothing in this class. Both register paths call it before changing a non-OFF
     * authorization, and unregisterAutopayment calls it for any open row.
     */
    public void autopaymentOff(Autopayment autopayment)
        throws BGException
    {
    }

    /**
     * Производит запрос в платежную систему для выполнения списания и обновляет данные по авторизации.
     */
    public void invokeAutopayment(int contractId, BigDecimal amount)
        throws BGException
    {
        // Always fails here with a message exception.
        throw new BGMessageException("Операция не поддерживается");
    }


    /**
     * Переводит автоплатёж в требуемый режим. Если для режима требуется сделать списание или другие запросы,
     * выполняет это.
     *
     * После этого сохраняет все изменения.
     * Исключения и ошибки должны обрабатываться вызывающим методом.
     * !!! Необходимо всегда закрывать или коммитить результаты !!!
     */
    public static <T> Autopayment registerAutopayment(final Connection con,
        final int moduleId,
        final AbstractAutopaymentManager autopaymentManager,
        final int contractId,
        final ContractAutopaymentMode mode,
        final ThrowingFunction<Autopayment, T> registerFunction)
      throws BGException
    {
        // Follows the same mode transition as the instance registerAutopayment. Here
        // registerFunction receives the whole record before it is saved, any changes it makes to
        // the record are saved, and the saved record is returned.
        Autopayment autopayment = autopaymentManager.getCurrentAutopayment(contractId);

        // если у договора есть текущая авторизация:
        if (autopayment != null)
        {
            // при типе, отличном от нет, выключаем его у платежной системы
            if (autopayment.getMode() != AutopaymentMode.OFF)
                autopaymentManager.autopaymentOff(autopayment);
            //закрываем авторизацию
            if (mode.getMode() != autopayment.getMode())
            {
                autopayment.getPeriod().setLocalDateTimeTo(LocalDateTime.now());
                autopaymentManager.updateAutopayment(autopayment);

                autopayment = null;
            }
        }
        // если автоплатеж не подключен, а запрошено отключение
        else if (mode.getMode() == AutopaymentMode.OFF)
        {
            // close is called on this path and after the final save, and on no other exit, so when
            // a query or registerFunction throws, closing is left to the caller.
            autopaymentManager.close();
            throw new BGMessageException("Автоплатеж не подключен.", "autopayment.notFound");
        }

        if (autopayment == null)
        {
            autopayment = Autopayment.builder().setContractId(contractId).build();
        }

        // отключение автоплатежа
        if (mode.getMode() == AutopaymentMode.OFF)
        {
            autopayment.setMode(AutopaymentMode.OFF);
            autopayment.setModeData("");
            autopayment.setSum(BigDecimal.ZERO);
            autopayment.setPeriod(new PeriodWithTime(LocalDateTime.now(), null));
            autopayment.setAccessToken(null);
        }
        else
        {
            mode.toAutopayment(autopayment);

            // попытка инициализировать платеж
            if (registerFunction != null)
            {
                // registerFunction runs before the save, and a null function skips this step.
                // Nothing here catches its failure, so the record is then not saved.
                registerFunction.applyThrows(autopayment);
            }
        }

        autopaymentManager.updateAutopayment(autopayment);
        autopaymentManager.close();

        return autopayment;
    }

    /**
     * Отключает автоплатеж.
     * Данные из предоставленного подключения не закрываются.
     */
    public static void unregisterAutopayment(final Connection con,
        final int moduleId,
        final AbstractAutopaymentManager autopaymentManager,
        final int contractId)
        throws BGException
    {
        // Unlike the register paths, this only closes the open row: it writes no OFF record and
        // does not close the manager. When there is no open authorization, nothing happens.
        Autopayment autopayment = autopaymentManager.getCurrentAutopayment(contractId);

        if (autopayment != null)
        {
            autopaymentManager.autopaymentOff(autopayment);

            autopayment.getPeriod().setLocalDateTimeTo(LocalDateTime.now());
            autopaymentManager.updateAutopayment(autopayment);
        }
    }
}
