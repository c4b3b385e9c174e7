package ru.seltevo.bgbilling.kernel.bgsecure.common.service;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebService;
import jakarta.xml.bind.annotation.XmlSeeAlso;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import java.util.List;

import org.json.JSONObject;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.BGSQueryLogParam;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.GroupRight;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.MenuItem;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.UserInfo;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.UserRightRule;
import ru.seltevo.bgbilling.kernel.bgsecure.server.bean.BGSQueryLogEntry;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGSAction;
import ru.seltevo.bgbilling.kernel.module.common.bean.User;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Period;
import ru.seltevo.common.model.SearchResult;
import ru.seltevo.common.xml.XmlAdapters;

/**
 * Сервис работы с пользователями
 */
@WebService
@XmlSeeAlso({User.class, GroupRight.class, UserRightRule.class, BGSQueryLogEntry.class})
public interface UserService
{
    /**
     * Получить email текущего пользователя
     * 
     * @return e-mail текущего пользователя
     * @throws BGException
     * @throws BGMessageException
     */
    @WebMethod
    public String getCurrentUserEmail() throws BGException, BGMessageException;
    
    /**
     * Поиск пользователей
     * 
     * @param title часть названия пользователя
     * @param login
     * @param groupId
     * @param statusId
     * @param page
     * @param limit
     * 
     * @return результат поиска, содержащий список пользователей, соответствующих указанным условиям
     * 
     * @throws BGException
     * @throws BGMessageException
     */
    @WebMethod
    public SearchResult<User> findUsers(
                String title,
                String login,
                int groupId,
                int statusId,
                Page page,
                int limit
            )
            throws BGException, BGMessageException;
    /**
     * Удалить пользователя
     * 
     * @param userId id пользователя
     * 
     * @throws BGException
     * @throws BGMessageException
     */
    @WebMethod
    public void deleteUser(
                @WebParam( name = "userId") int userId
            )
            throws BGException, BGMessageException;
    /**
     * Получить пользователя по id
     * 
     * @param userId  id пользователя
     * 
     * @return User
     * 
     * @throws BGException
     * @throws BGMessageException
     */
    @WebMethod
    public User getUser( 
                @WebParam( name = "userId") int userId
            )
            throws BGException, BGMessageException;
    
   /**
    * 
    * Обновить пользователя
    * 
    * @param user пользователь
    * @param groups коллекция групп пользователей
    * 
    */
    @WebMethod
    public void updateUser(
                @WebParam( name = "name") User user,
                @WebParam( name = "groups") List<Integer> groups
            )
            throws BGException, BGMessageException;
    /**
     * Возвращает коллекцию всех пользователей, зарегистрированных на установке
     * 
     * @return всех пользователей
     * @throws BGException 
     * @throws BGMessageException 
     * 
     */
    @WebMethod
    public List<User> listUsers() throws BGException, BGMessageException;
    /**
     * Получить список действий пользователя
     * 
     * @param userId  id пользователя
     * 
     * @return коллекция действий
     * @throws BGException 
     * @throws BGMessageException 
     */
    @WebMethod
    public List<BGSAction> loadUserActions( 
                @WebParam( name = "userId") int userId
            )
            throws BGException, BGMessageException;
    /**
     * Получить информацию о пользователе
     */
    @WebMethod
    public UserInfo userInfoGet(
                @WebParam(name = "userId") int userId
            )
            throws BGException, BGMessageException;
    /**
     * Список пользователей
     */
    @WebMethod
    public List<UserInfo> userInfoList() throws BGException, BGMessageException;
    
    /**
     * Ограничение пользовательского меню для пользователя
     */
    @WebMethod
    public String userMenuRestriction(
                @WebParam(name = "userId") int userId
            )
            throws BGException, BGMessageException;
    
    /**
     * Ограничение пользовательского меню для группы
     */
    @WebMethod
    public String groupMenuRestriction(
                @WebParam(name = "groupId") int groupId
            )
            throws BGException, BGMessageException;
    
    /**
     * Установить ограничения пользовательского меню для пользователя
     */
    @WebMethod
    public void userMenuRestrictionSet(
                @WebParam(name = "userId") int userId,
                List<String> restrictions
            )
            throws BGException, BGMessageException;
    
    /**
     * Установить ограничения пользовательского меню для группы
     */
    @WebMethod
    public void groupMenuRestrictionSet(
                @WebParam(name = "groupId") int groupId,
                List<String> restrictions
            )
            throws BGException, BGMessageException;
    
    /**
     * Получить полный список пользовательских меню
     */
    @WebMethod
    public List<MenuItem> userMenuList(
                @WebParam(name = "addDefault") boolean addDefault
            )
            throws BGException, BGMessageException;
    
    /**
     * Обновить элемент пользовательского меню
     */
    @WebMethod
    public MenuItem userMenuUpdate(
                @WebParam(name = "menuItem") MenuItem menuItem
            )
            throws BGException, BGMessageException;
    
    /**
     * Удалить пользовательский пункт меню
     */
    @WebMethod
    public void userMenuDelete(
                @WebParam(name = "userMenuId") int userMenuId
            )
            throws BGException, BGMessageException;
    
    /**
     * Получить набор данных для меню по умолчанию
     */
    @WebMethod
    public String userMenuDataDefault() throws BGException, BGMessageException;
    
    /**
     * Получить набор данных для пункта меню
     */
    @WebMethod
    public String userMenuDataGet(
                @WebParam(name = "userMenuId") int userMenuId
            )
            throws BGException, BGMessageException;
    
    /**
     * 
     * Обновить набор данных для пункта
     */
    @WebMethod
    public void userMenuDataUpdate(
                @WebParam(name = "userMenuId") int userMenuId,
                @WebParam(name = "data") String data
            )
            throws BGException, BGMessageException;

    /**
     * Получить параметры договора по типу параметра
     */
    @WebMethod
    public @XmlJavaTypeAdapter( value = XmlAdapters.JSONAdapter.class, type = JSONObject.class)
    JSONObject contractParameters(
                @WebParam(name = "parameterTypeId") int parameterTypeId
            )
            throws BGException, BGMessageException;

    /**
     * Получить дерево прав пользователей
     */
    @WebMethod
    public GroupRight groupRightTree() throws BGException, BGMessageException;
        
    // Returns the rules for one right group. The parameter goes on the wire as rightGroupId, so
    // the name must match on both sides.
    public List<UserRightRule> getUserRightRules( @WebParam(name = "rightGroupId") int rightGroupId) throws BGException, BGMessageException;
    
    // Saves one rule and returns it. Callers should keep the returned object rather than the one
    // they sent in.
    @WebMethod
    public UserRightRule updateUserRightRule( @WebParam(name = "userRightRule") UserRightRule userRightRule) throws BGException, BGMessageException;

    // Searches the query log using a filter, a period and a page. The throws clause is declared as
    // Exception, so callers must catch more broadly than they do for the other operations.
    @WebMethod
    public SearchResult<BGSQueryLogEntry> bgsQueryLog( @WebParam(name = "bgsQueryLogParam") BGSQueryLogParam param,
            @WebParam(name = "period") Period period,  @WebParam(name = "page") Page page ) throws Exception, BGMessageException;
}
