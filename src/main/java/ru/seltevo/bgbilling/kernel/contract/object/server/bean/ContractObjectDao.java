/*
 * Data access for contract objects, built on the generic entity-attribute DAO and using the
 * connection, table name and directory fields it inherits. Attribute readers fetch one stored
 * attribute and narrow it to a concrete type. updateObjectParameter writes an attribute and then
 * rebuilds the object's title through ObjectManager on the same connection. Rows are paged and
 * searched by contract, saved through updateImpl, and ordered by the pos column. New rows get pos
 * equal to their id, and orderObject swaps pos between neighbours. The two spec directories are
 * created lazily on first use and cached for the lifetime of the DAO.
 */
package ru.seltevo.bgbilling.kernel.contract.object.server.bean;

import seltevo.billing.server.contract.object.bean.ListValueManager;
import seltevo.billing.server.contract.object.bean.ObjectManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.List;
import java.util.Optional;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ContractObject;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ContractObjectType;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ListValue;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ObjectParameterGroupAttr;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.bgbilling.kernel.directory.api.server.ServerDirectoryFactory;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;
import ru.seltevo.oss.kernel.entity.common.bean.AbstractSpecAttr;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttr;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrAddress;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrBoolean;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrDate;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrList;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrText;
import ru.seltevo.oss.kernel.entity.common.bean.EntitySpec;
import ru.seltevo.oss.kernel.entity.server.bean.AbstractEntityAttrDao;

