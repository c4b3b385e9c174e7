/*
 * Stores web menus and their links to contracts for the admin web server. Menu rows hold an id, a
 * default flag, a title and a separate data text. list and getFromRS carry only id, default and
 * title, while getData and updateData read and write the data column on its own. Links live in
 * contract_web_menu, one row per contract as kept by setWebMenuIdForContract; deleteData checks
 * them to refuse removing a menu still in use, and getContractCount counts them per menu. Saving a
 * menu flagged default clears that flag on the other rows.
 */
package ru.seltevo.bgbilling.kernel.admin.web.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.admin.web.common.bean.WebMenuItem;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.dao.AbstractIdDao;

/**
 * Dao для доступа к Web-меню.
 *
 */
public class WebMenuDao extends AbstractIdDao<WebMenuItem>
{
    /**
     * Link table of contract_id and web_menu_id pairs, read by getWebMenuIdForContract,
     * getContractCount and the usage check in deleteData, and written by setWebMenuIdForContract.
     */
    public static final String TABLE_CONTRACT_WEB_MENU = "contract_web_menu";

    /**
     * Кноструктор. 
     * @param con соединение.
     */
    public WebMenuDao(Connection con)
    {
        super(con, 0, "web_menu");
    }

    /**
     * Возвращает идентификатор Web-меню для договора.
     * @param contractId идентификато договора.
     * @throws BGException 
     */
    public int getWebMenuIdForContract(int contractId) throws BGException
    {
        // -1 is returned when the contract has no link row; if several rows matched, the loop
        // would keep the last one read.
        int id = -1;

        try
        {
            Statement st = con.createStatement();
            ResultSet rs = st.executeQuery( "SELECT " + "web_menu_id" +
                                            " FROM " + TABLE_CONTRACT_WEB_MENU +
                                            " WHERE " + "contract_id=" + contractId );
            while (rs.next())
                id = rs.getInt(1);
            rs.close();
            st.close();
            return id;
        }
        catch(Exception ex)
        {
            throw new BGException(ex);
        }
    }

    /**
     * Привязывает web-меню с идентификатором webMenuItemId к договору contractId.
     * @param webMenuItemId
     * @param contractId
     * @throws BGException
     */
    public void setWebMenuIdForContract(int webMenuItemId, int contractId) throws BGException
    {
        try
        {
            Statement st = con.createStatement();

            // Deleting the old link first keeps at most one row for the contract, so rebinding
            // replaces rather than adds; with no prior link the delete affects nothing and the
            // insert proceeds.
            st.executeUpdate( "DELETE "+
                            " FROM " + TABLE_CONTRACT_WEB_MENU +
                            " WHERE " + "contract_id=" + contractId );

            st.executeUpdate( "INSERT INTO " + TABLE_CONTRACT_WEB_MENU +
                            " SET " + "web_menu_id=" + webMenuItemId +
                            ", contract_id=" + contractId );

            st.close();
        }
        catch(Exception ex)
        {
            throw new BGException(ex);
        }
    }

    /**
     * Возвращает данные Web-меню с иденификатором webMenuItemId.
     * @param webMenuItemId идентификатор Web-меню.
     * @throws BGException
     */
    public String getData(int webMenuItemId) throws BGException
    {
        // Stays null when no row has this id, so a missing menu yields null rather than an
        // exception.
        String data = null;
        String query = "SELECT data FROM "+tableName+" WHERE id=?";

        try (PreparedStatement psSelect = con.prepareStatement(query))
        {
            psSelect.setInt(1, webMenuItemId);
            try (ResultSet rs = psSelect.executeQuery())
            {
                while( rs.next() )
                {
                    data = rs.getString(1);
                }
            }
        }
        catch(Exception ex)
        {
            throw new BGException(ex);
        }

        return data;
    }

    /**
     * Удаляет Web-меню с иденификатором webMenuItemId.
     * @param webMenuItemId идентификатор Web-меню.
     * @throws BGException
     */
    public void deleteData(int webMenuItemId) throws BGException
    {
        try
        {
            int count = 0;
            Statement st = con.createStatement();
            ResultSet rs = st.executeQuery( "SELECT " + "count(*)" +
                                            " FROM " + TABLE_CONTRACT_WEB_MENU +
                                            " WHERE " + "web_menu_id=" + webMenuItemId );
            while (rs.next())
                count = rs.getInt(1);
            rs.close();

            // The refusal is thrown inside the try, so the catch below wraps it in a BGException;
            // e.g. a menu linked to 3 contracts fails with 3 in the message and no menu row is
            // deleted.
            if (count > 0)
                throw new BGMessageException("Удаление запрещено."+
                                            " Web-меню (id="+webMenuItemId+")"+
                                            " используется в договорах ["+count+" дог.]");

            st.executeUpdate( "DELETE " +
                            " FROM " + tableName +
                            " WHERE " + "id=" + webMenuItemId );
            st.close();
        }
        catch (Exception ex)
        {
            throw new BGException(ex);
        }
    }

