package ru.seltevo.oss.systems.inventory.resource.common.dm;

import java.util.ArrayList;
import java.util.List;

import ru.seltevo.bgbilling.common.model.ConfigParameter;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.oss.systems.inventory.resource.common.bean.Device;
import ru.seltevo.oss.systems.inventory.resource.common.bean.DeviceType;

/**
 * Contract for one device's manager: init receives the assembled connection config, then connect,
 * uptime and disconnect, and destroy at the end. Every lifecycle method returns null on success,
 * otherwise an error text.
 */
public interface DeviceManager {

   /**
    * Инициализация менеджера устройства.<br/>
    * Получает на входе данные об устройстве и подключении к нему.<br/>
    * Все параметры подключения уже собраны в единую конфигурацию.
    *
    * @param setup       setup
    * @param moduleId    идентификатор настроенного модуля,
    *                    в составе которого происходит работа с текущим устройством (если модуль имеет такую информацию)
    * @param device      устройство
    * @param deviceType  тип устройства
    * @param config      конфигурация подключения к устройству
    * @return null в случае успеха или текст ошибки
    */
   Object init(Setup setup, int moduleId, Device<?, ?> device, DeviceType deviceType, ParameterMap config) throws Exception;

   /**
    * Завершение работы менеджера устройства.
    */
   Object destroy() throws Exception;

   /**
    * Подключается к устройству.<br/>
    * Проверяет возможность подключения к устройству.
    *
    * @return null в случае удачного подключения или текст ошибки
    */
   Object connect() throws Exception;

   /**
    * Отключается от устройства.
    *
    * @return null в случае удачного отключения или текст ошибки
    */
   Object disconnect() throws Exception;

   /**
    * SNMP интерфейс
    *
    * @return время работы устройства
    */
   Object uptime() throws Exception;

   /**
    * Список параметров конфигурации устройства
    * @return список параметров конфигурации устройства
    */
   default List<ConfigParameter> configParameterList() {
      // Returns a fresh mutable list on each call, so implementations can append their own
      // parameters to it without sharing state between calls.
      return new ArrayList<>();
   }
}
