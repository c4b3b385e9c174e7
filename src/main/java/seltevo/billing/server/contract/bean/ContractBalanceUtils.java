/*
 * Assembles, for one contract and the sub-contracts named in its dependent list, the data for a
 * balance page over one period: opening balance, payments, charges, reserves and per-service
 * account sums, plus a web-messages event. All queries share the given Connection. Each block
 * opens its own DAOs in try-with-resources and writes into one WebBalanceData object, which
 * carries the lists with their type maps and accumulates running totals. WebBalanceData.getSumma5
 * combines those totals into a closing figure on demand.
 */
package seltevo.billing.server.contract.bean;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Charge;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.ChargeType;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Payment;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.PaymentType;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Reserve;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.ReserveType;
import ru.seltevo.bgbilling.kernel.contract.balance.server.bean.ChargeDao;
import ru.seltevo.bgbilling.kernel.contract.balance.server.bean.ChargeTypeDao;
import ru.seltevo.bgbilling.kernel.contract.balance.server.bean.PaymentDao;
import ru.seltevo.bgbilling.kernel.contract.balance.server.bean.PaymentTypeDao;
import ru.seltevo.bgbilling.kernel.contract.balance.server.bean.ReserveDao;
import ru.seltevo.bgbilling.kernel.contract.balance.server.bean.ReserveTypeDao;
import ru.seltevo.bgbilling.kernel.contract.balance.server.util.BalanceUtils;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.event.events.system.ContractWebMessagesEvent;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.Period;
import ru.seltevo.common.model.SearchResult;

public class ContractBalanceUtils {
    /**
     * Calendar-month overload: builds a Period from year and month - 1 and delegates with
     * lastItems set to 3. lastItems bounds only the fallback charge search; the fallback payment
     * search passes a fixed 3 in both overloads.
     */
    public static WebBalanceData getWebBalanceData(Connection con, int contractId, int month, int year)
            throws BGMessageException {
        Period period = new Period(year, month - 1, 1, 32);
        return getWebBalanceData(con, contractId, period, 3);
    }

