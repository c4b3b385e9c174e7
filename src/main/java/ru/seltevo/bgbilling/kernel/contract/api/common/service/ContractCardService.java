package ru.seltevo.bgbilling.kernel.contract.api.common.service;

import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.ws.soap.MTOM;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.dto.FileDto;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractCard;

/**
 * Вызовы для работы с карточками договора.
 * 
 */
@MTOM
@WebService
public interface ContractCardService
{
    /**
     * Возвращает список карточек, доступных для договора.
     * 
     * @param contractId
     *            ID договора.
     * 
     * @return список карточек.
     */
    List<ContractCard> contractCardList( @WebParam( name = "contractId" ) int contractId ) throws BGException;

    /**
     * Экспортирует карточку договора.
     * 
     * @param contractId
     *            ID договора.
     * @param contractCardId
     *            ID карточки.
     * 
     * @return файл.
     */
    FileDto contractCardExport( @WebParam( name = "contractId" ) int contractId,
                                @WebParam( name = "contractCardId" ) String contractCardId ) throws BGException;
}
