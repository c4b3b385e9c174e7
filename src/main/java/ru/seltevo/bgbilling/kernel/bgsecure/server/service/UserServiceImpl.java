/*
 * Implements the user-administration web service, covering user accounts, per-user and per-group
 * menu restrictions, stored user menus, contract-parameter rights, right-group trees, right rules
 * and the query log. Each operation works on the connection from getConnection() and passes it to
 * a DAO or manager, turning the results into beans or JSON text for the client. A single
 * UserManager is built once in init() and shared by the user account methods until destroy()
 * closes it. Most other helpers are created per call, and those that are AutoCloseable are closed
 * by try-with-resources.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.server.service;

import seltevo.billing.server.admin.bgsecure.bean.MenuRestrictManager;
import seltevo.billing.server.contract.bean.ContractUtils;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;
import jakarta.jws.WebService;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.BGSQueryLogParam;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.GroupRight;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.MenuItem;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.UserInfo;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.UserRightRule;
import ru.seltevo.bgbilling.kernel.bgsecure.common.service.UserService;
import ru.seltevo.bgbilling.kernel.bgsecure.server.bean.BGSQueryLogDao;
import ru.seltevo.bgbilling.kernel.bgsecure.server.bean.BGSQueryLogEntry;
import ru.seltevo.bgbilling.kernel.bgsecure.server.bean.GroupRightDao;
import ru.seltevo.bgbilling.kernel.bgsecure.server.bean.UserMenuDao;
import ru.seltevo.bgbilling.kernel.bgsecure.server.bean.UserPermitionsManager;
import ru.seltevo.bgbilling.kernel.bgsecure.server.bean.UserRightRuleDao;
import ru.seltevo.bgbilling.kernel.container.service.server.AbstractService;
import ru.seltevo.bgbilling.kernel.contract.param.common.bean.ContractParameterPref;
import ru.seltevo.bgbilling.kernel.contract.param.common.bean.ContractParameterPrefType;
import ru.seltevo.bgbilling.kernel.contract.param.server.bean.ContractParameterPrefDao;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGModule;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGSAction;
import ru.seltevo.bgbilling.kernel.module.common.bean.User;
import ru.seltevo.bgbilling.kernel.module.server.bean.ModuleManager;
import ru.seltevo.bgbilling.kernel.module.server.bean.UserManager;
import ru.seltevo.bgbilling.kernel.module.server.event.ModulesChangedEvent;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.bgbilling.server.util.UserMap;
import ru.seltevo.common.TreeUtils;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Period;
import ru.seltevo.common.model.SearchResult;

@WebService (endpointInterface = "ru.seltevo.bgbilling.kernel.bgsecure.common.service.UserService")
public class UserServiceImpl
    extends AbstractService
    implements UserService
{
    // Shared by the user account methods; it stays null until init() runs and is set back to null
    // by destroy().
    private UserManager userManager = null;

    @PostConstruct
    public void init() throws BGException
    {
        // Bound to the connection current at construction time, so calls on userManager depend on
        // this running first.
        userManager = new UserManager(getConnection());
    }

    @Override
    public String getCurrentUserEmail() throws BGException
    {
        String email = null;
        // Looks up the user in the inherited userId field, not a parameter; a missing user gives a
        // null email instead of an error.
        User user = userManager.get(userId);
        if (user != null) {
            email = user.getEmail();
        }
        return email;
    }

    @Override
    public SearchResult<User> findUsers(String field, String value, int status, int groupId, Page page, int roleId)
            throws BGException
    {
        SearchResult<User> searchResult;

        // The filters travel to UserManager as string attributes on the result, with the numeric
        // ones stringified, so status 0 becomes "0".
        searchResult = new SearchResult<>();
        searchResult.setPage(page);

        searchResult.setAttribute("field", field);
        searchResult.setAttribute("value", value);
        searchResult.setAttribute("status", String.valueOf(status));
        searchResult.setAttribute("groupId", String.valueOf(groupId));
        searchResult.setAttribute("roleId", String.valueOf(roleId));

        // Fills the result's list in place for the requested page; the loop below then only
        // decorates those users.
        userManager.findSearchResult(searchResult);

        ContractUtils contractUtils = new ContractUtils(getConnection());
        for(User user : searchResult.getList()) {
            // Each user gets its contract title from its contract id, one lookup per user on the
            // page.
            user.setContractTitle(contractUtils.getContractTitle(user.getContractCid(), false, null));
        }

        return searchResult;
    }

    @Override
    public void deleteUser(int userId) throws BGException
    {
        userManager.delete(userId);
    }

    @Override
    public User getUser(int userId) throws BGException
    {
        User user = userManager.get(userId);
        ContractUtils cu = new ContractUtils(getConnection());
        user.setContractTitle(cu.getContractTitle(user.getContractCid(), false, null));
        return user;
    }

    @Override
    public void updateUser(User user, List<Integer> groups) throws BGException
    {
        // An id of -1 is allowed through, while anything below it is rejected, as is a null login,
        // name or description.
        if(user.getId() < -1 || user.getLogin() == null
                || user.getName() == null || user.getDescription() == null) {
            throw new BGIllegalArgumentException();
        }

        try {
            // Rejects the save when another user already holds this login; the user's own id is
            // passed so it does not clash with itself.
            if(userManager.checkLogin(user.getLogin(), user.getId())) {
                throw new BGMessageException("Пользователь \"" + user.getLogin() + "\" - уже существует!");
            }
            userManager.update(user);
            // The commit comes before the user map reload below, so the reload reads the saved
            // row.
            getConnection().commit();
        } catch(SQLException e) {
            throw new BGException(e);
        }

        // Rebuilds the shared user lookup so other code sees the changed login or name at once.
        UserMap.initUserMap(getConnection());

        // The event is queued to fire only after the surrounding transaction commits, carrying the
        // id of the user making the change.
        context.publishAfterCommit(new ModulesChangedEvent(context.getUserId(), true));
    }

    @Override
    public List<User> listUsers() throws BGException
    {
        return userManager.list();
    }

    @Override
    public UserInfo userInfoGet(int userId)
    {
        try {
            // Reads from directory 0 of the context; on failure the trace is printed and null is
            // returned rather than an exception.
            return context.getDirectory(UserInfo.class, 0).get(userId);
        } catch(BGException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public List<UserInfo> userInfoList()
    {
        try {
            // Same directory as userInfoGet; a BGException yields null, so callers must handle a
            // null list.
            return context.getDirectory(UserInfo.class, 0).list();
        } catch(BGException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public List<BGSAction> loadUserActions(int userId) throws BGException
    {
        // A new permissions manager is built per call; no state is kept between calls.
        return new UserPermitionsManager(getConnection()).getUserActions(userId);
    }

    @PreDestroy
    private void destroy()
    {
        // Errors on close are logged and swallowed so shutdown continues; nulling the field makes
        // a second call a no-op.
        try {
            if(userManager != null) {
                userManager.close();
                userManager = null;
            }
        } catch(Exception e) {
            getLogger().error(e.getMessage(), e);
        }
    }

    @Override
    public String userMenuRestriction(int userId)
            throws BGException, BGMessageException
    {
        // -1 passes this check, mirroring updateUser; only ids below -1 are refused.
        if (userId < -1) {
            throw new BGMessageException("Не задан параметр userId");
        }

        MenuRestrictManager menuRestrictManager = new MenuRestrictManager(getConnection());
        return menuRestriction(menuRestrictManager.menuBarList(), menuRestrictManager.getUserMenuRestrictions(userId));
    }

    @Override
    public String groupMenuRestriction(int groupId)
            throws BGException, BGMessageException
    {
        // Group ids must be zero or more, unlike user ids where -1 is accepted.
        if (groupId < 0) {
            throw new BGMessageException("Не задан параметр groupId");
        }

        MenuRestrictManager menuRestrictManager = new MenuRestrictManager(getConnection());
        return menuRestriction(menuRestrictManager.menuBarList(), menuRestrictManager.getGroupMenuRestrictions(groupId));
    }

    // Builds one JSON entry per menu bar item; an item marked hidden only when its id maps to true
    // in restrictions.
    private String menuRestriction(List<String[]> menuBarList, Map<String, Boolean> restrictions)
    {
        JSONArray data = new JSONArray();
        for (String[] menuItem : menuBarList) {
            // Each menu bar entry is a pair of id then title, so for the row ["a","File"] with
            // restrictions {a=true} the output holds {"id":"a","title":"File","hidden":true}.
            String id = menuItem[0];

            JSONObject jsonItem = new JSONObject();
            jsonItem.put("id", id);
            jsonItem.put("title", menuItem[1]);
            // Ids absent from the map default to visible, so an empty map yields every item with
            // hidden false.
            jsonItem.put("hidden", restrictions.getOrDefault(id, Boolean.FALSE).booleanValue());
            data.put(jsonItem);
        }

        JSONObject jsonData = new JSONObject();
        // The array is wrapped under "menu", giving text such as {"menu":[...]}.
        jsonData.put("menu", data);

        return jsonData.toString();
    }

    @Override
    public void userMenuRestrictionSet(int userId, List<String> menuIds) throws BGException, BGMessageException
    {
        if (userId < -1) {
            throw new BGMessageException("Не задан параметр userId");
        }

        if (menuIds == null) {
            throw new BGMessageException("Не задан параметр (menuIds==null)");
        }

        MenuRestrictManager menuRestrictManager = new MenuRestrictManager(getConnection());
        // The map is consumed as a work list: ids found in menuIds are removed from it, and
        // whatever remains is deleted at the end.
        Map<String, Boolean> currentIds = menuRestrictManager.getUserMenuRestrictions(userId);
        for (String menuId : menuIds) {
            // For a current set {a,b} and menuIds [b,c], b is kept and removed from the map, c is
            // added, and a is left over to delete.
            if (currentIds.containsKey(menuId)) {
                currentIds.remove(menuId);
            } else {
                menuRestrictManager.addUserMenuRestriction(userId, menuId, true);
            }
        }

        // An empty menuIds clears every restriction the user had.
        for (String menuId : currentIds.keySet()) {
            menuRestrictManager.deleteUserMenuRestriction(userId, menuId);
        }
    }

    @Override
    public void groupMenuRestrictionSet(int groupId, List<String> menuIds) throws BGException, BGMessageException
    {
        // Rejects negative group ids and a null list in one check with a shared message.
        if (groupId < 0 || menuIds == null) {
            throw new BGMessageException("Не задан параметр groupId или menuIds==null");
        }

        MenuRestrictManager menuRestrictManager = new MenuRestrictManager(getConnection());
        Map<String, Boolean> currentIds = menuRestrictManager.getGroupMenuRestrictions(groupId);
        for (String menuId : menuIds) {
            if (currentIds.containsKey(menuId)) {
                currentIds.remove(menuId);
            } else {
                menuRestrictManager.addGroupMenuRestriction(groupId, menuId, true);
            }
        }

        for (String menuId : currentIds.keySet()) {
            menuRestrictManager.deleteGroupMenuRestriction(groupId, menuId);
        }
    }

    @Override
    public List<MenuItem> userMenuList(boolean addDefault) throws BGException, BGMessageException
    {
        List<MenuItem> list = new ArrayList<>();
        // The optional default entry uses id -1 and is placed first, ahead of the stored menus.
        if (addDefault) {
            list.add(new MenuItem(-1,"По умолчанию"));
        }
        try (UserMenuDao userMenuDao = new UserMenuDao(getConnection())) {
            list.addAll(userMenuDao.list());
            // Sets role counts on the whole list, including the default entry when it was added.
            userMenuDao.setRoleCount(list);
        }
        return  list;
    }

    @Override
    public MenuItem userMenuUpdate(MenuItem menuItem)
            throws BGException, BGMessageException
    {
        try (UserMenuDao userMenuDao = new UserMenuDao(getConnection())) {
            // Ids below 1 mean a new menu; the check runs before update, and the id read
            // afterwards is the one used to store the default data.
            boolean newMenu = menuItem.getId() < 1;
            userMenuDao.update(menuItem);
            if (newMenu) {
                try {
                    // A new menu is seeded with the default menu file, read from the data
                    // directory under the file.menu setting, or menu.xml by default.
                    userMenuDataUpdate(menuItem.getId(), Files.readString(
                            Paths.get("data", Setup.getSetup().get("file.menu", "menu.xml"))));
                } catch (IOException e) {
                    // A read failure is raised after the menu row itself has already been written
                    // through update.
                    throw new BGException(e);
                }
            }

            return menuItem;
        }
    }

    @Override
    public void userMenuDelete(int userMenuId) throws BGException, BGMessageException
    {
        try (UserMenuDao userMenuDao = new UserMenuDao(getConnection())) {
            userMenuDao.delete(userMenuId);
        }
    }

    @Override
    public String userMenuDataGet(int userMenuId)
            throws BGException, BGMessageException
    {
        try (UserMenuDao userMenuDao = new UserMenuDao(getConnection())) {
            return userMenuDao.getData(userMenuId);
        }
    }

    @Override
    public void userMenuDataUpdate(int userMenuId, String data) throws BGException, BGMessageException
    {
        try (UserMenuDao userMenuDao = new UserMenuDao(getConnection())) {
            userMenuDao.updateData(userMenuId, data);
        }
    }

    @Override
    public String userMenuDataDefault() throws BGException, BGMessageException
    {
        try {
            // Reads the same default menu file used to seed new menus, so both follow the
            // file.menu setting.
            return Files.readString(
                    Paths.get("data", Setup.getSetup().get("file.menu", "menu.xml")));
        } catch (IOException e) {
            throw new BGException(e);
        }
    }

    @Override
    public JSONObject contractParameters(int parameterTypeId) throws BGException,
            BGMessageException
    {
        JSONObject json = new JSONObject();

        JSONArray parameters = new JSONArray();
        // The array is placed in the object before it is filled; the object keeps this same array,
        // so rows added in the loop appear in the output.
        json.put("contractParameters", parameters);

        // The four default rules come from setup, each empty when the setting is absent.
        json.put("groupDefaultRead", getSetup().get("contract.parameter.rule.read.group", ""));
        json.put("userDefaultRead", getSetup().get("contract.parameter.rule.read.user", ""));

        json.put("groupDefaultWrite", getSetup().get("contract.parameter.rule.write.group", ""));
        json.put("userDefaultWrite", getSetup().get("contract.parameter.rule.write.user", ""));

        try(ContractParameterPrefDao dao = new ContractParameterPrefDao(getConnection())) {
            // The parameter type id is turned into a ContractParameterPrefType that filters which
            // parameters are listed.
            for(ContractParameterPref parameterPref : dao.getContractParameterPrefList(ContractParameterPrefType.getType(parameterTypeId))) {

                String pt_text;
                // Ids 1 through 11 get a fixed Russian label, and any other id falls to "???".
                switch(parameterPref.getType().getId()) {
                    case 1:
                        pt_text = "Текст";
                        break;
                    case 2:
                        pt_text = "Адрес";
                        break;
                    case 3:
                        pt_text = "E-mail";
                        break;
                    case 4:
                        pt_text = "Обслуживание договора";
                        break;
                    case 5:
                        pt_text = "Флаг";
                        break;
                    case 6:
                        pt_text = "Дата";
                        break;
                    case 7:
                        pt_text = "Список";
                        break;
                    case 8:
                        pt_text = "Договор";
                        break;
                    case 9:
                        pt_text = "Телефон";
                        break;
                    case 10:
                        pt_text = "Разделитель";
                        break;
                    case 11:
                        pt_text = "Мультисписок";
                        break;
                    default:
                        pt_text = "???";
                }

                JSONObject row = new JSONObject();
                // The id is sent as a string, while the four flags stay JSON booleans.
                row.put("id", String.valueOf(parameterPref.getId()));
                row.put("type", pt_text);
                row.put("title", parameterPref.getTitle());
                row.put("read", parameterPref.isRead());
                row.put("write", parameterPref.isWrite());
                row.put("history", parameterPref.isHistory());
                row.put("alwaysVisible", parameterPref.isAlwaysVisible());
                parameters.put(row);
            }
        }

        return json;
    }

    @Override
    public GroupRight groupRightTree() throws BGException {
        Connection con = getConnection();

        // The DAO is closed on exit, but the assembled tree is returned as plain beans and stays
        // usable.
        try (GroupRightDao groupRightDao = new GroupRightDao(con)) {
            ModuleManager moduleManager = new ModuleManager(con);
            Map<Integer, BGModule> modulesMap = moduleManager.getModulesMap();
            GroupRight rootGroupRight = new GroupRight();
            // A synthetic root with this title holds the whole tree; it is not a stored group.
            rootGroupRight.setTitle("Группы прав");
            List<GroupRight> list = groupRightDao.list();

            for (GroupRight groupRight : list) {
                // Groups whose module id has no loaded module keep no module name instead of
                // failing.
                BGModule bgModule = modulesMap.get(groupRight.getModuleId());
                if (bgModule != null) {
                    groupRight.setModule(bgModule.getName());
                }
            }

            // TreeUtils arranges the flat list into a hierarchy under the synthetic root.
            return TreeUtils.<GroupRight>tree(list, rootGroupRight);
        }
    }

    @Override
    public List<UserRightRule> getUserRightRules(int rightGroupId)
            throws BGException
    {
        try (UserRightRuleDao userRightRuleDao = new UserRightRuleDao(getConnection())) {
            return userRightRuleDao.getUserRightRules(rightGroupId);
        }
    }

    @Override
    public UserRightRule updateUserRightRule(UserRightRule userRightRule)
            throws BGException {
        try (UserRightRuleDao userRightRuleDao = new UserRightRuleDao(getConnection())) {
            // The same bean is returned after update, carrying any changes the DAO made to it.
            userRightRuleDao.update(userRightRule);

            return userRightRule;
        }
    }

    @Override
    public SearchResult<BGSQueryLogEntry> bgsQueryLog(BGSQueryLogParam bgsQueryLogParam, Period period, Page page)
            throws Exception, BGMessageException
    {
        // The period and page are set on the result first, so the DAO can read them and fill in
        // the rows.
        SearchResult<BGSQueryLogEntry> searchResult = new SearchResult<>(period, page);

        new BGSQueryLogDao(getConnection()).getLogTable(bgsQueryLogParam, searchResult);

        return searchResult;
    }
}
