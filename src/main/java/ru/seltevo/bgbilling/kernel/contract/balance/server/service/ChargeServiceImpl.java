/*
 * Web service for contract charges and charge types. Reads and lists open a DAO on the service's
 * connection and close it when done. Deleting and saving a charge follow one order: validate,
 * write, commit, recompute the balance through BalanceUtils, then hand events to
 * publishAfterCommit. Charge types are read, saved and deleted through the context directory,
 * while listing, the tree and reordering go through ChargeTypeDao.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.server.service;

import seltevo.billing.server.contract.bean.Contract;
import seltevo.billing.server.contract.bean.ContractManager;

import jakarta.jws.WebService;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Charge;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.ChargeType;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.PaymentTypeItem;
import ru.seltevo.bgbilling.kernel.contract.balance.common.service.ChargeService;
import ru.seltevo.bgbilling.kernel.contract.balance.server.bean.ChargeDao;
import ru.seltevo.bgbilling.kernel.contract.balance.server.bean.ChargeTypeDao;
import ru.seltevo.bgbilling.kernel.contract.balance.server.event.ChargeEvent;
import ru.seltevo.bgbilling.kernel.contract.balance.server.event.ContractBalanceChangedEvent;
import ru.seltevo.bgbilling.kernel.contract.balance.server.util.BalanceUtils;
import ru.seltevo.bgbilling.server.util.ClosedDateChecker;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.model.Period;
import ru.seltevo.common.model.SearchResult;

@WebService(endpointInterface = "ru.seltevo.bgbilling.kernel.contract.balance.common.service.ChargeService")
public class ChargeServiceImpl
    extends AbstractService
    implements ChargeService
{
    @Override
    public Charge chargeGet(int chargeId) throws BGException {
        try (ChargeDao chargeDao = new ChargeDao(getConnection())) {
            return chargeDao.get(chargeId);
        }
    }

    @Override
    public SearchResult<Charge> chargeList(int contractId, int type, Period period, int members) throws BGException {
        try (ChargeDao chargeDao = new ChargeDao(getConnection())) {
            return chargeDao.getChargeList(contractId, type, period, members);
        }
    }

    @Override
    public SearchResult<Charge> paybackList(int contractId, int paybackTypeId, Period period, int members) throws BGException {
        try (ChargeDao chargeDao = new ChargeDao(getConnection())) {
            return chargeDao.getPaybackList(contractId, paybackTypeId, period, members);
        }
    }

    /**
     * The contract id is ignored; the charge is found by its id alone.
     */
    @Override
    public int chargeDelete(int contractId, int chargeId) throws BGException {
        return chargeDelete(chargeId);
    }

    @Override
    public int chargeDelete(int chargeId) throws BGException {
        // Stays 0 when no charge has this id; nothing is deleted and no event is sent.
        int result = 0;
        try {
            try (
                    final ChargeDao chargeDao = new ChargeDao(getConnection());
                    final BalanceUtils bu = new BalanceUtils(getConnection());)
            {
                final Charge charge = chargeDao.get(chargeId);
                if (charge != null) {
                    Calendar closedDate = null;
                    // The closed-period check runs only when a closing date comes back for
                    // "ActionDeleteContractCharge" for this module and user; the charge's date is
                    // then checked against it.
                    if ((closedDate = ClosedDateChecker.getClosePeriodDateIfChecking("ActionDeleteContractCharge", moduleId,
                            userId)) != null) {
                        ClosedDateChecker.checkDatesForDelete(closedDate, charge.getDate());
                    }
                    result = chargeDao.delete(chargeId);

                    // Commits the delete before the balance is recomputed, so a later failure in
                    // updateBalance does not undo it.
                    getConnection().commit();
                    bu.updateBalance(charge.getDate(), charge.getContractId());

                    // The sum is negated because the charge is gone: deleting a charge of 150
                    // reports a change of -150.
                    context.publishAfterCommit(new ContractBalanceChangedEvent(charge.getContractId(), ContractBalanceChangedEvent.TYPE_CHARGE_CHANGE, charge.getSum().negate()));
                }
            }
        } catch (SQLException e) {
            throw new BGException(e);
        }
        return result;
    }

    @Override
    public int chargeUpdate(Charge charge) throws BGException, BGMessageException {
        int result = 0;
        try {
            try (
                    final ChargeDao chargeDao = new ChargeDao(getConnection());
                    final BalanceUtils bu = new BalanceUtils(getConnection()))
            {
                // An id of -1 is allowed and any id below it is rejected. A missing date, or a
                // contract or type id of 0 or less, is also rejected.
                if (charge.getId() < -1
                        || charge.getDate() == null
                        || charge.getContractId() <= 0
                        || charge.getTypeId() <= 0) {
                    throw new BGIllegalArgumentException();
                }

                // Unless allow.future.charge is set to something other than its default 0, a
                // charge dated after now is refused.
                if (getSetup().getInt("allow.future.charge", 0) == 0 && TimeUtils.dateBefore(new Date(), charge.getDate())) {
                    throw new BGMessageException("Запрещены расходы/возвраты с датой позднее текущей");
                }

                Date oldDate = null;
                Charge oldCharge = null;
                // The old charge is loaded only for a positive id. If none is found, oldDate stays
                // null and the save goes on as if the charge were new.
                if (charge.getId() > 0) {
                    oldCharge = chargeDao.get(charge.getId());
                    if (oldCharge != null) {
                        // A charge cannot be moved to another contract.
                        if (charge.getContractId() != oldCharge.getContractId()) {
                            throw new BGMessageException("Изменение договора запрещенно");
                        }
                        oldDate = oldCharge.getDate();
                    }
                }

                Contract contract = null;
                try (ContractManager contractManager = new ContractManager(getConnection())) {
                    contract = contractManager.getContractById(charge.getContractId());
                }
                if (contract == null) {
                    throw new BGMessageException("Договор не найден");
                }

                // Only a setting of exactly 1 allows a charge dated outside the contract's active
                // range.
                final boolean allowClosedCharge = getSetup().getInt("allow.closed.charge", 0) == 1;
                if (!allowClosedCharge && !TimeUtils.dateInRange(charge.getDate(), contract.getDateFrom(), contract.getDateTo())) {
                    throw new BGMessageException("Договор не активен в текущий момент");
                }
                Calendar closedDate = null;
                if ((closedDate = ClosedDateChecker.getClosePeriodDateIfChecking("ActionUpdateContractCharge", moduleId,
                        userId)) != null) {
                    // oldDate is null for a new charge, so only the new date is then checked
                    // against the closing date.
                    ClosedDateChecker.checkDatesForUpdate(closedDate, oldDate, charge.getDate());
                }
                // Taken before chargeDao.update, whose charge id is read afterwards as the result.
                // For an id of -1 this is false and for 0 or above it is true.
                final boolean editMode = charge.getId() >= 0;
                // The charge is always stamped with the calling user, whatever it carried before.
                charge.setUserId(userId);
                chargeDao.update(charge);
                result = charge.getId();

                getConnection().commit();
                // The month of the new date is recomputed first. The old month is recomputed only
                // if the date moved to another month, for example from March to May (delta 2);
                // within the same month one recomputation is enough.
                bu.updateBalance(charge.getDate(), contract);
                if (oldDate != null && TimeUtils.monthsDelta(oldDate, charge.getDate()) != 0) {
                    bu.updateBalance(oldDate, contract);
                }

                // Reports the change rather than the total: an edit from 200 to 300 gives +100,
                // and a new charge of 300 gives 300.
                BigDecimal balanceChange = charge.getSum();
                if (oldCharge != null) {
                    balanceChange = balanceChange.subtract(oldCharge.getSum());
                }
                // The charge event is queued before the balance event, both with the contract
                // found above.
                context.publishAfterCommit(new ChargeEvent(userId, charge, editMode));
                context.publishAfterCommit(new ContractBalanceChangedEvent(contract.getId(), ContractBalanceChangedEvent.TYPE_CHARGE_CHANGE, balanceChange));
            }
        }
        catch (SQLException e) {
            throw new BGException(e);
        }
        return result;
    }

    @Override
    public ChargeType chargeTypeGet(int chargeTypeId) throws BGException {
        // Read from the context directory with key 0 instead of ChargeTypeDao.
        return context.getDirectory(ChargeType.class, 0).get(chargeTypeId);
    }

    @Override
    public List<ChargeType> chargeTypeList(final Integer editable, final Integer type, final Boolean isPayback) throws BGException {
        try (ChargeTypeDao chargeTypeDao = new ChargeTypeDao(getConnection())) {
            return chargeTypeDao.list(editable, type, isPayback);
        }
    }

    @Override
    public PaymentTypeItem chargeTypeTree(int editable, boolean isPayback, boolean showEmptyRoot) throws BGException {
        try (final ChargeTypeDao chargeTypeDao = new ChargeTypeDao(getConnection())) {
            return chargeTypeDao.getTree(editable, isPayback, showEmptyRoot);
        }
    }

    @Override
    public void chargeTypeMove(int chargeTypeId, List<Integer> idList) throws BGException {
        try (final ChargeTypeDao chargeTypeDao = new ChargeTypeDao(getConnection())) {
            chargeTypeDao.move(chargeTypeId, idList);
        }
    }

    @Override
    public int chargeTypeUpdate(ChargeType chargeType) throws BGException, BGMessageException {
        // Saved through the directory; the id is read after the update, which may have set it for
        // a new type.
        context.getDirectory(ChargeType.class, 0).update(chargeType);

        return chargeType.getId();
    }

    @Override
    public int chargeTypeDelete(int chargeTypeId) throws BGException, BGMessageException {
        return context.getDirectory(ChargeType.class, 0).delete(chargeTypeId);
    }
}
