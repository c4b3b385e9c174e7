/*
 * Dispatches kernel contract events to the application modules attached to a contract. Unless the
 * no.event.process setting is present, the constructor registers this instance for several event
 * types and adds a separate delete listener for each module. For each event without a module id,
 * notify first works out the module set: from the contract pattern for a create event in check
 * mode, otherwise from the contract runtime. It orders that set through the module cache and, on a
 * contract close that is not a check, closes the contract's open objects. It then calls each
 * module's moduleAction in that order.
 */
package ru.seltevo.bgbilling.kernel.event.processors;

import seltevo.billing.server.ApplicationModule;
import seltevo.billing.server.contract.object.bean.ObjectManager;

import java.sql.Connection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractPattern;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ContractObject;
import ru.seltevo.bgbilling.kernel.contract.runtime.ContractRuntime;
import ru.seltevo.bgbilling.kernel.contract.runtime.ContractRuntimeMap;
import ru.seltevo.bgbilling.kernel.event.EventListener;
import ru.seltevo.bgbilling.kernel.event.EventListenerContext;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.event.common.LocalEvent;
import ru.seltevo.bgbilling.kernel.event.events.system.CommonEvent;
import ru.seltevo.bgbilling.kernel.event.events.system.ContractCloseEvent;
import ru.seltevo.bgbilling.kernel.event.events.system.ContractCreateEvent;
import ru.seltevo.bgbilling.kernel.event.events.system.ContractDeleteEvent;
import ru.seltevo.bgbilling.kernel.event.events.system.ContractSerializeEvent;
import ru.seltevo.bgbilling.kernel.event.events.system.ContractWrapEvent;
import ru.seltevo.bgbilling.kernel.event.events.system.ObjectMoveEvent;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGModule;
import ru.seltevo.bgbilling.kernel.module.server.ModuleCache;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.Utils;
import ru.seltevo.common.sql.ConnectionSet;

/**
 * Общий процессор событий для всех модулей. Функции:
 * <ul>
 *   <li>обработка {@link ContractCreateEvent} для активации параметров модулей</li>
 *   <li>обработка {@link ContractCloseEvent} для закрытия объектов</li>
 * </ul>
 */
