package ru.seltevo.bgbilling.kernel.contract.api.common.service;

import jakarta.jws.WebParam;
import jakarta.jws.WebService;

import java.util.List;
import java.util.Set;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractGroup;

/**
 * Вызовы для работы с группами договоров.
 * 
 */
@WebService
public interface ContractGroupService
{
    /**
     * Возвращает список групп договоров.
     * 
     * @param all
     *            выбрать все группы или только те, которые относятся к модулю
     *            Договор;
     * @param order
     *            название поля, по которому сортировать. Если <code>null</code>
     *            – сортировать по <code>ID</code>;
     * 
     * @return список групп договоров.
     */
    List<ContractGroup> contractGroupList( @WebParam( name = "all" ) boolean all,
                                           @WebParam( name = "order" ) String order ) throws BGException;

    /**
     * Добавляет/обновляет группу договоров.
     * 
     * @param contractGroup
     *            группа договоров.
     */
    void contractGroupUpdate( @WebParam( name = "contractGroup" ) ContractGroup contractGroup ) throws BGException;

    /**
     * Удаляет группы договоров.
     * 
     * @param ids
     *            перечень ID групп, которые удаляем;
     */
    void contractGroupDelete( @WebParam( name = "ids" ) Set<Integer> ids ) throws BGException;

    /**
     * Возвращает информацию о группе по её ID.
     * 
     * @param id
     *            ID группы договоров;
     * 
     * @return информация о группе.
     */
    ContractGroup contractGroupGet( @WebParam( name = "id" ) int id ) throws BGException;
}
