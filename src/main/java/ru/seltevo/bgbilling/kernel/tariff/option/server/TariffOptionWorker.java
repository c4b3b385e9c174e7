/*
 * Runs a background thread that handles queued tariff option deactivation events. The constructor
 * registers the worker for TariffOptionDeactivateEvent and builds an EventListenerContext from the
 * setup. start launches the thread, and each task that reaches doTask is deactivated through a
 * ContractTariffOptionActivateManager opened on the context's connection. Errors are logged per
 * event rather than thrown out of the worker.
 */
package ru.seltevo.bgbilling.kernel.tariff.option.server;

import java.beans.ConstructorProperties;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.application.server.Lifecycle;
import ru.seltevo.bgbilling.kernel.event.EventListenerContext;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.event.EventWorker;
import ru.seltevo.bgbilling.kernel.tariff.option.server.bean.ContractTariffOptionActivateManager;
import ru.seltevo.bgbilling.kernel.tariff.option.server.event.TariffOptionDeactivateEvent;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.bgbilling.server.util.SetupParam;

public class TariffOptionWorker extends EventWorker implements Lifecycle {

    int delay = 5;

    @ConstructorProperties({ "setup" })
    public TariffOptionWorker(final EventProcessor ep, final Setup setup) throws BGException {
        super(ep, TariffOptionDeactivateEvent.class, 0, -1, null);
        // The context has to be set before start, because every deactivation takes its connection
        // from it.
        this.context = new EventListenerContext(setup, moduleId, SetupParam.getApplicationName());
    }

    @Override
    public void start() throws BGException {
        getLogger().info("Starting TariffOptionWorker");
        // The new thread runs this worker itself, so start returns immediately.
        new Thread(this, "tariff-option-worker").start();
    }

    @Override
    public void stop() throws BGException {
        shutdown();
    }

    @Override
    protected boolean runWorker() throws BGException {
        return doTasks();
    }

    @Override
    public Object doTask(Object task) throws BGException {
        // Tasks of any other type are skipped, and the result is null in every case.
        if (task instanceof TariffOptionDeactivateEvent) {
            deactivate((TariffOptionDeactivateEvent) task);
        }
        return null;
    }

    private void deactivate(TariffOptionDeactivateEvent e) throws BGException {
        // Try-with-resources gives each event its own manager and closes it when that event is
        // done.
        try (ContractTariffOptionActivateManager activateManager =
                new ContractTariffOptionActivateManager(context.getConnection())) {
            activateManager.tryDeactivateOption(e.getUserId(), e.getContractId(), e.getContractTariffOptionId(), false,
                    true);
        } catch (Exception ex) {
            getLogger().error("Error while deactivating option " + e.getContractTariffOptionId() + "for cid:" +
                    e.getContractId() + ". " + ex.getMessage(), ex);
        }

    }

}
