package ru.seltevo.bgbilling.kernel.contract.api.common.service;

import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import java.util.List;
import java.util.Set;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalAccessException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.customer.CustomerContract;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.customer.CustomerPropertyParam;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterGroup;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterGroupAttr;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterListItem;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterMultiListItem;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttr;

/**
 * Вызовы для работы с параметрами договоров.
 * 
 */
@WebService
@XmlSeeAlso( { EntityAttr.class, CustomerPropertyParam.class, CustomerContract.class } )
public interface ContractParameterService
{
    /**
     * Возвращает группу параметров по её ID.
     * 
     * @param id
     *            ID группы параметров.
     * 
     * @return группу параметров.
     */
    ContractParameterGroup contractParameterGroupGet( @WebParam( name = "id" ) int id ) throws BGException,
            BGMessageException, BGIllegalArgumentException, BGIllegalAccessException;

    /**
     * Возвращает список всех групп параметров договора.
     * 
     * @return список групп параметров.
     */
    List<ContractParameterGroup> contractParameterGroupList() throws BGException, BGMessageException,
            BGIllegalArgumentException, BGIllegalAccessException;

    /**
     * Возвращает список всех групп параметров договора в JSON-формате.
     * 
     * @return список групп параметров.
     */
    String contractParameterGroupJson() throws BGException, BGMessageException;

    /**
     * Добавляет/обновляет группу параметров договора.
     * 
     * @param group
     *            группа параметров.
     */
    int contractParameterGroupUpdate( @WebParam( name = "group" ) ContractParameterGroup group ) throws BGException,
            BGMessageException, BGIllegalArgumentException, BGIllegalAccessException;

    /**
     * Удаляет группу параметров.
     * 
     * @param id
     *            ID группы параметров.
     */
    void contractParameterGroupDelete( @WebParam( name = "id" ) int id ) throws BGException, BGMessageException,
            BGIllegalArgumentException, BGIllegalAccessException;

    /**
     * Возвращает значения параметра, который относится к типу параметров
     * договора “Обычный список”.
     * 
     * @param parameterTypeId
     *            ID типа параметра, в нашем случае, ID параметра договора.
     */
    List<ContractParameterListItem> contractParameterListItemList( @WebParam( name = "parameterTypeId" )
    int parameterTypeId ) throws BGException, BGMessageException, BGIllegalArgumentException, BGIllegalAccessException;

    /**
     * Возвращает значения параметра, который относится к типу параметров
     * договора “Множественный список”.
     * 
     * @param parameterTypeId
     *            ID типа параметра, в нашем случае, ID параметра договора.
     */
    List<ContractParameterMultiListItem> contractParameterMultiListItemList( @WebParam( name = "parameterTypeId" )
    int parameterTypeId ) throws BGException, BGMessageException, BGIllegalArgumentException, BGIllegalAccessException;

    /**
     * Добавляет/обновляет значения параметра. Параметр должен относиться к типу
     * “Список”.
     * 
     * @param parameterTypeId
     *            ID типа параметра, в нашем случае, ID параметра договора.
     * @param item
     *            элемент списка.
     */
    int contractParameterListItemUpdate( @WebParam( name = "parameterTypeId" ) int parameterTypeId,
                                         @WebParam( name = "item" ) ContractParameterListItem item )
            throws BGException, BGMessageException, BGIllegalArgumentException, BGIllegalAccessException;

    /**
     * Добавляет/обновляет значения параметра. Параметр должен относиться к типу
     * “Множественный список”.
     * 
     * @param parameterTypeId
     *            ID типа параметра, в нашем случае, ID параметра договора.
     * @param item
     *            элемент списка.
     */
    int contractParameterMultiListItemUpdate( @WebParam( name = "parameterTypeId" ) int parameterTypeId,
                                         @WebParam( name = "item" ) ContractParameterMultiListItem item )
            throws BGException, BGMessageException, BGIllegalArgumentException, BGIllegalAccessException;

    /**
     * Удаляет элемент списка.
     * 
     * @param parameterTypeId
     *            ID типа параметра, в нашем случае, ID параметра договора;
     * @param id
     *            ID значения параметра.
     */
    void contractParameterListItemDelete( @WebParam( name = "parameterTypeId" ) int parameterTypeId,
                                          @WebParam( name = "id" ) int id ) throws BGException, BGMessageException,
            BGIllegalArgumentException, BGIllegalAccessException;

    /**
     * Удаляет элемент множественного списка.
     * 
     * @param parameterTypeId
     *            ID типа параметра, в нашем случае, ID параметра договора;
     * @param id
     *            ID значения параметра.
     */
    void contractParameterMultiListItemDelete( @WebParam( name = "parameterTypeId" ) int parameterTypeId,
                                          @WebParam( name = "id" ) int id ) throws BGException, BGMessageException,
            BGIllegalArgumentException, BGIllegalAccessException;

    /**
     * Возвращает настройки тэга группы параметров.
     * 
     * @param id
     *            ID тэга.
     * 
     * @return настройки тэга.
     */
    ContractParameterGroupAttr contractParameterGroupAttrGet( @WebParam( name = "id" ) int id ) throws BGException,
            BGMessageException, BGIllegalArgumentException, BGIllegalAccessException;

    /**
     * Возвращает перечень тэгов группы параметров договоров.
     * 
     * @return список тэгов.
     */
    List<ContractParameterGroupAttr> contractParameterGroupAttrList() throws BGException, BGMessageException,
            BGIllegalArgumentException, BGIllegalAccessException;

    /**
     * Обновляет настройки тэга группы договоров.
     * 
     * @param parameter
     *            тэг группы параметров договоров.
     */
    int contractParameterGroupAttrUpdate( @WebParam( name = "parameter" ) ContractParameterGroupAttr parameter )
            throws BGException, BGMessageException, BGIllegalArgumentException, BGIllegalAccessException;

    /**
     * Удаляет настройку тэга группы ID договоров.
     * 
     * @param id
     *            ID тэга.
     */
    void contractParameterGroupAttrDelete( @WebParam( name = "id" ) int id ) throws BGException,
            BGMessageException, BGIllegalArgumentException, BGIllegalAccessException;

    /**
     * Добавляет, удаляет связи tag_link для тэга групп параметров договоров.
     * 
     * @param contractParameterGroupId
     *            ID настройки тэга. Если будет установлено значение <code>-1</code>
     *            , переданные связи добавлены не будут, а будут удалены существующие
     *            у всех тэгов;
     * @param parameterIds
     *            перечень ID связываемых параметров записи биллинга с тэгом.
     */
    void contractParameterGroupUpdateLink( @WebParam( name = "contractParameterGroupId" )
    int contractParameterGroupId, @WebParam( name = "parameterIds" )
    Set<Integer> parameterIds ) throws BGException, BGMessageException, BGIllegalArgumentException,
            BGIllegalAccessException;

    /**
     * Перемещает тэги групп параметров договоров в списке, менняет им позицию
     * <code>ord</code>.
     * 
     * @param contractParameterGroupAttrs
     *            список тэгов групп договоров, в порядке, который нужно
     *            установить.
     */
    void contractParameterGroupAttrOrderSet( List<ContractParameterGroupAttr> contractParameterGroupAttrs )
            throws Exception;

    /**
     * Возвращает форматы допустимых телефонов.
     * 
     * @return форматы телефонов.
     */
    String paramPhoneFormats( ) throws BGException, BGMessageException;
}
