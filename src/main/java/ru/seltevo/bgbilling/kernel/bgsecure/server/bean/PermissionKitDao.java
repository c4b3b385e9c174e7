/*
 * Stores permission kits in the permission_kit table, where lists such as contract labels, domens,
 * actions, action groups, pids and contract objects are kept as delimited strings. getFromRS
 * parses those strings into a PermissionKit, loading action groups through a BGSActionGroupDao,
 * and updateImpl writes them back in the same layouts. getKitItems and getPermissionKitItems give
 * lighter summaries. The second one counts each kit's actions and groups, and the roles whose
 * permission_kit_ids refer to it.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.PermissionKitItem;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGSAction;
import ru.seltevo.bgbilling.kernel.module.common.bean.PermissionKit;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.dao.AbstractIdDao;
import ru.seltevo.common.model.Id;
import ru.seltevo.common.model.IdTitle;

public class PermissionKitDao extends AbstractIdDao<PermissionKit> {
    public PermissionKitDao(Connection con) {
        super(con, 0, "permission_kit");
    }

    public List<PermissionKit> getList() throws BGException {
        // Delegates to AbstractIdDao's list with both arguments null.
        return list(null, null);
    }


    /**
     * Получить все набор прав.
     *
     * @return список наборов правил
     */
    public List<IdTitle> getKitItems() throws BGException {
        List<IdTitle> items = new ArrayList<>();
        try (Statement statement = con.createStatement()) {
            // Only id and title are read, ordered by title, so none of the list columns are parsed
            // here.
            try (ResultSet rs = statement.executeQuery("SELECT id, title FROM " + tableName + " ORDER BY title")) {
                while (rs.next()) {
                    items.add(new IdTitle(rs.getInt("id"), rs.getString("title")));
                }
            }
            return items;
        } catch (SQLException ex) {
            throw new BGException(ex);
        }
    }

    /**
     * Получить наборы прав по их кодам.
     *
     * @return список наборов правил
     */
    public List<PermissionKit> getByIds(List<Integer> ids) throws BGException {
        List<PermissionKit> result = new ArrayList<>();
        // A null or empty list returns an empty result without querying, which also avoids an
        // empty IN ().
        if (ids == null || ids.isEmpty()) {
            return result;
        }
        // Ids are inlined into the IN clause; with no ORDER BY, the result order follows the
        // database, not the order of ids.
        String query = "SELECT * FROM " + tableName + " WHERE id IN (" + Utils.toString(ids) + ")";
        try (Statement statement = con.createStatement()) {
            try (ResultSet rs = statement.executeQuery(query)) {
                while (rs.next()) {
                    result.add(getFromRS(rs));
                }
            }
            return result;
        } catch (SQLException ex) {
            throw new BGException(ex);
        }
    }

    /**
     * Получить все действия, группы действий, и роли, которые входят в набор прав.
     *
     * @return список наборов правил
     */
    public List<PermissionKitItem> getPermissionKitItems() throws BGException {
        List<PermissionKitItem> items = new ArrayList<>();
        String queryKit = "SELECT id, title, description, bgs_action_ids, bgs_group_action_ids FROM " + tableName;
        String queryRole = "SELECT permission_kit_ids FROM role";
        try (Statement statement = con.createStatement()) {
            try (ResultSet rs1 = statement.executeQuery(queryKit)) {
                // разбираем набор прав
                while (rs1.next()) {
                    items.add(PermissionKitItem.builder().setId(rs1.getInt("id")).setTitle(rs1.getString("title"))
                            .setActionCount(Utils.toList(rs1.getString("bgs_action_ids")).size())
                            .setActionGroupCount(Utils.toList(rs1.getString("bgs_group_action_ids")).size())
                            .setDescription(rs1.getString("description")).build());
                }
            }

            // разбираем привязку наборов к ролям
            try (ResultSet rs2 = statement.executeQuery(queryRole)) {
                while (rs2.next()) {
                    List<Integer> kitIds = Utils.toIntegerList(rs2.getString(1));
                    // Each role row adds one to every kit listed in it; for example role rows
                    // "1,3" and "3" leave kit 3 with two roles and kit 1 with one. The work grows
                    // as kits times roles.
                    items.forEach(a -> a.setRoleCount(a.getRoleCount() + (kitIds.contains(a.getId()) ? 1 : 0)));
                }
            }
            return items;
        } catch (SQLException ex) {
            throw new BGException(ex);
        }
    }

    @Override
    protected PermissionKit getFromRS(ResultSet rs) throws SQLException, BGException {
        // A new action group DAO is opened for each row and closed when the method returns.
        try (BGSActionGroupDao bgsActionGroupDao = new BGSActionGroupDao(con)) {
            PermissionKit permissionKit = new PermissionKit();
            permissionKit.setId(rs.getInt("id"));
            permissionKit.setTitle(rs.getString("title"));
            permissionKit.setContractLabels(Utils.toIntegerList(rs.getString("contract_labels")));
            permissionKit.setDomenIds(Utils.toIntegerList(rs.getString("domens")));
            permissionKit.setActions(getBGSActions(rs.getString("bgs_action_ids")));
            permissionKit.setActionGroups(bgsActionGroupDao.getByIds(rs.getString("bgs_group_action_ids")));
            permissionKit.setContractObjects(Utils.toList(rs.getString("contract_objects")));
            permissionKit.setDescription(rs.getString("description"));
            // Matches entries made only of digits: "12" becomes "12C", while an entry holding any
            // other character is left as is.
            Pattern pattern = Pattern.compile("^\\d+$");
            List<String> pids = Utils.toList(rs.getString("pids"));
            // перебираем список и добавляем к pid 'C', чтоб отличить на клиенте дополнительные и основные
            for (int index = 0; index < pids.size(); index++) {
                if (pattern.matcher(pids.get(index)).matches()) {
                    pids.set(index, pids.get(index).concat("C"));
                }
            }
            permissionKit.setPids(pids);
            return permissionKit;
        }
    }

    /**
     * Преобразует строку вида:119_156,9_28... в BGSAction.
     *
     * @param actions строка действий
     * @return лист с BGSAction
     */
    private List<BGSAction> getBGSActions(String actions) {
        List<BGSAction> actionList = new ArrayList<>();
        if (Utils.isBlankString(actions)) {
            return actionList;
        }
        // Each item is split on the underscore into module id and action id, so "119_156" gives
        // mid "119" and actionID "156"; a blank string gives an empty list.
        for (String action : Utils.toList(actions, ",")) {
            String[] mas = action.split("_");
            BGSAction bgsAction = new BGSAction();
            bgsAction.mid = mas[0];
            // Removes any commas left in the action part.
            bgsAction.actionID = mas[1].replaceAll(",", "");
            actionList.add(bgsAction);
        }
        return actionList;
    }

    @Override
    protected void updateImpl(PermissionKit permissionKit) throws BGException, SQLException {
        // A null kit is ignored without writing anything.
        if (permissionKit == null) {
            return;
        }
        String set = " SET title=?, contract_labels=?, domens=?, bgs_action_ids=?, bgs_group_action_ids=?, pids=?, contract_objects=?, description=?";
        // A positive id updates that row; zero or a negative id inserts a new row, and then no id
        // parameter is bound.
        String query = permissionKit.getId() > 0 ? "UPDATE " + tableName + set : "INSERT INTO " + tableName + set;
        if (permissionKit.getId() > 0) {
            query += " WHERE id=?";
        }
        try (PreparedStatement ps = con.prepareStatement(query, Statement.RETURN_GENERATED_KEYS)) {
            int index = 1;
            // Bind order must match the SET list above, with the id last for an update.
            ps.setString(index++, permissionKit.getTitle());
            ps.setString(index++, Utils.toString(permissionKit.getContractLabels(), ","));
            ps.setString(index++, Utils.toString(permissionKit.getDomenIds(), ","));
            ps.setString(index++, bgsActionsToString(permissionKit.getActions()));
            // Only the group ids are stored, joined with commas; a null group list is stored as an
            // empty string.
            String actionGroups = permissionKit.getActionGroups() == null ? "" : Utils.toString(
                    permissionKit.getActionGroups().stream().mapToInt(Id::getId).boxed().collect(Collectors.toList()), ",");
            ps.setString(index++, actionGroups);
            ps.setString(index++, Utils.toString(permissionKit.getPids()));
            ps.setString(index++, Utils.toString(permissionKit.getContractObjects()));
            ps.setString(index++, Utils.maskBlank(permissionKit.getDescription(), ""));
            if (permissionKit.getId() > 0) {
                ps.setInt(index, permissionKit.getId());
            }
            ps.executeUpdate();
            if (permissionKit.getId() <= 0) {
                // Reads the generated key from the statement, which works because it was prepared
                // with RETURN_GENERATED_KEYS.
                permissionKit.setId(ServerUtils.lastInsertId(ps));
            }
        } catch (SQLException ex) {
            throw new BGException(ex);
        }
    }

    /**
     * Преобразует список BGSAction в строку.
     *
     * @param actionList список действий
     * @return строка, разделенная ',' вида: 116_142,116_144...
     */
    private String bgsActionsToString(List<BGSAction> actionList) {
        // Null or empty input gives an empty string, which getBGSActions reads back as an empty
        // list.
        if (Utils.isEmptyCollection(actionList)) {
            return "";
        }
        StringBuilder actions = new StringBuilder();
        // The comma goes only between items, never after the last one, matching the list
        // getBGSActions splits.
        for (int i = 0; i < actionList.size(); i++) {
            BGSAction action = actionList.get(i);
            actions.append(action.mid).append("_").append(action.actionID);
            if (i != (actionList.size() - 1)) {
                actions.append(",");
            }
        }
        return actions.toString();
    }
}
