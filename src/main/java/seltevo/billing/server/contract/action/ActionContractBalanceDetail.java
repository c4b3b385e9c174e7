/*
 * Fetches the contract's balance detail items for the request period from BalanceService, passing
 * the availableSum flag (false when absent), and writes one row per item. Monthly items show a
 * month-and-year label with the sum after the change, while other items show the full date with
 * their own sum. The table total is taken from the last item.
 */
package seltevo.billing.server.contract.action;

import seltevo.billing.server.contract.action.base.ActionBase;

import java.util.Calendar;
import java.util.List;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.BalanceDetailItem;
import ru.seltevo.bgbilling.kernel.contract.balance.common.service.BalanceService;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;

public class ActionContractBalanceDetail
    extends ActionBase
{
    @Override
    public void doAction() throws BGException
    {
        List<BalanceDetailItem> list = context.getService(BalanceService.class, 0)
            .balanceDetailList(
                cid,
                getPeriod(),
                getBooleanParameter("availableSum", false));

        Element table = createElement( rootNode, "table");
        Element data = createElement( table, "data");
        for(BalanceDetailItem currentBalanceItem: list) {
            Element row = createElement(data, "row");
            // типы 7 и 8 - помесячные строки, выводится сумма после изменения
            if(currentBalanceItem.getType() == 7 || currentBalanceItem.getType() == 8 ){
                Calendar calendar = TimeUtils.convertDateToCalendar(currentBalanceItem.getDate());
                // Calendar.MONTH is 0-based and indexes monthNames directly, giving the month name
                // followed by the year.
                row.setAttribute("date", TimeUtils.monthNames[calendar.get(Calendar.MONTH)] + " " + calendar.get(Calendar.YEAR) );
                row.setAttribute("summa", Utils.formatBigDecimalSumm(currentBalanceItem.getSumAfterChange()) );
            } else {
                row.setAttribute("date", TimeUtils.formatDate(currentBalanceItem.getDate()));
                row.setAttribute("summa", Utils.formatBigDecimalSumm(currentBalanceItem.getSum()) );
            }
            row.setAttribute("comment", currentBalanceItem.getComment() );
            row.setAttribute("contractTitle", currentBalanceItem.getContractTitle());
            row.setAttribute("type", currentBalanceItem.getTypeTitle());
        }

        // An empty list gives the literal "0"; otherwise the last item's getSum is used, not
        // getSumAfterChange, even when that item is a monthly one.
        table.setAttribute("summa", list.size() > 0 ? Utils.formatBigDecimalSumm(list.get(list.size() - 1).getSum()) : "0");
    }
}