public class CommonKernelEventProcessor
    implements EventListener<LocalEvent>
{
    /**
     * Instance logger: every processed event is logged at info level, and any failure at error
     * level before it is rethrown.
     */
    private Logger logger = LogManager.getLogger();

    /** Cache of modules */
    private ModuleCache moduleCache;

    /**
     * Common constructor
     */
    public CommonKernelEventProcessor(final Setup setup) throws BGException {
        // The module cache gives both the module list for the per-module registration below and
        // the name-to-ApplicationModule lookup used in notify.
        this.moduleCache = ModuleCache.getInstance();

        EventProcessor eventProcessor = EventProcessor.getInstance();
        // регистрируемся только если не запрещена обработка событий
        if (setup.get("no.event.process", null) == null) {
            // One instance handles all these event types; notify tells them apart only by
            // instanceof checks and the event's module id.
            eventProcessor.addListener(this, CommonEvent.class);
            eventProcessor.addListener(this, ContractCloseEvent.class);

            eventProcessor.addListener(this, ContractCreateEvent.class);
            // must fire first!
            eventProcessor.addListener(this, ContractDeleteEvent.class, 0, null);

            eventProcessor.addListener(this, ContractSerializeEvent.class);
            eventProcessor.addListener(this, ContractWrapEvent.class);

            eventProcessor.addListener(this, ObjectMoveEvent.class);

            // каждый модуль получает событие удаления договора отдельным листнером
            for (final BGModule module: moduleCache.getModulesList()) {
                // Each module gets its own anonymous listener, registered with the module id as
                // the third argument; the loop variable is final, so each listener keeps its own
                // module.
                eventProcessor.addListener(new EventListener<ContractDeleteEvent>() {
                    @Override
                    public void notify(ContractDeleteEvent event, EventListenerContext ctx) throws BGException {
                        try {
                            ApplicationModule applicationModule = moduleCache.getApplicationModule(module.getName());
                            if (applicationModule != null) {
                                applicationModule.moduleAction(ctx, module.getId(), event);
                            }
                        } catch (Exception e) {
                            // Any failure inside a module's handling is wrapped in BGException so
                            // it passes through the listener's declared signature.
                            throw new BGException(e);
                        }
                    }
                }, ContractDeleteEvent.class, module.getId(), null);
            }
        }
    }

    /**
     * Handles every registered event type on the listener context's connection. Only events with a
     * module id of zero or less are dispatched; a positive module id is logged as unsupported and
     * nothing else happens.
     */
    @Override
    public void notify(LocalEvent event, EventListenerContext ctx) throws BGException {

        int contractId = event.getContractId();
        logger.info("Process event contractId:" + contractId + "; event:" + event.toString());

        ConnectionSet connectionSet = ctx.getConnectionSet();
        Connection con = connectionSet.getConnection();
        try {
            if (event.getModuleId() <= 0) {
                Set<Integer> moduleSet;

                // A create event in check mode takes its modules from the contract pattern it
                // carries; every other event uses the modules already recorded in the contract
                // runtime.
                if ((event instanceof ContractCreateEvent) && ((ContractCreateEvent) event).isCheck()) {
                    // получить список модулей из шаблона договора
                    ContractPattern contractPattern = ((ContractCreateEvent) event).getPattern();

                    List<String> moduleIdStrings = contractPattern.getModuleList();
                    moduleSet = new HashSet<>();
                    for(int i = 0, size = moduleIdStrings.size(); i < size; i++) {
                        // Entries that do not parse become 0 and are dropped along with any
                        // non-positive id, and the set removes repeats: a pattern list of "3",
                        // "x", "3", "0" gives {3}.
                        int moduleId = Utils.parseInt(moduleIdStrings.get(i), 0);
                        if (moduleId > 0) {
                            moduleSet.add(moduleId);
                        }
                    }
                } else {
                    // получить список модулей из контракта
                    ContractRuntime contractRuntime = ContractRuntimeMap.getInstance().getContractRuntime(connectionSet, (Integer.valueOf(contractId)));
                    // When no runtime exists for the contract the set is empty, so no module is
                    // notified, though a close event still closes the contract's objects below.
                    moduleSet = contractRuntime == null? new HashSet<Integer>() : contractRuntime.getModuleIds();
                }

                // получить упорядоченный список модулей по processOrder
                List<BGModule> moduleEventList = moduleCache.getModulesListProcessSorted(moduleSet);


                // при закрытии контракта - закрыть все его подключеные объекты
                if (event instanceof ContractCloseEvent) {
                    ContractCloseEvent ccEvent = (ContractCloseEvent) event;
                    // When isCheck is true the objects are left unchanged; only a close without
                    // the check flag writes end dates.
                    if (!ccEvent.isCheck()) {
                        // The ObjectManager uses the listener context's connection, and this step
                        // runs before the module loop, so modules are called after the objects'
                        // end dates have been written through that same connection.
                        ObjectManager om = new ObjectManager(con);
                        List<ContractObject> objectList = om.getObjectList(event.getContractId());
                        Date closeDate = ccEvent.getDate();
                        for (ContractObject contractObject: objectList) {
                            // Objects that already have an end date keep it; only open-ended
                            // objects receive the close date, so an object that ends earlier than
                            // the close is not extended.
                            if (contractObject.getDateTo() != null) {
                                continue;
                            }
                            contractObject.setDateTo(closeDate);
                            om.updateObject(contractObject);
                        }
                    }
                }

                // цикл по списку модулей
                for (BGModule module: moduleEventList) {
                    // Null entries and modules with no loaded application module are skipped
                    // instead of failing the whole event.
                    if (module != null) {
                        ApplicationModule applicationModule = moduleCache.getApplicationModule(module.getName());
                        if(applicationModule != null){
                            applicationModule.moduleAction(ctx, module.getId(), event);
                        }
                    }
                }
            } else {
                logger.error("Not supported event!");
            }

        } catch (Exception e) {
            // Every exception, including a BGException from a module, is logged with its stack
            // trace and rethrown wrapped, so the first failing module stops the remaining modules
            // for this event.
            logger.error(e.getMessage(), e);
            throw new BGException(e);
        }
    }
}
