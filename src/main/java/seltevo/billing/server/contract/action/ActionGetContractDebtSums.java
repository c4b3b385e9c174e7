/*
 * Builds a table with one row per contract giving its debt: the requested contract first, unless
 * withsuper is false, then its sub-contracts. Each row holds the id, title and comment, and the
 * debt is taken either as the saldo or as the balance depending on the contract's balance mode and
 * a setup flag. The contract must exist, or a message error is thrown.
 */
package seltevo.billing.server.contract.action;

import seltevo.billing.server.contract.action.base.ActionBase;
import seltevo.billing.server.contract.bean.Contract;
import seltevo.billing.server.contract.bean.ContractManager;

import java.sql.SQLException;
import java.time.LocalDate;
import java.util.Date;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.contract.balance.server.util.BalanceUtils;
import ru.seltevo.common.Utils;

/**
 * Получение сумм задолженностей для договоров
 */
@Deprecated
public class ActionGetContractDebtSums extends ActionBase {

    @Override
    public void doAction() throws SQLException, BGException {
        // Defaults to true, so the requested contract is listed unless withsuper=false is sent.
        final boolean withSuper = getBooleanParameter("withsuper", true);

        // A missing or non-positive contract id is rejected before any query runs.
        if (cid <= 0) {
            throw new BGIllegalArgumentException();
        }

        // The manager and BalanceUtils share the request connection and are closed when the block
        // ends.
        try (
                ContractManager contractManager = new ContractManager(con);
                BalanceUtils bu = new BalanceUtils(con)
        ) {
            Contract contract = contractManager.getContractById(cid);
            if (contract == null) {
                throw new BGMessageException("Договор с кодом " + cid + " не найден!");
            }

            Element table = createElement(rootNode, "table");
            Element data = createElement(table, "data");

            // добавляем текущий
            if (withSuper) {
                addContract(bu, contract, data);
            }
            // добавляем подчиненные
            for (Contract subContract : contractManager.getSubContracts(cid, 1)) {
                addContract(bu, subContract, data);
            }
        }
    }

    private void addContract(BalanceUtils bu, Contract contract, Element data) {
        Element row = createElement(data, "row");
        row.setAttribute("cid", String.valueOf(contract.getId()));
        row.setAttribute("title", contract.getTitle());
        row.setAttribute("comment", contract.getComment());

        // Read for every row; it holds the same value throughout one request.
        boolean balanceForCredit = setup.getBoolean("payment.show.balance.for.credit.contract", false);

        // Saldo as of now is used only for balance mode 0 when the flag is off; with the flag on,
        // or in any other mode, today's balance is used.
        if (contract.getBalanceMode() == 0 && !balanceForCredit) {
            row.setAttribute("debt", Utils.formatBigDecimalSumm(bu.getSaldo(new Date(), contract.getId())));
        } else {
            row.setAttribute("debt", Utils.formatBigDecimalSumm(bu.getBalance(LocalDate.now(), contract.getId())));
        }
    }
}