    /**
     * The contract is loaded first because its dependent list decides which ids the later queries
     * cover. Any exception inside the main try is rethrown as BGMessageException carrying only its
     * localized message, so the original cause is not kept; steps before that try are not wrapped.
     */
    public static WebBalanceData getWebBalanceData(Connection con, int contractId, Period period, int lastItems)
            throws BGMessageException {

        WebBalanceData webBalanceData = new WebBalanceData();
        // month and year come from the period start and are later bound into the account query, so
        // account rows cover only the month the period begins in.
        webBalanceData.setMonth(period.getMonthFrom());
        webBalanceData.setYear(period.getYearFrom());

        webBalanceData.setContractManager(new ContractManager(con));
        webBalanceData.setContract(
                webBalanceData.getContractManager().getContractById(contractId));

        // The contract itself comes first, followed by ids parsed from its dependent list.
        // Payments, charges and account rows use this whole list, while the opening balance and
        // reserves use contractId alone.
        List<Integer> contractIds = new ArrayList<>();
        contractIds.add(contractId);
        if (Utils.notBlankString(webBalanceData.getContract().getDependSubList())) {
            contractIds.addAll(Utils.toIntegerList(webBalanceData.getContract().getDependSubList()));
        }

        try (BalanceUtils balanceUtils = new BalanceUtils(con)) {

            // Остаток
            if (!webBalanceData.getContract().isDependSub()) {
                // A contract flagged isDependSub gets no opening balance, so summa1 stays at its
                // initial 0.
                webBalanceData.setSumma1(balanceUtils.getBalanceSumma1(period.getDateFrom(), contractId));
            }

            // Получаем список платежей
            try (PaymentDao paymentDao = new PaymentDao(con); PaymentTypeDao paymentTypeDao = new PaymentTypeDao(con)) {
                SearchResult<Payment> searchResult = new SearchResult<>();
                searchResult.setList(paymentDao.getPaymentList(contractIds, period, null));
                // When the period has no payments, the fallback search runs with 3. Fallback
                // payments are still added into summa2 below, so that total then need not belong
                // to the period.
                if (searchResult.getList().isEmpty()) {
                    // Если нет списка платежей на эту дату, ищем
                    // крайние
                    paymentDao.searchLastPaymentList(searchResult, contractIds, 3);
                }
                webBalanceData.setPaymentList(searchResult.getList());

                // Получаем список типов платежей
                List<Integer> typeIds = new ArrayList<>();
                // Each type id is kept once in typeIds, so a single map lookup fetches only the
                // types present. For example, two payments of 100 and 50 with the same type leave
                // one id and summa2 = 150.
                for (Payment payment : webBalanceData.getPaymentList()) {
                    int typeId = payment.getTypeId();
                    if (!typeIds.contains(typeId)) {
                        typeIds.add(typeId);
                    }
                    webBalanceData.setSumma2(webBalanceData.getSumma2().add(payment.getSum()));
                }
                webBalanceData.setPaymentTypeMap(paymentTypeDao.getTypeMapByIds(typeIds));
            }

            // Получем список начислений
            try (ChargeDao chargeDao = new ChargeDao(con); ChargeTypeDao chargeTypeDao = new ChargeTypeDao(con)) {
                // Charges go through a SearchResult built with the period, and their fallback uses
                // lastItems rather than a fixed count.
                SearchResult<Charge> searchResult2 = new SearchResult<>(period, null);
                chargeDao.searchChargeList(searchResult2, contractIds);
                if (searchResult2.getList().isEmpty()) {
                    // Если нет списка начислений на эту дату, ищем
                    // крайние
                    chargeDao.searchLastChargeList(searchResult2, contractIds, lastItems);
                }
                webBalanceData.setChargeList(searchResult2.getList());

                // Получаем список типов начислений
                List<Integer> typeIds = new ArrayList<>();
                // Same pattern as payments: distinct type ids are gathered, and every charge sum,
                // fallback ones included, is added into summa4.
                for (Charge charge : webBalanceData.getChargeList()) {
                    int typeId = charge.getTypeId();
                    if (!typeIds.contains(typeId)) {
                        typeIds.add(typeId);
                    }
                    webBalanceData.setSumma4(webBalanceData.getSumma4().add(charge.getSum()));
                }

                webBalanceData.setChargeTypeMap(chargeTypeDao.getTypeMapByIds(typeIds));
            }

            // Получаем список резирвов
            try (ReserveDao reserveDao = new ReserveDao(con); ReserveTypeDao reserveTypeDao = new ReserveTypeDao(con)) {
                // Reserves have no fallback search, so an empty period leaves reserve at 0 and an
                // empty type id list.
                webBalanceData.setReserveList(reserveDao.getReserveList(contractId, period, 2));

                // Получаем список типов резервов
                List<Integer> typeIds = new ArrayList<>();
                // The total is kept locally and stored once. getSumma5 does not use it.
                BigDecimal reserveSum = new BigDecimal(0);
                for (Reserve reserve : webBalanceData.getReserveList()) {
                    reserveSum = reserveSum.add(reserve.getSum());
                    int typeId = reserve.getTypeId();
                    if (!typeIds.contains(typeId)) {
                        typeIds.add(typeId);
                    }
                }
                webBalanceData.setReserve(reserveSum);
                webBalanceData.setReserveTypeMap(reserveTypeDao.getTypeMapByIds(typeIds));
            }

            // Contract ids are joined into the IN clause, while month and year are bound
            // parameters. The LEFT JOIN keeps account rows whose service has no match; such rows
            // get the title "?".
            String query = "SELECT t2.title, ROUND(t1.summa,2) FROM contract_account AS t1 LEFT JOIN service AS t2 ON t1.sid=t2.id "
                    + "WHERE cid IN ( " + Utils.toString(contractIds) + " ) AND mm=? AND yy=?";
            try (PreparedStatement ps = con.prepareStatement(query)) {
                ps.setInt(1, webBalanceData.getMonth());
                ps.setInt(2, webBalanceData.getYear());
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        // Each row becomes {title, sum as text}, and the same sum is added to
                        // summa3. For example, a row with no service and 12.50 adds an entry
                        // titled "?" and raises summa3 by 12.50.
                        String[] str = new String[2];
                        BigDecimal value = rs.getBigDecimal(2);
                        String title = rs.getString(1);
                        str[0] = (title == null ? "?" : title);
                        str[1] = String.valueOf(value);
                        webBalanceData.getAccountList().add(str);
                        webBalanceData.setSumma3(webBalanceData.getSumma3().add(value));
                    }
                }
            }

