/*
 * Gives beans of one kind, chosen by the support object and the table name, read, write and delete
 * access to their attribute values, and lists beans with SQL filters on those values. Each call
 * first looks up the attribute's spec in the lazily loaded attribute directory. By the spec's type
 * code it then picks a per-type DAO, built once and kept in attrDaoMap, with null kept for types
 * this kind of bean does not store. Listing builds one SELECT whose WHERE joins the caller's
 * filter with one EXISTS subquery per attribute filter, and it binds the caller's parameters
 * before those the subqueries add.
 */
package ru.seltevo.oss.kernel.entity.server.bean;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.bgbilling.kernel.directory.api.server.ServerDirectoryFactory;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.common.dao.AbstractIdDao;
import ru.seltevo.common.model.Id;
import ru.seltevo.common.model.Page;
import ru.seltevo.oss.kernel.entity.common.bean.AbstractSpecAttr;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttr;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrPhone;
import ru.seltevo.oss.kernel.entity.common.bean.EntitySpec;
import ru.seltevo.oss.kernel.entity.common.bean.EntitySpecAttr;
import ru.seltevo.oss.kernel.entity.common.bean.enums.EntitySpecAttrType;
import ru.seltevo.oss.kernel.entity.common.bean.filter.FilterEntityAttr;
import ru.seltevo.oss.kernel.entity.common.bean.filter.FilterEntityAttrAddress;
import ru.seltevo.oss.kernel.entity.common.bean.filter.FilterEntityAttrBoolean;
import ru.seltevo.oss.kernel.entity.common.bean.filter.FilterEntityAttrContract;
import ru.seltevo.oss.kernel.entity.common.bean.filter.FilterEntityAttrDate;
import ru.seltevo.oss.kernel.entity.common.bean.filter.FilterEntityAttrEmail;
import ru.seltevo.oss.kernel.entity.common.bean.filter.FilterEntityAttrHouse;
import ru.seltevo.oss.kernel.entity.common.bean.filter.FilterEntityAttrInt;
import ru.seltevo.oss.kernel.entity.common.bean.filter.FilterEntityAttrList;
import ru.seltevo.oss.kernel.entity.common.bean.filter.FilterEntityAttrMultiList;
import ru.seltevo.oss.kernel.entity.common.bean.filter.FilterEntityAttrPhone;
import ru.seltevo.oss.kernel.entity.common.bean.filter.FilterEntityAttrText;

/**
 * Base DAO of a bean (contract, contract object, entity) that has attributes. The attribute
 * specifications come from two directories (specs with their attribute lists, and the attributes
 * themselves); each attribute type is stored by its own DAO, which the support object builds with
 * the table and column names of this kind of bean.
 *
 * @param <E> the bean
 */
