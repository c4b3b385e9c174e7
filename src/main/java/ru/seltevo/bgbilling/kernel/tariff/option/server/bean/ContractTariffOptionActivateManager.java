/*
 * Turns an activation request into a stored contract option with an optional charge, and later
 * shortens, reopens or removes that record. The static helpers truncate, period and
 * deactivationEnd do the calendar arithmetic. The public methods load the record and its mode
 * through DAOs built on one shared connection, apply the mode's rules, write, and then publish
 * events. Activation first asks listeners through a synchronous request event, and only then saves
 * the charge before the option so the option can point at it. Events go through publish, which
 * hands them to the thread's ServerContext when there is one.
 */
package ru.seltevo.bgbilling.kernel.tariff.option.server.bean;

import seltevo.billing.server.contract.bean.Contract;
import seltevo.billing.server.contract.bean.ContractManager;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.Charge;
import ru.seltevo.bgbilling.kernel.contract.balance.server.bean.ChargeDao;
import ru.seltevo.bgbilling.kernel.contract.balance.server.event.ChargeEvent;
import ru.seltevo.bgbilling.kernel.contract.balance.server.event.ContractBalanceChangedEvent;
import ru.seltevo.bgbilling.kernel.contract.balance.server.util.BalanceUtils;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.event.common.Event;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.ContractTariffOption;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.ContractTariffOptionData;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.TariffOption;
import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.TariffOptionActivateMode;
import ru.seltevo.bgbilling.kernel.tariff.option.server.event.ContractTariffOptionChangedEvent;
import ru.seltevo.bgbilling.kernel.tariff.option.server.event.TariffOptionActivatedEvent;
import ru.seltevo.bgbilling.kernel.tariff.option.server.event.TariffOptionBeforeActivateEvent;
import ru.seltevo.bgbilling.kernel.tariff.option.server.event.TariffOptionDeactivatedEvent;
import ru.seltevo.bgbilling.kernel.tariff.option.server.service.TariffOptionServiceImpl;
import ru.seltevo.common.Utils;
import ru.seltevo.common.worker.ThreadContext;

/**
 * Activates tariff options on contracts by their activation modes, and deactivates, reactivates and deletes them.
 * <p>
 * The period of an activation comes from the mode: {@link TariffOptionActivateMode#mode(int)} gives the unit, where
 * the period begins (now, the start of the current unit, the next unit, the next hour) and whether its end is rounded
 * to the start of a unit; the mode's count of units makes the length. The end is inclusive. The charge of the mode (or
 * the sum asked for) goes to the contract as a charge of its type.
 */