            // Событие для сообщений в веб-интерфейсе
            webBalanceData.setEvent(new ContractWebMessagesEvent(contractId));
            // The event is stored on the result before it is requested, so the returned data holds
            // the same object passed to EventProcessor.
            EventProcessor.getInstance().request(webBalanceData.getEvent());

        } catch (Exception e) {
            throw new BGMessageException(e.getLocalizedMessage());
        }
        return webBalanceData;
    }

    /**
     * Mutable holder filled by getWebBalanceData. Totals start at zero so the method can add into
     * them. The lists and type maps stay null until their block has run.
     */
    public static class WebBalanceData {
        private int month = -1;
        private int year = -1;
        /**
         * getWebBalanceData fills summa1 from the balance at the period start, summa2 with payment
         * sums, summa3 with account row sums and summa4 with charge sums.
         */
        private BigDecimal summa1 = new BigDecimal(0);
        private BigDecimal summa2 = new BigDecimal(0);
        private BigDecimal summa3 = new BigDecimal(0);
        private BigDecimal summa4 = new BigDecimal(0);
        private BigDecimal reserve = new BigDecimal(0);

        private ContractManager contractManager = null;
        private Contract contract = null;
        private List<Charge> chargeList = null;
        private List<Payment> paymentList = null;
        private List<Reserve> reserveList = null;

        private Map<Integer, ChargeType> chargeTypeMap = null;
        private Map<Integer, PaymentType> paymentTypeMap = null;
        private Map<Integer, ReserveType> reserveTypeMap = null;

        /**
         * This is the only list created up front, because getWebBalanceData appends to it through
         * getAccountList instead of setting it.
         */
        private List<String[]> accountList = new ArrayList<>();

        private ContractWebMessagesEvent event;

        public int getMonth() {
            return month;
        }

        public void setMonth(int month) {
            this.month = month;
        }

        public int getYear() {
            return year;
        }

        public void setYear(int year) {
            this.year = year;
        }

        public BigDecimal getSumma1() {
            return summa1;
        }

        public void setSumma1(BigDecimal summa1) {
            this.summa1 = summa1;
        }

        public BigDecimal getSumma2() {
            return summa2;
        }

        public void setSumma2(BigDecimal summa2) {
            this.summa2 = summa2;
        }

        public BigDecimal getSumma3() {
            return summa3;
        }

        public void setSumma3(BigDecimal summa3) {
            this.summa3 = summa3;
        }

        public BigDecimal getSumma4() {
            return summa4;
        }

        public void setSumma4(BigDecimal summa4) {
            this.summa4 = summa4;
        }

        public BigDecimal getReserve() {
            return reserve;
        }

        public void setReserve(BigDecimal reserve) {
            this.reserve = reserve;
        }

        /**
         * Closing figure summa1 + summa2 - summa3 - summa4, with reserve left out. For example,
         * 100 + 50 - 30 - 20 = 100. It is computed on each call, so it follows later setter
         * changes.
         */
        public BigDecimal getSumma5() {
            return this.summa1.add(this.summa2).subtract(this.summa3).subtract(this.summa4);
        }

        public ContractManager getContractManager() {
            return contractManager;
        }

        public void setContractManager(ContractManager contractManager) {
            this.contractManager = contractManager;
        }

        public Contract getContract() {
            return contract;
        }

        public void setContract(Contract contract) {
            this.contract = contract;
        }

        public List<Payment> getPaymentList() {
            return paymentList;
        }

        public void setPaymentList(List<Payment> paymentList) {
            this.paymentList = paymentList;
        }

        public Map<Integer, PaymentType> getPaymentTypeMap() {
            return paymentTypeMap;
        }

        public void setPaymentTypeMap(Map<Integer, PaymentType> paymentTypeMap) {
            this.paymentTypeMap = paymentTypeMap;
        }

        public List<Charge> getChargeList() {
            return chargeList;
        }

        public void setChargeList(List<Charge> chargeList) {
            this.chargeList = chargeList;
        }

        public Map<Integer, ChargeType> getChargeTypeMap() {
            return chargeTypeMap;
        }

        public void setChargeTypeMap(Map<Integer, ChargeType> chargeTypeMap) {
            this.chargeTypeMap = chargeTypeMap;
        }

        public List<Reserve> getReserveList() {
            return reserveList;
        }

        public void setReserveList(List<Reserve> reserveList) {
            this.reserveList = reserveList;
        }

        public Map<Integer, ReserveType> getReserveTypeMap() {
            return reserveTypeMap;
        }

        public void setReserveTypeMap(Map<Integer, ReserveType> reserveTypeMap) {
            this.reserveTypeMap = reserveTypeMap;
        }

        public List<String[]> getAccountList() {
            return accountList;
        }

        public void setAccountList(List<String[]> accountList) {
            this.accountList = accountList;
        }

        public ContractWebMessagesEvent getEvent() {
            return event;
        }

        public void setEvent(ContractWebMessagesEvent event) {
            this.event = event;
        }

    }
}
