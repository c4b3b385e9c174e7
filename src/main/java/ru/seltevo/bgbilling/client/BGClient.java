package ru.seltevo.bgbilling.client;

import seltevo.billing.module.admin.DBInfo;
import seltevo.billing.module.admin.UserAuth;
import seltevo.billing.module.common.Updater;

import javax.swing.JOptionPane;

import ru.seltevo.bgbilling.client.runner.BGClientRunnerUtil;
import ru.seltevo.bgbilling.kernel.plugin.client.BGPluginManagerClient;
import ru.seltevo.bgbilling.kernel.plugin.client.inpoint.OnStart;
import ru.seltevo.bgbilling.kernel.plugin.client.inpoint.OnStop;

public class BGClient extends BGClientBase
{
    /**
     * Запускаеет клиент billing'а
     * Непосредственно подключается к DB.
     */
    public BGClient() {
       // The loop keeps calling auth while it returns a DBInfo. The first call passes null, so the
       // dialog preselects the default server. init2 runs only once auth returns null.
       init1( true );

       DBInfo dbInfo = null;
       do {
          dbInfo = auth( dbInfo );
       } while( dbInfo != null );

       init2();
    }

    @Override
    protected void jbInit() throws Exception
    {
        super.jbInit( false );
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

        UserAuth userAuthDialog = new UserAuth();

        if( dbInfo != null ) {
            // переключение на сервер "на лету"
            userAuthDialog.setDbInfo( dbInfo );
            // Switching servers preselects the requested server. A fresh start preselects the
            // default server key, if there is one.
            userAuthDialog.setSelectedDB( dbInfo.getDbServerKey() );
        }
        else if( dbInfoManager.getDefaultServerKey() != null ) {
            userAuthDialog.setSelectedDB( dbInfoManager.getDefaultServerKey() );
        }

        userAuthDialog.setData();

        // An already authorised server is switched to without showing the dialog. Returning null
        // ends the caller's loop.
        if( dbInfo != null && dbInfoManager.isAutorized( dbInfo ) ) {
            // переключение на сервер "на лету", при условии что уже авторизована
            // отображение паролей пользователь посмотреть не сможет
            switchServer( dbInfo );
            return null;
        }
        else if( userAuthDialog.showDialog().equals( "cancel" ) ) {
            // просамотривав возвращаемся к тому же что и было
            DBInfo dbActive = dbInfoManager.getActiveDBInfo();
            // A cancel with no active session closes the client. Otherwise the previous session
            // stays and its bar data is restored.
            if( dbActive == null ) {
                close();
            }
            else {
                setBarData( dbActive );
            }
            return null;
        }

        // OnStop runs only when a session is active, and before connect. It therefore runs even
        // when the new connection then fails.
        if( dbInfoManager.getActiveDBInfo() != null ) {
            //  plugin.onStop
            for( OnStop p : BGPluginManagerClient.getManager().getInvokeables( OnStop.class, false ) ) {
                p.onStop();
            }
        }

        dbInfo = userAuthDialog.getDbInfo();

        if( !dbInfoManager.connect( dbInfo ) ) {
            // A non-null return makes the caller reopen the dialog filled with the data just
            // entered.
            return dbInfo; // пере-аутентификация
        }

        // Tabs are cleared before the new DBInfo becomes active.
        getTabbedPane().removeAll();
        dbInfoManager.setActiveDBInfo( dbInfo );
        loadUserEmail( dbInfo );

        // сохраняем настройки списка серверов
        BGClientRunnerUtil.saveServersConfig( dbInfoManager.getInfoLists(), dbInfoManager.getDefaultServerKey(), dbInfoManager.getServersListMode(), dbInfoManager.isAnySSL() );
        return auth5( dbInfo ); // аутентификация прошла
    }

    /**
     * Переключение на новый сервер
     * @param dbInfo
     */
    @Override
    public void switchServer( DBInfo dbInfo )
    {
        DBInfo active = dbInfoManager.getActiveDBInfo();
        // The same server key only refreshes the bar, and plugins are not restarted. dbInfo must
        // not be null.
        if( active != null && active.getDbServerKey().equals( dbInfo.getDbServerKey() ) ) {
            setBarData( dbInfo );
        }
        else {
            // plugin.onStop
            if( dbInfoManager.getActiveDBInfo() != null ) {
                for( OnStop p : BGPluginManagerClient.getManager().getInvokeables( OnStop.class, false ) ) {
                    p.onStop();
                }
            }

            // The server plugin set is applied before the frame is adjusted and before OnStart
            // runs.
            BGPluginManagerClient.getManager().setPluginsOnServer( dbInfoManager.getServerPluginSet() );
            getTabbedPane().removeAll();
            dbInfoManager.setActiveDBInfo( dbInfo );
            addjustFrame( dbInfoManager, dbInfo );

            // plugin.onStart
            for( OnStart p : BGPluginManagerClient.getManager().getInvokeables( OnStart.class, false ) ) {
                p.onStart();
            }
        }
    }

    /**
     * Инициализация ресурсных файлов
     * аргументы
     * имя файла ресурсов (по умолчанию client.properties), clientversion=версия клиента
     * @param args
     */

    public static void main( String[] args )
    {
        BGClientInit.mainInit( args );
        new BGClient();
    }

    /**
     * Переустановка программы.
     *
     * @param force выполнить обновление независимо от настройки.
     */
    public void performUpdate( boolean force )
    {
        // A true result means modules changed, so the client closes without asking. Without force,
        // a run with no update shows nothing.
        if ( Updater.updateModules( force ) )
        {
            JOptionPane.showMessageDialog( JOptionPane.getRootFrame(),
                    "Произошло обновление системы, необходимо перезапустить приложение.",
                    "Сообщение", JOptionPane.INFORMATION_MESSAGE );
            close( true ); // без вопроса о выходе.
        }
        else if ( force )
        {
            JOptionPane.showMessageDialog( JOptionPane.getRootFrame(), "Обновления системы не произошло." );
        }
    }
}
