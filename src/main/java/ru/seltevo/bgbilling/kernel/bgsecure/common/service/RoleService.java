package ru.seltevo.bgbilling.kernel.bgsecure.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.ActionData;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.ActionExpressionData;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.PermissionKitItem;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.RequestRecordLog;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.RoleItem;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.UnregRequestRecord;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGSActionGroup;
import ru.seltevo.bgbilling.kernel.module.common.bean.PermissionKit;
import ru.seltevo.bgbilling.kernel.module.common.bean.Role;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;

/**
 * Remote service for roles, permission kits, action groups, unregistered request records, action
 * recordings and action expressions. The classes in XmlSeeAlso are added to the JAXB context
 * because operations return them inside lists, search results or other beans, where the binding
 * cannot find them from the method signatures alone. Each operation's parameters go into a request
 * wrapper in the jaxws package, and its result goes into a response wrapper there. If you rename
 * an operation or a WebParam, or add one, the matching wrapper must change too, or clients and the
 * server will stop agreeing on the message format. When callers use checkRoleContainsKit, they
 * have to tell its three results apart: a positive role id, -1 when no role holds the kit, and 0
 * for an error. Do not treat 0 as "not found". getByKitId and the first parameter of
 * actionExpressionDataList have no WebParam, so on the wire they are named by position as arg0.
 * Their wrappers must keep that name.
 */
@WebService
@XmlSeeAlso({Role.class, PermissionKit.class, BGSActionGroup.class, IdTitle.class, UnregRequestRecord.class})
public interface RoleService
{
    /**
     * Получить список всех ролей
     * 
     * @return коллекция ролей
     * @throws BGException 
     * @throws BGMessageException 
     */
    @WebMethod
    public List<Role> getRoles() throws BGException, BGMessageException;
    
    // Returns roles as RoleItem entries. initChilds and sortByTitle are passed to the server as
    // they are, and their exact effect is decided there.
    @WebMethod
    public List<RoleItem> getRoleItems(
                @WebParam(name = "initChilds") boolean initChilds,
                @WebParam(name = "sortByTitle") boolean sortByTitle
            )
            throws BGException, BGMessageException;

    // Loads one role by its id. Both failure kinds are declared, so the caller must handle them.
    @WebMethod
    public Role getByRoleId(
                @WebParam(name = "roleId") int roleId
            )
            throws BGException, BGMessageException;

    
    // Saves the given role. The same operation is used for both new and existing roles, and the
    // server decides which case applies.
    @WebMethod
    public void updateRole(
                @WebParam(name = "role") Role role
            )
            throws BGException, BGMessageException;
    
    /**
     * Удалить роль
     * 
     * @param role
     * @throws BGException
     * @throws BGMessageException
     */
    @WebMethod
    public void deleteRole(
                @WebParam(name = "role") Role role
            )
            throws BGException, BGMessageException;
    /**
     * Удалить роль по id
     *
     * @param roleId
     * @throws BGException
     * @throws BGMessageException
     */
    @WebMethod
    public void deleteRoleById(
                @WebParam(name = "roleId") int roleId
            )
            throws BGException, BGMessageException;
    
    /**
     * Получить список групп действий BGSAction 
     * 
     * @return коллекция групп действий BGSAction
     * @throws BGException
     * @throws BGMessageException
     */
    @WebMethod
    public List<BGSActionGroup> getBGSActionGroups() throws BGException, BGMessageException;
    
    /**
     * Обновить группу полномочий BGSAction
     * 
     * @param group группа полномочий BGSAction
     * @throws BGException
     * @throws BGMessageException
     */
    @WebMethod
    public void updateBGSActionGroup(
                @WebParam(name = "group") BGSActionGroup group
            )
            throws BGException, BGMessageException;
    
    /**
     * Удалить группу полномочий BGSAction
     * 
     * @param group группа полномочий BGSAction
     * @throws BGException
     * @throws BGMessageException
     */
    @WebMethod
    public void deleteBGSActionGroup(
                @WebParam(name = "group") BGSActionGroup group
            )
            throws BGException, BGMessageException;

    /**
     * Получить список наборов полномочий в виде пар идентификатор-название
     * @return список наборов полномочий
     * @throws BGException
     * @throws BGMessageException
     */
    @WebMethod
    public List<IdTitle> getKitItems() throws BGException, BGMessageException;

    /**
     * Получить список наборов полномочий
     * @return
     * @throws BGException
     * @throws BGMessageException
     */
    @WebMethod
    public List<PermissionKitItem> getPermissionKitItems() throws BGException, BGMessageException;

    /**
     * Загрузить информацию об отдельном наборе полномочий
     * @param permissionKitId идентификатор набора полномочий
     * @return набор полномочий
     * @throws BGException
     * @throws BGMessageException
     */
    @WebMethod
    public PermissionKit getByKitId(
                int permissionKitId
            )
            throws BGException, BGMessageException;

    /**
     * Обновить набор полномочий BGSAction
     *
     * @param kit набор полномочий BGSAction
     * @throws BGException
     * @throws BGMessageException
     */
    @WebMethod
    public int updatePermissionKit(
                @WebParam(name = "kit") PermissionKit kit
            )
            throws BGException, BGMessageException;


