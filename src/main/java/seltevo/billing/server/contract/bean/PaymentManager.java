/*
 * Reads, writes and removes contract payment rows over one JDBC connection supplied by the caller,
 * and getPaymentFromRs turns each row into a Payment. Writes go through updatePayment, which
 * inserts when the payment id is negative and updates otherwise; zeroBalancePayment builds on it
 * to top up a negative balance. Both delete methods first copy rows into contract_payment_deleted
 * and only then remove them from contract_payment, so the copy can still read them. Methods that
 * take raw id lists check them with checkIdList before splicing them into the SQL text. Deprecated
 * overloads convert Calendar or String arguments and delegate to the current methods.
 */
package seltevo.billing.server.contract.bean;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Payment;
import ru.seltevo.bgbilling.kernel.contract.balance.server.util.BalanceUtils;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.Period;

/**
 * Управление платежами.
 */
public class PaymentManager {
    /**
     * Used to build the SELECT queries; the other statements spell the table name out literally,
     * so a rename must change both.
     */
    private static final String TABLE_CONTRACT_PYAMENT = "contract_payment";
    private static final String TABLE_CONTRACT_PYAMENT_DELETED = "contract_payment_deleted";

    /**
     * The connection belongs to the caller: no method here closes it or changes its commit mode,
     * so statements run in whatever transaction state the caller set.
     */
    private Connection con;

    public PaymentManager(Connection con) {
        super();
        this.con = con;
    }

    /**
     * Возвращает список платежей.
     *
     * @param contractId идентификатор договора
     * @return список платежей
     */
    public List<Payment> getPaymentList(int contractId)
            throws SQLException {
        // A null period adds no date bounds, so every payment of the contract is returned, ordered
        // by date.
        return getPaymentList(contractId, null);
    }

    /**
     * Возвращает список платежей.
     *
     * @param contractId идентификатор договора
     * @param period     период
     * @return список платежей
     */
    public List<Payment> getPaymentList(int contractId, Period period)
            throws SQLException {
        List<Payment> result = new ArrayList<Payment>();

        // Placeholder counter: the date bounds are optional, so positions are given out in the
        // order the conditions are appended below; both blocks must test the same conditions or
        // values bind to the wrong markers.
        int index = 1;

        StringBuilder query = new StringBuilder("SELECT * FROM ");
        query.append(TABLE_CONTRACT_PYAMENT);
        query.append(" WHERE cid=?");

        if (period != null) {
            if (period.getDateFrom() != null)
                query.append(" AND dt>=?");
            if (period.getDateTo() != null)
                query.append(" AND dt<?");
        }

        query.append(" ORDER BY dt");

        PreparedStatement ps = con.prepareStatement(query.toString());
        ps.setInt(index++, contractId);
        if (period != null && period.getDateFrom() != null)
            ps.setDate(index++, TimeUtils.convertDateToSqlDate(period.getDateFrom()));
        if (period != null && period.getDateTo() != null)
            ps.setDate(index++, TimeUtils.convertDateToSqlDate(TimeUtils.getNextDay(period.getDateTo())));

        // Rows arrive ordered by dt and each is mapped by getPaymentFromRs; no matching rows gives
        // an empty list, not null.
        ResultSet rs = ps.executeQuery();
        while (rs.next()) {
            result.add(getPaymentFromRs(rs));
        }
        rs.close();
        ps.close();

        return result;
    }

    /**
     * Вставка/обновление платежа.
     *
     * @param payment объект платежа.
     * @throws BGException
     */
    public void updatePayment(Payment payment)
            throws BGException {
        try {
            // A null payment is ignored without error.
            if (payment != null) {
                String query = null;
                PreparedStatement ps = null;
                // Only a negative id means a new row, so an id of 0 takes the update branch. For
                // example, id -1 inserts and then receives the generated key, while id 15 rewrites
                // row 15.
                if (payment.getId() < 0) {
                    query = "INSERT INTO contract_payment SET dt=?, cid=?, pt=?, uid=?, summa=?, comment=?";
                    ps = con.prepareStatement(query, Statement.RETURN_GENERATED_KEYS);
                } else {
                    query = "UPDATE contract_payment SET dt=?, cid=?, pt=?, uid=?, summa=?, comment=? WHERE id=?";
                    ps = con.prepareStatement(query);
                    // The id fills the seventh marker after WHERE; setting it before the shared
                    // six is fine because JDBC binds parameters by position, not by the order of
                    // calls.
                    ps.setInt(7, payment.getId());
                }
                ps.setDate(1, TimeUtils.convertDateToSqlDate(payment.getDate()));
                ps.setInt(2, payment.getContractId());
                ps.setInt(3, payment.getTypeId());
                ps.setInt(4, payment.getUserId());
                ps.setBigDecimal(5, payment.getSum());
                ps.setString(6, payment.getComment());
                // The update count is not checked, so updating an id that has no row finishes
                // silently with nothing changed.
                ps.executeUpdate();
                if (payment.getId() < 0)
                    payment.setId(ServerUtils.lastInsertId(ps));
                ps.close();
            }
        } catch (SQLException e) {
            // SQL failures surface as a BGException that wraps the original exception.
            throw new BGException(e);
        }
    }

