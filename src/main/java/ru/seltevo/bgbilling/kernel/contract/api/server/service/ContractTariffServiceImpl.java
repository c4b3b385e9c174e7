/*
 * Implements the contract tariff web service. It reads and writes a contract's tariff plan
 * assignments, its tariff group binding, tariff variables, personal tariffs and tariff counters
 * through DAOs on the service's connection. Most writes are checked against the closed-period date
 * where that check is enabled for the action. Tariff changes queue ContractTariffChangedEvent plus
 * a specific update or delete event, published after commit. Customer-facing operations (switch,
 * cancel, available targets and dates) first send a synchronous EventProcessor request so plugins
 * can answer, and fall back to built-in logic only when the event leaves the result unset or
 * unprocessed.
 */
package ru.seltevo.bgbilling.kernel.contract.api.server.service;

import seltevo.billing.server.BGPaymentModule;
import seltevo.billing.server.contract.bean.ContractModuleManager;
import seltevo.billing.server.tariff.TariffTreeBuilder;

import jakarta.annotation.PreDestroy;
import jakarta.jws.WebService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariff;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariffChangeData;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariffCounter;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariffEntry;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariffGroup;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariffMasterData;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariffVar;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.PersonalTariff;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.enums.ContractTariffMasterDataMode;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractService;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractTariffService;
import ru.seltevo.bgbilling.kernel.contract.api.server.ContractTariffMasterDataDefaultHandler;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractDao;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractTariffDao;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractTariffEntryDao;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractTariffGroupDao;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.ContractTariffMasterDataHandler;
import ru.seltevo.bgbilling.kernel.contract.api.server.bean.PersonalTariffManager;
import ru.seltevo.bgbilling.kernel.contract.label.server.bean.ContractLabelManager;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.bgbilling.kernel.dynamic.server.DynamicClassManager;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.event.events.CancelTariffEvent;
import ru.seltevo.bgbilling.kernel.event.events.ChangeTariffByTaskEvent;
import ru.seltevo.bgbilling.kernel.event.events.ContractTariffDeleteEvent;
import ru.seltevo.bgbilling.kernel.event.events.ContractTariffGroupListEvent;
import ru.seltevo.bgbilling.kernel.event.events.ContractTariffUpdateEvent;
import ru.seltevo.bgbilling.kernel.event.events.GetChangeTariffDatesEvent;
import ru.seltevo.bgbilling.kernel.event.events.GetTariffListEvent;
import ru.seltevo.bgbilling.kernel.event.events.PersonalTariffDeleteEvent;
import ru.seltevo.bgbilling.kernel.event.events.PersonalTariffUpdateEvent;
import ru.seltevo.bgbilling.kernel.module.server.ModuleCache;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffCounterType;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffGroup;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffGroupTariff;
import ru.seltevo.bgbilling.kernel.tariff.common.bean.TariffPlan;
import ru.seltevo.bgbilling.kernel.tariff.common.service.TariffService;
import ru.seltevo.bgbilling.kernel.tariff.server.bean.TariffGroupDao;
import ru.seltevo.bgbilling.kernel.tariff.server.bean.TariffPlanDao;
import ru.seltevo.bgbilling.kernel.tariff.server.event.ContractTariffBeforeUpdateEvent;
import ru.seltevo.bgbilling.kernel.tariff.server.event.ContractTariffChangedEvent;
import ru.seltevo.bgbilling.kernel.tariff.server.tree.TariffModuleTree;
import ru.seltevo.bgbilling.kernel.tariff.server.tree.TariffTreeCache;
import ru.seltevo.bgbilling.kernel.tariff.server.tree.TariffTreeNodeHolder;
import ru.seltevo.bgbilling.kernel.tariff.server.tree.TariffTreeNodeMetaData;
import ru.seltevo.bgbilling.server.util.ClosedDateChecker;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.MapHolder;
import ru.seltevo.common.model.Period;

/**
 * Exposed as a JAX-WS endpoint under the ContractTariffService interface; userId, moduleId,
 * context, getConnection() and the logger are inherited from AbstractService.
 */