public class ContractObjectDao
        extends AbstractEntityAttrDao<ContractObject> {

    /**
     * Only the user id varies; the remaining arguments to the parent DAO are fixed for contract
     * objects.
     */
    public ContractObjectDao(Connection con, int userId) {
        super(con, 0, userId, "object", "object", CONTRACT_OBJECT_SUPPORT);
    }

    public EntityAttr getObjectParameter(final int objectId,
                                         final int parameterId)
            throws BGException {
        return super.getEntityAttribute(objectId, parameterId);
    }

    /**
     * The attribute is written first, and the object's title is rebuilt afterwards so the title
     * mask sees the new value. The object reloaded for renaming is the one named by
     * entityAttr.getEntityId(). Any exception, including a BGException from the parent, is wrapped
     * in a new BGException.
     */
    public boolean updateObjectParameter(final int objectId,
                                         EntityAttr entityAttr)
            throws BGException {

        try {
            boolean result = super.updateEntityAttribute(objectId, entityAttr);

            // Получаем объект по уникальному идентификатору
            ObjectManager objectManager = new ObjectManager(con);
            var object = objectManager.getObject(entityAttr.getEntityId());

            // Обновляем название объекта согласно маске, указанной в типе объекта
            objectManager.saveTitleByMacros(object);

            return result;
        } catch (Exception e) {
            throw new BGException(e);
        }
    }

    /**
     * Returns empty both when no attribute is stored and when the stored attribute is of a
     * different type, so callers cannot tell these cases apart. The other typed readers below
     * follow the same pattern.
     */
    public Optional<EntityAttrText> optObjectParameterText(final int objectId,
                                                           final int parameterId)
            throws BGException {
        return super.optEntityAttribute(objectId, parameterId)
                .filter(attr -> attr instanceof EntityAttrText)
                .map(attr -> (EntityAttrText) attr);
    }

    /**
     * Optional.map turns a null text value into an empty result as well.
     */
    public Optional<String> optObjectParameterTextAsString(final int objectId,
                                                           final int parameterId)
            throws BGException {
        return optObjectParameterText(objectId, parameterId)
                .map(EntityAttrText::getValue);
    }

    public Optional<EntityAttrBoolean> optObjectParameterBoolean(final int objectId,
                                                                 final int parameterId)
            throws BGException {
        return super.optEntityAttribute(objectId, parameterId)
                .filter(attr -> attr instanceof EntityAttrBoolean)
                .map(attr -> (EntityAttrBoolean) attr);
    }

    public Optional<Boolean> optObjectParameterBooleanAsBoolean(final int objectId,
                                                                final int parameterId)
            throws BGException {
        return optObjectParameterBoolean(objectId, parameterId)
                .map(EntityAttrBoolean::getValue);
    }

    public Optional<EntityAttrDate> optObjectParameterDate(final int objectId,
                                                           final int parameterId)
            throws BGException {
        return super.optEntityAttribute(objectId, parameterId)
                .filter(attr -> attr instanceof EntityAttrDate)
                .map(attr -> (EntityAttrDate) attr);
    }

    public Optional<Date> optObjectParameterDateAsDate(final int objectId,
                                                       final int parameterId)
            throws BGException {
        return optObjectParameterDate(objectId, parameterId)
                .map(EntityAttrDate::getValue);
    }

    public Optional<EntityAttrList> optObjectParameterList(final int objectId,
                                                           final int parameterId)
            throws BGException {
        return super.optEntityAttribute(objectId, parameterId)
                .filter(attr -> attr instanceof EntityAttrList)
                .map(attr -> (EntityAttrList) attr);
    }

    /**
     * Resolves a list attribute to display text. A positive value is looked up by id among all
     * values defined for parameterId; for example, a value of 3 yields the title of the ListValue
     * with id 3, or empty if no such value exists. A value of zero or below falls back to the
     * attribute's own title, which is empty when that title is null.
     */
    public Optional<String> optObjectParameterListAsString(final int objectId,
                                                           final int parameterId)
            throws Exception {
        EntityAttrList attrList = optObjectParameterList(objectId, parameterId).orElse(null);
        if (attrList == null) {
            return Optional.empty();
        }
        if (attrList.getValue() > 0) {
            // Every call loads the whole value list for the parameter and scans it linearly.
            List<ListValue> listValues = new ListValueManager(con).getValues(parameterId);
            return listValues.stream()
                    .filter(value -> value.getId() == attrList.getValue())
                    .findFirst()
                    .map(IdTitle::getTitle);
        }
        // This fallback is reached only when the stored list value is not positive.
        return Optional.ofNullable(attrList.getTitle());
    }

    public Optional<EntityAttrAddress> optObjectParameterAddress(final int objectId,
                                                                 final int parameterId)
            throws BGException {
        return super.optEntityAttribute(objectId, parameterId)
                .filter(attr -> attr instanceof EntityAttrAddress)
                .map(attr -> (EntityAttrAddress) attr);
    }

    /**
     * Returns the address attribute's title. Its first argument is passed on as the object id.
     */
    public Optional<String> getObjectParameterAddressAsString(final int contractId,
                                                              final int parameterId)
            throws BGException {
        return optObjectParameterAddress(contractId, parameterId)
                .map(EntityAttrAddress::getTitle);
    }

    /**
     * Built once per DAO instance on the first call and reused afterwards. The directory is
     * unmodifiable, so later changes to object types are not reflected in this cached copy.
     */
    public Directory<? extends EntitySpec> getEntitySpecDirectory()
            throws BGException {
        if (entitySpecDirectory == null) {
            entitySpecDirectory = ServerDirectoryFactory.newUnmodifiableDirectory(ContractObjectType.class, con, 0, true);
        }
        return entitySpecDirectory;
    }

    /**
     * Lazily cached in the same way as the spec directory, holding the parameter group attributes.
     */
    protected Directory<? extends AbstractSpecAttr> getEntitySpecAttrDirectory()
            throws BGException {
        if (entitySpecAttrDirectory == null) {
            entitySpecAttrDirectory = ServerDirectoryFactory.newUnmodifiableDirectory(ObjectParameterGroupAttr.class, con, 0, true);
        }
        return entitySpecAttrDirectory;
    }

    /**
     * Fills the caller's SearchResult in place: matching rows are appended to its list, and the
     * total count is written into its page. contractId and typeId are concatenated directly into
     * the SQL. titleFilter is bound as a MySQL REGEXP pattern. For example, contractId 5, typeId 2
     * and filter ^A produce "WHERE cid=5 AND type_id=2 AND title REGEXP ? ORDER BY pos" followed
     * by the page's LIMIT clause.
     */
    public void contractObjectTable(final SearchResult<ContractObject> searchResult,
                                    final int contractId,
                                    final String titleFilter,
                                    final int typeId)
            throws BGException {

        List<ContractObject> list = searchResult.getList();
        Page page = searchResult.getPage();

        StringBuilder query = new StringBuilder("SELECT SQL_CALC_FOUND_ROWS * FROM ")
                .append(tableName)
                .append(" WHERE cid=").append(contractId);

        // A typeId of zero or below applies no type restriction.
        if (typeId > 0) {
            query.append(" AND type_id=").append(typeId);
        }

        // This check and the one before setString must agree; otherwise the ? placeholder and the
        // bound parameters fall out of step.
        if (Utils.notBlankString(titleFilter)) {
            query.append(" AND title REGEXP ?");
        }

        query.append(" ORDER BY pos").append(page.sqlLimit());

        try (PreparedStatement ps = con.prepareStatement(query.toString())) {

            if (Utils.notBlankString(titleFilter)) {
                ps.setString(1, titleFilter);
            }

            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    list.add(getFromRS(rs));
                }
            }
            // foundRows relies on SQL_CALC_FOUND_ROWS from the query just run on this same
            // connection. It therefore yields the total ignoring LIMIT, and it has to run before
            // any other query on con.
            page.setRecordCount(ServerUtils.foundRows(con));
        } catch (SQLException ex) {
            throw new BGException(ex);
        }
    }

    /**
     * Maps columns to bean fields: cid to contractId, date1 and date2 to the date range, pos to
     * position. status and pos are read here, but updateImpl writes neither of them.
     */
    @Override
    protected ContractObject getFromRS(ResultSet rs, boolean loadAttributes)
            throws SQLException {
        return ContractObject.builder()
                .setId(rs.getInt("id"))
                .setContractId(rs.getInt("cid"))
                .setStatus(rs.getInt("status"))
                .setTitle(rs.getString("title"))
                .setTypeId(rs.getInt("type_id"))
                .setDateFrom(rs.getDate("date1"))
                .setDateTo(rs.getDate("date2"))
                .setPosition(rs.getInt("pos"))
                .build();
    }

    /**
     * An id above zero means the row is updated by id; otherwise a new row is inserted using
     * MySQL's INSERT ... SET form. The same five columns are bound in both cases. A null title is
     * stored as an empty string, and any other title is trimmed.
     */
    @Override
    protected void updateImpl(ContractObject contractObject)
            throws BGException, SQLException {
        final boolean update = contractObject.getId() > 0;

        String set = " SET title=?, date1=?, date2=?, cid=?, type_id=?";
        String prefix = update ? "UPDATE " + tableName : "INSERT INTO " + tableName;

        String query = prefix + set;
        if (update) {
            query += " WHERE id=?";
        }

        // Generated keys are requested in both branches but read only after an insert.
        try (PreparedStatement ps = con.prepareStatement(query, Statement.RETURN_GENERATED_KEYS)) {

            ps.setString(1, contractObject.getTitle() != null ? contractObject.getTitle().trim() : "");
            ps.setDate(2, TimeUtils.convertDateToSqlDate(contractObject.getDateFrom()));
            ps.setDate(3, TimeUtils.convertDateToSqlDate(contractObject.getDateTo()));
            ps.setInt(4, contractObject.getContractId());
            ps.setInt(5, contractObject.getTypeId());

            if (update) {
                ps.setInt(6, contractObject.getId());
            }

            ps.executeUpdate();

            if (!update) {
                // The new id is copied into the bean before updateSortPosition, which depends on
                // it.
                contractObject.setId(ServerUtils.lastInsertId(ps));
            }
        }

        if (!update) {
            // Only new rows get a position. Updates keep their existing pos, because the SET
            // clause above never touches it.
            updateSortPosition(contractObject);
        }
    }

    /**
     * Sets pos to the row's own id. For example, a row inserted with id 42 gets pos 42 and so
     * sorts after rows with smaller positions.
     */
    private void updateSortPosition(ContractObject contractObject)
            throws SQLException {
        String query = "UPDATE " + tableName + " SET pos=? WHERE id=?";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setInt(1, contractObject.getId());
            ps.setInt(2, contractObject.getId());
            ps.executeUpdate();
        }
    }

    /**
     * Returns the contract's objects ordered by pos, the same order that contractObjectTable uses.
     */
    public List<ContractObject> list(int contractId)
            throws BGException {
        return super.list("cid=?", "pos", new Object[]{contractId});
    }

    /**
     * Swaps this object's pos with its nearest neighbour in the same contract: the largest smaller
     * pos when moving up, the smallest larger pos when moving down. For example, with A at 10, B
     * at 7 and C at 3, moving A up selects B, so B becomes 10 and A becomes 7. When no neighbour
     * exists, because the object is already first or last, nothing changes. Rows whose pos equals
     * this object's pos are never chosen, because both comparisons are strict.
     */
    public void orderObject(int id, boolean up)
            throws BGException {

        String query;

        if (up) {
            query = "SELECT id, pos FROM " + tableName + " WHERE cid=? AND pos<? AND id!=? ORDER BY pos DESC LIMIT 1";
        } else {
            query = "SELECT id, pos FROM " + tableName + " WHERE cid=? AND pos>? AND id!=? ORDER BY pos ASC LIMIT 1";
        }

        try {

            ContractObject contractObject = get(id);

            PreparedStatement ps = con.prepareStatement(query);
            ps.setInt(1, contractObject.getContractId());
            ps.setInt(2, contractObject.getPosition());
            ps.setInt(3, id);

            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                // Both values are read before the statement is closed, because closing a statement
                // also closes its ResultSet.
                int contrObjectId = rs.getInt(1);
                int contrObjectPos = rs.getInt(2);

                // закрываем первый запрос перед обменом позициями
                ps.close();

                // A single statement is reused for both updates, with its parameters rebound
                // between them.
                ps = con.prepareStatement("UPDATE " + tableName + " SET pos=? WHERE id=?");
                ps.setInt(1, contractObject.getPosition());
                ps.setInt(2, contrObjectId);
                ps.executeUpdate();

                // The moved object takes the neighbour's old position, completing the swap.
                ps.setInt(1, contrObjectPos);
                ps.setInt(2, id);
                ps.executeUpdate();
            }

            // The ResultSet is already closed if a neighbour was found, since its statement was
            // closed; JDBC treats closing it again as a no-op.
            rs.close();

            // Closes whichever statement ps refers to at this point: the select statement if there
            // was no neighbour, otherwise the update statement.
            ps.close();
        } catch (SQLException e) {
            throw new BGException(e);
        }
    }
}