    /**
     * Удалить набор полномочий BGSAction
     *
     * @param permissionKitId идентификатор набора полномочий BGSAction
     * @throws BGException
     * @throws BGMessageException
     */
    @WebMethod
    public void deletePermissionKit(
                @WebParam(name = "permissionKitId") int permissionKitId
            )
            throws BGException, BGMessageException;

    /**
     * Проверяет наличие набора в справочнике прав для ролей.
     *
     * @param permissionKitId идентификатор набора полномочий
     * @return {@code >0} Id роли, если набор найден;
     *         {@code -1} если не найдено ни одной роли, в которой есть данный набор прав,
     *         {@code 0} Исключительная ситуация
     * @throws BGException
     * @throws BGMessageException
     */
    @WebMethod
    public int checkRoleContainsKit(
                @WebParam(name = "permissionKitId") int permissionKitId
            )
            throws BGException, BGMessageException;


    /**
     * Получение данных списка неразрешенных запросов по параметрам страницы
     *
     * @param page условия поиска
     * @return реестр найденых запросов
     * @throws BGException
     * @throws BGMessageException
     */
    @WebMethod
    public SearchResult<UnregRequestRecord> searchUnregRequestRecordList(
            @WebParam(name = "page") Page page
    )
            throws BGException, BGMessageException;


    /**
     * Очистка списка неразрешенных запросов
     *
     * @param recordIds список записей неразрешенных запросов
     * @throws BGException
     * @throws BGMessageException
     */
    @WebMethod
    public void clearUnregRequestRecordList(
            @WebParam(name = "recordIds") List<String> recordIds
    ) throws BGException, BGMessageException;


    /**
     * Проверка списка неразрешенных запросов на зарегистрированные действия и примеры построения запросов
     *
     * @throws BGException
     * @throws BGMessageException
     */
    @WebMethod
    public void recheckUnregRequestRecordList() throws BGException, BGMessageException;


    /**
     * Информирование BGModule о регистрации запросов действий пользователя
     *
     * @param userId идентификатор пользователя
     * @param title описание записи действий пользователя
     * @throws BGException
     * @throws BGMessageException
     */
    @WebMethod
    public void startRecordingActions( @WebParam(name = "userId") int userId, @WebParam(name = "title") String title) throws BGException, BGMessageException;

    /**
     * Информирование BGModule о прекращении регистрации запросов действий пользователя
     *
     * @throws BGException
     * @throws BGMessageException
     */
    @WebMethod
    public RequestRecordLog stopRecordingActions( @WebParam(name = "userId") int userId) throws BGException, BGMessageException;



    /**
     * Получение данных списка лог-записей запросов
     *
     * @throws BGException
     * @throws BGMessageException
     */
    @WebMethod
    public SearchResult<RequestRecordLog> searchRequestRecordLogList() throws BGException, BGMessageException;


    /**
     * Обновление записи лог-записей запросов
     *
     * @param requestRecordLog обновляемая запись
     * @throws BGException
     * @throws BGMessageException
     */
    @WebMethod
    public void updateRequestLog ( @WebParam(name = "requestRecordLog") RequestRecordLog requestRecordLog) throws BGException, BGMessageException;


    /**
     * Удаление записи лог-записи
     *
     * @param log запись лог-записи
     * @throws BGException
     * @throws BGMessageException
     */
    @WebMethod
    public void deleteRequestRecordLog(@WebParam(name = "log") RequestRecordLog log) throws BGException, BGMessageException;


    /** Получить список выражений для заданного действия
     *
     * @param componentName имя модуля
     * @param actionIds список идентификаторов действия
     * @return список выражений для заданного действия
     * @throws BGException
     * @throws BGMessageException
     */
    @WebMethod
    List<ActionExpressionData> actionExpressionDataList(String componentName, @WebParam(name = "actionIds") List<Integer> actionIds) throws BGException, BGMessageException;


    /** Получить выражение действия по идентификатору
     *
     * @param id идентификатор выражения
     * @return выражениe действия по идентификатору
     * @throws BGException
     * @throws BGMessageException
     */
    @WebMethod
    ActionExpressionData actionExpressionDataGet(@WebParam(name = "id") int id) throws BGException, BGMessageException;


    /** Обновить выражение действия
     *
     * @param actionExpressionData обновляемое выражение
     * @throws BGException
     * @throws BGMessageException
     */
    @WebMethod
    void actionExpressionDataUpdate(@WebParam(name = "actionExpressionData") ActionExpressionData actionExpressionData) throws BGException, BGMessageException;


    /** Удалить выражение действия по идентификатору
     *
     * @param id идентификатор выражения
     * @throws BGException
     * @throws BGMessageException
     */
    @WebMethod
    void actionExpressionDataDelete(@WebParam(name = "id") int id) throws BGException, BGMessageException;


    /** Получить действия для заданного модуля
     *
     * @param componentName имя модуля
     * @return корневой элемент действий
     * @throws BGException
     * @throws BGMessageException
     */
    @WebMethod
    public ActionData actionDataRoot(@WebParam(name = "componentName") String componentName) throws BGException, BGMessageException;



}
