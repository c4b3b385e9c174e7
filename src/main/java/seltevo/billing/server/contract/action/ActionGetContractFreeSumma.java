/*
 * Returns one contract's free sum as the amount attribute of a free element. Contracts in balance
 * mode 0 get their saldo as of now; every other mode gets the balance for today. The contract id
 * must be positive and must exist.
 */
package seltevo.billing.server.contract.action;

import seltevo.billing.server.contract.action.base.ActionBase;

import java.sql.SQLException;
import java.time.LocalDate;
import java.util.Date;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractDao;
import ru.seltevo.bgbilling.kernel.contract.balance.server.util.BalanceUtils;
import ru.seltevo.common.Utils;

/**
 * Получение свободной суммы
 */
public class ActionGetContractFreeSumma extends ActionBase {

    @Override
    public void doAction() throws SQLException, BGException {
        // Non-positive ids fail here, before the DAO is opened.
        if (cid <= 0) {
            throw new BGIllegalArgumentException();
        }

        ContractDao contractDao = new ContractDao(con, userId);
        Contract contract = contractDao.get(cid);
        // The DAO is needed only to load the contract, so it is closed before the null check and
        // the balance work.
        contractDao.close();

        if (contract == null) {
            throw new BGMessageException("Договор с кодом " + cid + " не найден!");
        }

        BalanceUtils bu = new BalanceUtils(con);
        Element row = createElement(rootNode, "free");
        // Unlike the debt listing, no setup flag changes this choice; only the balance mode
        // decides it.
        if (contract.getBalanceMode() == 0) {
            row.setAttribute("amount", Utils.formatBigDecimalSumm(bu.getSaldo(new Date(), contract.getId())));
        } else {
            row.setAttribute("amount", Utils.formatBigDecimalSumm(bu.getBalance(LocalDate.now(), contract.getId())));
        }
        bu.close();
    }
}