    /**
     * Возвращение платежа по идентификатору.
     *
     * @param id идентификатор платежа
     * @return платеж
     * @throws BGException
     */
    public Payment getPaymentById(int id)
            throws BGException {
        try {
            Payment result = null;
            StringBuilder query = new StringBuilder("SELECT * FROM ");
            query.append(TABLE_CONTRACT_PYAMENT);
            query.append(" WHERE id=?");

            PreparedStatement ps = con.prepareStatement(query.toString());
            ps.setInt(1, id);
            ResultSet rs = ps.executeQuery();
            // Returns null when no row has this id; only the first row is read.
            if (rs.next()) {
                result = getPaymentFromRs(rs);
            }
            ps.close();
            return result;
        } catch (SQLException e) {
            throw new BGException(e);
        }
    }

    /**
     * Удаление платежа.
     *
     * @param id    идентификатор платежа
     * @throws BGException
     */
    public boolean deletePayment(int id)
            throws BGException {
        try {
            boolean result = false;
            // The row is copied into the archive table before it is deleted, because the copy
            // reads from contract_payment; SELECT * needs both tables to have the same columns in
            // the same order.
            String query = "INSERT INTO contract_payment_deleted SELECT * FROM contract_payment WHERE id=?";
            PreparedStatement ps = con.prepareStatement(query);
            ps.setInt(1, id);
            ps.executeUpdate();
            ps.close();

            ps = con.prepareStatement("DELETE FROM contract_payment WHERE id=?");
            ps.setInt(1, id);
            // The result is true only if this delete removed a row; for an unknown id the copy
            // inserts nothing and false is returned.
            result = ps.executeUpdate() > 0;
            ps.close();

            // Clears the change time on the archived copy. The three statements run separately, so
            // whether they apply together depends on the caller's transaction on con.
            ps = con.prepareStatement("UPDATE contract_payment_deleted SET lm=null WHERE id=?");
            ps.setInt(1, id);
            ps.executeUpdate();
            ps.close();
            return result;
        } catch (SQLException e) {
            throw new BGException(e);
        }
    }

    /**
     * Same as the four-argument form, with a fixed comment that marks the payment as virtual.
     */
    public void zeroBalancePayment(Date date, int contractId, int paymentTypeId)
            throws BGException {
        zeroBalancePayment(date, contractId, paymentTypeId, "Виртуальный платеж для обнуления баланса");
    }

    /**
     * Обнуление баланса (создание платежа на сумму баланса в указанную дату).
     *
     * @param date
     * @param contractId
     * @param paymentTypeId
     * @throws BGException
     */
    public void zeroBalancePayment(Date date, int contractId, int paymentTypeId, String paymentComment)
            throws BGException {
        // A null date makes the call a no-op.
        if (date != null) {
            // Try-with-resources closes BalanceUtils on every exit, including the early return for
            // a non-negative balance.
            try (BalanceUtils bu = new BalanceUtils(con)) {
                BigDecimal balance = bu.getBalance(date, contractId);

                // Only a negative balance is topped up; at zero or above the method returns with
                // nothing written.
                if (balance.compareTo(BigDecimal.ZERO) >= 0) {
                    return;
                }

                // The payment sum is the size of the debt: a balance of -150.00 gives a payment of
                // 150.00, recorded with user id 0 and the given type and comment.
                BigDecimal delta = balance.abs();
                Payment payment = Payment.builder()
                        .setTypeId(paymentTypeId)
                        .setContractId(contractId)
                        .setDate(date)
                        .setSum(delta)
                        .setComment(paymentComment)
                        .setUserId(0)
                        .build();
                // Whether this inserts or updates depends on the id the builder leaves on the
                // payment; the balance for the same date and contract is refreshed only after this
                // write.
                updatePayment(payment);

                bu.updateBalance(date, contractId);
            }
        }
    }

