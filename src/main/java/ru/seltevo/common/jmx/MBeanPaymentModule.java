/*
 * Adds JMX logging control to a payment module. registerMBean publishes the implementing object
 * through AnnotatedMBean under a name built from the module's name, id and title. The annotated
 * default methods then become operations for listing logger names, reading their levels and
 * changing a level through Log4j's Configurator. Implementations supply the logger names by
 * overriding getLoggerNames, which otherwise returns an empty array.
 */
package ru.seltevo.common.jmx;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.config.Configurator;

import ru.seltevo.bgbilling.kernel.module.common.bean.BGModule;

/**
 * Define common methods for payment modules.
 */
public interface MBeanPaymentModule
{
    default void registerMBean(BGModule module)
    {
        // AnnotatedMBean finds these default methods because it scans the implementing class's
        // interfaces; the module's values are inserted into the name unquoted.
        AnnotatedMBean.register(
                "BGBilling:type=" + "Module"
                        + ",subType=" + "payment"
                        + ",moduleName=" + module.getName()
                        + ",moduleId=" + module.getId()
                        + ",title=" + module.getTitle()
                , this
        );
    }

    @MBeanOperation
    default String[] loggerLevels()
    {
        String[] loggerNames = getLoggerNames();
        String[] loggerLevel = new String[loggerNames.length];
        int len = loggerNames.length;
        for (int i = 0; i < len; i++)
        {
            String loggerName = loggerNames[i];
            Logger logger = LogManager.getLogger(loggerName);
            // Reports the most verbose of three levels that is enabled. A WARN logger has INFO off
            // but ERROR on, so it shows "ERROR"; a TRACE logger shows "DEBUG".
            if (logger.isDebugEnabled())
            {
                loggerLevel[i] = "DEBUG";
            }
            else if (logger.isInfoEnabled())
            {
                loggerLevel[i] = "INFO";
            }
            else if (logger.isErrorEnabled())
            {
                loggerLevel[i] = "ERROR";
            }
            else
            {
                loggerLevel[i] = "";
            }
        }

        return loggerLevel;
    }

    @MBeanOperation
    default String[] loggerNames()
    {
        return getLoggerNames();
    }

    default String[] getLoggerNames()
    {
        return new String[]{};
    }

    @MBeanOperation
    default void loggerAtLevel(String loggerName, String loggerLevel)
    {
        Level level;
        // Only exact "DEBUG", "INFO" and "ERROR" match; anything else, such as "WARN" or "debug",
        // turns the logger off.
        switch (loggerLevel)
        {
            case "DEBUG":
                level = Level.DEBUG;
                break;
            case "INFO":
                level = Level.INFO;
                break;
            case "ERROR":
                level = Level.ERROR;
                break;
            default:
                level = Level.OFF;
        }

        Configurator.setLevel(loggerName, level);
    }
}
