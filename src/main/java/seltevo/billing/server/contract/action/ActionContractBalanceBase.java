/*
 * Builds the XML tables for a contract's balance reports: monthly turnover, service accruals,
 * charges and payments. Each report has a pair of methods; one writes under the inherited rootNode
 * and delegates to the other, which takes the parent element explicitly. Every builder appends a
 * table element holding a data element of row elements, and puts formatted totals on the table.
 * The accrual, charge and payment builders can also append a sibling sub_table for sub-contracts,
 * and its amounts are added into the same table total. Data comes from BalanceDao, BalanceService,
 * PaymentDao and direct SQL on the inherited connection con.
 */
package seltevo.billing.server.contract.action;

import seltevo.billing.server.contract.action.base.ActionBase;
import seltevo.billing.server.contract.bean.ContractUtils;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.List;

import org.w3c.dom.DOMException;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.UserInfo;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractDao;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.ContractAccount;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.ContractBalance;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Payment;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.PaymentType;
import ru.seltevo.bgbilling.kernel.contract.balance.common.service.BalanceService;
import ru.seltevo.bgbilling.kernel.contract.balance.server.bean.BalanceDao;
import ru.seltevo.bgbilling.kernel.contract.balance.server.bean.PaymentDao;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.bgbilling.kernel.module.common.bean.Service;
import ru.seltevo.bgbilling.kernel.module.common.bean.User;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.bgbilling.server.util.UserMap;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.Period;
import ru.seltevo.common.model.SearchResult;