@WebService(endpointInterface = "ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractTariffService")
public class ContractTariffServiceImpl
    extends AbstractService
    implements ContractTariffService
{
    /**
     * Created lazily by the matching getter on first use, then reused by later calls on this
     * service instance.
     */
    private ContractTariffDao contractTariffDao;
    private ContractTariffGroupDao contractTariffGroupDao;
    private ContractTariffEntryDao contractTariffEntryDao;

    /**
     * On the first call this builds the DAO on getConnection(); every later call returns that same
     * instance.
     */
    private ContractTariffDao getContractTariffDao()
    {
        if (contractTariffDao == null)
        {
            contractTariffDao = new ContractTariffDao(getConnection());
        }
        return contractTariffDao;
    }

    /**
     * Same lazy pattern as getContractTariffDao, for the contract-to-tariff-group binding.
     */
    private ContractTariffGroupDao getContractTariffGroupDao()
    {
        if (contractTariffGroupDao == null)
        {
            contractTariffGroupDao = new ContractTariffGroupDao(getConnection());
        }
        return contractTariffGroupDao;
    }

    /**
     * Same lazy pattern, for the entry list used by contractTariffEntryList.
     */
    private ContractTariffEntryDao getContractTariffEntryDao()
    {
        if (contractTariffEntryDao == null)
        {
            contractTariffEntryDao = new ContractTariffEntryDao(getConnection());
        }
        return contractTariffEntryDao;
    }

    /**
     * Runs when the container discards the service. It closes the cached tariff and tariff-group
     * DAOs and nulls their fields, so any later getter call would build fresh ones. A failure
     * while closing is logged, not propagated.
     */
    @PreDestroy
    private void destroy()
    {
        try
        {
            if (contractTariffDao != null)
            {
                contractTariffDao.close();
                contractTariffDao = null;
            }
            if (contractTariffGroupDao != null)
            {
                contractTariffGroupDao.close();
                contractTariffGroupDao = null;
            }
        }
        catch (Exception ex)
        {
            getLogger().error(ex);
        }
    }

    /**
     * Converts the incoming java.util.Date to LocalDate for the DAO.
     * contractTariffChangeAvailableMap calls this with a null date and zero entity ids.
     */
    @Override
    public List<ContractTariff> contractTariffList(int contractId, Date date, int entityModuleId, int entityId) throws BGException, BGMessageException
    {
        return getContractTariffDao().list(contractId, TimeUtils.convertDateToLocalDate(date), entityModuleId, entityId);
    }

    @Override
    public ContractTariff contractTariffGet(int id) throws BGException, BGMessageException
    {
        return getContractTariffDao().get(id);
    }

    /**
     * Inserts when the id is below 1, otherwise updates. Steps run in this order: plugin veto,
     * period check, closed-period check, DAO write, then two after-commit events. The returned id
     * is read from the bean after the DAO call. contractTariffChangeByCustomer calls this both to
     * shorten the source tariff and to add the new one, so those writes pass through the same
     * checks.
     */
    @Override
    public int contractTariffUpdate(ContractTariff contractTariff) throws BGException, BGMessageException
    {
        // Plugins can veto the write. A non-null error from this synchronous request aborts before
        // any check or storage happens.
        ContractTariffBeforeUpdateEvent beforeActivate = EventProcessor.getInstance().request(new ContractTariffBeforeUpdateEvent(contractTariff.getContractId(), userId, contractTariff));
        if(beforeActivate.getError() != null)
        {
            throw new BGMessageException(beforeActivate.getError());
        }
        // Captured before update() because the DAO call may give the bean an id, after which
        // getId() no longer tells an insert from an update.
        final boolean isAdd = contractTariff.getId() < 1;

        ServerUtils.checkPeriod(contractTariff.getPeriod().getDateFrom(), contractTariff.getPeriod().getDateTo());

        Calendar closedDate = null;
        // The closed-period check runs only when it is enabled for this action name, module and
        // user; a null result means no check.
        if ((closedDate = ClosedDateChecker.getClosePeriodDateIfChecking("ActionUpdateContractTariffPlan", moduleId, userId)) != null)
        {
            // For an insert the id is below 1, so old is normally null, the old dates stay null,
            // and only the new period is tested against the closed date.
            ContractTariff old = getContractTariffDao().get(contractTariff.getId());
            Date olddate1 = null;
            Date olddate2 = null;
            if (old != null)
            {
                olddate1 = old.getPeriod().getDateFrom();
                olddate2 = old.getPeriod().getDateTo();
            }

            ClosedDateChecker.checkDatesForUpdate(closedDate, olddate1, olddate2, contractTariff.getPeriod().getDateFrom(), contractTariff.getPeriod().getDateTo());

            // Changing the plan id of an existing record also validates the span from the old
            // start up to the current moment against the closed date.
            if (old != null && contractTariff.getTariffPlanId() != old.getTariffPlanId())
            {
                ClosedDateChecker.checkDatesForUpdate(closedDate, olddate1, new Date());
            }
        }

        // The write happens before the events are queued, and publishAfterCommit defers them until
        // the transaction commits.
        getContractTariffDao().update(contractTariff);

        // The generic per-contract change notice comes first; the update event then carries the
        // bean and the insert flag captured above.
        context.publishAfterCommit(new ContractTariffChangedEvent(contractTariff.getContractId()));

        context.publishAfterCommit(new ContractTariffUpdateEvent(userId, contractTariff.getContractId(), contractTariff, isAdd));

        return contractTariff.getId();
    }

    /**
     * Checks the stored record's start date against the closed period, then loads and deletes in
     * one DAO call. The bean returned by getAndDelete supplies the contract id for both events.
     */
    @Override
    public void contractTariffDelete(int id) throws BGException, BGMessageException
    {
        Calendar closedDate = null;
        if ((closedDate = ClosedDateChecker.getClosePeriodDateIfChecking("ActionDeleteContractTariffPlan", moduleId, userId)) != null)
        {
            ContractTariff tar = getContractTariffDao().get(id);
            // A record that cannot be loaded skips the closed-date check; the deletion below is
            // still attempted.
            if (tar != null)
            {
                ClosedDateChecker.checkDatesForDelete(closedDate, tar.getPeriod().getDateFrom());
            }
        }

        final ContractTariff contractTariff = getContractTariffDao().getAndDelete(id);
        context.publishAfterCommit(new ContractTariffChangedEvent(contractTariff.getContractId()));
        context.publishAfterCommit(new ContractTariffDeleteEvent(userId, contractTariff.getContractId(), id));
    }

    /**
     * Private overload used by contractTariffChangeByCustomer when shortening a tariff would leave
     * its end before its start. The closed-date check uses the stored record's start date, and the
     * delete goes by id because the caller already holds the contract id.
     */
    private void contractTariffDelete(ContractTariff contractTariff) throws BGException, BGMessageException
    {
        Calendar closedDate = null;
        if ((closedDate = ClosedDateChecker.getClosePeriodDateIfChecking("ActionDeleteContractTariffPlan", moduleId, userId)) != null)
        {
            ContractTariff tar = getContractTariffDao().get(contractTariff.getId());
            if (tar != null)
            {
                ClosedDateChecker.checkDatesForDelete(closedDate, tar.getPeriod().getDateFrom());
            }
        }

        getContractTariffDao().delete(contractTariff.getId());
        context.publishAfterCommit(new ContractTariffChangedEvent(contractTariff.getContractId()));
        context.publishAfterCommit(new ContractTariffDeleteEvent(userId, contractTariff.getContractId(), contractTariff.getId()));
    }

    /**
     * Returns the DAO entries unchanged except for canCancel. That flag is set only on
     * non-personal entries that replaced another contract tariff and whose start is still after
     * the current moment. For example, an entry added by contractTariffChangeByCustomer with
     * fromDate tomorrow has replacedFromContractTariffId above 0 and a future start, so it becomes
     * cancellable. Once its start has passed, the flag stays false.
     */
    @Override
    public List<ContractTariffEntry> contractTariffEntryList(int contractId, Date date, int entityMid, int entityId) throws BGException, BGMessageException
    {
        List<ContractTariffEntry> result = getContractTariffEntryDao().list(contractId, date, entityMid, entityId);
        Date now = new Date();
        for(ContractTariffEntry e : result)
        {
            if (!e.isPersonal() && e.getReplacedFromContractTariffId() > 0 && TimeUtils.dateBefore(now, e.getDateFrom()))
            {
                e.setCanCancel(true);
            }
        }

        return result;
    }

    /**
     * Handles a customer plan switch. The source assignment must belong to the contract, and the
     * target plan must be active in the given group now. Plugins may perform the switch through
     * ChangeTariffByTaskEvent. If none marks it processed, the source is closed on the day before
     * fromDate and a new open-ended assignment for the target plan starts on fromDate. That new
     * assignment takes the group's pos as its position, keeps the source's tariff group id and
     * links back to the source. Returns the plugin's message, or null.
     */
    @Override
    public String contractTariffChangeByCustomer(int contractId, ContractTariffChangeData data) throws BGException, BGMessageException
    {
        String message = null;
        //проверить, что указанный тариф принадлежит контракту
        ContractTariff fromContractTariff = contractTariffGet(data.getFromContractTariffId());

        // Prevents a caller from switching a tariff record that belongs to another contract.
        if(fromContractTariff.getContractId() != contractId)
        {
            throw new BGIllegalArgumentException();
        }
        //проверить, что целевой тариф находится в указанной тарифной группе.

        final Date nowDate = new Date();

        // Tariff groups and plans are read from directories with key 0 throughout this class; a
        // null group is rejected by checkTariffGroup.
        final TariffGroup tariffGroup = context.getDirectory(TariffGroup.class, 0).get(data.getTariffGroupId());

        checkTariffGroup(tariffGroup, data.getToTariffPlanId(), nowDate);

        // The target plan must also exist in the plan directory, even after it has passed the
        // group membership check.
        final TariffPlan toTariff = context.getDirectory(TariffPlan.class, 0).get(data.getToTariffPlanId());
        if(toTariff == null)
        {
            throw new BGIllegalArgumentException();
        }

        //отправить событие на плагины
        ChangeTariffByTaskEvent event = new ChangeTariffByTaskEvent(userId, contractId, tariffGroup, fromContractTariff, toTariff, data.getFromDate());

        // The request runs synchronously, and its returned event is what the code reads
        // afterwards.
        event = EventProcessor.getInstance().request(event);
        // A plugin error aborts the switch and surfaces as a user message. A plugin message is
        // still returned when the switch goes ahead.
        if (Utils.notBlankString(event.getError()))
        {
            throw new BGMessageException(event.getError());
        }
        if (Utils.notBlankString(event.getMessage()))
        {
            message = event.getMessage();
        }

        //если не обработано:
        if (!event.isProcessed() && fromContractTariff != null)
        {
            //изменить предыдущий тариф - записать дату окончания изменяемого тарифа
            fromContractTariff.getPeriod().setDateTo(TimeUtils.getPrevDay(data.getFromDate()));
            // The source now ends the day before fromDate. If the source itself started on
            // fromDate, that end is earlier than its start, so the record is deleted instead of
            // being stored with an inverted period.
            if(TimeUtils.dateBefore(fromContractTariff.getPeriod().getDateTo(), fromContractTariff.getPeriod().getDateFrom()))
            {
                //удалить тариф
                contractTariffDelete(fromContractTariff);
            }
            else
            {
                //записать изменения в базу
                contractTariffUpdate(fromContractTariff);
            }

            // добавить новый тариф
            contractTariffUpdate(ContractTariff.builder()
                .setContractId(contractId)
                .setPeriod(new Period(data.getFromDate(), null))
                .setComment(data.getComment())
                .setPosition(tariffGroup.getPos())
                .setTariffGroupId(fromContractTariff.getTariffGroupId())
                .setTariffPlanId(data.getToTariffPlanId())
                .setReplacedFromContractTariffId(fromContractTariff.getId())
                .build());
        }
        // Queued whether the built-in path or a plugin handled the switch. When the built-in path
        // ran, contractTariffUpdate and contractTariffDelete have already queued their own copies.
        context.publishAfterCommit(new ContractTariffChangedEvent(contractId));
        return message;
    }

    /**
     * Throws a user-facing message when the group is null, or when no group entry whose
     * date1..date2 range contains nowDate has the target plan id. Entries outside their validity
     * window never match, even for the right plan id.
     */
    private void checkTariffGroup(TariffGroup tariffGroup, int toTariffPlanId, final Date nowDate) throws BGException, BGMessageException
    {
        if (tariffGroup == null)
        {
            throw new BGMessageException("Тарифная группа не найдена.");
        }
        //  Проверяем, что целевой тариф содержится в ней на данный момент.
        boolean toFound = false;
        for (TariffGroupTariff groupTariff : tariffGroup.getPlanList())
        {
            //  Выбираем нужные тарифы, которые действуют в данный момент.
            if (TimeUtils.dateInRange(nowDate, groupTariff.getDate1(), groupTariff.getDate2()))
            {
                if(groupTariff.getId() == toTariffPlanId)
                {
                    toFound = true;
                    break;
                }
            }
        }
        if (!toFound)
        {
            throw new BGMessageException("Целевой тариф не из указанной группы.");
        }
    }

    /**
     * Maps each current open-ended contract tariff id to the plan ids it may switch to. Plugins
     * answer first through GetTariffListEvent. Otherwise the tariff's group entries are filtered
     * to plans that exist, are marked used, differ from the current plan and are active now. A
     * tariff with no resolvable group or no candidates gets no key.
     */
    @Override
    public MapHolder<Integer, List<Integer>> contractTariffChangeAvailableMap(int contractId) throws BGException, BGMessageException
    {
        //получить текущую дату
        Date now = new Date();
        Map<Integer, List<Integer>> result = new HashMap<>();
        //получить словарь тарифных групп
        Directory<TariffGroup> tariffGroupDirectory = context.getDirectory(TariffGroup.class, 0);
        //получить список тарифов контракта
        List<ContractTariff> contractTariffs = contractTariffList(contractId, null, 0, 0);
        for (ContractTariff contractTariff : contractTariffs)
        {

            if(getLogger().isDebugEnabled())
            {
                getLogger().debug("contractTariff = " + contractTariff);
                getLogger().debug("contractTariff.getDateTo() = " + contractTariff.getPeriod().getDateTo());
                getLogger().debug("contractTariff.getDateFrom() = " + contractTariff.getPeriod().getDateFrom());
            }
            //  Только действующие бессрочные тарифы контракта.
            if (contractTariff.getPeriod().getDateTo() != null
            || (contractTariff.getPeriod().getDateFrom() != null && TimeUtils.dateBefore(now, contractTariff.getPeriod().getDateFrom())))
            {
                // Skips every tariff with an end date and every tariff that starts after now. A
                // null start date counts as already started.
                continue;
            }

            //найти у текущего тарифа тарифную группу при помощи словаря
            TariffGroup tariffGroup = tariffGroupDirectory.get(getTariffGroupId(contractTariff));

            if(getLogger().isDebugEnabled())
            {
                getLogger().debug("tariffGroup = " + tariffGroup);
            }

            // Without a group there is nothing to offer, so this tariff gets no map entry.
            if (tariffGroup == null)
            {
                continue;
            }
            //отправить ивент для сборки карты

            GetTariffListEvent tariffListEvent = new GetTariffListEvent(contractId, contractTariff, tariffGroup, userId);
            tariffListEvent = EventProcessor.getInstance().request(tariffListEvent);

            if(getLogger().isDebugEnabled())
            {
                getLogger().debug("tariffListEvent = " + tariffListEvent);
            }

            List<TariffPlan> tariffListFromEvent = tariffListEvent.getTariffList();

            if(getLogger().isDebugEnabled())
            {
                getLogger().debug("tariffListFromEvent = " + tariffListFromEvent);
            }

            // Null from plugins means no answer, and the built-in lookup below runs. Any non-null
            // list ends processing for this tariff, and an empty one leaves it out of the map.
            if(tariffListFromEvent != null)
            {
                if (tariffListFromEvent.size() > 0)
                {
                    List<Integer> ids = new ArrayList<>(tariffListFromEvent.size());

                    if(getLogger().isDebugEnabled())
                    {
                        getLogger().debug("(event)contractTariff.getId() = " + contractTariff.getId());
                        getLogger().debug("(event)ids = " + ids);
                    }

                    // The list goes into the map before it is filled. It is the same object, so
                    // the ids added below appear in the result, and the debug line above logs it
                    // still empty.
                    result.put(contractTariff.getId(), ids);

                    for(TariffPlan tariff : tariffListFromEvent)
                    {
                        ids.add(tariff.getId());
                    }
                }
                continue;
            }

            //поучить доступные тарифы из дао
            try (TariffPlanDao tariffPlanDao = new TariffPlanDao(getConnection()))
            {
                // A new DAO is opened for each qualifying tariff and closed by try-with-resources
                // at the end of this block.
                List<Integer> ids = new ArrayList<>();

                for(TariffGroupTariff tariffGroupTariff : Utils.maskNull(tariffGroup.getPlanList()))
                {
                    if(getLogger().isDebugEnabled())
                    {
                        getLogger().debug("TariffGroupTariff = " + tariffGroupTariff);
                        getLogger().debug("now = " + now);
                        getLogger().debug("groupTariff.getDate1() = " + tariffGroupTariff.getDate1());
                        getLogger().debug("groupTariff.getDate2() = " + tariffGroupTariff.getDate2());
                    }

                    // One plan lookup per group entry; a plan id that no longer exists yields null
                    // and is filtered out.
                    TariffPlan tariffPlan = tariffPlanDao.get(tariffGroupTariff.getId());

                    // отфильтровать
                    if (tariffPlan != null //существует
                    && tariffPlan.isUsed()//используется
                    && tariffGroupTariff.getId() != contractTariff.getTariffPlanId()//не текущий тариф
                    && TimeUtils.dateInRange(now, tariffGroupTariff.getDate1(), tariffGroupTariff.getDate2()))//действует в данный момент
                    {
                        ids.add(tariffGroupTariff.getId());
                    }
                }
                // ids is always a fresh list here, so only the size test matters. An empty list
                // leaves the tariff out, the same as an empty plugin answer.
                if(ids != null && ids.size() > 0)
                {
                    result.put(contractTariff.getId(), ids);
                }

                if(getLogger().isDebugEnabled())
                {
                    getLogger().debug("contractTariff.getId() = " + contractTariff.getId());
                    getLogger().debug("ids = " + ids);
                }
            }
        }
        // Wrapped in MapHolder because that is the return type the interface declares.
        return new MapHolder<>(result);
    }

    /**
     * Получить id тарифной группы тарифа.
     * Если у тарифа группа не задана (id &lt; 0), берётся тарифная группа контракта.
     */
    private int getTariffGroupId(ContractTariff contractTariff) throws BGException, BGMessageException
    {
        int tariffGroupId = contractTariff.getTariffGroupId();
        // Only negative ids fall back to the contract-level group; 0 is returned unchanged. For
        // example, a tariff with group -1 on a contract bound to group 5 yields 5. With no
        // contract record, -1 is returned as is and then looked up in the directory.
        if (tariffGroupId < 0)
        {
            ContractTariffGroup contractTariffGroup = getContractTariffGroupDao().get(contractTariff.getContractId());
            if (contractTariffGroup != null)
            {
                tariffGroupId = contractTariffGroup.getTariffGroupId();
            }

        }
        return tariffGroupId;
    }

    /**
     * Lists the dates on which a switch may take effect. After the target plan passes the group
     * check, plugins may supply the list through GetChangeTariffDatesEvent. Otherwise dates are
     * generated from the group's transfer mode: start at the first allowed moment, then step by a
     * day, a week or a month while the date is before start plus daysForward days.
     */
    @Override
    public List<Date> contractTariffChangeAvailableDateList(int contractId, int tariffGroupId, int fromTariffPlanId, int toTariffPlanId) throws BGException, BGMessageException
    {
        List<Date> result = new ArrayList<>();
        // получить дату, на которую проверяем доступность
        // у нас нет такой даты
        // взять текущую дату
        Date nowDate = new Date();

        // получить тарифную группу.
        final TariffGroup tariffGroup = context.getDirectory(TariffGroup.class, 0).get(tariffGroupId);

        checkTariffGroup(tariffGroup, toTariffPlanId, nowDate);

        //решить, возможно ли смена текущего тарифа на указанный тариф.
        // отправить ивент
        GetChangeTariffDatesEvent event = new GetChangeTariffDatesEvent(userId, contractId, tariffGroup, new Date(), fromTariffPlanId, toTariffPlanId);
        event = EventProcessor.getInstance().request(event);

        //если ивент не вернул список дат, сделать все самим
        if(event.getDateList() != null)
        {
            //берем даты отсюда
            result = event.getDateList();
        }
        else
        {
            // Starts from the current instant including the time of day. Only date fields are
            // adjusted below, so every returned date carries the current clock time.
            Calendar now = new GregorianCalendar();
            // режим перехода: 1 - сразу, 4 - со следующего дня, 2 - со следующей недели, иначе - со следующего месяца
            final int transferMode = tariffGroup.getTransferMode();
            if (transferMode != 1)
            {
                if (transferMode == 4)
                {
                    now.add(Calendar.DAY_OF_YEAR, 1);
                }
                else if (transferMode == 2)
                {
                    // Moves one week ahead and then to Monday within that week. Which Monday this
                    // lands on depends on the default locale's first day of the week.
                    now.add(Calendar.WEEK_OF_YEAR, 1);
                    now.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                }
                else
                {
                    // For example, on the 20th of a month this gives the 1st of the next month.
                    now.add(Calendar.MONTH, 1);
                    now.set(Calendar.DAY_OF_MONTH, 1);
                }
            }
            // The window is measured from the first allowed date, not from today. For example,
            // mode 4 with daysForward 3 starts tomorrow with the limit three days later, giving
            // three dates. A daysForward of 0 or less gives an empty list.
            Calendar limitDate = (Calendar) now.clone();
            limitDate.add(Calendar.DAY_OF_YEAR, tariffGroup.getDaysForward());

            // The comparison is strict, so a date equal to the limit is excluded.
            while (now.before(limitDate))
            {
                //  Разрешенные дни.
                result.add(now.getTime());
                // Mode 1 steps daily like mode 4; the two differ only in the starting point, now
                // versus tomorrow.
                if (transferMode == 1 || transferMode == 4)
                {
                    now.add(Calendar.DAY_OF_YEAR, 1);
                }
                else if (transferMode == 2)
                {
                    now.add(Calendar.WEEK_OF_YEAR, 1);
                }
                else
                {
                    now.add(Calendar.MONTH, 1);
                }
            }
        }

        return result;
    }

    /**
     * Undoes a customer switch. The entry must belong to the contract and point to the tariff it
     * replaced, and that previous record must still exist. Plugins get a CancelTariffEvent first.
     * If none processed it, the previous tariff's end date is cleared, making it open-ended again,
     * and the replacing entry is deleted. Returns the plugin message, or null.
     */
    @Override
    public String contractTariffCancelByCustomer(int contractId, int contractTariffId) throws BGException, BGMessageException
    {
        String result = null;
        //найти у плательщика текущий тариф по id
        ContractTariff contractTariff = contractTariffGet(contractTariffId);

        if (contractTariff == null)
        {
            throw new BGMessageException("Не найдена запись о тарифе (contractTariffId=" + contractTariffId + ")");
        }

        if (contractTariff.getContractId() != contractId)
        {
            throw new BGMessageException("Это не ваш тариф");
        }

        if (contractTariff.getReplacedFromContractTariffId() <= 0)
        {
            throw new BGMessageException("Нет информации на что отменять");
        }

        //отправить найденный и замененный им тариф на ивент
        ContractTariff contractTariffPrevious = contractTariffGet(contractTariff.getReplacedFromContractTariffId());
        if (contractTariffPrevious == null)
        {
            throw new BGMessageException("Не найдена запись о предыдущем тарифе (contractTariffId=" + contractTariff.getReplacedFromContractTariffId() + ")");
        }

        CancelTariffEvent event = new CancelTariffEvent(userId, contractId, contractTariff, contractTariffPrevious);
        event = EventProcessor.getInstance().request(event);

        // Unlike the switch operation, a plugin error here is raised as BGException rather than
        // BGMessageException.
        if (Utils.notBlankString(event.getError()))
        {
            throw new BGException(event.getError());
        }

        if (Utils.notBlankString(event.getMessage()))
        {
            result = event.getMessage();
        }

        //если не отработано
        if (!event.isProcessed())
        {
            //снять дату окончания у предыдущего тарифа
            contractTariffPrevious.getPeriod().setDateTo(null);
            // Writes go straight to the DAO, so the veto event, period check and closed-date
            // checks of contractTariffUpdate and contractTariffDelete are not applied on this
            // path.
            getContractTariffDao().update(contractTariffPrevious);

            //удалить текущий тариф
            getContractTariffDao().delete(contractTariff.getId());
        }

        // These three events are queued whether or not a plugin processed the cancel.
        context.publishAfterCommit(new ContractTariffChangedEvent(contractId));
        context.publishAfterCommit(new ContractTariffUpdateEvent(userId, contractId, contractTariffPrevious, false));
        context.publishAfterCommit(new ContractTariffDeleteEvent(userId, contractId, contractTariff.getId()));

        return result;
    }


    /*
     * Получить список доступных тарифных планов на основе указанных условий
     */
    @Override
    public List<IdTitle> contractTariffListByParam(int contractId, int tariffPlanId, int moduleId, boolean showUsed, boolean useFilter, int tariffGroupId) throws BGException, BGMessageException
    {
        // Lists plans a contract can be given. A tariffGroupId of -1 means the contract's own
        // group, or 0 when the contract has none, and a resulting 0 turns off the group filter.
        // Without useFilter all plans are scanned. With it, the DAO narrows the candidates by the
        // contract's labels, person type and title, and a contractId of 0 or less returns an empty
        // list.
        List<IdTitle> contractTariffs = new ArrayList<>();

        if (tariffGroupId == -1) {
            ContractTariffGroup contractTariffGroup = getContractTariffGroupDao().get(contractId);
            tariffGroupId = contractTariffGroup != null ? contractTariffGroup.getTariffGroupId() : 0;
        }

        if (!useFilter) {
            listAvaliableTariffPlans(contractTariffs, contractId, tariffPlanId, showUsed, tariffGroupId != 0, tariffGroupId, moduleId);
        } else if (contractId > 0) {
            try (ContractDao contractDao = new ContractDao(getConnection(), 0)) {
                Contract contract = contractDao.get(contractId);
                List<Integer> contractLabelIds = new ContractLabelManager(getConnection()).getContractLabelIds(contractId);
                // The contract must exist, because its person type and title feed the plan query.
                listAvaliableTariffPlans(contractTariffs, contractId, tariffPlanId, showUsed, moduleId, contractLabelIds, contract.getPersonType(), contract.getTitle(), tariffGroupId != 0, tariffGroupId);
            }
        }

        return contractTariffs;
    }

    /**
     * Appends matching plans in DAO order. The plan equal to defaultTariffPlanId bypasses every
     * filter, so the currently selected plan stays in the list. A negative moduleId turns off the
     * module filter, and getUsed keeps only plans marked used.
     */
    private void listAvaliableTariffPlans(List<IdTitle> contractTariffs, int contractId, int defaultTariffPlanId, boolean getUsed, boolean tariffGroupFilter, int tariffGroupId, int moduleId) throws BGException, BGMessageException {
        Connection con = getConnection();
        try (TariffPlanDao tariffPlanDao = new TariffPlanDao(con); TariffGroupDao tariffGroupDao = new TariffGroupDao(con)) {
            for (TariffPlan tariffPlan : tariffPlanDao.list()) {
                if (tariffPlan.getId() != defaultTariffPlanId) {
                    if (getUsed && !tariffPlan.isUsed()) continue;
                    if (!tariffPlanDao.usesModule(tariffPlan.getId(), moduleId) && moduleId >= 0) continue;
                    if (tariffGroupFilter && !isPlanInContractTariffGroup(contractId, tariffPlan.getId(), tariffGroupId, tariffGroupDao)) continue;
                }
                contractTariffs.add(new IdTitle(tariffPlan.getId(), tariffPlan.getTitle()));
            }
        }
    }

    /**
     * Same filters as the other overload, but the candidates come from getTariffPlanList, which
     * receives the default plan id, the label ids, the contract's person type (face) and its
     * title.
     */
    private void listAvaliableTariffPlans(List<IdTitle> contractTariffs, int contractId, int defaultTariffPlanId, boolean getUsed, int moduleId, List<Integer> contractLabelIds, int face, String title, boolean tariffGroupFilter, int tariffGroupId) throws BGException, BGMessageException {
        Connection con = getConnection();
        try (TariffPlanDao tariffPlanDao = new TariffPlanDao(con); TariffGroupDao tariffGroupDao = new TariffGroupDao(con)) {
            for (TariffPlan plan : tariffPlanDao.getTariffPlanList(defaultTariffPlanId, contractLabelIds, face, title)) {
                if (plan.getId() != defaultTariffPlanId) {
                    if (getUsed && !plan.isUsed()) continue;
                    if (!tariffPlanDao.usesModule(plan.getId(), moduleId) && moduleId >= 0) continue;
                    if (tariffGroupFilter && !isPlanInContractTariffGroup(contractId, plan.getId(), tariffGroupId, tariffGroupDao)) continue;
                }
                contractTariffs.add(new IdTitle(plan.getId(), plan.getTitle()));
            }
        }
    }

    /**
     * Reloads the group on every call, once per candidate plan. Returns true only when the group
     * exists and has an entry for this plan whose date range contains the current moment.
     */
    private boolean isPlanInContractTariffGroup(int contractId, int tariffPlanId, int tariffGroupId, TariffGroupDao tariffGroupDao) throws BGException, BGMessageException {
        boolean result = false;
        Date dt = new Date();
        TariffGroup tariffGroup = tariffGroupDao.get(tariffGroupId);
        if (tariffGroup != null) {
            List<TariffGroupTariff> tariffGroupItems = tariffGroup.getPlanList();
            for (TariffGroupTariff tariffItem : tariffGroupItems) {
                if (TimeUtils.dateInRange(dt, tariffItem.getDate1(), tariffItem.getDate2()) && tariffItem.getId() == tariffPlanId) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * contractIds is a delimited id string parsed by Utils.toIntArray. Mode "tariff" moves every
     * assignment the DAO lists for today on each contract that uses tariffPlanId into
     * tariffGroupId. Mode "group" sets the contract-level group and ignores tariffPlanId. Any
     * other mode does nothing. No closed-date checks or events are involved.
     */
    @Override
    public void groupOperationSetTariffGroup(String contractIds, String mode, int tariffPlanId, int tariffGroupId) throws BGException, BGMessageException
    {
        LocalDate date = LocalDate.now();
        for (int contractId : Utils.toIntArray(contractIds))
        {
            if ("tariff".equals(mode))
            {
                for (ContractTariff contractTariff : getContractTariffDao().list(contractId, date))
                {
                    if (contractTariff.getTariffPlanId() == tariffPlanId)
                    {
                        contractTariff.setTariffGroupId(tariffGroupId);
                        getContractTariffDao().update(contractTariff);
                    }
                }
            }
            else if ("group".equals(mode))
            {
                getContractTariffGroupDao().update(ContractTariffGroup.builder()
                    .setContractId(contractId)
                    .setTariffGroupId(tariffGroupId)
                    .build());
            }
        }
    }

    @Override
    public ContractTariffGroup contractTariffGroupGet(int contractId) throws BGException, BGMessageException
    {
        return getContractTariffGroupDao().get(contractId);
    }

    @Override
    public void contractTariffGroupSet(int contractId, int tariffGroupId) throws BGException, BGMessageException
    {
        // Stores the contract-to-group binding through the same update call used by the group
        // operation above.
        getContractTariffGroupDao().update(ContractTariffGroup.builder()
            .setContractId(contractId)
            .setTariffGroupId(tariffGroupId)
            .build());
    }

    @Override
    public List<TariffGroup> contractTariffGroupList(int contractId) throws BGException, BGMessageException
    {
        // Groups are filtered by the domain of the contract; a missing contract gives domain 0, so
        // "domain" then behaves like "nodomain".
        Contract contract = context.getService(ContractService.class, 0).contractGet(contractId);
        int domainId = contract != null ? contract.getDomainId() : 0;
        List<TariffGroup> tariffGroups = new ArrayList<>();
        // The setup key lists, in order, which entries to offer. "default" adds a pseudo group
        // with id -1 and "noSet" one with id 0. "domain", "nodomain" and "all" add real groups
        // from TariffService. Unknown words are ignored, and a repeated word adds its groups
        // again.
        for(String value : Utils.toList(getSetup().get("contract.tariff.group", "default,noSet,domain"))) {
            TariffGroup tariffGroup = null;
            switch (value)
            {
                case "default" :
                    tariffGroup = new TariffGroup();
                    tariffGroup.setId(-1);
                    tariffGroup.setDomainId(domainId);
                    tariffGroup.setTitle("<по умолчанию>");
                    tariffGroups.add(tariffGroup);
                    break;
                case "noSet" :
                    tariffGroup = new TariffGroup();
                    tariffGroup.setId(0);
                    tariffGroup.setDomainId(domainId);
                    tariffGroup.setTitle("<не установлена>");
                    tariffGroups.add(tariffGroup);
                    break;
                case "domain" :
                    context.getService(TariffService.class, 0).tariffGroupList().stream().filter(a -> a.getDomainId() == domainId).forEach(a -> tariffGroups.add(a));
                    break;
                case "nodomain" :
                    context.getService(TariffService.class, 0).tariffGroupList().stream().filter(a -> a.getDomainId() == 0).forEach(a -> tariffGroups.add(a));
                    break;
                case "all" :
                    context.getService(TariffService.class, 0).tariffGroupList().forEach(a -> tariffGroups.add(a));
                    break;
            }
        }
        // Plugins receive the assembled list and may replace it; the method returns whatever list
        // the event carries after the request.
        ContractTariffGroupListEvent event = new ContractTariffGroupListEvent(userId,contractId,tariffGroups);
        event = EventProcessor.getInstance().request(event);
        return event.getTariffGroups();
    }

    @Override
    public List<ContractTariffVar> contractTariffVars(int contractTariffId) throws BGException, BGMessageException
    {
        return getContractTariffDao().getContractTariffVars(contractTariffId);
    }

    @Override
    public void contractTariffVarUpdate(ContractTariffVar contractTariffVar) throws BGException, BGMessageException
    {
        getContractTariffDao().updateContractTariffVar(contractTariffVar);
    }

    @Override
    public void contractTariffVarDelete(ContractTariffVar contractTariffVar) throws BGException, BGMessageException
    {
        getContractTariffDao().deleteContractTariffVar(contractTariffVar);
    }

    @Override
    public PersonalTariff personalTariffGet(int id) throws BGException, BGMessageException
    {
        return new PersonalTariffManager(getConnection()).getPersonalTariff(id);
    }

    /**
     * The closed-date check uses module id 0 and the action name for personal tariffs. Old and new
     * dates are compared as Calendars.
     */
    @Override
    public int personalTariffUpdate(int contractId, PersonalTariff personalTariff) throws BGException, BGMessageException
    {
        PersonalTariffManager manager = new PersonalTariffManager(getConnection());

        Calendar closedDate = null;
        if ((closedDate = ClosedDateChecker.getClosePeriodDateIfChecking("ActionUpdatePersonalTariff", 0, userId)) != null)
        {
            PersonalTariff tariff = manager.getPersonalTariff(personalTariff.getId());
            Calendar oldDate1 = null;
            Calendar oldDate2 = null;
            if (tariff != null)
            {
                oldDate1 = tariff.getDate1();
                oldDate2 = tariff.getDate2();
            }
            ClosedDateChecker.checkDatesForUpdate(closedDate, oldDate1, oldDate2, personalTariff.getDate1(), personalTariff.getDate2());
        }

        manager.updatePersonalTariff(personalTariff);

        context.publishAfterCommit(new ContractTariffChangedEvent(contractId));
        context.publishAfterCommit(new PersonalTariffUpdateEvent(userId, contractId, personalTariff.getId()));
        return personalTariff.getId();
    }

    @Override
    public int personalTariffDelete(int contractId, int personalTariffId) throws BGException, BGMessageException
    {
        // An unknown id does nothing, and the method returns 0 in every case. Deletion runs in
        // this order: closed-date check, the tariff tree, the contract_tree_link rows for that
        // tree, then the personal tariff record.
        PersonalTariffManager manager = new PersonalTariffManager(getConnection());
        PersonalTariff tariff = manager.getPersonalTariff(personalTariffId);
        if (tariff != null)
        {
            Calendar closedDate = null;
            if ((closedDate = ClosedDateChecker.getClosePeriodDateIfChecking("ActionDeletePersonalTariff", 0, userId)) != null)
            {
                ClosedDateChecker.checkDatesForDelete(closedDate, tariff.getDate1());
            }
            //  удаляем связанное с тарифом дерево
            final String error = new TariffTreeBuilder(getConnection()).deleteTree(tariff.getTreeId());
            // Tree deletion reports problems as a returned message. A non-blank message stops
            // here, before any link row or record is removed.
            if (Utils.notBlankString(error))
            {
                throw new BGException(error);
            }

            //  разрываем связь дерева с контрактом
            String query = "DELETE FROM contract_tree_link WHERE tree_id=?";
            // The statement runs on the service connection and is closed by try-with-resources;
            // any failure is wrapped in BGException.
            try (PreparedStatement ps = getConnection().prepareStatement(query))
            {
                ps.setInt(1, tariff.getTreeId());
                ps.executeUpdate();
            }
            catch (Exception ex)
            {
                throw new BGException(ex);
            }

            // Events are queued only when a record was found and removed.
            manager.deletePersonalTariff(personalTariffId);
            context.publishAfterCommit(new ContractTariffChangedEvent(contractId));
            context.publishAfterCommit(new PersonalTariffDeleteEvent(userId, contractId, personalTariffId));
        }
        return 0;
    }

    @Override
    public List<PersonalTariff> personalTariffList(int contractId) throws BGException, BGMessageException
    {
        return new PersonalTariffManager(getConnection()).getPersonalTariffList(contractId);
    }

    @Override
    public List<IdTitle> contractTariffModuleList(int contractId) throws BGException, BGMessageException
    {
        // Collects the contract's modules. A module is left out when its server package's Module
        // class carries @BGPaymentModule, or when resolving that class throws for any reason. The
        // names bill, card, email and license are removed later.
        Set<Integer> ids = new HashSet<>();
        // модули, исключаемые из списка
        Set<String> moduleExclude = new HashSet<>(Arrays.asList("bill", "card", "email", "license"));

        // платёжные модули в список не попадают
        new ContractModuleManager(getConnection()).getContractModuleSet(contractId).forEach(a->{
            try
            {
                Class<?> clazz = Class.forName(ModuleCache.getInstance().getModule(a).getInstalledModule().getPackageServer()+".Module");
                if(!clazz.isAnnotationPresent(BGPaymentModule.class))
                {
                    ids.add(a);
                }
            }
            catch(Exception e){}
        });


        // The result follows the order of ModuleCache's module list, not the contract's module
        // set.
        return ModuleCache.getInstance().getModulesList().stream()
            .filter(a-> ids.contains(a.getId()) && !moduleExclude.contains(a.getName()))
            .map(IdTitle::toIdTitle)
            .toList();
    }

    @Override
    public List<ContractTariffCounter> contractTariffCounters(int contractTariffId) throws BGException, BGMessageException
    {
        List<ContractTariffCounter> counters = new ArrayList<>();

        // Opens DAOs for this call only, separate from the cached field, and closes both on
        // return.
        try (ContractTariffDao contractTariffDao = new ContractTariffDao(getConnection()); TariffPlanDao tariffPlanDao = new TariffPlanDao(getConnection()))
        {
            // An unknown contract tariff id yields an empty list.
            final ContractTariff contractTariff = contractTariffDao.get(contractTariffId);
            if (contractTariff != null)
            {
                final int entityId = contractTariff.getEntityId();
                final int treeId = tariffPlanDao.getTariffPlanTreeId(contractTariff.getTariffPlanId());
                // Each value is a module id, used both for the module lookup and for the entity
                // filter below; the keys are not read here.
                final Map<Integer, Integer> moduleTreesMap = tariffPlanDao.getModuleTrees(treeId);

                for (final Map.Entry<Integer, Integer> entry : moduleTreesMap.entrySet())
                {
                    // An assignment tied to an entity (entityId above 0) only walks its own
                    // module's tree and produces ACCOUNT counters. Otherwise every module is
                    // walked and produces CONTRACT counters.
                    if (entityId > 0 && (contractTariff.getEntityMid() != entry.getValue()))
                        continue;

                    // Modules missing from ModuleCache are skipped silently.
                    ModuleCache.getInstance().optModule(entry.getValue()).ifPresent(module -> {
                        TariffModuleTree tariffModuleTree = TariffTreeCache.getInstance().getModuleTree(getConnection(), treeId, entry.getValue(), module.getName()).get();
                        if (tariffModuleTree != null)
                        {
                            buildTariffCounterList(counters, tariffModuleTree.getRootNode(), (entityId > 0) ? TariffCounterType.ACCOUNT : TariffCounterType.CONTRACT, entry.getValue(), entityId);
                        }
                    });
                }
            }
            return counters;
        }
    }

    /**
     * Pre-order depth-first walk. A node whose metadata marks a range adds one counter before its
     * children are visited, so counters appear in tree order. Each counter's title is the range
     * title, and its id is derived from the tree node id.
     */
    private void buildTariffCounterList(List<ContractTariffCounter> counters, TariffTreeNodeHolder treeNodeHolder, TariffCounterType counterType, int moduleId, int entityId)
    {
        final TariffTreeNodeMetaData metaData = treeNodeHolder.node.getMetaData();
        if (metaData != null && metaData.isRange())
        {
            final ContractTariffCounter counter = ContractTariffCounter.builder()
                    .setId((int)(treeNodeHolder.treeNodeId & 0xffff_ffff_ffff_ffffL))   // приведение к int отбрасывает старшие 32 бита
                    .setModuleId(moduleId)
                    .setEntityId(entityId)
                    .setCounterType(counterType)
                    .setTitle(metaData.getRangeTitle())
                    .build();
            counters.add(counter);
        }
        // A node without a children list ends that branch.
        if (treeNodeHolder.children != null)
        {
            for (final TariffTreeNodeHolder childTreeNodeHolder : treeNodeHolder.children)
            {
                buildTariffCounterList(counters, childTreeNodeHolder, counterType, moduleId, entityId);
            }
        }
    }

    @Override
    public void contractTariffCounterUpdate(ContractTariffCounter contractTariffCounter) throws BGException, BGMessageException
    {
    }

    @Override
    public void contractTariffCounterDelete(ContractTariffCounter contractTariffCounter) throws BGException, BGMessageException
    {
    }

    @Override
    public ContractTariffMasterData contractTariffMasterDataGet(int contractId, ContractTariffMasterDataMode mode, int contractTariffId) throws BGException, BGMessageException
    {
        // When the setup key is set, its value names a ContractTariffMasterDataHandler class,
        // which DynamicClassManager instantiates on every call. When it is absent, the built-in
        // default handler is created instead.
        final String handlerClassName = Setup.getSetup().get("contract.tariff.master.class");
        if (handlerClassName != null)
        {
            return DynamicClassManager.getInstance()
                    .newInstance(ContractTariffMasterDataHandler.class, handlerClassName)
                    .get(contractId, mode, contractTariffId, userId);
        }

        return new ContractTariffMasterDataDefaultHandler().get(contractId, mode, contractTariffId, userId);
    }
}
