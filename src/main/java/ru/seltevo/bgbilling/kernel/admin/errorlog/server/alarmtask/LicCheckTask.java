/*
 * Warns about module licences that are close to their contract limit or to their availability
 * date. doTask runs only when a setup flag is "1" and at least 24 hours have passed since its last
 * run on this instance. It then reads thresholds and an optional module list from setup and walks
 * each module name that Temp reports. It builds one list of modules near the contract limit and
 * one of modules near expiry, then joins them into a single alarm sent through AlarmSender.
 */
package ru.seltevo.bgbilling.kernel.admin.errorlog.server.alarmtask;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import ru.seltevo.bgbilling.kernel.admin.errorlog.server.AlarmSender;
import ru.seltevo.bgbilling.kernel.admin.license.server.bean.Temp;
import ru.seltevo.common.Utils;

/**
 * Проверка лицензии системы.
 * */
public class LicCheckTask
    extends DefaultAlarmTask
{
    /**
     * Starts at zero, so the first call after the instance is created passes the 24-hour check.
     */
    private long lastLCheck = 0;
    private static final long L_CHECK_INTERVAL = TimeUnit.HOURS.toMillis(24);
    
    public void doTask()
    {
        //включена ли проверка лицензии
        if (!setup.get(Utils.swapWords( "endel.cia.almr" ), "0").equals("1"))
            return;
        
        //не проверяем чаще чем 24 часа
        long now = System.currentTimeMillis();
        // Example: a call 23 hours after the previous run sees a gap below L_CHECK_INTERVAL and
        // returns. The timestamp is stored before any work, so a run that fails later still counts
        // as done for the next 24 hours.
        if (now - lastLCheck < L_CHECK_INTERVAL)
            return;
        lastLCheck = now;
        
        StringBuilder messageBuilder = null;
        StringBuilder contrExpire = null;
        StringBuilder dateExpire = null;
        
        //Минимальное кол-во договоров в модуле, при достижении которого нужно сообщить о возможной нехватке в ближайшем времени
        int contractRemaining = setup.getInt(Utils.swapWords("il.clara.moctnartcl.miti"), 10);
        
        //Минимальный период времени, который должен оставаться для действия лицезии, по достижении которого нужно отправить сообщение о необходимости оплаты
        int daysDelta = setup.getInt(Utils.swapWords("il.clara.madsyl.miti"), 5);
        
        //Модули, для которых действуют параметры выше. Если никакие модули не заданы - то проверяются все модули
        //Список перечисляется с разделителем-запятой
        String modules = setup.get(Utils.swapWords("il.clara.momudels"), "");
        // An empty set means every module is checked. Duplicate names collapse into one entry.
        // Entries are not trimmed, so a name written with spaces around the comma will not match.
        Set<String> moduleNames = new HashSet<String>();
        if (!Utils.isEmptyString( modules ))
        {
            String[] parts = modules.split(",");
            for (String module : parts)
            {
                moduleNames.add(module);
            }
        }
        LocalDate nowDate = LocalDate.now();
        
        Temp temp = Temp.getTemp();
        for (String name : temp.getMName())
        {
            int cur = temp.getMCurrContract(name);
            int max = temp.getMMaxContract(name);
            // The filter runs after both counters are read, so they are fetched even for modules
            // that are skipped.
            if (moduleNames.size() > 0)
            {
                if (!moduleNames.contains(name))
                    //модуль не в списке проверяемых
                    continue;
            }
            // A zero maximum skips only the contract check; the expiry check below still runs for
            // that module.
            if (max != 0)
            {
                // Example: max 100 and cur 92 give a delta of 8, which is not above the default of
                // 10, so the module is listed. If cur exceeds max, the delta is negative and the
                // module is also listed.
                int delta = max - cur;
                if (delta <= contractRemaining)
                {
                    if (contrExpire == null)
                        contrExpire = new StringBuilder(50);
                    
                    contrExpire.append("\t * Модуль: ");
                    contrExpire.append(name);
                    contrExpire.append(". Договоров: ");
                    contrExpire.append(cur);
                    contrExpire.append(" / ");
                    contrExpire.append(max);
                    contrExpire.append("\n");
                }
            }
            LocalDate exp = temp.getMDateAvail(name);
            // Compares whole days. Example: an expiry 5 days ahead gives 5 <= 5 with the default
            // threshold, so the module is listed. A date already past gives a negative difference
            // and is listed too.
            if (exp.toEpochDay() - nowDate.toEpochDay() <= daysDelta)
            {
                if (dateExpire == null)
                    dateExpire = new StringBuilder(50);
                
                dateExpire.append("\t * Модуль: ");
                dateExpire.append(name);
                dateExpire.append(". Период действия истекает: ");
                dateExpire.append(exp.format(DateTimeFormatter.ofPattern("dd.MM.yyyy")));
                dateExpire.append("\n");
            }
        }
        
        // The builders are created only when needed, so a null builder means that category had no
        // matches. A message is sent only if at least one section was filled.
        if (contrExpire != null)
        {
            if (messageBuilder == null)
                messageBuilder = new StringBuilder(100);
            
            messageBuilder.append("Внимание! Для некоторых модулей исчерпывается лимит договоров! ");
            messageBuilder.append("Вам необходимо расширить количество договоров для этих модулей. ");
            messageBuilder.append("Если Вы не хотите больше получать эти уведомления, то установите ");
            messageBuilder.append("флаг ");
            messageBuilder.append(Utils.swapWords( "endel.cia.almr"));
            messageBuilder.append("=0 в конфигурации сервера.\nСписок модулей:\n");
            messageBuilder.append(contrExpire.toString());
        }
        if (dateExpire != null)
        {
            if (messageBuilder == null)
                messageBuilder = new StringBuilder(100);
            
            messageBuilder.append("Внимание! Для некоторых модулей истекает срок действия лицензии! ");
            messageBuilder.append("Вам необходимо продлить лицензии для этих модулей. ");
            messageBuilder.append("Если Вы не хотите больше получать эти уведомления, то установите ");
            messageBuilder.append("флаг ");
            messageBuilder.append(Utils.swapWords( "endel.cia.almr"));
            messageBuilder.append("=0 в конфигурации сервера.\nСписок модулей:\n");
            messageBuilder.append(dateExpire.toString());
        }
        
        if (messageBuilder != null)
        {
            String key = Utils.swapWords( "il.cxeiper" );
            // The alarm's repeat interval is the same 24 hours as the check interval.
            AlarmSender.sendAlarm(key, L_CHECK_INTERVAL, "Необходимо продлить лицензию", messageBuilder.toString());
        }
    }
}
