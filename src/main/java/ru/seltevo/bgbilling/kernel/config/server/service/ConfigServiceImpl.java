package ru.seltevo.bgbilling.kernel.config.server.service;

import jakarta.jws.WebService;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.UserInfo;
import ru.seltevo.bgbilling.kernel.config.common.bean.ConfigData;
import ru.seltevo.bgbilling.kernel.config.common.bean.ConfigDataDto;
import ru.seltevo.bgbilling.kernel.config.common.service.ConfigService;
import ru.seltevo.bgbilling.kernel.config.server.bean.ConfigDAO;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.event.events.system.ModuleConfigModifiedEvent;

@WebService(endpointInterface = "ru.seltevo.bgbilling.kernel.config.common.service.ConfigService")
public class ConfigServiceImpl
	extends AbstractService
	implements ConfigService
{
   /**
     * Установка конфигурации модуля как активной.
     *
     * @param  moduleId  id модуля
     * @param  configId  id конфигурации
     * @throws BGException
     */
    @Override
    public void moduleConfigActiveSet( int moduleId, int configId )
        throws BGException
    {
        // The DAO is closed before the event is queued; the event is only sent when the
        // surrounding transaction commits.
        try( ConfigDAO configDAO = new ConfigDAO( getConnection() ) ) {
            configDAO.setActiveModuleConfig( moduleId, configId );
        }
        
        // The event is queued on every call, even when no row changed.
        EventProcessor.getInstance().publishAfterCommit( new ModuleConfigModifiedEvent( moduleId, userId ) );
    }

    /**
     * Получение активной конфигурации модуля.
     *
     * @param  moduleId  id модуля
     * @return  конфигурация модуля
     * @throws BGException
     */
    @Override
    public ConfigData moduleConfigActiveGet( int moduleId )
        throws BGException
    {
        try( ConfigDAO configDAO = new ConfigDAO( getConnection() ) ) {
            return configDAO.getActiveConfig( moduleId );
        }
    }

    /**
     * Возвращает конфигурацию модуля.
     *
     * @param  configId  id конфигурации
     * @return  конфигурация модуля
     * @throws BGException
     */
    @Override
    public ConfigData moduleConfigGet( int configId )
        throws BGException
    {
        try( ConfigDAO configDAO = new ConfigDAO( getConnection() ) ) {
            return configDAO.get( configId );
        }
    }

    /**
     * Удаляет конфигурацию модуля.
     *
     * @param  moduleId  id модуля
     * @param  configId  id конфигурации
     * @throws BGException
     */
    @Override
    public void moduleConfigDelete( int moduleId, int configId )
        throws BGException
    {
        try( ConfigDAO configDAO = new ConfigDAO( getConnection() ) ) {
            // Deletion is by configId alone; moduleId is used only for the event.
            configDAO.delete( configId );
        }
        
        EventProcessor.getInstance().publishAfterCommit( new ModuleConfigModifiedEvent( moduleId, userId ) );
    }

    /**
     * Сохраняет конфигурацию.
     *
     * @param  moduleId    id модуля
     * @param  configData  конфигурация
     * @return  id конфигурации
     * @throws BGException
     */
    @Override
    public int moduleConfigUpdate( int moduleId, ConfigData configData )
        throws BGException
    {
        try( ConfigDAO configDAO = new ConfigDAO( getConnection() ) ) {
            // The editing user is always overwritten with the caller, whatever the client sent.
            configData.setUserId( userId );
            // For a new config (id <= 0) this inserts and fills in the generated id, which is
            // returned below.
            configDAO.update( configData );
        }

        // Saving an inactive config sends no event, since only the active config is in use.
        if( configData.isActive() ) {
            EventProcessor.getInstance().publishAfterCommit( new ModuleConfigModifiedEvent( moduleId, userId ) );
        }

        return configData.getId();
    }

    /**
     * Возвращает список конфигураций.
     *
     * @param  moduleId  id модуля
     * @return  список конфигураций
     * @throws BGException
     */
    @Override
    public List<ConfigDataDto> moduleConfigList(int moduleId)
            throws BGException
    {
        List<ConfigData> configDataList;

        try( ConfigDAO configDAO = new ConfigDAO( getConnection() ) ) {
            //  при выводе списка не нужно выводить содержимое настроек, поэтому withConfig = false
            configDataList = configDAO.list( moduleId, false );

            // User names are looked up once per list through a directory and not joined in SQL.
            Directory<UserInfo> directory = context.getDirectory( UserInfo.class, 0 );
            for (ConfigData configData : configDataList)
            {
                final UserInfo userInfo = directory.get(configData.getUserId());
                // A missing user still yields a row, shown as "??? [id=N]", for example "???
                // [id=5]".
                configData.setUserName(userInfo == null ? "??? [id=" + configData.getUserId() + "]" : userInfo.getName());
            }
        }

        //  преобразуем ConfigData --> ConfigDataDto без содержимого настроечного файла
        return configDataList.stream().map(( ConfigData cd ) -> cd.toConfigDataDto() ).toList();
    }
}
