/*
 * Each test creates its own kit, roles, users, menus, expressions or rules through AdminClient
 * ports, mostly as admin and sometimes as a user it has just made. It reads them back through the
 * same services. Roles and users are found again by title or login with findFirst, so those values
 * must not collide. kitWithoutContractActionsRefusesThem turns bgsecure.check on in the kernel
 * settings and must turn it off again before the class's other tests run.
 */
package ru.seltevo.bgbilling.kernel.bgsecure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.ActionExpressionData;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.MenuItem;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.RoleItem;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.UserRightRule;
import ru.seltevo.bgbilling.kernel.bgsecure.common.service.RoleService;
import ru.seltevo.bgbilling.kernel.bgsecure.common.service.UserService;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractService;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGSAction;
import ru.seltevo.bgbilling.kernel.module.common.bean.PermissionKit;
import ru.seltevo.bgbilling.kernel.module.common.bean.Role;
import ru.seltevo.bgbilling.kernel.database.common.service.DatabaseService;
import ru.seltevo.bgbilling.kernel.module.common.bean.User;
import ru.seltevo.common.model.Page;
import ru.seltevo.test.AdminClient;

/**
 * Permission kits, roles including roles, and users with roles, through RoleService and UserService of the
 * started server.
 */
public class UserRoleServiceTest
{
    /**
     * Fills every field that updateUser receives in these tests. The password secret is the one
     * that AdminClient.port(..., login, "secret") logs in with.
     */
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

    /**
     * Returns the id of the first role with this title in getRoleItems(false, false). orElseThrow
     * fails the test with NoSuchElementException when no role has it.
     */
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

        // A kit built with id 0 is saved, and the returned id must be positive.
        int kitId = roles.updatePermissionKit(new PermissionKit(0, "Просмотр договоров"));
        assertTrue(kitId > 0);
        // The role refers to the kit by its id alone, with the title left null.
        Role operator = Role.builder().setTitle("Оператор").setPermissionKits(List.of(new PermissionKit(kitId, null))).build();
        roles.updateRole(operator);
        int operatorId = roleId(roles, "Оператор");
        roles.updateRole(Role.builder().setTitle("Старший оператор").setPermissionKits(List.of(new PermissionKit(kitId, null)))
            .setChildren(List.of(new Role(operatorId, "Оператор"))).build());
        int seniorId = roleId(roles, "Старший оператор");

        // With getRoleItems(true, true), the senior role must list the operator role as its only
        // child.
        RoleItem senior = roles.getRoleItems(true, true).stream().filter(r -> r.getId() == seniorId).findFirst().orElseThrow();
        assertEquals(List.of(operatorId), senior.getChildren().stream().map(RoleItem::getId).toList());
        assertTrue(roles.checkRoleContainsKit(kitId) > 0);

        users.updateUser(user("ivanov", "Иванов", operatorId), new ArrayList<>());
        users.updateUser(user("petrov", "Петров", seniorId), new ArrayList<>());

        // Both ivanov and petrov contain ov, but the last argument filters by role, so only the
        // operator ivanov is found. A 0 there, as in the searches below, finds users of any role.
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
        // This port logs in as sidorov with that user's password instead of as admin.
        DatabaseService database = AdminClient.port(DatabaseService.class, "sidorov", "secret");

        Exception refused = assertThrows(Exception.class, () -> database.dropTables(List.of("contract")));
        assertTrue(refused.getMessage().contains("admin"), refused.getMessage());
        // A read call on the same port still answers, so the refusal above came from the admin
        // check and not from a failed login.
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
        // A new menu starts with the default menu data.
        assertEquals(users.userMenuDataDefault(), users.userMenuDataGet(menu.getId()));
        roles.updateRole(Role.builder().setTitle("Кассир").setMenuId(menu.getId()).build());
        // Giving the role this menu raises the menu's role count to 1.
        assertEquals(1, users.userMenuList(false).stream().filter(m -> m.getId() == menu.getId()).findFirst().orElseThrow().getRoleCount());

