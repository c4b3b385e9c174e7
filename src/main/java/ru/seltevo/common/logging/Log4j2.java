/*
 * Sets Log4j 2 system properties and raises one logger's level. init should run before the first
 * logger is created, because Log4j reads log4j.configurationFile when it initializes.
 */
package ru.seltevo.common.logging;

import java.io.File;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.config.Configurator;

public class Log4j2
{
    public static void init( String configDirName )
    {
        // A configuration file that is already set wins; otherwise log4j2.xml inside configDirName
        // is used, so conf gives conf/log4j2.xml.
        if( System.getProperty( "log4j.configurationFile" ) == null )
            System.setProperty( "log4j.configurationFile", configDirName+File.separatorChar+"log4j2.xml" );

        try
        {
            // путь к каталогу логов задается системным свойством "log.dir.path"
            String logDirPath = System.getProperty( "log.dir.path", null );
            if( logDirPath == null )
            {
                // если системное свойство "log.dir.path" не установлено, то ищем каталог log/ и записываем в свойство
                File logDir = new File( "log" );
                // The property is set only when ./log exists relative to the working directory,
                // and a trailing separator is appended to its absolute path.
                if( logDir.exists() && logDir.isDirectory() )
                {
                    System.setProperty( "log.dir.path", logDir.getAbsolutePath() + File.separator );
                }
            }

            // уровень логирования AbstractInactivityMonitor - INFO
            Logger logger = LogManager.getLogger( "org.apache.activemq.transport.AbstractInactivityMonitor" );
            Configurator.setLevel( logger.getName(), Level.INFO  );
        }
        catch( Throwable t )
        {
            // Errors go to stderr, since logging itself may not be working yet.
            t.printStackTrace();
        }
    }
}
