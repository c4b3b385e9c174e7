package ru.seltevo.bgbilling.kernel.admin.errorlog.server.alarmtask;

/**
 * Задача, выполняемая для проверки работоспособности различных компонентов биллинга.
 * В случае обнаружения проблемы должен формировать сообщение об ошибке и отправлять его в сервис сбора ошибок.
 * 
 */
public interface AlarmTask
{
    
    /**
     * Выполняет проверку.
     */
    public void doTask();
}
