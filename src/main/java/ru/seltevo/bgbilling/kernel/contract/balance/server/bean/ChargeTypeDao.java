/*
 * Keeps the charge type directory in contract_charge_types, where types form a tree through the up
 * column and flag holds the negation of editable. list filters by flag, type and payback, and
 * getTree feeds that list to the recursive addChild to build a PaymentTypeItem hierarchy. move
 * re-parents types without creating loops. delete refuses a type that a charge row still
 * references. New types are inserted through update, which validates them before choosing an
 * insert or updateImpl.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.BalanceBaseType;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.ChargeType;
import ru.seltevo.bgbilling.kernel.contract.balance.common.bean.PaymentTypeItem;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.dao.AbstractIdDao;

public class ChargeTypeDao extends AbstractIdDao<ChargeType> implements Directory<ChargeType> {

    public ChargeTypeDao(Connection con) {
        super(con, 0, "contract_charge_types");
    }

    @Override
    public ChargeType get(String query) throws BGException {
        // Always returns null, whatever the query.
        return null;
    }

    @Override
    public List<ChargeType> list() throws BGException {
        return list(null, null, (Boolean)null);
    }

    /**
     * A null or negative editable or type skips that filter, and a null isPayback skips the
     * payback filter, so list() returns every type ordered by title. Binding repeats the same
     * conditions in the same order so that the placeholders line up.
     */
    public List<ChargeType> list(Integer editable, Integer type, Boolean isPayback) throws BGException {
        StringBuilder query = new StringBuilder("SELECT * FROM "+ tableName +" WHERE 1=1 ");
        int index = 1;
        if(editable != null && editable > -1)
            query.append(" AND flag=?");
        if(type != null && type > -1)
            query.append(" AND type=?");
        if(isPayback != null)
            query.append(" AND payback=?");
        query.append(" ORDER BY title");

        try(PreparedStatement ps = con.prepareStatement(query.toString())){
            if(editable != null && editable > -1)
                ps.setInt(index++, editable);
            if(type != null && type > -1)
                ps.setInt(index++, type);
            if(isPayback != null)
                ps.setBoolean(index, isPayback);

            return getListFromRS(ps.executeQuery());
        }
        catch(SQLException e){
            throw new BGException(e);
        }
    }

    /**
     * Возвращает типы по идинтификаторам
     * @param ids
     * @return
     * @throws BGException
     */
    public Map<Integer, ChargeType> getTypeMapByIds(List<Integer> ids) throws BGException{
        // Keys each type by id. The ids are written as text into an IN condition, and a null or
        // empty list passes an empty condition to the base list.
        Map<Integer, ChargeType> resultMap = new HashMap<Integer, ChargeType>();
        for(ChargeType type:list(ids != null && ids.size() > 0?"id IN ( "+ Utils.toString(ids) +" )":"",null))
            resultMap.put(type.getId(), type);

        return resultMap;
    }

    /**
     * Sets the parent of each id in idList to idFrom. It first walks up the up chain from idFrom,
     * collecting each ancestor id until no row is found, and skips those ids, because making an
     * ancestor a child of idFrom would close a loop. An unknown idFrom becomes 0. The id!=?
     * condition stops idFrom from becoming its own parent. Example: 5 has up 2, 2 has up 0 and
     * there is no row 0, so parentIds is {2, 0}, and moving [2, 7, 5] under 5 updates only 7.
     */
    public void move(int idFrom, List<Integer> idList) throws BGException{
        try{
            PreparedStatement ps = con.prepareStatement("SELECT up, type FROM "+ tableName +" WHERE id=?");
            ps.setInt(1, idFrom);

            HashSet<Integer> parentIds = new HashSet<Integer>();
            ResultSet rs = ps.executeQuery();
            if(rs.next()){
                // The move goes ahead only when the target's type column is 1; otherwise nothing
                // changes.
                if(rs.getInt(2) != 1){
                    rs.close();
                    ps.close();

                    return;
                }

                int parentId = rs.getInt(1);
                while(true){
                    parentIds.add(parentId);
                    ps.setInt(1, parentId);
                    rs = ps.executeQuery();
                    if(rs.next())
                        parentId = rs.getInt(1);
                    else
                        break;
                }

                rs.close();
            }
            else
                idFrom = 0;
            rs.close();
            ps.close();

            ps = con.prepareStatement("UPDATE "+ tableName +" SET up=? WHERE id!=? AND id=?");
            ps.setInt(1, idFrom);
            ps.setInt(2, idFrom);
            for(Integer i:idList){
                if(!parentIds.contains(i)){
                    ps.setInt(3, i);
                    ps.executeUpdate();
                }
            }
            ps.close();
        }
        catch(SQLException e){
            throw new BGException(e);
        }
    }

    /**
     * Builds a root branch titled "Типы" and attaches the types matching editable and isPayback,
     * starting from those whose parent is the root's id. With showEmptyRoot false, branches
     * without children are pruned.
     */
    public PaymentTypeItem getTree(int editable, boolean isPayback, boolean showEmptyRoot) throws BGException {
        PaymentTypeItem rootItem = new PaymentTypeItem();
        rootItem.setTitle("Типы");
        rootItem.setType(BalanceBaseType.TYPE_BRANCH);
        rootItem.setEditable(true);
        addChild(rootItem.getId(), rootItem, list(editable, null, isPayback), showEmptyRoot);
        return rootItem;
    }

    /**
     * Deletion is refused with BGMessageException when any contract_charge row has pt equal to
     * this id; only then is the row removed by the base delete.
     */
    @Override
    public int delete(int id) throws BGException {
        String query = "SELECT * FROM contract_charge WHERE pt= "+id+" LIMIT 1";

        try (PreparedStatement ps = con.prepareStatement(query); ResultSet rs = ps.executeQuery()) {
            if (rs.next()) {
                throw new BGMessageException("Удаление запрещенно! Данный тип используется.");
            }
        } catch (SQLException e) {
            throw new BGException(e);
        }

        return super.delete(id);
    }

    /**
     * Rejects null, a negative parent or a type other than 0 or 1 with BGIllegalArgumentException.
     * A positive id goes to updateImpl. Otherwise the row is inserted and the generated id is
     * stored in b, with flag written as the negation of editable to match getFromRS.
     */
    @Override
    public void update(ChargeType b) throws BGException {
        if(b == null || (b != null && (b.getParentId() < 0 || b.getType() < 0 || b.getType() > 1)))
            throw new BGIllegalArgumentException();

        try{
            if(b.getId() > 0)
                updateImpl(b);
            else{
                String query = "INSERT INTO "+ tableName +" (title, up, type, flag, payback) VALUES(?,?,?,?,?)";
                PreparedStatement ps = con.prepareStatement(query, Statement.RETURN_GENERATED_KEYS);
                ps.setString(1, b.getTitle());
                ps.setInt(2, b.getParentId());
                ps.setInt(3, b.getType());
                ps.setBoolean(4, !b.getEditable());
                ps.setBoolean(5, b.isPayback());

                ps.executeUpdate();
                b.setId(ServerUtils.lastInsertId(ps));
                ps.close();
            }
        }
        catch(SQLException e){
            throw new BGException(e);
        }
    }

    /**
     * Rewrites title, type, flag, parent and payback of the row with b's id.
     */
    @Override
    protected void updateImpl(ChargeType b) throws BGException, SQLException {
        PreparedStatement ps = con.prepareStatement("UPDATE "+ tableName +" SET title=?, type=?, flag=?, up=?, payback=? WHERE id=?");
        ps.setString(1, b.getTitle());
        ps.setInt(2, b.getType());
        ps.setBoolean(3, !b.getEditable());
        ps.setInt(4, b.getParentId());
        ps.setBoolean(5, b.isPayback());
        ps.setInt(6, b.getId());
        ps.executeUpdate();
        ps.close();
    }

    @Override
    protected ChargeType getFromRS(ResultSet rs) throws SQLException, BGException {
        ChargeType charge = new ChargeType();
        charge.setId(rs.getInt("id"));
        charge.setTitle(rs.getString("title"));
        charge.setType(rs.getInt("type"));
        charge.setEditable(!rs.getBoolean("flag"));
        charge.setParentId(rs.getInt("up"));
        charge.setPayback(rs.getBoolean("payback"));

        return charge;
    }

    /**
     * Recursive depth-first build. Each type whose parentId equals up becomes a child of rootItem
     * and gets its own children before the empty-branch check, so a branch whose whole subtree was
     * pruned is removed too. The full list is scanned at every level.
     */
    protected void addChild(int up, PaymentTypeItem rootItem, List<ChargeType> list, boolean showEmptyRoot){
        for(ChargeType listItem:list){
            if(up == listItem.getParentId()){
                PaymentTypeItem ptItem = new PaymentTypeItem(listItem);
                rootItem.addChild(ptItem);
                addChild(ptItem.getId(), ptItem, list, showEmptyRoot);

                if(!showEmptyRoot && ptItem.isEmpty() && ptItem.getType() == BalanceBaseType.TYPE_BRANCH)
                    rootItem.removeChild(ptItem);
            }
        }
    }
}
