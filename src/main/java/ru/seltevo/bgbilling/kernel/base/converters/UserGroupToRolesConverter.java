/*
 * Migrates users' legacy group memberships and personal permissions into roles built from
 * permission kits and action groups, at most once per database. runConverter checks a config
 * switch and a database marker, calls convert, and sets the marker to "1" when convert finishes
 * without a BGException. convert walks every user: when the matching switch is on, a user with
 * domains or personal actions gets a personal role and kit; otherwise users with the same sorted
 * set of groups share one role. Action groups are built from each legacy group's action rows,
 * cached by group id, and attached to the role's first kit, and the user is then pointed at the
 * role.
 */
package ru.seltevo.bgbilling.kernel.base.converters;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.Group;
import ru.seltevo.bgbilling.kernel.bgsecure.server.bean.BGSActionGroupDao;
import ru.seltevo.bgbilling.kernel.bgsecure.server.bean.PermissionKitDao;
import ru.seltevo.bgbilling.kernel.bgsecure.server.bean.RoleDao;
import ru.seltevo.bgbilling.kernel.bgsecure.server.bean.UserPermitionsManager;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGSAction;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGSActionGroup;
import ru.seltevo.bgbilling.kernel.module.common.bean.PermissionKit;
import ru.seltevo.bgbilling.kernel.module.common.bean.Role;
import ru.seltevo.bgbilling.kernel.module.common.bean.User;
import ru.seltevo.bgbilling.kernel.module.server.bean.UserManager;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.Utils;

public class UserGroupToRolesConverter implements BGConverter {

    /**
     * Named by the simple class name, so log lines carry only "UserGroupToRolesConverter" rather
     * than the full package path.
     */
    private static final Logger logger = LogManager.getLogger(UserGroupToRolesConverter.class.getSimpleName());

    /**
     * Key of a value kept in the database setup table; a blank or missing value counts as "0" (not
     * yet converted), and it is set to "1" after a successful run.
     */
    private static final String CONVERTER_DB_KEY = "roles.converter.run";
    /**
     * Switch read from the server Setup; when absent it defaults to true, so the conversion runs
     * unless it is turned off.
     */
    private static final String ENABLE_CONVERTER_KEY = "bgsecure.usergroup.convert";
    /**
     * Создавать ли персональную роль для пользователя, у которого заданы domainIds.
     */
    private static final String ENABLE_CONVERT_WITH_DOMAIN = "bgsecure.usergroup.convert.user.domain.to.role";
    /**
     * Создавать ли персональную роль для пользователя, у которого
     * есть персональные действия ("personal_action" в таблице пользователя > 0).
     */
    private static final String ENABLE_CONVERT_WITH_PERSONAL_ACTION = "bgsecure.usergroup.convert.user.action.to.role";


    /**
     * Assigned at the start of runConverter and read by convert, so convert depends on
     * runConverter having run first.
     */
    private Setup setup;

    @Override
    public void runConverter(Connection connection) {
        setup = Setup.getSetup();
        boolean enableConverter = setup.getBoolean(ENABLE_CONVERTER_KEY, true);
        // needConvert is true only when the stored marker is blank or exactly "0"; any other
        // value, such as "1", skips the run.
        boolean needConvert = Utils.maskBlank(ServerUtils.getSetupValue(connection,
                CONVERTER_DB_KEY), "0").equals("0");

        if(enableConverter && needConvert){
            try {
                logger.info("Запуск конвертации групп пользователей в соответствии с новой схемой Ролей");
                convert(connection);
                // Reached only when convert returned normally; a BGException skips this line, so
                // the marker stays unset and the conversion is tried again on the next start. An
                // IllegalStateException from a failed query is not caught here and leaves
                // runConverter.
                ServerUtils.setSetupValue(connection, CONVERTER_DB_KEY, "1");
            } catch (BGException ex) {
                logger.error(ex);
            }
            logger.info("Закончили конвертацию групп пользователей");
            return;
        }

        logger.info("Пропуск запуска конвертации групп пользователей в соответствии с новой схемой Ролей (" +
                ENABLE_CONVERTER_KEY + "=" + enableConverter + "; " + CONVERTER_DB_KEY + "=" + needConvert + " )");
    }