    /**
     * Возвращение платежа из выборки.
     *
     * @param rs выборка.
     * @return платеж.
     * @throws SQLException
     */
    private Payment getPaymentFromRs(ResultSet rs)
            throws SQLException {
        // Columns are read by name, so this works with any SELECT * over contract_payment; lm
        // becomes the payment's change time.
        Payment payment = new Payment();
        payment.setId(rs.getInt("id"));
        payment.setContractId(rs.getInt("cid"));
        payment.setComment(rs.getString("comment"));
        payment.setDate(rs.getDate("dt"));
        payment.setTypeId(rs.getInt("pt"));
        payment.setSum(rs.getBigDecimal("summa"));
        payment.setUserId(rs.getInt("uid"));
        payment.setTimeChange(rs.getTimestamp("lm"));

        return payment;
    }

    /**
     * Проверяет, что список идентификаторов состоит только из целых чисел через запятую.
     */
    private static void checkIdList(String idList)
            throws SQLException {
        // Accepts one or more integers, each optionally signed, separated by commas, with spaces
        // allowed around them: "1, 2,-3" passes, while "1;2", "1,,2" and an empty string throw
        // SQLException. The list is then pasted straight into IN (...), so this check must run
        // before each such query.
        if (!idList.matches("\\s*-?\\d+(\\s*,\\s*-?\\d+)*\\s*")) {
            throw new SQLException("Invalid id list: " + idList);
        }
    }

    /**
     * Возвращает платежи по списку идентификаторов
     *
     * @param idList список идентификаторов
     * @return список платежей
     * @throws SQLException
     */
    public List<Payment> getPaymentsById(String idList)
            throws SQLException {
        List<Payment> result = new ArrayList<Payment>();
        // A blank list returns an empty result without querying.
        if (Utils.isBlankString(idList))
            return result;
        checkIdList(idList);

        // Rows come in the database's order, not the list's; a repeated id such as "5,5" yields
        // that payment once, and unknown ids are skipped.
        String query = "SELECT * FROM contract_payment WHERE id IN (" + idList + ")";
        PreparedStatement ps = con.prepareStatement(query);
        ResultSet rs = ps.executeQuery();
        while (rs.next())
            result.add(getPaymentFromRs(rs));
        ps.close();

        return result;
    }

    /**
     * Удаление платежей по списку идентификаторов
     *
     * @param idList список идентификаторов
     * @throws SQLException
     */
    public void deletePaymentsById(String idList)
            throws SQLException {
        // An empty list does nothing.
        if (Utils.isEmptyString(idList))
            return;
        checkIdList(idList);

        // Copies every listed row before deleting, as deletePayment does, but returns no count and
        // leaves lm on the copies unchanged.
        String query = "INSERT INTO contract_payment_deleted SELECT * FROM contract_payment WHERE id IN (" + idList + ")";
        PreparedStatement ps = con.prepareStatement(query);
        ps.executeUpdate();
        ps.close();

        query = "DELETE FROM contract_payment WHERE id IN (" + idList + ")";
        ps = con.prepareStatement(query);
        ps.executeUpdate();
        ps.close();
    }

    @Deprecated
    public void zeroBalancePayment(Calendar date, int contractId, int paymentTypeId)
            throws BGException {
        // A null Calendar does nothing; otherwise its Date is passed to the Date overload.
        if (date != null) {
            zeroBalancePayment(date.getTime(), contractId, paymentTypeId);
        }
    }


    /**
     * Возвращает список платежей.
     *
     * @param contractId идентификатор договора
     * @param dateFrom   начальная дата
     * @param dateTo     конечная дата
     * @return список платежей
     */
    @Deprecated
    public List<Payment> getPaymentList(int contractId, Calendar dateFrom, Calendar dateTo)
            throws SQLException {
        // Both Calendars become the period bounds, so the end date is included, as in
        // getPaymentList(int, Period).
        Period period = new Period();
        period.setDateFrom(TimeUtils.convertCalendarToDate(dateFrom));
        period.setDateTo(TimeUtils.convertCalendarToDate(dateTo));
        return getPaymentList(contractId, period);
    }

    /**
     * Вставка/обновление платежа.
     *
     * @param id      идентификатор платежа
     * @param payment       объект платежа.
     * @throws BGException
     */
    @Deprecated
    public void updatePayment(String id, Payment payment)
            throws BGException {
        if (payment != null) {
            // Utils.parseInt is given -1 as its fallback, so an id string it can't read turns the
            // call into an insert; "12" updates row 12.
            payment.setId(Utils.parseInt(id, -1));
            updatePayment(payment);
        }
    }

    /**
     * Возвращение платежа по идентификатору.
     *
     * @param id идентификатор платежа
     * @return платеж
     * @throws BGException
     */
    @Deprecated
    public Payment getPaymentByID(int id)
            throws BGException {
        return getPaymentById(id);
    }

}
