/*
 * Builds and starts the kernel's server-side event handling: the balance and common kernel
 * processors, a limit recalculation listener for payments, the tariff option worker and the script
 * listeners. When the no.event.process setting is present, nothing is created or registered and
 * every field is set to null. start() relies on those nulls to skip work.
 */
package ru.seltevo.bgbilling.kernel.event.processors;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.application.server.Lifecycle;
import ru.seltevo.bgbilling.kernel.contract.balance.server.event.PaymentEvent;
import ru.seltevo.bgbilling.kernel.contract.limit.server.bean.LimitManager;
import ru.seltevo.bgbilling.kernel.event.EventListener;
import ru.seltevo.bgbilling.kernel.event.EventListenerContext;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.tariff.option.server.TariffOptionWorker;
import ru.seltevo.bgbilling.server.util.Setup;

/**
 * Серверный процессор событий ядра
 *
 */
public class ServerEventProcessor
    implements Lifecycle
{
    final TariffOptionWorker tariffOptionWorker;
    final BalanceEventProcessor balanceEventProcessor;

    private final ScriptEventProcessor scriptEventProcessor;

    final CommonKernelEventProcessor commonKernelEventProcessor;
    /**
     * Common constructor
     */
    public ServerEventProcessor(final Setup setup) throws BGException {
		EventProcessor ep = EventProcessor.getInstance();
        // регистрируемся только если не запрещена обработка событий
        if (setup.get("no.event.process", null) == null) {
            balanceEventProcessor = new BalanceEventProcessor(setup);

            // CommonKernelEventProcessor registers its own listeners in its constructor, so
            // keeping the reference is all that is needed here.
            commonKernelEventProcessor = new CommonKernelEventProcessor(setup);

            // перерасчет лимитов после поступления платежа
            EventProcessor.getInstance().addListener(new EventListener<PaymentEvent>() {
                @Override
                public void notify(PaymentEvent e, EventListenerContext ctx) throws BGException {
                    // Limits are recalculated on the listener context's connection as each payment
                    // event arrives.
                    LimitManager.clientPaymentEvent(ctx.getConnection(), e);
                }
            }, PaymentEvent.class);

			tariffOptionWorker = new TariffOptionWorker(ep, setup);

            // local=false makes this the kernel's script processor, whose start also checks
            // event.process.script and no.event.process.
            scriptEventProcessor = new ScriptEventProcessor(setup, false);
        } else {
            balanceEventProcessor = null;
			tariffOptionWorker = null;
            scriptEventProcessor = null;

            commonKernelEventProcessor = null;
        }
    }

    @Override
    public void start() throws Exception {
        // запуск обработчика тарифных опций
        if (tariffOptionWorker != null) {
            tariffOptionWorker.start();
        }

        if (scriptEventProcessor != null) {
            scriptEventProcessor.start();
        }
    }

    @Override
    public void stop() throws Exception {
        // nothing
    }
}
