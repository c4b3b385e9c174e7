package ru.seltevo.bgbilling.kernel.wifi.common.service;

import jakarta.jws.WebService;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.common.model.MapHolder;

/**
 * Интерфейс сервиса для активации роутера
 */
@WebService
public interface WiFiActivateService
{
    /**
     * Активация услуги с подключаемым форвардом на роутере
     * @param activationServiceId ID услуги
     * @param settings настройки роутера
	 * @return String
	 * @throws BGException
	 * @throws BGMessageException
	 */
    String activateWithForward(int activationServiceId,
    						   MapHolder<String,String> settings) throws BGException, BGMessageException;

    /**
     * Активация услуги на роутере
     * @param activationServiceId ID услуги
     * @param settings настройки роутера
     * @return String
     * @throws BGException
     * @throws BGMessageException
     */
    String activate(int activationServiceId,
    				MapHolder<String,String> settings) throws BGException, BGMessageException;
}