        users.updateUser(user("kassir", "Кассир", 0), new ArrayList<>());
        int kassir = users.findUsers("login", "kassir", -1, -1, new Page(1, 25), 0).getList().get(0).getId();
        users.userMenuRestrictionSet(kassir, List.of("admin.license", "admin.mail"));
        // The second call replaces the first, so only admin.license ends up hidden.
        users.userMenuRestrictionSet(kassir, List.of("admin.license"));
        // The restriction comes back as JSON with a menu array whose items carry id and hidden.
        // The loop collects the ids of the hidden ones.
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
        // Exactly one kernel expression is expected, so no others may exist when the test runs.
        // Deleting it must leave the list empty.
        List<ActionExpressionData> expressions = roles.actionExpressionDataList("kernel", new ArrayList<>());
        assertEquals(List.of("Договоры группы 1"), expressions.stream().map(ActionExpressionData::getTitle).toList());
        roles.actionExpressionDataDelete(expressions.get(0).getId());
        assertTrue(roles.actionExpressionDataList("kernel", new ArrayList<>()).isEmpty());
    }

    /**
     * With bgsecure.check on, a role whose kit holds admin's old actions (catalogue actions/kernel.xml) but not the
     * contract ones is refused an old contract action and a ContractService call, and allowed admin's actions.
     */
    @Test
    public void kitWithoutContractActionsRefusesThem()
        throws Exception
    {
        RoleService roles = AdminClient.port(RoleService.class);
        BGSAction admin = new BGSAction();
        // The kit gets this single action, mid 0 with actionID 10, and no contract actions.
        admin.mid = "0";
        admin.actionID = "10";
        PermissionKit kit = new PermissionKit(0, "Без договоров");
        kit.setActions(List.of(admin));
        int kitId = roles.updatePermissionKit(kit);
        roles.updateRole(Role.builder().setTitle("Без договоров").setPermissionKits(List.of(new PermissionKit(kitId, null))).build());
        AdminClient.port(UserService.class).updateUser(user("nocontracts", "Без договоров", roleId(roles, "Без договоров")), new ArrayList<>());
        ContractService contracts = AdminClient.port(ContractService.class, "nocontracts", "secret");

        // Appends bgsecure.check=1 to the settings text. The returned text is what the finally
        // block writes back.
        String settings = AdminClient.kernelSettings(text -> text + "\nbgsecure.check=1");
        Exception refused = null;
        try
        {
            // The new setting does not take effect at once, so contractGet(1) is retried every 300
            // ms for up to 15 seconds until it is refused.
            for(long until = System.currentTimeMillis() + 15000; refused == null && System.currentTimeMillis() < until; Thread.sleep(300))
            {
                try
                {
                    contracts.contractGet(1);
                }
                catch(Exception e)
                {
                    refused = e;
                }
            }
            assertTrue(refused != null && refused.getMessage().contains("Договоры - Договоры\" запрещено"), String.valueOf(refused));
            // An old XML action of the contract module must answer with status error and the
            // reason in its text. An admin action must still answer without error.
            Element old = AdminClient.actionAs("nocontracts", "secret", "contract", "ContractParameters", "cid", "1");
            assertEquals("error", old.getAttribute("status"));
            assertTrue(old.getTextContent().contains("Договоры (XML-действия)\" запрещено"), old.getTextContent());
            assertNotEquals("error", AdminClient.actionAs("nocontracts", "secret", "admin", "GetContractGroupList").getAttribute("status"));
        }
        finally
        {
            // Writes back the settings saved above. The loop then retries contractGet until it
            // succeeds again, and it is skipped when nothing was ever refused.
            AdminClient.kernelSettings(text -> settings);
            // the other tests of the class run with the check off
            for(long until = System.currentTimeMillis() + 15000; refused != null && System.currentTimeMillis() < until; Thread.sleep(300))
            {
                try
                {
                    contracts.contractGet(1);
                    refused = null;
                }
                catch(Exception e)
                {
                    // not yet
                }
            }
        }
    }

    /**
     * A rule of a right group switched off and saved is read back off.
     */
    @Test
    public void ruleSwitchedOffStaysOff()
        throws Exception
    {
        UserService users = AdminClient.port(UserService.class);
        // The returned rule is the saved one, and it is this object that is switched off and saved
        // again.
        UserRightRule rule = users.updateUserRightRule(UserRightRule.builder().setRightGroupId(7).setTitle("Только просмотр").setRule("contract.view").build());
        rule.setActive(false);
        users.updateUserRightRule(rule);
        // Only the first rule of group 7 is read, so this rule must come first in that group.
        assertFalse(users.getUserRightRules(7).get(0).isActive());
    }
}