public abstract class AbstractEntityAttrDao<E extends Id>
    extends AbstractIdDao<E>
{
    /**
     * One support per kind of bean. A subclass passes one of these to the constructor, and it sets
     * the table and column names the per-type DAOs get.
     */
    protected static final EntityAttrDaoSupport ENTITY_SUPPORT = new EntityAttrDaoSupport();
    protected static final EntityAttrDaoSupport CONTRACT_SUPPORT = new ContractDaoSupport();
    protected static final EntityAttrDaoSupport CONTRACT_OBJECT_SUPPORT = new ContractObjectDaoSupport();

    protected final int userId;
    protected final EntityAttrDaoSupport support;
    /**
     * Kept as given; getEntityTableSuffix adds the underscore when it is read.
     */
    private final String entityTableSuffix;

    /**
     * Both directories stay null until their getter first loads them, so read them through the
     * getters.
     */
    protected Directory<? extends EntitySpec> entitySpecDirectory;
    protected Directory<? extends AbstractSpecAttr> entitySpecAttrDirectory;

    /** Attribute DAOs by type code, built on first use. */
    private final Map<Integer, EntityAttrDefaultDao<?>> attrDaoMap = new HashMap<>();

    /**
     * @param entityTableSuffix added (after "_") to the names of the attribute tables; null for
     *            none
     */
    public AbstractEntityAttrDao(Connection con, int moduleId, int userId, String tableName, String entityTableSuffix,
                                 EntityAttrDaoSupport support)
    {
        super(con, moduleId, tableName);
        this.userId = userId;
        this.entityTableSuffix = entityTableSuffix;
        this.support = support;
    }

    public String getEntityTableSuffix()
    {
        // A suffix "x" gives "_x" and null gives an empty string, so callers can append the result
        // to table names without a special case.
        return entityTableSuffix != null ? "_" + entityTableSuffix : "";
    }

    public Directory<? extends EntitySpec> getEntitySpecDirectory()
        throws BGException
    {
        if (entitySpecDirectory == null)
        {
            // Created on the first call with this DAO's connection, then reused by every later
            // call on this instance.
            entitySpecDirectory = ServerDirectoryFactory.newUnmodifiableDirectory(EntitySpec.class, con, 0, true);
        }
        return entitySpecDirectory;
    }

    protected Directory<? extends AbstractSpecAttr> getEntitySpecAttrDirectory()
        throws BGException
    {
        if (entitySpecAttrDirectory == null)
        {
            entitySpecAttrDirectory = ServerDirectoryFactory.newUnmodifiableDirectory(EntitySpecAttr.class, con, 0, true);
        }
        return entitySpecAttrDirectory;
    }

    /**
     * listImpl passes loadAttributes through from its callers, and each implementation decides
     * from it whether to read attribute values as well.
     */
    protected abstract E getFromRS(ResultSet rs, boolean loadAttributes)
        throws SQLException, BGException;

    @Override
    protected E getFromRS(ResultSet rs)
        throws SQLException, BGException
    {
        // The inherited one-argument form reads rows without attributes.
        return getFromRS(rs, false);
    }

    /**
     * The DAO that stores attributes of the given type, or null when this kind of bean has no
     * such attributes.
     */
    EntityAttrDefaultDao<?> getEntityAttrDao(int type)
    {
        EntityAttrDefaultDao<?> result = attrDaoMap.get(type);
        // containsKey lets a cached null count as an answer. For SEPARATOR, code 10,
        // newEntityAttrDao returns null and the map stores 10 with null, so the next call returns
        // null without building anything again.
        if (result == null && !attrDaoMap.containsKey(type))
        {
            result = newEntityAttrDao(type);
            attrDaoMap.put(type, result);
        }
        return result;
    }

    private EntityAttrDefaultDao<?> newEntityAttrDao(int type)
    {
        // A code with no constant falls back to UNKNOWN; that code, UNKNOWN and SEPARATOR all
        // reach the default branch and give null.
        switch (EntitySpecAttrType.optEntitySpecAttrType(type).orElse(EntitySpecAttrType.UNKNOWN))
        {
            case TEXT:
                return support.newTextDao(con, this);
            case INT:
                return support.newIntDao(con, this);
            case LIST:
                return support.newListDao(con, this);
            case DATE:
                return support.newDateDao(con, this);
            case ADDRESS:
                return support.newAddressDao(con, this);
            case HOUSE:
                return support.newHouseDao(con, this);
            case EMAIL:
                return support.newEmailDao(con, this);
            case CONTRACT:
                return support.newContractDao(con, this);
            case BOOLEAN:
                return support.newBooleanDao(con, this);
            case PHONE:
                return support.newPhoneDao(con, this);
            case MULTILIST:
                return support.newMultiListDao(con, this);
            case SERVICING_PERSON:
                return support.newServicingPersonDao(con, this);
            default:
                return null;
        }
    }

    private AbstractSpecAttr getSpecAttr(int entitySpecAttrId)
        throws BGException
    {
        // Callers treat a null result as an unknown attribute id.
        return getEntitySpecAttrDirectory().get(entitySpecAttrId);
    }

    private EntityAttr getEntityAttribute(int entityId, AbstractSpecAttr sa, boolean withEmpty)
        throws BGException
    {
        EntityAttrDefaultDao<?> dao = getEntityAttrDao(sa.getType());
        EntityAttr result = dao != null ? dao.get(entityId, sa.getId()) : null;
        // An empty value is made only when asked for and only for types this kind of bean stores,
        // so an unsupported type never shows up, not even as empty.
        if (result == null && withEmpty && dao != null)
        {
            try
            {
                result = EntityAttr.newInstance(sa.getType(), entityId, sa.getId());
            }
            catch (RuntimeException ex)
            {
                // a type without an empty value stays absent
            }
        }
        return result;
    }

    /**
     * The value of an attribute, or null when it has none (or the attribute is unknown).
     */
    public EntityAttr getEntityAttribute(int entityId, int entitySpecAttrId)
        throws BGException
    {
        AbstractSpecAttr sa = getSpecAttr(entitySpecAttrId);
        // withEmpty is false here, so a missing value stays null rather than becoming an empty
        // instance.
        return sa != null ? getEntityAttribute(entityId, sa, false) : null;
    }

    public Optional<EntityAttr> optEntityAttribute(int entityId, int entitySpecAttrId)
        throws BGException
    {
        return Optional.ofNullable(getEntityAttribute(entityId, entitySpecAttrId));
    }

    private Map<Integer, EntityAttr> getEntityAttributes(int entityId, List<? extends AbstractSpecAttr> specAttrList, boolean withEmpty)
        throws BGException
    {
        // LinkedHashMap keeps the order of the spec's attribute list; attributes with no value,
        // and no empty one, are skipped.
        Map<Integer, EntityAttr> result = new LinkedHashMap<>();
        if (specAttrList != null)
        {
            for (AbstractSpecAttr sa : specAttrList)
            {
                EntityAttr attr = getEntityAttribute(entityId, sa, withEmpty);
                if (attr != null)
                {
                    result.put(sa.getId(), attr);
                }
            }
        }
        return result;
    }

    /**
     * Values of the attributes of a spec, by attribute id.
     *
     * @param withEmpty attributes without a value are given an empty one
     */
    public Map<Integer, EntityAttr> getEntityAttributes(int entitySpecId, int entityId, boolean withEmpty)
        throws BGException
    {
        EntitySpec spec = getEntitySpecDirectory().get(entitySpecId);
        // An unknown spec id gives a null list and so an empty map, not an error.
        return getEntityAttributes(entityId, spec != null ? spec.getAttributeList() : null, withEmpty);
    }

    /**
     * Values of all attributes that the entity has, by attribute id.
     */
    public Map<Integer, EntityAttr> getAllEntityAttributes(int entityId, boolean withEmpty)
        throws BGException
    {
        // Takes every attribute in the directory, not only those listed by one spec.
        return getEntityAttributes(entityId, getEntitySpecAttrDirectory().list(), withEmpty);
    }

    public Map<Integer, EntityAttr> getEntityAttributes(int entityId, Set<Integer> entitySpecAttrIds)
        throws BGException
    {
        // Keeps the iteration order of the given set. Unknown ids and attributes without a value
        // are left out, because each id goes through the public getEntityAttribute.
        Map<Integer, EntityAttr> result = new LinkedHashMap<>();
        if (entitySpecAttrIds != null)
        {
            for (Integer id : entitySpecAttrIds)
            {
                EntityAttr attr = getEntityAttribute(entityId, id);
                if (attr != null)
                {
                    result.put(id, attr);
                }
            }
        }
        return result;
    }

    /**
     * Values of the given attributes as text, by attribute id; attributes without a value are left
     * out.
     */
    public Map<Integer, String> getEntityValueForIds(int entityId, Set<Integer> entitySpecAttrIds)
        throws BGException
    {
        Map<Integer, String> result = new HashMap<>();
        // Each value becomes text through its own toString: a date as dd.MM.yyyy, an int as its
        // digits. The HashMap keeps no order.
        for (Map.Entry<Integer, EntityAttr> e : getEntityAttributes(entityId, entitySpecAttrIds).entrySet())
        {
            result.put(e.getKey(), e.getValue().toString());
        }
        return result;
    }

    /**
     * Refuses an attribute that is unknown, of another type than its spec or (for phones) with a
     * badly formed number.
     */
    public void checkEntityAttribute(EntityAttr entityAttr)
        throws BGException
    {
        // The checks run in this order: the attribute exists, its spec's type code equals the
        // value's type, and then, for phones only, the number check.
        AbstractSpecAttr sa = getSpecAttr(entityAttr.getEntitySpecAttrId());
        if (sa == null)
        {
            throw new BGMessageException("Атрибут не найден: " + entityAttr.getEntitySpecAttrId());
        }
        if (sa.getType() != entityAttr.getType())
        {
            throw new BGMessageException("Тип значения не совпадает с типом атрибута \"" + sa.getTitle() + "\".");
        }
        if (entityAttr instanceof EntityAttrPhone)
        {
            EntityAttrPhoneDao.check((EntityAttrPhone)entityAttr, false);
        }
    }

    /**
     * Stores the value of an attribute; an empty value deletes it.
     *
     * @return true when the stored value changed
     */
    public boolean updateEntityAttribute(int entityId, EntityAttr entityAttr)
        throws SQLException, BGException
    {
        AbstractSpecAttr sa = getSpecAttr(entityAttr.getEntitySpecAttrId());
        if (sa == null)
        {
            throw new BGMessageException("Атрибут не найден: " + entityAttr.getEntitySpecAttrId());
        }
        // Unlike deleteEntityAttribute, an unsupported type is an error here, not a silent false.
        EntityAttrDefaultDao<?> dao = getEntityAttrDao(sa.getType());
        if (dao == null)
        {
            throw new BGMessageException("Атрибуты типа \"" + sa.getTypeName() + "\" не поддерживаются.");
        }
        // The value object's entity id is overwritten with the argument before storing, so the
        // caller's object is changed.
        entityAttr.setEntityId(entityId);
        return dao.update(entityId, sa, entityAttr);
    }

    public void updateEntityAttributes(int entityId, Map<Integer, EntityAttr> entityAttributes)
        throws SQLException, BGException
    {
        if (entityAttributes != null)
        {
            // Map keys are not read: each value's own getEntitySpecAttrId picks the attribute.
            // Null values are skipped and each value's changed flag is dropped. An exception stops
            // the loop, with earlier values already passed to their DAOs.
            for (EntityAttr attr : entityAttributes.values())
            {
                if (attr != null)
                {
                    updateEntityAttribute(entityId, attr);
                }
            }
        }
    }

    /**
     * @return true when a value was deleted
     */
    public boolean deleteEntityAttribute(int entityId, int entitySpecAttrId)
        throws BGException
    {
        AbstractSpecAttr sa = getSpecAttr(entitySpecAttrId);
        // An unknown attribute or an unsupported type gives false instead of an exception.
        EntityAttrDefaultDao<?> dao = sa != null ? getEntityAttrDao(sa.getType()) : null;
        return dao != null && dao.delete(entityId, sa);
    }

    /**
     * Deletes all attribute values of an entity (without history).
     */
    public void deleteEntityAttributes(int entityId)
        throws SQLException, BGException
    {
        // Walks every attribute of the directory, whatever the entity's spec, and calls the type
        // DAO's deleteImpl once per attribute id. Types without a DAO are passed over.
        for (AbstractSpecAttr sa : getEntitySpecAttrDirectory().list())
        {
            EntityAttrDefaultDao<?> dao = getEntityAttrDao(sa.getType());
            if (dao != null)
            {
                dao.deleteImpl(entityId, sa.getId());
            }
        }
    }

    /**
     * @return true when no entity holds a value of the attribute, so its spec may be deleted
     */
    public boolean checkEntitySpecAttrDelete(int entitySpecAttrId)
        throws BGException
    {
        try
        {
            // Every type code is asked, UNKNOWN and SEPARATOR included. Those two have no DAO and
            // are skipped, and the first DAO that still holds a value ends the loop with false.
            for (EntitySpecAttrType type : EntitySpecAttrType.values())
            {
                EntityAttrDefaultDao<?> dao = getEntityAttrDao(type.getCode());
                if (dao != null && !dao.checkEntitySpecAttrDelete(entitySpecAttrId))
                {
                    return false;
                }
            }
            return true;
        }
        catch (SQLException ex)
        {
            // An SQLException from any type DAO reaches the caller wrapped in BGException.
            throw new BGException(ex);
        }
    }

    /**
     * Lists beans, with the found-rows count in the page when one is given.
     *
     * @param what the selected columns; null for all columns of the table
     */
    protected List<E> list(boolean loadAttributes, Page page, String what, String join, List<FilterEntityAttr> entityFilter,
                           String filter, String groupBy, String orderBy, Object... params)
        throws BGException
    {
        try
        {
            // With a page, SQL_CALC_FOUND_ROWS goes first so listImpl can fill in the total count.
            // For example, a null what on a table named t with a page gives "SQL_CALC_FOUND_ROWS
            // t.*".
            what = (page != null ? "SQL_CALC_FOUND_ROWS " : "") + (what != null ? what : tableName + ".*");
            // No second join here; join2 is there for direct callers of listImpl.
            return listImpl(loadAttributes, page, what, join, null, entityFilter, filter, groupBy, orderBy, params);
        }
        catch (SQLException e)
        {
            // When processException returns instead of throwing, the caller gets an empty list.
            processException(e);
            return new ArrayList<>();
        }
    }

    /**
     * SELECT what FROM table join join2 WHERE filter AND (a condition for each attribute filter)
     * GROUP BY groupBy ORDER BY orderBy, limited by the page. The params fill the "?" of filter.
     * When what asks for SQL_CALC_FOUND_ROWS, the page gets the count.
     */
    protected List<E> listImpl(boolean loadAttributes, Page page, String what, String join, String join2,
                               List<FilterEntityAttr> entityFilter, String filter, String groupBy, String orderBy, Object... params)
        throws BGException, SQLException
    {
        // Parameters are bound in text order. The caller's params, meant for the "?" in filter,
        // come first, and filterCondition appends each attribute condition's values after them as
        // it appends that condition's text.
        List<Object> paramList = new ArrayList<>();
        if (params != null)
        {
            paramList.addAll(Arrays.asList(params));
        }
        StringBuilder where = new StringBuilder();
        // A blank filter is dropped. A given filter is wrapped in parentheses so an OR inside it
        // stays apart from the attribute conditions: "a=1 OR b=2" becomes "(a=1 OR b=2) AND EXISTS
        // (...)".
        if (filter != null && !filter.isBlank())
        {
            where.append("(").append(filter).append(")");
        }
        if (entityFilter != null)
        {
            for (FilterEntityAttr f : entityFilter)
            {
                // A null condition, from no attribute ids or a type this kind of bean does not
                // store, leaves that filter out.
                String condition = filterCondition(f, paramList);
                if (condition != null)
                {
                    where.append(where.length() > 0 ? " AND " : "").append(condition);
                }
            }
        }

        // Clauses are appended in SQL order: SELECT, FROM, both joins, WHERE, GROUP BY, ORDER BY,
        // then the page's limit.
        StringBuilder query = new StringBuilder("SELECT ").append(what).append(" FROM ").append(tableName);
        if (join != null && !join.isBlank())
        {
            query.append(" ").append(join);
        }
        if (join2 != null && !join2.isBlank())
        {
            query.append(" ").append(join2);
        }
        if (where.length() > 0)
        {
            query.append(" WHERE ").append(where);
        }
        if (groupBy != null && !groupBy.isBlank())
        {
            query.append(" GROUP BY ").append(groupBy);
        }
        if (orderBy != null && !orderBy.isBlank())
        {
            query.append(" ORDER BY ").append(orderBy);
        }
        if (page != null)
        {
            query.append(page.sqlLimit());
        }

        List<E> result = new ArrayList<>();
        try (PreparedStatement ps = con.prepareStatement(query.toString()))
        {
            for (int i = 0; i < paramList.size(); i++)
            {
                // JDBC positions start at 1, so list index i is bound at position i + 1.
                setStatementParam(ps, i + 1, paramList.get(i));
            }
            try (ResultSet rs = ps.executeQuery())
            {
                // Also true when the caller put SQL_CALC_FOUND_ROWS into what; the count is read
                // right after this query runs, before any row is read.
                if (page != null && what.contains("SQL_CALC_FOUND_ROWS"))
                {
                    page.setRecordCount(ServerUtils.foundRows(con));
                }
                while (rs.next())
                {
                    result.add(getFromRS(rs, loadAttributes));
                }
            }
        }
        return result;
    }

    /**
     * An EXISTS condition over the attribute table of the filter's type, or null when this kind of
     * bean has no such attributes or the filter names none.
     */
    private String filterCondition(FilterEntityAttr f, List<Object> params)
    {
        // Without attribute ids there is nothing to match on, so the filter adds no condition.
        Set<Integer> ids = f.getEntitySpecAttrIds();
        if (ids == null || ids.isEmpty())
        {
            return null;
        }
        EntitySpecAttrType type;
        // FilterEntityAttrMultiList is tested before FilterEntityAttrList because the MULTILIST
        // branch reads its value through FilterEntityAttrList, so a multilist filter is also a
        // list filter and would otherwise take the LIST branch.
        if (f instanceof FilterEntityAttrText)
            type = EntitySpecAttrType.TEXT;
        else if (f instanceof FilterEntityAttrInt)
            type = EntitySpecAttrType.INT;
        else if (f instanceof FilterEntityAttrMultiList)
            type = EntitySpecAttrType.MULTILIST;
        else if (f instanceof FilterEntityAttrList)
            type = EntitySpecAttrType.LIST;
        else if (f instanceof FilterEntityAttrDate)
            type = EntitySpecAttrType.DATE;
        else if (f instanceof FilterEntityAttrAddress)
            type = EntitySpecAttrType.ADDRESS;
        else if (f instanceof FilterEntityAttrHouse)
            type = EntitySpecAttrType.HOUSE;
        else if (f instanceof FilterEntityAttrEmail)
            type = EntitySpecAttrType.EMAIL;
        else if (f instanceof FilterEntityAttrContract)
            type = EntitySpecAttrType.CONTRACT;
        else if (f instanceof FilterEntityAttrBoolean)
            type = EntitySpecAttrType.BOOLEAN;
        else if (f instanceof FilterEntityAttrPhone)
            type = EntitySpecAttrType.PHONE;
        else
            return null;

        // If this kind of bean stores no values of the filter's type, the filter is ignored.
        EntityAttrDefaultDao<?> dao = getEntityAttrDao(type.getCode());
        if (dao == null)
        {
            return null;
        }

        // The value table takes the alias fa. Any joins for item, house and street tables follow
        // before WHERE and hold no "?", so the condition's values can wait in conditionParams and
        // be added after the ids.
        StringBuilder sql = new StringBuilder("EXISTS (SELECT 1 FROM ").append(dao.table).append(" AS fa");
        List<Object> conditionParams = new ArrayList<>();
        StringBuilder condition = new StringBuilder();
        // The type DAO's value column, under the alias fa.
        String value = "fa." + dao.valueName();
        switch (type)
        {
            case TEXT:
                stringCondition(condition, conditionParams, value, ((FilterEntityAttrText)f).getMode(), ((FilterEntityAttrText)f).getValue());
                break;
            case EMAIL:
                // E-mail compares the fixed column fa.email, not the DAO's value column.
                stringCondition(condition, conditionParams, "fa.email", ((FilterEntityAttrEmail)f).getMode(), ((FilterEntityAttrEmail)f).getValue());
                break;
            case PHONE:
                FilterEntityAttrPhone phone = (FilterEntityAttrPhone)f;
                // Numbers sit in a separate item table, joined on both the owner id and attribute
                // id columns, so each stored number is tested on its own.
                sql.append(" JOIN ").append(((EntityAttrPhoneDao)dao).itemTable).append(" AS fi ON fi.").append(dao.idName())
                   .append("=fa.").append(dao.idName()).append(" AND fi.").append(dao.typeName()).append("=fa.").append(dao.typeName());
                // Except in regex mode, the search text is cut down to its digits: "+7 (912)" in
                // LIKE mode binds "%7912%". A text with no digits becomes empty and then adds no
                // condition.
                stringCondition(condition, conditionParams, "fi.phone", phone.getMode(),
                                phone.getMode() == FilterEntityAttr.MODE_REGEX ? phone.getValue() : EntityAttrPhone.phoneUnformatted(phone.getValue()));
                break;
            case MULTILIST:
                sql.append(" JOIN ").append(((EntityAttrMultiListDao)dao).itemTable).append(" AS fi ON fi.").append(dao.idName())
                   .append("=fa.").append(dao.idName()).append(" AND fi.").append(dao.typeName()).append("=fa.").append(dao.typeName());
                // Matches when one of the multilist's items equals the filter's item id.
                condition.append("fi.val=?");
                conditionParams.add(((FilterEntityAttrList)f).getValue());
                break;
            case LIST:
                condition.append(value).append("=?");
                conditionParams.add(((FilterEntityAttrList)f).getValue());
                break;
            case INT:
                condition.append(value).append("=?");
                conditionParams.add(((FilterEntityAttrInt)f).getValue());
                break;
            case HOUSE:
                condition.append(value).append("=?");
                conditionParams.add(((FilterEntityAttrHouse)f).getValue());
                break;
            case CONTRACT:
                condition.append(value).append("=?");
                conditionParams.add(((FilterEntityAttrContract)f).getValue());
                break;
            case BOOLEAN:
                condition.append(value).append("=?");
                conditionParams.add(((FilterEntityAttrBoolean)f).getValue());
                break;
            case DATE:
                FilterEntityAttrDate date = (FilterEntityAttrDate)f;
                // Each bound is passed twice so that a null end drops out. With only the start
                // set, "? IS NULL" is true for the upper part and only value >= start remains;
                // with both null, any value passes.
                condition.append("(? IS NULL OR ").append(value).append(">=?) AND (? IS NULL OR ").append(value).append("<=?)");
                java.sql.Date from = date.getPeriodFrom() != null ? new java.sql.Date(date.getPeriodFrom().getTime()) : null;
                java.sql.Date to = date.getPeriodTo() != null ? new java.sql.Date(date.getPeriodTo().getTime()) : null;
                conditionParams.add(from);
                conditionParams.add(from);
                conditionParams.add(to);
                conditionParams.add(to);
                break;
            case ADDRESS:
                FilterEntityAttrAddress address = (FilterEntityAttrAddress)f;
                EntityAttrAddressDao addressDao = (EntityAttrAddressDao)dao;
                // The house and street tables are joined to reach the city, street, house number
                // and fraction of the stored house id.
                sql.append(" JOIN address_house AS fh ON fh.id=fa.").append(addressDao.addressHouseIdName)
                   .append(" JOIN address_street AS fs ON fs.id=fh.streetid");
                // 0 means any: with cityId 0 the first "?=0" is true and the city is not compared.
                // Each id is bound twice, once for each of its "?".
                condition.append("(?=0 OR fs.cityid=?) AND (?=0 OR fs.id=?)");
                conditionParams.add(address.getCityId());
                conditionParams.add(address.getCityId());
                conditionParams.add(address.getStreetId());
                conditionParams.add(address.getStreetId());
                // Text parts are compared only when not blank, and they are trimmed first; the
                // entrance is compared only when above 0.
                if (address.getHouse() != null && !address.getHouse().isBlank())
                {
                    condition.append(" AND fh.house=?");
                    conditionParams.add(address.getHouse().trim());
                }
                if (address.getFrac() != null && !address.getFrac().isBlank())
                {
                    condition.append(" AND fh.frac=?");
                    conditionParams.add(address.getFrac().trim());
                }
                if (address.getPod() > 0)
                {
                    condition.append(" AND fa.pod=?");
                    conditionParams.add(address.getPod());
                }
                if (address.getFlat() != null && !address.getFlat().isBlank())
                {
                    condition.append(" AND fa.flat=?");
                    conditionParams.add(address.getFlat().trim());
                }
                if (address.getRoom() != null && !address.getRoom().isBlank())
                {
                    condition.append(" AND fa.room=?");
                    conditionParams.add(address.getRoom().trim());
                }
                break;
            default:
                return null;
        }

        // The subquery is tied to the outer row by matching the owner id column to the bean's id
        // column, and it is limited to the filter's attribute ids. For ids 5 and 7 this appends
        // "IN (?,?)" and adds 5 and 7 to params before any condition values.
        sql.append(" WHERE fa.").append(dao.idName()).append("=").append(tableName).append(".").append(dao.beanIdName())
           .append(" AND fa.").append(dao.typeName()).append(" IN (");
        int n = 0;
        for (Integer id : ids)
        {
            sql.append(n++ > 0 ? ",?" : "?");
            params.add(id);
        }
        sql.append(")");
        // An empty condition, such as a text filter with no value, keeps only the test that a
        // value of the attribute exists.
        if (condition.length() > 0)
        {
            sql.append(" AND ").append(condition);
            params.addAll(conditionParams);
        }
        return sql.append(")").toString();
    }

    private static void stringCondition(StringBuilder condition, List<Object> params, String column, int mode, String value)
    {
        // A null or empty search value adds nothing, which leaves only the existence test.
        if (value == null || value.isEmpty())
        {
            return;
        }
        switch (mode)
        {
            case FilterEntityAttr.MODE_EQ:
                condition.append(column).append("=?");
                params.add(value);
                break;
            case FilterEntityAttr.MODE_REGEX:
                condition.append(column).append(" REGEXP ?");
                params.add(value);
                break;
            // Any mode other than EQ and REGEX searches for a substring; % and _ inside the value
            // still act as LIKE wildcards.
            default:
                condition.append(column).append(" LIKE ?");
                params.add("%" + value + "%");
        }
    }
}
