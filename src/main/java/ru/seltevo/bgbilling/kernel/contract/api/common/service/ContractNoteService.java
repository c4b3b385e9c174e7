package ru.seltevo.bgbilling.kernel.contract.api.common.service;

import jakarta.jws.WebParam;
import jakarta.jws.WebService;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractNote;

/**
 * Web service for notes on a contract. A note may also exist with no contract: contractNoteUpdate
 * leaves the note unbound when contractId is zero or negative. Delete and get take both the
 * contract ID and the note ID, so a note is always addressed within the scope of a contract.
 */
@WebService
public interface ContractNoteService
{
    /**
     * Возвращает список заметок по договору.
     * 
     * @param contractId
     *            договор, для которого возвращаем заметки;
     * @param customer
     *            флаг показать в WEB;
     * 
     * @return список заметок.
     */
    List<ContractNote> contractNoteList( @WebParam( name = "contractId" ) int contractId,
                                         @WebParam( name = "customer" ) boolean customer )
            throws BGException;

    /**
     * Удаляет заметку.
     * 
     * @param contractId
     *            ID договора;
     * @param id
     *            ID заметки.
     */
    void contractNoteDelete( @WebParam( name = "contractId" ) int contractId, @WebParam( name = "id" ) int id )
            throws BGException;

    /**
     * Добавляет/обновляет заметку. Заметка прикрепляется к договору.
     * 
     * @param contractId
     *            ID договора; Если <code>&lt;= 0</code> – значит, не привязываем
     *            заметку к договору;
     * @param contractNote
     *            заметка;
     * 
     * @return ID добавленной заметки.
     */
    int contractNoteUpdate( @WebParam( name = "contractId" ) int contractId,
                                          @WebParam( name = "contractNote" ) ContractNote contractNote )
            throws BGException;

    /**
     * Возвращает заметку по её ID.
     * 
     * @param contractId
     *            договор, для которого возвращается заметка;
     * @param id
     *            заметки;
     * 
     * @return заметка.
     */
    ContractNote contractNoteGet( @WebParam( name = "contractId" ) int contractId, @WebParam( name = "id" ) int id )
            throws BGException;
}
