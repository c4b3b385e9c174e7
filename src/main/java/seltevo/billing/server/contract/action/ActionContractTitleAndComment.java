/*
 * Returns the title and comment of the current contract as attributes of a contract element, or
 * fails with a message when the contract does not exist.
 */
package seltevo.billing.server.contract.action;

import seltevo.billing.server.contract.action.base.ActionBase;

import java.sql.SQLException;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractDao;

/**
 * Возвращает заголовок и комментарий для договора.
 */
public class ActionContractTitleAndComment extends ActionBase {

    @Override
    public void doAction() throws SQLException, BGException {


        ContractDao contractDao = new ContractDao(con, userId);
        Contract contract = contractDao.get(cid);

        // The DAO is closed right after the read, so the not-found exception below is thrown after
        // it is already closed.
        contractDao.close();

        if (contract == null) {
            throw new BGMessageException("Contract not found!");
        }

        Element contractElement = createElement(rootNode, "contract");

        contractElement.setAttribute("title", contract.getTitle());
        contractElement.setAttribute("comment", contract.getComment());


    }
}