    private void convert(Connection connection) throws BGException {

        // Both flags default to true; they only decide whether domains or personal actions earn a
        // personal role, not whether group-based roles are built.
        boolean createRoleIfDomainOnUser = setup.getBoolean(ENABLE_CONVERT_WITH_DOMAIN, true);
        boolean createRoleIfPersonalActionOnUser = setup.getBoolean(ENABLE_CONVERT_WITH_PERSONAL_ACTION, true);

        // All four data objects share the one connection and are closed when the user loop ends,
        // whatever the outcome.
        try (RoleDao roleDao = new RoleDao(connection);
             UserManager users = new UserManager(connection);
             PermissionKitDao permissionKitDao = new PermissionKitDao(connection);
             BGSActionGroupDao bgsActionGroupDao = new BGSActionGroupDao(connection)) {
            BGSActionGroup bgsActionGroup;
            Role role;
            StringBuilder title;
            UserPermitionsManager userPermitionsManager = new UserPermitionsManager(connection);
            // Legacy groups indexed by id, used to title the action groups built from them;
            // Collectors.toMap throws on a duplicate id.
            Map<Integer, Group> groupMap = getGroupList(connection).stream().collect(Collectors.toMap(Group::getId, Function.identity()));
            //кеш уже созданных групп действий по id пользовательской группы
            Map<Integer, BGSActionGroup> bgsActionGroupMap = new HashMap<>();
            // Cache of group-based roles keyed by the string form of a user's sorted group ids, so
            // users in the same groups, e.g. groups 3 and 1 listed in either order, share one
            // role.
            Map<String, Role> idsKitsWithRoles = new HashMap<>();
            List<User> allUsers = users.list();
            logger.info("Всего пользователей для обработки = " + allUsers.size());
            PermissionKit mainKit;
            for (User user : allUsers) {
                // A BGException for one user is logged at the end of this block, and the loop
                // moves on to the next user.
                try {
                    logger.info("В работе пользователь = " + user.getTitle());
                    List<Integer> domainIds = new ArrayList<>();
                    int personalAction = 0;
                    // If the user row is missing, domainIds stays empty and personalAction stays 0.
                    // The user is then handled only through their groups. A query failure aborts
                    // the conversion.
                    try (PreparedStatement ps = connection.prepareStatement("select domainIds, personal_action from user where id=?")) {
                        ps.setInt(1, user.getId());
                        try (ResultSet rs = ps.executeQuery()) {
                            if (rs.next()) {
                                domainIds.addAll(Utils.toIntegerList(rs.getString("domainIds")));
                                personalAction = rs.getInt("personal_action");
                            }
                        }
                    } catch (SQLException ex) {
                        logger.error(ex);
                        throw new IllegalStateException(ex);
                    }

                    role = null;
                    // && binds tighter than ||, so a personal role is made when the user has
                    // domains and that flag is on, or has a positive personal_action value and the
                    // other flag is on.
                    if (Utils.notEmptyCollection(domainIds) && createRoleIfDomainOnUser || personalAction > 0 && createRoleIfPersonalActionOnUser) {
                        logger.info("Создание персональной роли и персонального набора ограничений");
                        role = new Role();
                        PermissionKit personalKit = new PermissionKit();
                        personalKit.setTitle("Персональный набор для: " + user.getTitle());
                        // The personal kit takes the user's individual actions and domain ids and
                        // is stored right away; the role itself is stored only near the end of
                        // this iteration.
                        personalKit.setActions(userPermitionsManager.getUserActions(user.getId()));
                        personalKit.setDomenIds(domainIds);
                        permissionKitDao.update(personalKit);
                        role.setTitle("Роль для: " + user.getTitle());
                        role.setMenuId(user.getMenuId());
                        // Single-element list; the code below always treats the first kit as the
                        // role's main kit.
                        role.setPermissionKits(Arrays.asList(personalKit));
                    }

                    //Сначала получим ids всех групп пользователя
                    List<Integer> userGroupsIds = getUserGroups(connection, user.getId());
                    // Group-based roles are tried only when no personal role was made; a user with
                    // a personal role still has their groups merged into the personal kit below.
                    if (role == null && Utils.notEmptyCollection(userGroupsIds)) {
                        String userGroupsStr = Utils.toString(userGroupsIds);
                        //И пытаемся взять роль на основании набора групп действий
                        role = idsKitsWithRoles.getOrDefault(userGroupsStr, null);
                        if (role == null) {
                            logger.debug("Создание новой роли на основе групп действий");
                            //Если пусто, значит на основании такого же набора групп действий еще ни разу не была сгенерирована роль,
                            role = new Role();
                            role.setTitle("");
                            //сохраняем роль, чтобы получить ее реальный id
                            roleDao.update(role);
                            // Cached after saving, so later users with the same group set get this
                            // same instance and skip the action-group step, because its main kit
                            // will already hold action groups.
                            idsKitsWithRoles.put(userGroupsStr, role);
                            // создаем главный набор ограничений для роли и сразу сохраняем - пока без действий,
                            // потом в него перекладываем действия
                            mainKit = new PermissionKit();
                            mainKit.setTitle("Создан на основаниии групп действий польз-я: [" + userGroupsStr+"]");
                            permissionKitDao.update(mainKit);
                            // List.of gives an unmodifiable one-element list; the kit is reached
                            // later through get(0).
                            role.setPermissionKits(List.of(mainKit));
                        } else {
                            logger.debug("Созданная роль для такого же набора групп была найдена");
                        }
                    }
                    // создание новой роли закончено, проверяем по флагу - нужно ли генерировать на основании domainId и персональных действий
                    if (role == null && Utils.notEmptyCollection(domainIds) && !createRoleIfDomainOnUser) {
                        logger.warn("У пользователя с ID= " + user + " есть установленные домены, но не создали роль для пользователя т.к. настройка не включена");
                    } else if (role == null && personalAction > 0 && !createRoleIfPersonalActionOnUser) {
                        logger.warn("У пользователя с ID=" + user + " есть персональные действия, но не создали роль т.к. настройка не включена");
                    } else if (role != null && Utils.isEmptyCollection(role.getPermissionKits().get(0).getActionGroups())) {
                        title = new StringBuilder();
                        mainKit = role.getPermissionKits().get(0);
                        for (Integer userGroup : userGroupsIds) {
                            // Each legacy group becomes one action group, built once and reused
                            // across users through bgsActionGroupMap.
                            bgsActionGroup = bgsActionGroupMap.get(userGroup);
                            if (bgsActionGroup == null) {
                                logger.debug("Создание группы действий на основании пользовательской группы с id="+userGroup);
                                bgsActionGroup = new BGSActionGroup();
                                bgsActionGroup.setTitle(groupMap.get(userGroup).getTitle());
                                // The group's rows in bgs_group_action supply the actions.
                                bgsActionGroup.setActions(getGroupActions(connection, userGroup));
                                bgsActionGroupDao.update(bgsActionGroup);
                                bgsActionGroupMap.put(userGroup, bgsActionGroup);
                            }
                            // The kit's list may be null at first, so a new list is started; the
                            // kit is stored again after each added group.
                            List<BGSActionGroup> groups = mainKit.getActionGroups();
                            if (groups == null) {
                                groups = new ArrayList<>();
                            }
                            groups.add(bgsActionGroup);
                            mainKit.setActionGroups(groups);
                            permissionKitDao.update(mainKit);
                            title.append(bgsActionGroup.getTitle()).append(",");
                        }
                        // Drops the trailing comma: groups titled "Admins" and "Cashiers" give
                        // "Admins,Cashiers," and then "Admins,Cashiers". With no groups the result
                        // is empty.
                        String title0 = title.toString();
                        if (title0.endsWith(",")) {
                            title0 = title0.substring(0, title0.length() - 1);
                        }

                        // Only a blank title is replaced, so a new group-based role's empty title
                        // becomes the joined names, while a personal role keeps the title set when
                        // it was made.
                        if (Utils.isBlankString(role.getTitle())) {
                            role.setTitle(title0);
                        }
                        if (Utils.isBlankString(mainKit.getTitle())) {
                            mainKit.setTitle(title0);
                        }

                        permissionKitDao.update(mainKit);
                    }

                    // Reached for a user with no qualifying personal data and no group
                    // memberships, or whose personal role a flag blocked; such a user is left
                    // unchanged.
                    if (role == null) {
                        logger.info("Не удалось создать роль для пользователя с ID=" + user);
                        continue;
                    }

                    logger.info("Сохранение изменений пользователя");
                    // The role is saved again so its final title is stored, and only then is its
                    // id written to the user.
                    roleDao.update(role);
                    user.setRoleId(role.getId());
                    users.update(user);
                    logger.info("Работа с пользователем завершена");
                } catch (BGException ex) {
                    logger.error("Ошибка при обработке пользователя UserId=" + user.getId(), ex);
                }
            }
        }

    }

