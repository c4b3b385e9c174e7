/*
 * Prepares the client before its window exists. The static block reads the OS name once. mainInit
 * parses the launch arguments, loads the chosen properties bundle and sets up locales,
 * look-and-feel and minimum font size from it. init_UncaughtExceptionHandler is separate and must
 * be called on its own to route uncaught exceptions to error dialogs.
 */
package ru.seltevo.bgbilling.client;

import jakarta.xml.ws.soap.SOAPFaultException;

import ru.seltevo.bgbilling.client.util.ClientSetup;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.LookAndFeelUtils;
import ru.seltevo.common.localize.Localizer;

public class BGClientInit
{
    private static boolean isMacOs;
    private static boolean isLinux;

    /**
     * Stays empty unless mainInit sees a clientversion= argument or the setter is called.
     */
    private static String clientVersion = "";

    static{
        // Exact case-insensitive match on "Mac OS X" or "Linux"; any other OS leaves both flags
        // false.
        String osName = System.getProperty("os.name");
        isMacOs = "Mac OS X".equalsIgnoreCase( osName );
        isLinux = "Linux".equalsIgnoreCase( osName );
    }

    public static final boolean isMacOs()
    {
        return isMacOs;
    }

    public static final boolean isLinux()
    {
        return isLinux;
    }

    /**
     * Версия клиента, задаётся при запуске аргументом clientversion=
     * @return - пустая строка, если аргумент не задан.
     */
    public static String getClientVersion()
    {
        return clientVersion;
    }

    public static void setClientVersion( String clientVersion )
    {
        BGClientInit.clientVersion = clientVersion;
    }

    /**
     * Проверка аргументов запуска и присвоение их значений
     * @param args
     */
    public static final void mainInit( String[] args )
    {
        String bundleName = "client";
        if( args != null && args.length > 0 ) {
            for( String arg:args ) {
                // The prefix check ignores case, but the value keeps its case: "ClientVersion=5.2"
                // gives "5.2".
                if( arg.toLowerCase().startsWith( "clientversion=" ) ) {
                    clientVersion = arg.substring( "clientversion=".length() );
                }
                else {
                    // Any other argument is taken as the bundle name, so the last one wins: ["a",
                    // "b"] loads "/b.properties".
                    bundleName = arg;
                }
            }
        }
        // The resource is looked up from the classpath root, "/client.properties" by default.
        ClientSetup.initSetup( BGClientBase.class.getResource( "/"+bundleName+".properties" ) );

        ClientSetup setup = ClientSetup.getInstance();

        Localizer.initLocales( setup );

        try {
            // Lookup chain: a LookAndFeelUtils-specific key, then the look.and.feel.default
            // setting, then the system property, then Metal.
            String laf = setup.get( LookAndFeelUtils.class.getName() + ".laf", setup.get( "look.and.feel.default", System.getProperty( "look.and.feel.default", "javax.swing.plaf.metal.MetalLookAndFeel") ) );
            String lafTheme = setup.get( LookAndFeelUtils.class.getName() + ".lafTheme", setup.get( "look.and.feel.default.theme", System.getProperty( "look.and.feel.default.theme", "") ) );
            LookAndFeelUtils.setTheme( laf, lafTheme );
            // The screen menu bar is enabled only when running on macOS and the Aqua look-and-feel
            // ended up active.
            if( isMacOs() && LookAndFeelUtils.getCurrent().getLafClass().getName().equals( "com.apple.laf.AquaLookAndFeel" ) ) {
                System.setProperty( "apple.laf.useScreenMenuBar", "true" );
            }
        }
        catch( Exception e ) {
            // A look-and-feel failure is only printed, and startup continues to the font step.
            e.printStackTrace();
        }
        int fontSize = setup.getInt( LookAndFeelUtils.class.getName() + ".minfont", setup.getInt( "look.and.feel.minfont", 0 ) );
        // The setting is passed negated: minfont=2 calls minFontSize(-2); the default of 0 passes
        // 0.
        LookAndFeelUtils.minFontSize( - fontSize );
    }

    /**
     * Обработчик неуловимых исключений. SOAPFaultException, BGException и Error показываются пользователю,
     * остальные (и Error) выводятся в консоль.
     */
    public static void init_UncaughtExceptionHandler()
    {
        Thread.setDefaultUncaughtExceptionHandler(
            new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException( Thread t, Throwable e )
                {
                    if( e instanceof SOAPFaultException) {
                        SOAPFaultException exception = (SOAPFaultException)e;
                        String message = exception.getFault().getFaultString();

                        // Message fallback order is the fault string, then the cause's message,
                        // then the cause's class name.
                        if( Utils.isEmptyString(message) ) {
                            message = e.getCause().getLocalizedMessage();
                        }

                        if( Utils.isEmptyString(message) ) {
                            message = e.getCause().getClass().getName();
                        }

                        ClientUtils.showErrorMessageDialog( message );
                        return;
                    }

                    if( e instanceof BGException ) {
                        // отобразить возникшую неуловимую ошибку клиента пользователю
                        ClientUtils.showErrorMessageDialog( e.getLocalizedMessage() );
                        return;
                    }

                    // Errors are shown and, with no return, also fall through to the console trace
                    // below.
                    if( e instanceof Error ) {
                        ClientUtils.showErrorMessageDialog( e.getLocalizedMessage() );
                    }

                    System.err.print( "Exception in thread \""+t.getName()+"\" " );
                    e.printStackTrace( System.err );
                }

            } );

    }
}
