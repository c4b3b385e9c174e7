/*
 * Server module hooks for the contract API. start launches the BGFutureTask worker and registers a
 * listener that carries out each future task it is notified of. The listener rereads the task from
 * the database by id, applies it, then deletes it. getWebMenuItems builds web menu entries from
 * the module's WebMenu extension, with titles taken from setup. getServerPackages returns null.
 */
package ru.seltevo.bgbilling.kernel.contract.api.server;

import seltevo.billing.server.ModuleBase;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.admin.web.server.bean.MenuItem;
import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractStatusService;
import ru.seltevo.bgbilling.kernel.contract.status.common.bean.ContractStatus;
import ru.seltevo.bgbilling.kernel.event.EventListener;
import ru.seltevo.bgbilling.kernel.event.EventListenerContext;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.event.events.BGFutureTaskEvent;
import ru.seltevo.bgbilling.kernel.event.worker.BGFutureTaskWorker;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGInstalledModule;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGModule;
import ru.seltevo.bgbilling.kernel.module.common.enums.ComponentType;
import ru.seltevo.bgbilling.kernel.task.common.bean.BGFutureTask;
import ru.seltevo.bgbilling.kernel.task.server.bean.BGFutureTaskDao;
import ru.seltevo.bgbilling.server.WebMenu;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;

public class Module extends ModuleBase {

    @Override
    public String[] getServerPackages() {
        return null;
    }

    /**
     * Запускаем сервис обработки BGFutureTask
     */
    @Override
    public void start(Connection con, BGModule module) throws BGException {
        (new BGFutureTaskWorker()).start();
        // Each event opens its own pooled connection and DAO, and the try-with-resources closes
        // both once the task is handled.
        EventProcessor.getInstance().addListener(
            new EventListener<BGFutureTaskEvent>() {
                @Override
                public void notify(BGFutureTaskEvent futureTaskEvent, EventListenerContext ctx) throws BGException {
                    try (
                        Connection con = Setup.getSetup().getDBConnectionFromPool();
                        BGFutureTaskDao futureTaskDao  = new BGFutureTaskDao(con);
                    ) {
                        int futureTaskId = futureTaskEvent.getFutureTask().getId();
                        // The task is reloaded by id; if it is no longer stored, nothing is done.
                        BGFutureTask futureTask = futureTaskDao.get(futureTaskId);
                        if (futureTask != null) {
                            // Types without a case here fall through to deletion, so they are
                            // removed without any action.
                            switch (futureTask.getType()) {
                                case CONTRACT_STATUS : {
                                    // The task data is JSON for a ContractStatus. Its contract,
                                    // status, dates and comment drive one changeContractStatus
                                    // call for that single contract, made as user id 0. The
                                    // context is committed before the task is removed.
                                    ContractStatus contractStatus = ContractStatus.fromJson(new JSONObject(futureTask.getData()));
                                    final ServerContext context = (ServerContext) ServerContext.get();
                                    final int userId = 0;
                                    context.newService(ContractStatusService.class, userId)
                                        .changeContractStatus(
                                            new int[]{ contractStatus.getContractId() }, 0, contractStatus.getStatus(),
                                            contractStatus.getDateFrom(),
                                            contractStatus.getDateTo(),
                                            contractStatus.getComment(),
                                            true
                                        );
                                    context.commit();
                                    break;
                                }
                            }
                            //удаляем обработанный BGFutureTask
                            futureTaskDao.delete(futureTaskId);
                        }

                    } catch (Exception e) {
                        // Any failure is logged and swallowed; because deletion comes after the
                        // switch, a task whose handling threw stays stored.
                        getLogger().error(e);
                    }
                }
        }, BGFutureTaskEvent.class);

    }

    @Override
    public List<MenuItem> getWebMenuItems(Connection con, String module, int moduleId, boolean all) throws BGException {
        // Describes this module as a MODULE component under this class's package, so that its
        // server extension map can be read.
        BGInstalledModule kernel = new BGInstalledModule();
        kernel.setType(ComponentType.MODULE);
        kernel.setPackageServer(Module.class.getPackage().getName());
        kernel.setName(module);

        Setup setup = Setup.getSetup();
        // With moduleId 0, titles come from the global setup; otherwise they come from that
        // module's setup.
        ParameterMap moduleSetup = moduleId == 0 ? setup : setup.getModuleSetup(moduleId);

        List<MenuItem> list = new ArrayList<MenuItem>();
        Element extension = kernel.getServerExtensionMap().get(WebMenu.class.getName());
        if (extension != null) {
            for (Element itemElement : XMLUtils.selectElements(extension, "item")) {
                MenuItem menuItem = new MenuItem();
                menuItem.setId(Utils.parseInt(itemElement.getAttribute("id")));
                menuItem.setAction(itemElement.getAttribute("action"));
                // The title key is web.menuItem followed by the id, for example web.menuItem3, and
                // it falls back to the titleDefault attribute.
                menuItem.setTitle(moduleSetup.get("web.menuItem" + menuItem.getId(), itemElement.getAttribute("titleDefault")));
                menuItem.setModule(XMLUtils.getAttribute(itemElement, "module", module));
                menuItem.setModuleId(moduleId);
                menuItem.setIcon(itemElement.getAttribute("icon"));
                menuItem.setDescription(itemElement.getAttribute("description"));
                menuItem.setDefaultMenu(itemElement.getAttribute("defaultMenu"));

                // An item titled none is hidden unless all is true, so setup can switch an item
                // off by setting its title to none.
                if (all || !"none".equals(menuItem.getTitle())) {
                    list.add(menuItem);
                }
            }
        }
        return list;
    }
}
