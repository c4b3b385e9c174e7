package ru.seltevo.bgbilling.kernel.bgsecure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.ActionExpressionData;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.MenuItem;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.RoleItem;
import ru.seltevo.bgbilling.kernel.bgsecure.common.service.RoleService;
import ru.seltevo.bgbilling.kernel.bgsecure.common.service.UserService;
import ru.seltevo.bgbilling.kernel.module.common.bean.PermissionKit;
import ru.seltevo.bgbilling.kernel.module.common.bean.Role;
import ru.seltevo.bgbilling.kernel.database.common.service.DatabaseService;
import ru.seltevo.bgbilling.kernel.module.common.bean.User;
import ru.seltevo.common.model.Page;
import ru.seltevo.test.AdminClient;

/**
 * A1: permission kits, roles including roles, and users with roles, through RoleService and UserService of the
 * started server.
 */
public class UserRoleServiceTest
{
    private static User user(String login, String name, int roleId)
    {
        User user = new User();
        user.setLogin(login);
        user.setName(name);
        user.setEmail(login + "@localhost");
        user.setDescription("");
        user.setPasswordPlainText("secret");
        user.setRoleId(roleId);
        user.setConfig("");
        return user;
    }

    private static int roleId(RoleService roles, String title)
        throws Exception
    {
        return roles.getRoleItems(false, false).stream().filter(r -> title.equals(r.getTitle())).findFirst().orElseThrow().getId();
    }

    @Test
    public void rolesWithKitsAndUsersWithRoles()
        throws Exception
    {
        RoleService roles = AdminClient.port(RoleService.class);
        UserService users = AdminClient.port(UserService.class);

        int kitId = roles.updatePermissionKit(new PermissionKit(0, "Просмотр договоров"));
        assertTrue(kitId > 0);
        Role operator = Role.builder().setTitle("Оператор").setPermissionKits(List.of(new PermissionKit(kitId, null))).build();
        roles.updateRole(operator);
        int operatorId = roleId(roles, "Оператор");
        roles.updateRole(Role.builder().setTitle("Старший оператор").setPermissionKits(List.of(new PermissionKit(kitId, null)))
            .setChildren(List.of(new Role(operatorId, "Оператор"))).build());
        int seniorId = roleId(roles, "Старший оператор");

        RoleItem senior = roles.getRoleItems(true, true).stream().filter(r -> r.getId() == seniorId).findFirst().orElseThrow();
        assertEquals(List.of(operatorId), senior.getChildren().stream().map(RoleItem::getId).toList());
        assertTrue(roles.checkRoleContainsKit(kitId) > 0);

        users.updateUser(user("ivanov", "Иванов", operatorId), new ArrayList<>());
        users.updateUser(user("petrov", "Петров", seniorId), new ArrayList<>());

        List<User> operators = users.findUsers("login", "ov", -1, -1, new Page(1, 25), operatorId).getList();
        assertEquals(List.of("ivanov"), operators.stream().map(User::getLogin).toList());
        User petrov = users.findUsers("name", "Петров", -1, -1, new Page(1, 25), 0).getList().get(0);
        assertEquals(seniorId, users.getUser(petrov.getId()).getRoleId());

        // the same login a second time is refused, the first user stays
        BGMessageException duplicate = assertThrows(BGMessageException.class, () -> users.updateUser(user("ivanov", "Другой Иванов", 0), new ArrayList<>()));
        assertTrue(duplicate.getMessage().contains("уже существует"), duplicate.getMessage());
        assertEquals(1, users.findUsers("login", "ivanov", -1, -1, new Page(1, 25), 0).getList().size());
    }

    /**
     * A user other than admin logs in to the services, and is refused what only admin may do.
     */
    @Test
    public void otherUserIsRefusedAdminOperation()
        throws Exception
    {
        AdminClient.port(UserService.class).updateUser(user("sidorov", "Сидоров", 0), new ArrayList<>());
        DatabaseService database = AdminClient.port(DatabaseService.class, "sidorov", "secret");

        Exception refused = assertThrows(Exception.class, () -> database.dropTables(List.of("contract")));
        assertTrue(refused.getMessage().contains("admin"), refused.getMessage());
        assertTrue(database.getModulePluginList().size() > 0);
    }

    /**
     * A client menu made from the default one and given to a role, items hidden from a user, and an extended action.
     */
    @Test
    public void clientMenusRestrictionsAndExtendedActions()
        throws Exception
    {
        UserService users = AdminClient.port(UserService.class);
        RoleService roles = AdminClient.port(RoleService.class);

        MenuItem menu = users.userMenuUpdate(new MenuItem(0, "Меню кассира"));
        assertEquals(users.userMenuDataDefault(), users.userMenuDataGet(menu.getId()));
        roles.updateRole(Role.builder().setTitle("Кассир").setMenuId(menu.getId()).build());
        assertEquals(1, users.userMenuList(false).stream().filter(m -> m.getId() == menu.getId()).findFirst().orElseThrow().getRoleCount());

        users.updateUser(user("kassir", "Кассир", 0), new ArrayList<>());
        int kassir = users.findUsers("login", "kassir", -1, -1, new Page(1, 25), 0).getList().get(0).getId();
        users.userMenuRestrictionSet(kassir, List.of("admin.license", "admin.mail"));
        users.userMenuRestrictionSet(kassir, List.of("admin.license"));
        JSONArray items = new JSONObject(users.userMenuRestriction(kassir)).getJSONArray("menu");
        List<String> hidden = new ArrayList<>();
        for(int i = 0; i < items.length(); i++)
        {
            if(items.getJSONObject(i).getBoolean("hidden"))
            {
                hidden.add(items.getJSONObject(i).getString("id"));
            }
        }
        assertEquals(List.of("admin.license"), hidden);

        roles.actionExpressionDataUpdate(ActionExpressionData.builder().setComponentId("kernel").setTitle("Договоры группы 1").setServiceId(10)
            .setServiceName("ContractService").setServiceOperation("contractGet").setServiceExpression("contract.groups == 1").build());
        List<ActionExpressionData> expressions = roles.actionExpressionDataList("kernel", new ArrayList<>());
        assertEquals(List.of("Договоры группы 1"), expressions.stream().map(ActionExpressionData::getTitle).toList());
        roles.actionExpressionDataDelete(expressions.get(0).getId());
        assertTrue(roles.actionExpressionDataList("kernel", new ArrayList<>()).isEmpty());
    }
}
