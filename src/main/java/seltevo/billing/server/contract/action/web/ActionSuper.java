/*
 * Switches the contract that the web session works with, then redirects to that contract's
 * dashboard. An id equal to contract_general's id selects the general contract. Another positive
 * id selects the matching entry from contract_sublist. An id of -1 returns to the general
 * contract. The last two moves are allowed only when the setup mode is not SUBCONTRACT_ONLY, or
 * when the logged_as_cid contract exists and is not a sub. Any other id leaves the session
 * unchanged.
 */
package seltevo.billing.server.contract.action.web;

import seltevo.billing.server.contract.action.base.ActionBase;
import seltevo.billing.server.contract.bean.Contract;

import jakarta.servlet.http.HttpSession;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;

public class ActionSuper extends ActionBase {

    public static final int ALL_CONTRACTS = 1;

    public static final int SUBCONTRACT_ONLY = 2;

    @Override
    public void doAction() throws SQLException, BGException {
        int id = getIntParameter("id", 0);

        HttpSession session = request.getSession();

        // When the setting is missing, the mode defaults to ALL_CONTRACTS.
        boolean showSubcontractOnly = setup.getInt("web.sub.contract.auth.mode",
                ALL_CONTRACTS) == SUBCONTRACT_ONLY;

        Contract loggedAsContract = (Contract) session.getAttribute("logged_as_cid");

        if (id > 0) {
            Contract contract = (Contract) session.getAttribute("contract_general");

            if (contract.getId() == id) {
                session.setAttribute("clientid", contract.getId());
                session.setAttribute("contract_current", contract);
            } else if (loggedAsContract != null && !loggedAsContract.isSub() || !showSubcontractOnly) {
                // If no subcontract has this id, clientid and contract_current keep their previous
                // values.
                Iterator iterator = ((List) session.getAttribute("contract_sublist")).iterator();

                while (iterator.hasNext()) {
                    Contract subContract = (Contract) iterator.next();

                    if (subContract.getId() == id) {
                        session.setAttribute("clientid", subContract.getId());
                        session.setAttribute("contract_current", subContract);
                        break;
                    }
                }
            }
        } else if (id == -1 && (loggedAsContract != null && !loggedAsContract.isSub() || !showSubcontractOnly)) {

            Contract contract = (Contract) session.getAttribute("contract_general");

            session.setAttribute("clientid", contract.getId());
            session.setAttribute("contract_current", contract);
        }
        try {
            Contract contract = (Contract) session.getAttribute("contract_current");
            // The redirect always uses whatever contract_current holds after the branches above,
            // whether or not it changed.
            response.sendRedirect("webexecuter?module=contract.dashboard&action=Dashboard&contractId=" + contract.getId());
        } catch (IOException e) {
        }
    }
}