    private List<Integer> getUserGroups(Connection connection, int userId) throws BGException {
        List<Integer> result = new ArrayList<>();
        try (PreparedStatement ps = connection.prepareStatement("SELECT gid FROM bgs_user_group userGroup WHERE uid=?")) {
            ps.setInt(1, userId);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    result.add(rs.getInt("gid"));
                }
            }
        } catch (SQLException ex) {
            throw new BGException(ex);
        }

        // Sorting lets the list serve as a cache key: rows 3 then 1 give [1, 3], the same as rows
        // 1 then 3.
        Collections.sort(result);

        return result;
    }

    /**
     * SQL errors are logged and abort the conversion, so a group never gets an empty or partial
     * action list because of them.
     */
    private List<BGSAction> getGroupActions(Connection con, int groupId) {
        List<BGSAction> result = new ArrayList<>();
        String query = "SELECT * FROM bgs_group_action WHERE gid=?";
        try (PreparedStatement ps = con.prepareStatement(query))
        {
            ps.setInt(1, groupId);
            try (ResultSet rs = ps.executeQuery())
            {
                while (rs.next())
                {
                    BGSAction action = new BGSAction();
                    // The mid and aid columns are copied into the action's mid and actionID
                    // fields; other columns are not read.
                    action.mid = rs.getString("mid");
                    action.actionID = rs.getString("aid");
                    result.add(action);
                }
            }
        } catch (Exception e)
        {
            logger.error(e);
            throw new IllegalStateException(e);
        }
        return result;
    }

    /**
     * Loads every legacy group ordered by title. A SQL error is only logged, so the caller then
     * gets the groups read so far, possibly none.
     */
    private List<Group> getGroupList(Connection con) {
        List<Group> result = new ArrayList<>();
        String query = "SELECT * FROM bgs_group ORDER BY title";
        Group group;
        try (PreparedStatement ps = con.prepareStatement(query);
             ResultSet rs = ps.executeQuery())
        {
            while (rs.next())
            {
                // Entries made only of digits get "C" appended, e.g. "12" becomes "12C"; entries
                // with any other character, such as "12C", stay as they are.
                Pattern pattern = Pattern.compile("^\\d+$");
                List<String> pids = Utils.toList(rs.getString("pids"));
                for (int index = 0; index < pids.size(); index++)
                {
                    if (pattern.matcher(pids.get(index)).matches())
                    {
                        pids.set(index, pids.get(index).concat("C"));
                    }
                }
                group = new Group();
                // Each row maps to one Group whose contract-parameter rule list is the adjusted
                // pids list, while the object-parameter list comes straight from opids.
                group.setId(rs.getInt("id"));
                group.setMenuId(rs.getInt("menu_id"));
                group.setTitle(rs.getString("title"));
                group.setComment(rs.getString("comment"));
                group.setContractGroups(rs.getLong("cgr"));
                group.setContractGroupsMode(rs.getInt("cgr_mode"));
                group.setRuleAccessContractParameter(pids);
                group.setRuleAccessObjectParameter(Utils.toList(rs.getString("opids")));
                result.add(group);
            }
        } catch (SQLException e)
        {
            logger.error(e);
        }
        return result;
    }
}