public class ContractTariffOptionActivateManager
    implements AutoCloseable
{
    /**
     * Shared by both DAOs and by every ContractManager, ChargeDao, BalanceUtils and
     * TariffOptionDao opened here, so all reads and writes go through the caller's connection and
     * whatever transaction it has open.
     */
    private final Connection con;
    private final ContractTariffOptionDao contractOptionDao;
    private final TariffOptionActivateModeDao modeDao;

    public ContractTariffOptionActivateManager(Connection con)
    {
        this.con = con;
        this.contractOptionDao = new ContractTariffOptionDao(con);
        this.modeDao = new TariffOptionActivateModeDao(con);
    }

    /**
     * CALENDAR_FIELDS[field] is the Calendar field stepped by one unit, so each position must
     * equal its MODE_FIELD_* value, minute at 1 up to year at 6. The >= tests in truncate rely on
     * those constants rising in the same order.
     */
    private static final int[] CALENDAR_FIELDS = { 0, Calendar.MINUTE, Calendar.HOUR_OF_DAY, Calendar.DAY_OF_MONTH, Calendar.WEEK_OF_YEAR,
        Calendar.MONTH, Calendar.YEAR };

    /**
     * The calendar moved to the start of its unit (minute, hour, day, week, month, year).
     */
    static Calendar truncate(Calendar calendar, int field)
    {
        // Works on a clone, so the caller's calendar is left as it was. The branches add up: at
        // 14:37:52.123 on 15 March the day unit gives 00:00:00.000 on 15 March, the month unit 1
        // March 00:00, and the year unit 1 January 00:00.
        Calendar result = (Calendar)calendar.clone();
        result.set(Calendar.MILLISECOND, 0);
        result.set(Calendar.SECOND, 0);
        if(field >= TariffOptionActivateMode.MODE_FIELD_HOUR)
        {
            result.set(Calendar.MINUTE, 0);
        }
        if(field >= TariffOptionActivateMode.MODE_FIELD_DAY)
        {
            result.set(Calendar.HOUR_OF_DAY, 0);
        }
        if(field == TariffOptionActivateMode.MODE_FIELD_WEEK)
        {
            // Moves to the first day of the week as the calendar's locale defines it; if that
            // lands after the original time, one week is taken off so the result is never later
            // than the input.
            result.set(Calendar.DAY_OF_WEEK, result.getFirstDayOfWeek());
            if(result.after(calendar))
            {
                result.add(Calendar.WEEK_OF_YEAR, -1);
            }
        }
        // Only the month and year units reset the day of month; MODE_FIELD_WEEK must stay below
        // MODE_FIELD_MONTH or a week start would be overwritten with day 1.
        if(field >= TariffOptionActivateMode.MODE_FIELD_MONTH)
        {
            result.set(Calendar.DAY_OF_MONTH, 1);
        }
        if(field == TariffOptionActivateMode.MODE_FIELD_YEAR)
        {
            result.set(Calendar.MONTH, Calendar.JANUARY);
        }
        return result;
    }

    /**
     * The period of an activation at the time: {from, to}, to inclusive.
     */
    static Date[] period(int periodMode, int count, Date time)
    {
        int[] mode = TariffOptionActivateMode.mode(periodMode);
        // Clamps the unit into minute..year so only a known unit indexes CALENDAR_FIELDS; a larger
        // value is treated as the year.
        int field = Math.max(TariffOptionActivateMode.MODE_FIELD_MINUTE, Math.min(TariffOptionActivateMode.MODE_FIELD_YEAR, mode[0]));
        // A no-argument GregorianCalendar uses the JVM's default time zone and locale, so day,
        // week and month boundaries follow the server's settings.
        Calendar now = new GregorianCalendar();
        now.setTime(time);
        Calendar from;
        switch(mode[1])
        {
            case TariffOptionActivateMode.MODE_BEGIN_CURRENT:
                from = truncate(now, field);
                break;
            case TariffOptionActivateMode.MODE_BEGIN_NEXT:
                from = truncate(now, field);
                from.add(CALENDAR_FIELDS[field], 1);
                break;
            case TariffOptionActivateMode.MODE_BEGIN_NEXT_HOUR:
                from = truncate(now, TariffOptionActivateMode.MODE_FIELD_HOUR);
                from.add(Calendar.HOUR_OF_DAY, 1);
                break;
            // Any other begin value keeps the exact time with only milliseconds dropped, so
            // seconds stay in the start.
            default:
                from = (Calendar)now.clone();
                from.set(Calendar.MILLISECOND, 0);
        }
        // Example at 14:37:52 on 15 March, month unit, count 1. Beginning at the current month
        // gives from 1 March 00:00:00 and to 31 March 23:59:59. Beginning now gives from 14:37:52
        // on 15 March and to 14:37:51 on 15 April. With a rounded end that becomes 31 March
        // 23:59:59.
        Calendar to = (Calendar)from.clone();
        to.add(CALENDAR_FIELDS[field], count);
        if(mode[2] == TariffOptionActivateMode.MODE_END_ROUNDED)
        {
            to = truncate(to, field);
        }
        // Taking one second off makes the end inclusive without touching the start of the next
        // period.
        to.add(Calendar.SECOND, -1);
        return new Date[] { from.getTime(), to.getTime() };
    }

    /**
     * The end (inclusive) of a deactivation at the time: now, or the end of the current hour, day, week, month or year.
     */
    static Date deactivationEnd(int deactivationMode, Date time)
    {
        int field;
        switch(deactivationMode)
        {
            case TariffOptionActivateMode.DEACTIVATE_MODE_HOUR:
                field = TariffOptionActivateMode.MODE_FIELD_HOUR;
                break;
            case TariffOptionActivateMode.DEACTIVATE_MODE_DAY:
                field = TariffOptionActivateMode.MODE_FIELD_DAY;
                break;
            case TariffOptionActivateMode.DEACTIVATE_MODE_WEEK:
                field = TariffOptionActivateMode.MODE_FIELD_WEEK;
                break;
            case TariffOptionActivateMode.DEACTIVATE_MODE_MONTH:
                field = TariffOptionActivateMode.MODE_FIELD_MONTH;
                break;
            case TariffOptionActivateMode.DEACTIVATE_MODE_YEAR:
                field = TariffOptionActivateMode.MODE_FIELD_YEAR;
                break;
            default:
                return time;
        }
        Calendar now = new GregorianCalendar();
        now.setTime(time);
        // At 14:37 on 15 March the hour mode gives 14:59:59, the day mode 23:59:59 that day and
        // the month mode 31 March 23:59:59.
        Calendar end = truncate(now, field);
        end.add(CALENDAR_FIELDS[field], 1);
        end.add(Calendar.SECOND, -1);
        return end.getTime();
    }

    private static void publish(Event event)
        throws BGException
    {
        // Inside a ServerContext the event goes to its publishAfterCommit; otherwise
        // EventProcessor publishes it straight away.
        Object context = ThreadContext.get();
        if(context instanceof ServerContext serverContext)
        {
            serverContext.publishAfterCommit(event);
        }
        else
        {
            EventProcessor.getInstance().publish(event);
        }
    }

    private Contract contract(int contractId)
        throws Exception
    {
        try(ContractManager contractManager = new ContractManager(con))
        {
            Contract contract = contractManager.getContractById(contractId);
            if(contract == null)
            {
                throw new BGMessageException("Договор не найден");
            }
            return contract;
        }
    }

    private void charge(Charge charge, Contract contract)
        throws Exception
    {
        // The charge is saved before the balance is recalculated from its date, so the new balance
        // includes it; the caller then reads charge.getId() to link the activation to it.
        try(ChargeDao chargeDao = new ChargeDao(con); BalanceUtils balanceUtils = new BalanceUtils(con))
        {
            chargeDao.update(charge);
            balanceUtils.updateBalance(charge.getDate(), contract);
        }
        publish(new ChargeEvent(charge.getUserId(), charge, false));
        publish(new ContractBalanceChangedEvent(contract.getId(), ContractBalanceChangedEvent.TYPE_CHARGE_CHANGE, charge.getSum()));
    }

    /**
     * Activates the option on the contract in the mode asked for; the period and sum asked for, when given, replace
     * those of the mode. Listeners of {@link TariffOptionBeforeActivateEvent} may refuse the activation or change it.
     *
     * @return id of the activation
     */
    public int activateOptionWhithSumAndPeriod(TariffOptionServiceImpl service, int userId, ContractTariffOptionData data)
        throws Exception
    {
        final int contractId = data.getContractId();
        TariffOptionActivateMode mode = service.tariffOptionActivateModeGet(data.getOptionId(), data.getModeId());
        if(mode == null)
        {
            throw new BGMessageException("Режим активации опции не найден");
        }
        TariffOption option = service.tariffOptionGet(data.getOptionId());
        // The option must appear by id among those available now for this contract and web flag,
        // otherwise activation is refused before the contract is even loaded.
        if(service.tariffOptionListAvailable(contractId, new Date(), null, true, data.isWeb()).stream().noneMatch(o -> o.getId() == option.getId()))
        {
            throw new BGMessageException("Опция недоступна для активации");
        }
        Contract contract = contract(contractId);

        Date now = new Date();
        Date[] period = period(mode.getPeriodMode(), mode.getPeriodCol(), now);
        // A requested period replaces the mode's only when its start is set; its end is then taken
        // as given, null included.
        if(data.getPeriod() != null && data.getPeriod().getDateFrom() != null)
        {
            period[0] = data.getPeriod().getDateFrom();
            period[1] = data.getPeriod().getDateTo();
        }
        // A sum in the request wins over the mode's, e.g. request 150 and mode 100 gives 150.
        BigDecimal sum = data.getChargeSum() != null ? data.getChargeSum() : mode.getChargeSumma();

        Charge charge = null;
        // A charge is made only for a positive sum and a charge type above 0; otherwise the option
        // is still activated, without a charge.
        if(sum != null && sum.signum() > 0 && mode.getChargeTypeId() > 0)
        {
            charge = Charge.builder().setId(-1).setContractId(contractId).setTypeId(mode.getChargeTypeId()).setDate(now).setSum(sum)
                .setComment(option.getTitle()).setUserId(userId).build();
        }
        // The record keeps the sum even when no charge is made for it, and 0 when neither request
        // nor mode gives one.
        ContractTariffOption contractOption = ContractTariffOption.builder().setContractId(contractId).setTimeFrom(period[0]).setTimeTo(period[1])
            .setOptionId(option.getId()).setOptionComment(data.getComment()).setActivatedMode(mode.getId()).setActivatedTime(now)
            .setSum(sum != null ? sum : BigDecimal.ZERO).setUserId(userId).build();

        // Runs listeners before anything is written. They may refuse, replace the charge (null
        // drops it) or replace the option record. From here on only the event's versions are used.
        TariffOptionBeforeActivateEvent before = EventProcessor.getInstance()
            .request(new TariffOptionBeforeActivateEvent(contractId, userId, contract, option, mode, charge, contractOption, true));
        if(!before.isActivate())
        {
            throw new BGMessageException(Utils.maskBlank(before.getMessage(), "Активация опции запрещена"));
        }
        charge = before.getCharge();
        contractOption = before.getContractTariffOption();

        // The charge is written first so its id can be set on the option before the option is
        // saved; the returned id is read from the option after its update.
        if(charge != null)
        {
            charge(charge, contract);
            contractOption.setChargeId(charge.getId());
        }
        contractOptionDao.update(contractOption);

        publish(new TariffOptionActivatedEvent(userId, contractOption, mode, option, false));
        publish(new ContractTariffOptionChangedEvent(contractId, userId, ContractTariffOptionChangedEvent.OPTION_ACTIVATED, contractOption));
        return contractOption.getId();
    }

    private ContractTariffOption get(int contractId, int contractOptionId)
        throws BGException
    {
        ContractTariffOption contractOption = contractOptionDao.get(contractOptionId);
        // An option of another contract is reported just like a missing one, so each public method
        // works only on records of the contract it is given.
        if(contractOption == null || contractOption.getContractId() != contractId)
        {
            throw new BGMessageException("Опция договора не найдена");
        }
        return contractOption;
    }

    /**
     * Deactivates the option as its mode says (now, or at the end of the current hour, day, ...), not later than its
     * period ends.
     */
    public void deactivateOption(int userId, int contractId, int contractOptionId)
        throws Exception
    {
        tryDeactivateOption(userId, contractId, contractOptionId, false, false);
    }

    /**
     * Deactivates the option; with immediately at once whatever its mode says. An option already ended is left as it
     * is unless checkDeactivated, which refuses it.
     */
    public void tryDeactivateOption(int userId, int contractId, int contractOptionId, boolean checkDeactivated, boolean immediately)
        throws Exception
    {
        ContractTariffOption contractOption = get(contractId, contractOptionId);
        Date now = new Date();
        // An option counts as ended when it has a deactivation time or its end is already past.
        if(contractOption.getDeactivatedTime() != null || (contractOption.getTimeTo() != null && contractOption.getTimeTo().before(now)))
        {
            if(checkDeactivated)
            {
                throw new BGMessageException("Опция уже деактивирована!");
            }
            return;
        }
        TariffOptionActivateMode mode = modeDao.get(contractOption.getActivatedMode());
        // With immediately, or when modeDao finds no mode, the option ends now; the mode may then
        // be null in the events below.
        Date end = immediately || mode == null ? now : deactivationEnd(mode.getDeactivationMode(), now);
        // An option not yet started ends at its own start, e.g. one starting 1 April and
        // deactivated on 15 March gets end 1 April 00:00:00.
        if(end.before(contractOption.getTimeFrom()))
        {
            end = contractOption.getTimeFrom();
        }
        // Only shortens: an option ending 15 March 18:00 keeps that end even when the day mode
        // would give 23:59:59.
        if(contractOption.getTimeTo() == null || end.before(contractOption.getTimeTo()))
        {
            contractOption.setTimeTo(end);
        }
        contractOption.setUserId(userId);
        contractOptionDao.update(contractOption, false);

        TariffOption option = new TariffOptionDao(con).get(contractOption.getOptionId());
        publish(new TariffOptionDeactivatedEvent(userId, contractOption, mode, option));
        publish(new ContractTariffOptionChangedEvent(contractId, userId, ContractTariffOptionChangedEvent.OPTION_DEACTIVATED, contractOption));
    }

    /**
     * Takes back a deactivation when the mode allows it; the option is then active with no end.
     */
    public void reactivateOption(int userId, int contractId, int contractOptionId)
        throws BGException
    {
        ContractTariffOption contractOption = get(contractId, contractOptionId);
        TariffOptionActivateMode mode = modeDao.get(contractOption.getActivatedMode());
        if(mode == null || mode.getReactivationMode() != TariffOptionActivateMode.REACTIVATE_MODE_ON)
        {
            throw new BGMessageException("Эту опцию нельзя реактивировать!");
        }
        // Clearing both fields leaves the option with no end, even if its period had one from
        // activation.
        contractOption.setTimeTo(null);
        contractOption.setDeactivatedTime(null);
        contractOption.setUserId(userId);
        contractOptionDao.update(contractOption);

        TariffOption option = new TariffOptionDao(con).get(contractOption.getOptionId());
        publish(new TariffOptionActivatedEvent(userId, contractOption, mode, option, true));
        publish(new ContractTariffOptionChangedEvent(contractId, userId, ContractTariffOptionChangedEvent.OPTION_REACTIVATED, contractOption));
    }

    /**
     * Deletes the activation when its mode allows (to the staff, or to the subscriber too); the charge goes with it
     * when the mode says so for an option not started yet, or for any.
     */
    public void deleteOption(int userId, int contractId, int contractOptionId, boolean customer)
        throws Exception
    {
        ContractTariffOption contractOption = get(contractId, contractOptionId);
        TariffOptionActivateMode mode = modeDao.get(contractOption.getActivatedMode());
        // Without a mode only staff may delete, and the charge stays because the charge mode
        // defaults to off below.
        int deleteMode = mode != null ? mode.getDeleteMode() : TariffOptionActivateMode.DELETE_MODE_ADMIN;
        // A customer may delete only under DELETE_MODE_ADMIN_AND_CUSTOMER; DELETE_MODE_OFF refuses
        // everyone.
        if(deleteMode == TariffOptionActivateMode.DELETE_MODE_OFF || (customer && deleteMode != TariffOptionActivateMode.DELETE_MODE_ADMIN_AND_CUSTOMER))
        {
            throw new BGMessageException("Удаление опции запрещено");
        }
        // The record goes before the charge is handled; the loaded contractOption is still used
        // for the final event.
        contractOptionDao.delete(contractOptionId);

        int chargeMode = mode != null ? mode.getDeleteChargeMode() : TariffOptionActivateMode.DELETE_CHARGE_MODE_OFF;
        boolean started = !contractOption.getTimeFrom().after(new Date());
        // AFTER_START removes the charge whether or not the option has begun, BEFORE_START only
        // before its start (a start equal to now counts as begun). A chargeId of 0 or less means
        // no linked charge.
        if(contractOption.getChargeId() > 0 && (chargeMode == TariffOptionActivateMode.DELETE_CHARGE_MODE_AFTER_START
            || (chargeMode == TariffOptionActivateMode.DELETE_CHARGE_MODE_BEFORE_START && !started)))
        {
            try(ChargeDao chargeDao = new ChargeDao(con); BalanceUtils balanceUtils = new BalanceUtils(con))
            {
                Charge charge = chargeDao.get(contractOption.getChargeId());
                // A charge already gone is skipped; the deleted event is published either way.
                if(charge != null)
                {
                    chargeDao.delete(charge.getId());
                    // The balance is recalculated from the charge's date and the event carries the
                    // negated sum, e.g. -150 for a charge of 150.
                    balanceUtils.updateBalance(charge.getDate(), contractId);
                    publish(new ContractBalanceChangedEvent(contractId, ContractBalanceChangedEvent.TYPE_CHARGE_CHANGE, charge.getSum().negate()));
                }
            }
        }
        publish(new ContractTariffOptionChangedEvent(contractId, userId, ContractTariffOptionChangedEvent.OPTION_DELETED, contractOption));
    }

    @Override
    public void close()
    {
        // the connection is the caller's
    }
}
