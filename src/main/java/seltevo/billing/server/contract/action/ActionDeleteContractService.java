/*
 * Deletes one contract service by the id given in the request parameter, after looking the service
 * up, checking it against the closed period and asking event listeners whether it may go. Only
 * after these steps does the row get removed, and a change event is queued to follow the commit.
 */
package seltevo.billing.server.contract.action;

import seltevo.billing.server.contract.action.base.ActionBase;
import seltevo.billing.server.contract.bean.ContractServiceManager;

import java.sql.SQLException;
import java.util.Calendar;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractService;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.event.events.BeforeServiceDeleteEvent;
import ru.seltevo.bgbilling.kernel.event.events.ContractServicesChangedEvent;
import ru.seltevo.bgbilling.server.util.ClosedDateChecker;

/**
 * Удаление услуги по договору.
 * ID услуги передается в параметре {@code id}
 */
public class ActionDeleteContractService extends ActionBase {

    @Override
    public void doAction() throws SQLException, BGException {
        // The default of -1 makes a missing id skip all work; zero passes the check below.
        int id = getIntParameter("id", -1);
        if (id > -1) {
            ContractServiceManager csm = new ContractServiceManager(con);
            // An unknown id returns null, and then nothing is checked, deleted or published.
            ContractService contractService = csm.getContractServiceById(id);
            if (contractService != null) {
                Calendar closedDate = null;
                // A non-null date means closed-period checking is enabled for this action, module
                // and user; the service's start date is then compared with it.
                if ((closedDate = ClosedDateChecker.getClosePeriodDateIfChecking("ActionDeleteContractService", mid, userId)) != null) {
                    ClosedDateChecker.checkDatesForDelete(closedDate, contractService.getDateFrom());
                }
                //проверяем можно ли удалять услугу
                EventProcessor.getInstance().request(new BeforeServiceDeleteEvent(userId, contractService));
                // Reached only after both checks above return without an exception.
                csm.deleteContractService(id);

                // Published after commit, so listeners act only when the deletion has actually
                // been saved.
                context.publishAfterCommit(new ContractServicesChangedEvent(cid));
            }
        }
    }
}