public abstract class ActionContractBalanceBase
    extends ActionBase
{
    protected void balance(Period period) throws SQLException
    {
        balance(rootNode, period);
    }

    protected void balance(Element rootNode, Period period) throws SQLException
    {
        Element table = createElement(rootNode, "table");
        Element data = createElement(table, "data");

        // Loaded for the inherited cid over the given period, with one ContractBalance per month
        // and kept in the order the DAO returns them.
        List<ContractBalance> list = new BalanceDao(con).getContractBalanceList(cid, period);

        // TODO: вывод валюты
        for (ContractBalance balance : list) {
            // getMonth() is 1-based, so it is shifted to an index into monthNames. For example,
            // month 3 becomes index 2, and a month outside the array's range, such as 0, prints
            // "-" instead of failing.
            final int mm = balance.getMonth() - 1;
            String date = ((mm >= 0 && mm < TimeUtils.monthNames.length) ? TimeUtils.monthNames[mm] : "-")
                    + " " + balance.getYear();

            // Each month expands into five rows that share the same f0 label: incoming balance,
            // payments, accruals, charges and outgoing balance, with the amount in f2.
            Element row = createElement(data, "row");
            row.setAttribute("f0", date);
            row.setAttribute("f1", "Входящий остаток на начало месяца");
            row.setAttribute("f2", Utils.formatBigDecimalSumm(balance.getIncomingSaldo()));

            row = createElement(data, "row");
            row.setAttribute("f0", date);
            row.setAttribute("f1", "Приход за месяц");
            row.setAttribute("f2", Utils.formatBigDecimalSumm(balance.getPayments()));

            row = createElement(data, "row");
            row.setAttribute("f0", date);
            row.setAttribute("f1", "Наработка за месяц");
            row.setAttribute("f2", Utils.formatBigDecimalSumm(balance.getAccounts()));

            row = createElement(data, "row");
            row.setAttribute("f0", date);
            row.setAttribute("f1", "Расход за месяц");
            row.setAttribute("f2", Utils.formatBigDecimalSumm(balance.getCharges()));

            row = createElement(data, "row");
            row.setAttribute("f0", date);
            row.setAttribute("f1", "Исходящий остаток на конец месяца");
            row.setAttribute("f2", Utils.formatBigDecimalSumm(balance.toBalance()));
        }


        // The summary attributes come from the last month in the list, not from a sum over all
        // months, and fall back to zero for an empty list. summa1 to summa5 hold incoming balance,
        // charges, accruals, payments and outgoing balance, an order that differs from the row
        // order above.
        table.setAttribute("summa1", Utils.formatBigDecimalSumm(list.size() > 0 ? list.get(list.size() - 1).getIncomingSaldo() : BigDecimal.ZERO));
        table.setAttribute("summa2", Utils.formatBigDecimalSumm(list.size() > 0 ? list.get(list.size() - 1).getCharges() : BigDecimal.ZERO));
        table.setAttribute("summa3", Utils.formatBigDecimalSumm(list.size() > 0 ? list.get(list.size() - 1).getAccounts() : BigDecimal.ZERO));
        table.setAttribute("summa4", Utils.formatBigDecimalSumm(list.size() > 0 ? list.get(list.size() - 1).getPayments() : BigDecimal.ZERO));
        table.setAttribute("summa5", Utils.formatBigDecimalSumm(list.size() > 0 ? list.get(list.size() - 1).toBalance() : BigDecimal.ZERO));
    }

    protected void balanceAccount(Period period, ContractDao contractDao) throws SQLException, BGException
    {
        balanceAccount(rootNode, period, contractDao);
    }

    /**
     * Lists the contract's own accruals per service, then those of its sub-contracts when it has
     * any, with one combined total on the main table.
     */
    protected void balanceAccount(Element rootNode, Period period, ContractDao contractDao) throws SQLException, BGException
    {
        // Service titles come from the directory with id 0; a service id missing from it gets an
        // empty title rather than an error.
        Directory<Service> serviceDirectory = context.getDirectory(Service.class, 0);
        Element table = createElement(rootNode, "table");
        Element data = createElement(table, "data");

        BigDecimal summa = BigDecimal.ZERO;

        // A single Calendar is reused for every row; each setTime overwrites the previous date
        // before the year and month are read.
        Calendar cal = Calendar.getInstance();
        BalanceService service = context.getService(BalanceService.class, 0);
        // 1 - наработка самого договора
        SearchResult<ContractAccount> contractAccountList = service.contractAccountList(cid, period, 1);

        for (ContractAccount account : contractAccountList.getList()) {
            int sid = account.getServiceId();
            String title = serviceDirectory.get(sid) != null ? serviceDirectory.get(sid).getTitle() : "";
            cal.setTime(account.getDate());
            // Calendar.MONTH is 0-based, so it indexes monthNames directly. The label here is year
            // then month, the reverse of the one in balance().
            String date = cal.get(Calendar.YEAR) + " " + TimeUtils.monthNames[cal.get(Calendar.MONTH)];

            // Each row carries the same values twice, positionally in f0 to f2 and again under
            // named attributes.
            Element row = createElement(data, "row");

            row.setAttribute("f0", date);
            row.setAttribute("f1", title);
            row.setAttribute("f2", Utils.formatBigDecimalSumm(account.getSum()));

            row.setAttribute("date", date);
            row.setAttribute("title", title);
            row.setAttribute("sid", String.valueOf(sid));
            row.setAttribute("summa", Utils.formatBigDecimalSumm(account.getSum()));
        }

        // The total uses the sum reported by the SearchResult, not a sum of the rows written
        // above.
        summa = summa.add(contractAccountList.getSum());

        Contract contract = contractDao.get(cid);
        ContractUtils contractUtils = new ContractUtils(con);

        // The sub-contract table is built only when the contract's dependent sub-list string is
        // not blank; the service is then queried again with mode 3.
        if(Utils.notBlankString(contract.getDependSubList())){
            Element subTable = createElement(rootNode, "sub_table");
            data = createElement(subTable, "data");

            // 3 - наработка субдоговоров
            contractAccountList = service.contractAccountList(cid, period, 3);
            for (ContractAccount account : contractAccountList.getList()) {
                String title = serviceDirectory.get(account.getServiceId()) != null ? serviceDirectory.get(account.getServiceId()).getTitle() : "";
                cal.setTime(account.getDate());
                String date = cal.get(Calendar.YEAR) + " " + TimeUtils.monthNames[cal.get(Calendar.MONTH)];

    			Element row = createElement(data, "row");

                // Unlike the main rows, sub rows name the owning contract and also carry its id in
                // cid.
                row.setAttribute("contract", contractUtils.getContractTitle(account.getContractId(), false));
                row.setAttribute("date", date);
                row.setAttribute("service", title);
                row.setAttribute("summa", Utils.formatBigDecimalSumm(account.getSum()));
                row.setAttribute("sid", String.valueOf(account.getServiceId()));
                row.setAttribute("cid", String.valueOf(account.getContractId()));
            }

            // Sub-contract accruals are added into the same running total, so the main table's
            // summa covers both tables.
            summa = summa.add(contractAccountList.getSum());
        }

        table.setAttribute("summa", Utils.formatBigDecimalSumm(summa));
    }

    protected void balanceCharges(Period period, ContractDao contractDao) throws SQLException
    {
        balanceCharges(rootNode, period, contractDao);
    }

    protected void balanceCharges(Element rootNode, Period period, ContractDao contractDao) throws SQLException
    {
        Element table = createElement(rootNode, "table");
        Element data = createElement(table, "data");

        BigDecimal summa = BigDecimal.ZERO;

        // Columns by index: 1 id, 2 type title, 3 comment, 4 date, 5 amount, 6 type flag, 7 user
        // id, 8 lm timestamp. The LEFT JOIN keeps charges that have no matching type, and IF
        // substitutes '<пусто>' for their title.
        String query = "SELECT t1.id, IF(t2.title IS NULL, '<пусто>', t2.title), comment, dt, summa, t2.flag, t1.uid, t1.lm"
                + " FROM contract_charge AS t1"
                + " LEFT JOIN contract_charge_types as t2 ON t1.pt=t2.id"
                + " WHERE cid=? AND dt>=? AND dt<=?"
                + " ORDER BY dt, pt";

        PreparedStatement ps = con.prepareStatement(query);

        // Both period bounds are inclusive through dt>= and dt<=, and are converted to
        // java.sql.Date for binding.
        ps.setInt(1, cid);
        ps.setDate(2, TimeUtils.convertDateToSqlDate(period.getDateFrom()));
        ps.setDate(3, TimeUtils.convertDateToSqlDate(period.getDateTo()));

        ResultSet rs = ps.executeQuery();
        while (rs.next()) {
            // Each amount is added to the total before its row is written. Attributes f0 to f7 are
            // not in column order; for example, f1 is the flag from column 6 and f4 the title from
            // column 2.
            summa = summa.add(rs.getBigDecimal(5));
            Element row = createElement(data, "row");
            row.setAttribute("f0", rs.getString(1));
            row.setAttribute("f1", rs.getString(6));
            row.setAttribute("f2", TimeUtils.formatDate(rs.getDate(4)));
            row.setAttribute("f3", Utils.formatBigDecimalSumm(rs.getBigDecimal(5)));
            row.setAttribute("f4", rs.getString(2));
            row.setAttribute("f5", rs.getString(3));
            row.setAttribute("f6", TimeUtils.formatFullDate(rs.getTimestamp(8)));
            // f7 is omitted when UserMap has no user for the stored id.
            User user = UserMap.getUser(rs.getInt(7));
            if (user != null)
                row.setAttribute("f7", user.getName());
        }
        rs.close();
        ps.close();

        Contract contract;
        // The DAO throws BGException, but this method declares only SQLException, so the error is
        // wrapped.
        try {
            contract = contractDao.get(cid);
        } catch (BGException e) {throw new SQLException(e);}

        if(Utils.notBlankString(contract.getDependSubList())){
            Element subTable = createElement(rootNode, "sub_table");
            data = createElement(subTable, "data");

            // The sub-contract list string is inserted as text into the IN clause, while the dates
            // stay bound parameters. Rows are ordered by contract, date and type, and the join on
            // contract supplies each title without a ContractUtils lookup.
            query = "SELECT contract.title, dt, type.title, summa FROM contract_charge "
                    + "LEFT JOIN contract ON contract_charge.cid=contract.id "
                    + "LEFT JOIN contract_charge_types AS type ON contract_charge.pt=type.id "
                    + "WHERE cid IN ( " + contract.getDependSubList() + " ) "
                    + "AND dt>=? AND dt<=? ORDER BY cid, dt, pt";

            ps = con.prepareStatement(query);
            ps.setDate(1, TimeUtils.convertDateToSqlDate(period.getDateFrom()));
            ps.setDate(2, TimeUtils.convertDateToSqlDate(period.getDateTo()));
            rs = ps.executeQuery();
            while (rs.next()) {
                // Sub-contract charges go into the same total as the contract's own charges.
                summa = summa.add(rs.getBigDecimal(4));
                Element row = createElement(data, "row");

                row.setAttribute("contract", rs.getString(1));
                row.setAttribute("date", TimeUtils.formatDate(rs.getDate(2)));
                row.setAttribute("type", rs.getString(3));
                row.setAttribute("summa", Utils.formatBigDecimalSumm(rs.getBigDecimal(4)));
            }
            rs.close();
            ps.close();
        }

        table.setAttribute("summa", Utils.formatBigDecimalSumm(summa));
    }

    protected void balancePayments(Period period) throws SQLException
    {
        balancePayments(rootNode, period);
    }

    /**
     * Lists the contract's own payments, then sub-contract payments if any exist, with one
     * combined total.
     */
    protected void balancePayments(Element rootNode, Period period) throws SQLException
    {
        Element table = createElement(rootNode, "table");
        Element data = createElement(table, "data");

        BigDecimal summa = BigDecimal.ZERO;

        try
        {
            PaymentDao paymentDao = new PaymentDao(con);

            // 1 - платежи самого договора
            SearchResult<Payment> paymentList = paymentDao.getPaymentList(cid, period,
                1);

            // Payment types are looked up with the inherited mid, while users use directory id 0.
            Directory<PaymentType> paymentDirectory = context.getDirectory(PaymentType.class, mid);
            Directory<UserInfo> userDirectory = context.getDirectory(UserInfo.class, 0);

            for (Payment p : paymentList.getList())
            {
                Element row = createElement(data, "row");
                row.setAttribute("f0", Integer.toString(p.getId()));
                // f1 is the inverse of the type's editable flag: "0" for an editable type, "1"
                // otherwise.
                row.setAttribute("f1", paymentDirectory.get(p.getTypeId()).getEditable() ? "0" : "1");
                row.setAttribute("f2", TimeUtils.formatDate(p.getDate()));
                row.setAttribute("f3", Utils.formatBigDecimalSumm(p.getSum()));
                // A blank type title is shown as '<пусто>' here, whereas the sub table below
                // writes the title as is.
                row.setAttribute("f4", Utils.isBlankString(paymentDirectory.get(p.getTypeId()).getTitle()) ? "<пусто>" :
                    paymentDirectory.get(p.getTypeId()).getTitle());
                row.setAttribute("f5", p.getComment());
                row.setAttribute("f6", TimeUtils.formatFullDate(p.getTimeChange()));
                // f7 is left out when the user directory has no entry for the payment's user id.
                UserInfo user = userDirectory.get(p.getUserId());
                if (user != null)
                    row.setAttribute("f7", user.getName());
            }
            summa = summa.add(paymentList.getSum());
            ContractUtils contractUtils = new ContractUtils(con);

            // 3 - платежи субдоговоров
            final SearchResult<Payment> subPaymentList = paymentDao.getPaymentList(cid, period, 3);
            // Unlike accruals and charges, which check the contract's dependent sub-list, this
            // sub_table appears only when mode 3 actually returns payments.
            if (subPaymentList.getList().size() > 0)
            {
                Element subTable = createElement(rootNode, "sub_table");
                data = createElement(subTable, "data");

                for (Payment p : subPaymentList.getList())
                {
                    Element row = createElement(data, "row");

                    row.setAttribute("contract", contractUtils.getContractTitle(p.getContractId(), false));
                    row.setAttribute("date", TimeUtils.formatDate(p.getDate()));
                    row.setAttribute("type", paymentDirectory.get(p.getTypeId()).getTitle());
                    row.setAttribute("summa", Utils.formatBigDecimalSumm(p.getSum()));
                }
                // Sub-contract payments are added into the same total on the main table.
                summa = summa.add(subPaymentList.getSum());
            }
        }
        catch (DOMException | BGException e) {
            e.printStackTrace();
        }

        table.setAttribute("summa", Utils.formatBigDecimalSumm(summa));

        // Of the builders in this class, only this one calls ServerUtils.prepareElementToSerialize
        // on the root before returning.
        ServerUtils.prepareElementToSerialize(rootNode);
    }
}
