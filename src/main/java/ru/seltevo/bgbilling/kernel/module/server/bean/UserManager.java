/*
 * Reads and writes user accounts in the "user" table over the connection it is given. updateImpl
 * saves a User bean and getFromRS builds one from a row. Both keep the two password flags in step
 * with the free-text config. The lookup methods (getUsersMap, findSearchResult, the checkLogin
 * variants, getUserByLogin) all map rows through getFromRS. The connection is held for the
 * manager's whole life, and each method opens and closes its own statements on it.
 */
package ru.seltevo.bgbilling.kernel.module.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Stream;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.module.common.bean.User;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.dao.AbstractIdDao;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;

public class UserManager
    extends AbstractIdDao<User>
{
    /**
     * A null connection fails here with a NullPointerException carrying the given message, before
     * the superclass sees it.
     */
    public UserManager(Connection con) {
        super(Objects.requireNonNull(con, "'con' must be not null"), 0, "user");
    }

    /**
     * Ids above zero and the special id -1 update the existing row by id. Any other id (0 or
     * another negative) inserts a new row stamped with dt=now() and gets its generated key. For
     * example, id 0 inserts and becomes the new key, while id -1 updates row -1.
     */
    @Override
    protected void updateImpl(User u) throws BGException, SQLException {
        try {
            String querySet = " SET login=?, name=?, email=?,"
                + " descr=?, pswd=?, status=?, contract_pid=?,"
                + " contract_cid=?, config=?, menu_id=?, role_id=?";
            PreparedStatement ps;

            if (u.getId() > 0 || u.getId() == -1) {
                String query = "UPDATE " + tableName+querySet + " WHERE id=?";
                ps = con.prepareStatement(query);
            } else {
                String query = "INSERT INTO " + tableName+querySet + ", dt=now()";
                ps = con.prepareStatement(query, Statement.RETURN_GENERATED_KEYS);
            }

            // A null config is treated as empty. Every flag line, true or false, is stripped and
            // then re-added only when the bean flag is true, so the stored text holds at most one
            // true entry per flag. The cleaned text is written back into the bean itself.
            String cfg = Utils.maskNull(u.getConfig());

            //Подстраховка - обрезаем параметры доступные для редактирования в настройках пользователя
            cfg = cfg.replace("need.change.password=true", "").replace("need.change.password=false", "");
            cfg = cfg.replace("disable.save.password=true", "").replace("disable.save.password=false", "");

            if (u.isNeedChangePassword()) {
                cfg += "\nneed.change.password=true";
            }
            if (u.isDisableSavePassword()) {
                cfg += "\ndisable.save.password=true";
            }
            // Runs of two or more newlines collapse to one. "a=1\nneed.change.password=false\n"
            // plus a true flag becomes "a=1\nneed.change.password=true" after stripping and
            // re-adding.
            u.setConfig(cfg.replaceAll("\\n{2,}", "\n")); //удаляем повторяющиеся переводы строки

            // Parameters follow the column order of querySet; the id is bound twelfth, and only in
            // the UPDATE branch.
            int index = 1;

            ps.setString(index++, u.getLogin());
            ps.setString(index++, u.getName());
            ps.setString(index++, u.getEmail());
            ps.setString(index++, u.getDescription());
            ps.setString(index++, u.getPassword());
            ps.setInt(index++, u.getStatus());
            ps.setInt(index++, u.getContractPid());
            ps.setInt(index++, u.getContractCid());
            ps.setString(index++, u.getConfig());
            ps.setInt(index++, u.getMenuId());
            ps.setInt(index++, u.getRoleId());

            if (u.getId() > 0 || u.getId() == -1) {
                ps.setInt(index++, u.getId());
            }

            ps.executeUpdate();
            // This repeats the insert condition, so the generated key is read only after an
            // INSERT.
            if (u.getId() <= 0 && u.getId() != -1) {
                u.setId(ServerUtils.lastInsertId(ps));
            }
            ps.close();
        }catch (Exception e){
            throw new BGException(e);
        }
    }

    /**
     * The title is built as "login [ name ]", so login "admin" with name "Ivan" gives "admin [
     * Ivan ]". The two flags are derived by substring search, the same lines updateImpl writes.
     */
    @Override
    protected User getFromRS(ResultSet rs)
        throws SQLException, BGException
    {
        User user = new User();
        user.setId(rs.getInt("id"));
        user.setLogin(rs.getString("login"));
        user.setName(rs.getString("name"));
        user.setEmail(rs.getString("email"));
        user.setDescription(rs.getString("descr"));
        user.setPassword(rs.getString("pswd"));
        user.setStatus(rs.getInt("status"));
        user.setDate(TimeUtils.convertTimestampToCalendar(rs.getTimestamp("dt")));
        user.setContractPid(rs.getInt("contract_pid"));
        user.setContractCid(rs.getInt("contract_cid"));
        user.setTitle( user.getLogin()+" [ "+user.getName()+" ]" );
        user.setConfig( rs.getString("config") );
        user.setNeedChangePassword(user.getConfig().contains("need.change.password=true"));
        user.setDisableSavePassword(user.getConfig().contains("disable.save.password=true"));
        user.setMenuId(rs.getInt("menu_id"));
        user.setRoleId(rs.getInt("role_id"));
        return user;
    }

    /**
     * Returns every row keyed by id. On any error it prints the trace and returns whatever was
     * collected, possibly just the two built-in entries or nothing.
     */
    public Map<Integer, User> getUsersMap()
    {
        Map<Integer, User> result = new HashMap<Integer, User>();
        try
        {
            String query = "SELECT * FROM " + tableName;
            PreparedStatement ps = con.prepareStatement(query);

            ResultSet rs = ps.executeQuery();
            while (rs.next())
            {
                User user = getFromRS(rs);
                result.put( user.getId(), user );
            }
            rs.close();
            ps.close();

            // These synthetic entries for id 0 and id -1 are put after the rows, so they replace
            // any stored rows with those ids.
            User user = new User();
            user.setName("Сервер");
            user.setTitle("Сервер");
            user.setId( 0 );
            result.put( user.getId(), user );
            user = new User();
            user.setName("Пользователь");
            user.setTitle("Пользователь");
            user.setId( -1 );
            result.put( user.getId(), user );
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Appends matching users to the result's list and, when a page is given, sets its total count.
     */
    public void findSearchResult(final SearchResult<User> searchResult)
        throws BGException, BGMessageException
    {
        if( searchResult == null ) {
            return;
        }

        Page page = searchResult.getPage();
        List<User> list = searchResult.getList();
        Optional<String> field = Optional.ofNullable(searchResult.getAttribute("field"));
        Optional<String> value = Optional.ofNullable(searchResult.getAttribute("value"));
        // Only login, name, email or descr may filter, because the field name is concatenated into
        // SQL. "phone", or a missing field (which becomes "none"), disables the LIKE filter.
        if (Stream.of("login", "name", "email", "descr").filter(field.orElse("none")::equals).count() == 0) {
            field = null;
        }

        String filterStatus = searchResult.getAttribute("status");
        String groupId = searchResult.getAttribute("groupId");

        try {
            int parameterIndex = 1;

            StringBuilder query = new StringBuilder();
            // SQL_CALC_FOUND_ROWS lets the total be read after the query even when a LIMIT is
            // applied. The contract join supplies the title column.
            query.append(
                "SELECT SQL_CALC_FOUND_ROWS user.*, title"
                    + " FROM " + tableName
                    + " LEFT JOIN contract ON contract.id = user.contract_cid"
                    + " WHERE true"
                    + (field != null ? " AND " + field.get() + " LIKE ?" : "")
            );
            // A status of "-1" means no filter, as does a groupId of "-1". groupId must be
            // present: a null one throws inside the try and surfaces as BGMessageException.
            if ((filterStatus != null) && (!filterStatus.equals("-1"))) {
                query.append(" AND user.status=?");
            }
            if (!groupId.equals("-1")) {
                query.append(" AND user.id IN (SELECT uid FROM bgs_user_group WHERE gid=?)");
            }

            // Only a positive role id adds a filter.
            int roleId = Utils.parseInt(searchResult.getAttribute("roleId"));
            if (roleId > 0) {
                query.append(" AND role_id=?");
            }

            query.append(" ORDER BY name");
            if (page != null && page.getPageSize() > 0) {
                query.append(page.sqlLimit());
            }
            PreparedStatement ps = con.prepareStatement(query.toString());

            // The binding order must match the order the conditions were appended: field, status,
            // group, role. The value is wrapped as "%value%" for substring matching; a missing
            // value gives "%%".
            if (field != null) {
                ps.setString(parameterIndex++, "%" + value.orElse("") + "%");
            }
            if ((filterStatus != null) && (!filterStatus.equals("-1"))) {
                ps.setInt(parameterIndex++, Integer.valueOf(filterStatus));
            }
            if (!groupId.equals("-1")) {
                ps.setInt(parameterIndex++, Integer.valueOf(groupId));
            }

            if(roleId > 0) {
                ps.setInt(parameterIndex++, roleId);
            }

            ResultSet rs = ps.executeQuery();
            // The found-rows count is read right after this query, before any other statement runs
            // on the connection.
            if( page != null ) {
                page.setRecordCount(ServerUtils.foundRows(con));
            }
            while ( rs.next() ) {
                list.add( getFromRS( rs ) );
            }
            rs.close();
            ps.close();
        } catch (Exception ex) {
            throw new BGMessageException(ex.getMessage());
        }
    }

    /**
     * Returns true when no user has this login, meaning it is free. On an error it prints the
     * trace and still returns true.
     */
    @Deprecated
    public boolean checkLogin(String login)
    {
        boolean result = true;
        try
        {
            String query = "SELECT COUNT(*) FROM " + tableName + " WHERE login=?";
            PreparedStatement ps = con.prepareStatement(query);

            ps.setString(1, login);
            ResultSet rs = ps.executeQuery();
            if (rs.next() && rs.getInt(1) > 0)
                result = false;
            rs.close();
            ps.close();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The opposite sense: returns true when a different user already holds the login. A user saved
     * under its own login is not counted; for example, user 5 keeping "ivan" gives false.
     */
    public boolean checkLogin(String login, int userID)
        throws BGException
    {
        boolean result = false;
        String query = "SELECT COUNT(*) FROM " + tableName + " WHERE login=? AND id<>?";

        try (PreparedStatement ps = con.prepareStatement(query)) {
            int paramIndex = 1;
            ps.setString(paramIndex++, login);
            ps.setInt(paramIndex++, userID);

            ResultSet rs = ps.executeQuery();
            if ((rs.next()) && (rs.getInt(1) > 0)) {
                result = true;
            }
            rs.close();
        } catch (SQLException e) {
            throw new BGException(e);
        }

        return result;
    }

    public List<User> list()
        throws BGException
    {
        return list("", "name");
    }

    public User getUserByLogin(String login) throws BGException
    {
        return get("login=?", login);
    }
}