    /**
     * Возвращает список Web-меню.
     * @throws BGException
     */
    public List<WebMenuItem> list() throws BGException
    {
        List<WebMenuItem> list = new ArrayList<>();
        String query = "SELECT * FROM " + tableName + " ORDER BY title";

        try (Statement st = con.createStatement();
            ResultSet rs = st.executeQuery(query))
        {
            while (rs.next())
                list.add(getFromRS( rs ));
        }
        catch(Exception ex)
        {
            throw new BGException(ex);
        }
        return list;
    }

    /**
     * Возвращает карту - количество договоров для каждого существующего Web-меню.
     * @throws BGException
     */
    public Map<Integer, Integer> getContractCount() throws BGException
    {
        // Only menus with at least one linked contract get an entry; e.g. links contract 10 to
        // menu 1, 11 to 1 and 12 to 2 give {1=2, 2=1}, and a menu with no links is absent rather
        // than mapped to 0.
        Map<Integer, Integer> map = new HashMap<>();

        try
        {
            Statement st = con.createStatement();
            ResultSet rs = st.executeQuery( "SELECT " + "web_menu_id, count(*)" +
                                            " FROM " + TABLE_CONTRACT_WEB_MENU +
                                            " GROUP BY " + "web_menu_id" );
            while (rs.next())
                map.put(rs.getInt(1), rs.getInt(2));

            rs.close();
            st.close();
        }
        catch(Exception ex)
        {
            throw new BGException(ex);
        }

        return map;
    }

    /**
     * Обновляет информацию Web-меню.
     * @param webMenuItem Web-меню
     * @throws BGException
     */
    public WebMenuItem updateInfo(WebMenuItem webMenuItem) throws BGException
    {
        super.update( webMenuItem );
        // Returns the same instance that was passed in, not a fresh read from the table.
        return webMenuItem;
    }

    /**
     * Обновляет данные Web-меню.
     * @param webMenuItemId идентификатор Web-меню
     * @param data данные
     * @throws BGException
     */
    public void updateData(int webMenuItemId, String data) throws BGException
    {
        try
        {
            PreparedStatement ps = null;
            if (webMenuItemId > 0)
                ps = con.prepareStatement( "UPDATE " + tableName +
                                        " SET " + "data=?" +
                                        " WHERE " + "id=" + webMenuItemId );

            // The data text is bound as a parameter rather than concatenated, so quotes and other
            // characters in it reach the column as is.
            ps.setString(1, data);
            ps.executeUpdate();
            ps.close();
        }
        catch(SQLException ex)
        {
            throw new BGException(ex);
        }
    }

    @Override
    protected WebMenuItem getFromRS(ResultSet rs) throws SQLException, BGException
    {
        WebMenuItem webMenuItem = new WebMenuItem();

        // The data column is not read here, so items from list carry no data; it is fetched
        // separately through getData.
        webMenuItem.setId(rs.getInt("id"));
        webMenuItem.setDefault(rs.getBoolean("default"));
        webMenuItem.setTitle(rs.getString("title"));

        return webMenuItem;
    }

    @Override
    protected void updateImpl(WebMenuItem webMenuItem) throws BGException, SQLException
    {
        PreparedStatement ps = null;

        StringBuilder buf = new StringBuilder(" SET ").append("`default`=?, title=?");

        // An id below 1 marks an unsaved menu, which is inserted; otherwise the row with that id
        // is updated using the same SET clause.
        if (webMenuItem.getId() < 1)
        {
            ps = con.prepareStatement("INSERT INTO " + tableName+buf);
        }
        else
        {
            ps = con.prepareStatement("UPDATE " + tableName+buf + " WHERE " + "id=" + webMenuItem.getId());
        }

        int index = 1;

        // Parameter order must match the SET clause: default first, then title.
        ps.setBoolean(index++, webMenuItem.isDefault());
        ps.setString(index++, webMenuItem.getTitle());

        ps.executeUpdate();
        ps.close();

        if (webMenuItem.getId() < 1)
        {
            // The new row's id is written back into the passed item, so the caller and the default
            // reset below both use it.
            webMenuItem.setId(ServerUtils.lastInsertId(con));
        }

        // This runs after the id is known: with the id still 0, id<>0 would also clear the flag
        // just saved on the new row. E.g. saving menu 5 as default sets default=false on every row
        // except 5.
        if (webMenuItem.isDefault())
        {
            Statement st = con.createStatement();
            st.executeUpdate("UPDATE " + tableName+ " SET " + "`default`=false"+ " WHERE " + "id<>" + webMenuItem.getId());
            st.close();
        }
    }
}
