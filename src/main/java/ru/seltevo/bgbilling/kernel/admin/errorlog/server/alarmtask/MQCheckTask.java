/*
 * Checks the load of an ActiveMQ broker over JMX, at most once every 180 seconds. It opens a new
 * JMX connection on each check and reads memory, temp and store usage and the total message count
 * from the broker MBean. It raises a load alarm through AlarmSender when any usage value exceeds
 * 35% or the message count keeps rising across recent checks. Across calls, the instance keeps the
 * last check time, the previous five message counts and a failure counter that limits debug
 * logging.
 */
package ru.seltevo.bgbilling.kernel.admin.errorlog.server.alarmtask;

import java.util.concurrent.TimeUnit;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.kernel.admin.errorlog.server.AlarmSender;
import ru.seltevo.common.Utils;

/**
 * Проверка состояния память/диск/temp на сервере ActiveMQ
 * */
public class MQCheckTask
    extends DefaultAlarmTask
{
    private static final Logger logger = LogManager.getLogger();
    
    /**
     * Zero lets the first call run straight away.
     */
    private long checkActiveMQMillis = 0;
    /**
     * Index 0 holds the most recent earlier sample and index 4 the oldest. All entries start at
     * zero.
     */
    private long previousTotalMessageCount[] = new long[5];
    /**
     * Goes from 0 up to 18 and is reset when it would pass 18. It is never cleared on success, so
     * a debug line is logged on the first failure and then once every 19 failures.
     */
    private int errorCount = 0;

    public MQCheckTask()
    {}

    public void doTask()
    {
        long millis = System.currentTimeMillis();
        if(millis - checkActiveMQMillis < TimeUnit.SECONDS.toMillis( 180 ))
            return;

        checkActiveMQMillis = millis;
        JMXConnector connector = null;
        try
        {
            String url = setup.get("mq.jmx.url", "service:jmx:rmi:///jndi/rmi://localhost:1099/jmxrmi");
            String brokerName = setup.get("mq.jmx.brokerName", "activeMQ");
            
            connector = JMXConnectorFactory.connect( new JMXServiceURL( url ) );
            MBeanServerConnection mbsc = connector.getMBeanServerConnection();

            ObjectName name = new ObjectName( "org.apache.activemq:type=Broker,brokerName="+brokerName );
            
            // An unreadable value becomes -1. A -1 usage never passes the thresholds, and a -1
            // count fails the growth test.
            double memoryPercentUsage = Utils.parseDouble( String.valueOf( mbsc.getAttribute( name, "MemoryPercentUsage" ) ), -1 );
            double tempPercentUsage = Utils.parseDouble( String.valueOf( mbsc.getAttribute( name, "TempPercentUsage" ) ), -1 );
            double storePercentUsage = Utils.parseDouble( String.valueOf( mbsc.getAttribute( name, "StorePercentUsage" ) ), -1 );
            long totalMessageCount = Utils.parseLong( String.valueOf( mbsc.getAttribute( name, "TotalMessageCount" ) ), -1 );

            boolean needAlarm = false;
            // 15 minutes between repeated alarms, cut to 3 minutes once any usage exceeds 50%.
            long defaultInterval = 900000L;
            // The oldest sample must exceed 10000, and the six values from oldest to current must
            // never fall, with the current one strictly above the last. Example: 12000, 12100,
            // 12100, 12500, 13000 then a current 13200 triggers the alarm. The history starts at
            // zero, so the first five checks cannot trigger it.
            if(previousTotalMessageCount[4] > 10000 && totalMessageCount > previousTotalMessageCount[0] && previousTotalMessageCount[0] >= previousTotalMessageCount[1] && previousTotalMessageCount[1] >= previousTotalMessageCount[2] && previousTotalMessageCount[2] >= previousTotalMessageCount[3] && previousTotalMessageCount[3] >= previousTotalMessageCount[4])
            {
                logger.warn( "ActiveMQ totalMessageCount=" + totalMessageCount + ". Check message processing." );
                needAlarm = true;
            }
            // The shift happens after the test, so the test always compares the current count with
            // earlier samples.
            previousTotalMessageCount[4] = previousTotalMessageCount[3];
            previousTotalMessageCount[3] = previousTotalMessageCount[2];
            previousTotalMessageCount[2] = previousTotalMessageCount[1];
            previousTotalMessageCount[1] = previousTotalMessageCount[0];
            previousTotalMessageCount[0] = totalMessageCount;

            // Any one of the three values is enough. The 50% and 75% levels change only the log
            // severity and the alarm interval.
            if(memoryPercentUsage > 35 || tempPercentUsage > 35 || storePercentUsage > 35)
            {
                if(memoryPercentUsage > 50 || tempPercentUsage > 50 || storePercentUsage > 50)
                {
                    defaultInterval = 180000L;
                    if(memoryPercentUsage > 75 || tempPercentUsage > 75 || storePercentUsage > 75)
                    {
                        logger.error( "ActiveMQ store/temp/memory limit is almost out! Check message processing!" );
                    }
                    else
                    {
                        logger.warn( "ActiveMQ store/temp/memory limit is >=50%! Check message processing." );
                    }
                }
                else
                {
                    logger.warn( "ActiveMQ store/temp/memory limit is >=35%! Check message processing." );
                }
                needAlarm = true;
            }

            if(needAlarm)
            {
                String key = "system.mq.server.load";
                String msg = "Обнаружена возможная загруженность сервера ActiveMQ (сообщения не успевают обрабатываться или не обрабатываюсь). Проверьте кол-во сообщений в очередях (Queues) через web-консоль, проверьте обработку событий.";
                AlarmSender.sendAlarm(key, defaultInterval, "Загруженность ActiveMQ", msg);
            }
        }
        catch (Exception e)
        {
            // Pushes the stored time 10 minutes into the future. With the 180-second gap, the next
            // attempt comes at least 13 minutes after the failure.
            checkActiveMQMillis = millis + TimeUnit.MINUTES.toMillis( 10 );
            if( 0 == errorCount )
            {
                logger.debug( "Error check activeMQ with JMX: " + e.getMessage() );
            }
            errorCount++;
            if( errorCount > 18 )
            {
                errorCount = 0;
            }
        }
        finally
        {
            // Closing in finally releases the connection on both success and failure. A failure
            // while closing is only logged at debug level.
            if( connector != null )
            {
                try
                {
                    connector.close();
                }
                catch(Exception e)
                {
                    logger.debug(e.getMessage(), e);
                }
            }
        }
    }
}
