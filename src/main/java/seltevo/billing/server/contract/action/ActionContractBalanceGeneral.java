/*
 * Reads date1 and date2 in dd.MM.yyyy form and reports the contract's balance turnover month by
 * month between them. Each month becomes a single row with named attributes for incoming balance,
 * charges, accruals, payments and outgoing balance. The table carries summary attributes taken
 * from the last month.
 */
package seltevo.billing.server.contract.action;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.List;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.ContractBalance;
import ru.seltevo.bgbilling.kernel.contract.balance.server.bean.BalanceDao;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.Period;

/**
 * Баланс по контрактам (обороты по месяцам)
 *
 */
public class ActionContractBalanceGeneral
    extends ActionContractBalanceBase
{
    @Override
    public void doAction()
        throws SQLException, BGException
    {
        String date1 = getParameter("date1");
        String date2 = getParameter("date2");

        // The two parsed dates become the start and end of the Period passed to BalanceDao.
        Calendar d1 = TimeUtils.parseCalendar(date1, "dd.MM.yyyy");
        Calendar d2 = TimeUtils.parseCalendar(date2, "dd.MM.yyyy");
        balance(d1, d2);
    }

    /**
     * This overload takes Calendars and writes under the inherited rootNode. It sits beside the
     * inherited Period overloads rather than replacing them, and unlike them it emits one
     * named-attribute row per month instead of five rows.
     */
    protected void balance(Calendar d1, Calendar d2) throws SQLException
    {
        Element table = createElement(rootNode, "table");
        Element data = createElement(table, "data");

        BalanceDao balanceDao = new BalanceDao(con);
        List<ContractBalance> list = balanceDao.getContractBalanceList(cid, new Period(d1.getTime(), d2.getTime()));

        // TODO: вывод валюты
        // и если несколько валют, то вывод по каждому контрагегту-счету

        for (ContractBalance balance : list) {
            // Month numbers are 1-based, so month 12 maps to index 11, and a value outside the
            // monthNames range is shown as "-".
            final int mm = balance.getMonth() - 1;
            String date = ((mm >= 0 && mm < TimeUtils.monthNames.length) ? TimeUtils.monthNames[mm] : "-")
                            + " " + balance.getYear();

            Element row = createElement(data, "row");
            row.setAttribute("month", date);
            row.setAttribute("input_balance", Utils.formatBigDecimalSumm(balance.getIncomingSaldo()));
            row.setAttribute("charge", Utils.formatBigDecimalSumm(balance.getCharges()));
            row.setAttribute("account", Utils.formatBigDecimalSumm(balance.getAccounts()));
            row.setAttribute("payment", Utils.formatBigDecimalSumm(balance.getPayments()));
            row.setAttribute("output_balance", Utils.formatBigDecimalSumm(balance.toBalance()));
        }

        // Summaries are taken from the last month only, with zero for an empty list; summa1 to
        // summa5 follow the same order as the row attributes above.
        table.setAttribute("summa1", Utils.formatBigDecimalSumm(list.size() > 0 ? list.get(list.size() - 1).getIncomingSaldo() : BigDecimal.ZERO));
        table.setAttribute("summa2", Utils.formatBigDecimalSumm(list.size() > 0 ? list.get(list.size() - 1).getCharges() : BigDecimal.ZERO));
        table.setAttribute("summa3", Utils.formatBigDecimalSumm(list.size() > 0 ? list.get(list.size() - 1).getAccounts() : BigDecimal.ZERO));
        table.setAttribute("summa4", Utils.formatBigDecimalSumm(list.size() > 0 ? list.get(list.size() - 1).getPayments() : BigDecimal.ZERO));
        table.setAttribute("summa5", Utils.formatBigDecimalSumm(list.size() > 0 ? list.get(list.size() - 1).toBalance() : BigDecimal.ZERO));
    }
}
