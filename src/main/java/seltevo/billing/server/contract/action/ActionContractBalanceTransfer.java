/*
 * Parses a balance distribution request and passes it to BalanceService.contractBalanceTransfer
 * together with the source contract and the date. The distribution is a list of contractId:amount
 * pairs, each turned into one BalanceDistributeData.
 */
package seltevo.billing.server.contract.action;

import seltevo.billing.server.contract.action.base.ActionBase;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.BalanceDistributeData;
import ru.seltevo.bgbilling.kernel.contract.balance.common.service.BalanceService;
import ru.seltevo.common.Utils;

public class ActionContractBalanceTransfer
    extends ActionBase
{
    @Override
    public void doAction() throws SQLException, BGException
    {
        // The inherited cid is replaced by the request parameter, which is -1 when absent.
        cid = getIntParameter("cid", -1);
        Date date = getDateParameter("date");
        String distribution = getParameter("distribution");

        List<BalanceDistributeData> paymentDistribution = new ArrayList<BalanceDistributeData>();
        if (Utils.notBlankString(distribution))
        {
            // пары вида contractId:сумма
            for (String pair : Utils.toList(distribution))
            {
                // A pair that does not split into exactly two tokens is skipped. For example,
                // "12:150.50" yields contract 12 and amount 150.50, with BigDecimal.ZERO given as
                // the fallback for the amount.
                String[] tokens = pair.split("\\:");
                if (tokens.length == 2)
                {
                    int contractId = Utils.parseInt(tokens[0]);

                    BalanceDistributeData data = new BalanceDistributeData();
                    data.setAmout(Utils.parseBigDecimal(tokens[1], BigDecimal.ZERO));
                    paymentDistribution.add(data);
                    data.setContractId(contractId);
                }
            }
        }

        BalanceService balanceService = context.getService(BalanceService.class, 0);
        balanceService.contractBalanceTransfer(cid, date, paymentDistribution, false);
    }
}
