/*
 * Base for alarm tasks that supplies the server configuration and logger they read; both stay null
 * until registerTask is called.
 */
package ru.seltevo.bgbilling.kernel.admin.errorlog.server.alarmtask;

import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.server.util.DefaultServerSetup;

public abstract class DefaultAlarmTask
        implements
            AlarmTask
{
    /**
     * Текущая конфигурация.
     */
    protected DefaultServerSetup setup;

    /**
     * Объект регистратор для формирования логов.
     */
    protected Logger log;

    /**
     * Must run before doTask, because subclasses such as DatabaseCheckTask dereference setup and
     * log.
     */
    public void registerTask(DefaultServerSetup setup, Logger log)
    {
        this.setup = setup;
        this.log = log;
    }
}
