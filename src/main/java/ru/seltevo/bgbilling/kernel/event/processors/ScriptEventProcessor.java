package ru.seltevo.bgbilling.kernel.event.processors;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.application.server.Lifecycle;
import ru.seltevo.bgbilling.kernel.script.server.DynamicScriptEventListener;
import ru.seltevo.bgbilling.kernel.script.server.ScriptEventListener;
import ru.seltevo.bgbilling.server.util.Setup;

/**
 * Скриптовые листнеры событий.
 *
 * Опции конфигурации:
 * <ul>
 *     <li><b>event.process.script</b> - 1 - включить обработку событий на скриптовом уровне (тип {@code int}; по умолчанию {@code 1})</li>
 * </ul>
 *
 */
public class ScriptEventProcessor
    implements Lifecycle
{
    private final Setup setup;
    private boolean local;

    public ScriptEventProcessor(Setup setup, boolean local) throws BGException {
        this.setup = setup;

        // если local = false, значит создается ServerEventProcessor общего ядра
        this.local = local;
    }

    public ScriptEventProcessor(Setup setup) throws BGException {
        this(setup, true);
    }

    @Override
    public void start() throws BGException {
        // для ядра (local = false) запуск зависит от настроек event.process.script и no.event.process
        if (local || setup.getInt("event.process.script", 1) > 0 && setup.get("no.event.process", null) == null) {
            // запуск скриптовых обработчиков событий
            ScriptEventListener.start(setup, local);
            // Both script listener kinds start together and with the same local flag.
            DynamicScriptEventListener.start(local);
        }
    }

    @Override
    public void stop() throws BGException {
        // nothing
    }
}
