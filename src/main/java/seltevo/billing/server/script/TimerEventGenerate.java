package seltevo.billing.server.script;

import ru.seltevo.bgbilling.kernel.script.server.task.TimerEventGenerator;

/**
 * Запуск скриптов основанных на событии таймер.
 *
 * @deprecated использовать TimerEventGenerator
 */
@Deprecated
public class TimerEventGenerate extends TimerEventGenerator {
}
