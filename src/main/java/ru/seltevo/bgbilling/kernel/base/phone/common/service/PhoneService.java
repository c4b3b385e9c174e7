package ru.seltevo.bgbilling.kernel.base.phone.common.service;

import jakarta.jws.WebParam;
import jakarta.jws.WebService;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;

@WebService
public interface PhoneService
{
    /**
     * Экспортирует прайс-лист
     * @param costMapId идентификатор прайс-листа
     * @param code маска номера для выгрузки данных
     * @return строка с данными
     */
    String exportCostMap( @WebParam( name = "costMapId" ) int costMapId, @WebParam( name = "code" ) String code ) throws BGException, BGMessageException;
}
