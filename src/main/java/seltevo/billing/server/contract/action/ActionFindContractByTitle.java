/*
 * Looks up one contract by its exact title and returns its id, title, comment, group mask and
 * balance as of today. When a password parameter is sent, the response also says whether it
 * matches the contract's password. If no contract has that title, the response stays empty.
 */
package seltevo.billing.server.contract.action;

import seltevo.billing.server.contract.action.base.ActionBase;

import java.sql.SQLException;
import java.time.LocalDate;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractDao;
import ru.seltevo.bgbilling.kernel.contract.balance.server.util.BalanceUtils;

/**
 * Поиск договора по номеру договора (title)
 * Параметр title содержит номер искомого договора
 * Если передан параметр password, в поле password передаётся
 * "true" если password в параметрах совпадает с паролем в договорае
 * иначе "false".
 */
public class ActionFindContractByTitle extends ActionBase {

    @Override
    public void doAction() throws SQLException, BGException {
        String title = getParameter("title");
        String password = getParameter("password");

        // Both resources are closed when the block ends, even if the lookup or the balance
        // calculation throws.
        try (
                ContractDao contractDao = new ContractDao(con, userId);
                BalanceUtils bu = new BalanceUtils(con)
        ) {

            Contract contract = contractDao.getByTitle(title);

            if (contract != null) {
                Element contractElement = createElement(rootNode, "contract");
                contractElement.setAttribute("id", String.valueOf(contract.getId()));
                contractElement.setAttribute("title", contract.getTitle());
                contractElement.setAttribute("comment", contract.getComment());
                contractElement.setAttribute("group", String.valueOf(contract.getGroups()));
                contractElement.setAttribute("balance", String.valueOf(bu.getBalance(LocalDate.now(), contract.getId())));
                // Without a password parameter the attribute is omitted, so the response reveals
                // nothing about the password.
                if (password != null) {
                    // The comparison uses String.equals, so it is exact and case-sensitive.
                    contractElement.setAttribute("password", String.valueOf(contract.getPassword().equals(password)));
                }
            }
        }
    }
}
