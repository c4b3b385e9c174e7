package ru.seltevo.bgbilling.client;

import seltevo.billing.module.admin.DBInfo;
import seltevo.billing.module.admin.UserAuthR;

import ru.seltevo.bgbilling.client.runner.BGClientRunnerCipher;
import ru.seltevo.bgbilling.kernel.plugin.client.BGPluginManagerClient;
import ru.seltevo.bgbilling.kernel.plugin.client.inpoint.OnStop;

public class BGClientR extends BGClientBase {

    /**
     * Запускаеет клиент billing'а
     */
    public BGClientR(  ) {
        // Starts with no server key, no credentials, and the about dialog shown.
        this( null, null, true );
    }

    /**
     * Запускаеет клиент billing'а
     * @param dbInfoKey -- ключ сервера (аргумент dbInfo=)
     * @param dbAuth -- аутентификация
     * @param showAboutDialog -- отображать диалог о программе
     */
    public BGClientR( String dbInfoKey, String dbAuth, boolean showAboutDialog ) {
        super();
        init1( showAboutDialog );
        // An unknown key leaves dbInfo null, so the dialog starts from the default server.
        DBInfo dbInfo = dbInfoManager.getInfo( dbInfoKey );
        if( dbAuth != null && dbInfo != null ) {
            // The decoded value must contain a tab, as login, tab, password. Limit -1 keeps an
            // empty password, as in "user\t".
            String[] auth = BGClientRunnerCipher.cipher( dbAuth, true ).split( "\t", -1 );
            dbInfo.setDbServerLogin( auth[0] );
            dbInfo.setDbServerPassword( auth[1] );
        }
        if( dbInfo != null ) {
            // The connect result is ignored here. auth then either switches directly or shows the
            // dialog prefilled.
            dbInfoManager.connect( dbInfo );
        }
        do {
            dbInfo = auth( dbInfo );
        } while( dbInfo != null );
        init2();
     }

    @Override
    protected void jbInit() throws Exception
    {
       super.jbInit( true );
    }

    /**
     * Отображает диалог авторизации.
     * dbInfo != null - присоединиться, показав данные. пользователь можеть изменить данные
     * dbInfo == null - подключиться -> exit
     * возвращает dbInfo != null - переоткрыть с данным dbInfo
     */
    @Override
    public DBInfo auth( DBInfo dbInfo )
    {
        super.auth( dbInfo );

        // The authorised check comes before the dialog is built, so no dialog is created for an
        // on-the-fly switch.
        if( dbInfo != null && dbInfoManager.isAutorized( dbInfo ) ) {
            // переключение на сервер "на лету", при условии что уже авторизована
            // отображение паролей пользователь посмотреть не сможет
            switchServer( dbInfo );
            return null;
        }

        UserAuthR userAuthDialog = new UserAuthR();

        if( dbInfo != null ) {
            // переключение на сервер "на лету"
            userAuthDialog.setDbInfo( dbInfo );
        }
        else if( dbInfoManager.getDefaultServerKey() != null ) {
            // The default server's DBInfo is passed in, not just its key.
            userAuthDialog.setDbInfo( dbInfoManager.getInfo( dbInfoManager.getDefaultServerKey() ) );
        }


        userAuthDialog.setData();
        if( userAuthDialog.showDialog() == "cancel" ) {
            // просамотривав возвращаемся к тому же что и было
            DBInfo dbActive = dbInfoManager.getActiveDBInfo();
            if( dbActive == null ) {
                close();
            } else {
                setBarData( dbActive );
            }
            return null;
        }

        // OnStop runs only when a session is active, before connect, so it runs even when connect
        // fails.
        if( dbInfoManager.getActiveDBInfo() != null ) {
            //  plugin.onStop
            for( OnStop p : BGPluginManagerClient.getManager().getInvokeables( OnStop.class, false ) ) {
                p.onStop();
            }
        }

        dbInfo = userAuthDialog.getDbInfo();

        if( !dbInfoManager.connect( dbInfo ) ) {
            // A non-null return makes the constructor loop reopen the dialog with this DBInfo.
            return dbInfo; // пере-аутентификация
        }

        getTabbedPane().removeAll();
        dbInfoManager.setActiveDBInfo( dbInfo );
        loadUserEmail( dbInfo );

        return auth5( dbInfo ); // аутентификация прошла
    }

    /**
     * Инициализация ресурсных файлов
     * аргументы
     * имя файла ресурсов (по умолчанию client.properties), dbInfo=ключ сервера, dbAuth=аутентификация
     * @param args
     */

    public static void main( String[]args )
    {
        BGClientInit.mainInit( args );
        String dbInfoKey = null;
        String dbInfoAuth = null;
        // These prefixes are matched case-sensitively, unlike clientversion=.
        for( String arg : args ) {
            if( arg.startsWith( "dbInfo=" ) ) {
                dbInfoKey = arg.substring( "dbInfo=".length() );
            }
            else if( arg.startsWith( "dbAuth=" ) ) {
                dbInfoAuth = arg.substring( "dbAuth=".length() );
            }
        }

        new BGClientR( dbInfoKey, dbInfoAuth, true );
    }
}
