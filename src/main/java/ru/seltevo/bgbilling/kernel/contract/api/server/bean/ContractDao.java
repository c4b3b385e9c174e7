/*
 * Reads and writes contract rows and their typed parameters on one JDBC connection, building on
 * the generic entity-attribute DAO for parameter storage and paging. The typed getters narrow a
 * stored attribute to the expected class and return it or its value as an Optional, or as a caller
 * default. The list method builds one SQL filter from a ContractFilters object, the current user's
 * role restrictions and label sets, and its positional parameters must match the placeholders.
 * Creating a contract from a pattern inserts the row and then attaches statuses, modules, objects,
 * services, tariffs, scripts and events in sequence. Closing, linking and freeing sub-contracts
 * keep the scid and sub_list columns of both sides in step and recalculate balances.
 */
package ru.seltevo.bgbilling.kernel.contract.api.server.bean;

import seltevo.billing.server.contract.bean.ContractScriptManager;
import seltevo.billing.server.contract.object.bean.ObjectManager;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.admin.web.server.bean.WebMenuDao;
import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.bgbilling.kernel.container.security.server.PermissionOfRoles;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.Contract;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractCreateData;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractFilters;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractPattern;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractTariffGroup;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.enums.ContractFace;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.enums.ContractMode;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterGroup;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterGroupAttr;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.parameter.ContractParameterListItem;
import ru.seltevo.bgbilling.kernel.contract.api.common.event.ContractModifiedEvent;
import ru.seltevo.bgbilling.kernel.contract.balance.server.util.BalanceUtils;
import ru.seltevo.bgbilling.kernel.contract.label.server.bean.ContractLabelManager;
import ru.seltevo.bgbilling.kernel.contract.limit.server.bean.LimitManager;
import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ContractObject;
import ru.seltevo.bgbilling.kernel.contract.pattern.server.bean.ContractPatternDao;
import ru.seltevo.bgbilling.kernel.contract.script.common.bean.ContractScript;
import ru.seltevo.bgbilling.kernel.contract.status.common.bean.ContractStatus;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.bgbilling.kernel.directory.api.server.ServerDirectoryFactory;
import ru.seltevo.bgbilling.kernel.event.EventProcessor;
import ru.seltevo.bgbilling.kernel.event.events.system.ContractCloseEvent;
import ru.seltevo.bgbilling.kernel.event.events.system.ContractCreateEvent;
import ru.seltevo.bgbilling.kernel.module.common.bean.PermissionKit;
import ru.seltevo.bgbilling.kernel.module.common.bean.Role;
import ru.seltevo.bgbilling.kernel.module.common.bean.User;
import ru.seltevo.bgbilling.server.util.ClosedDateChecker;
import ru.seltevo.bgbilling.server.util.ServerUtils;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.Period;
import ru.seltevo.oss.kernel.entity.common.bean.AbstractSpecAttr;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttr;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrAddress;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrBoolean;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrDate;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrEmail;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrList;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrMultiList;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrPhone;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrText;
import ru.seltevo.oss.kernel.entity.common.bean.EntitySpec;
import ru.seltevo.oss.kernel.entity.common.bean.filter.FilterEntityAttr;
import ru.seltevo.oss.kernel.entity.server.bean.AbstractEntityAttrDao;
import ru.seltevo.oss.kernel.entity.server.bean.AddressItemModifiedEventListener;

/**
 * Contract DAO whose connection and user id come from the caller; every method works inside
 * whatever transaction that connection has open, and only createFromPattern commits on its own.
 */
public class ContractDao extends AbstractEntityAttrDao<Contract> {
    /**
     * Thrown as the user message for a title clash, and also compared with the exception message
     * in createFromPattern's catch block, where a match means the reserved title is not released.
     */
    public static final String MESSAGE_ABOUT_DUPLICATE = "Договор с таким именем уже существует!";
    static {
        // Runs once when the class loads and builds an address-change listener whose newDao hands
        // back a ContractDao bound to the event's connection and user. Any throwable is logged
        // rather than rethrown, because an exception escaping a static initializer would make the
        // class unusable.
        try {
            new AddressItemModifiedEventListener() {
                @Override
                protected AbstractEntityAttrDao<?> newDao(ServerContext context) {
                    return new ContractDao(context.getConnection(), context.getUserId());
                }
            };
        }
        catch (Throwable e) {
            LogManager.getLogger().error(e.getMessage(), e);
        }
    }

    /**
     * userId is the acting user written into log_contract_mode, log_contract_face, status changes
     * and the events this DAO publishes.
     */
    public ContractDao(Connection con, int userId) {
        super(con, 0, userId, "contract", "contract", CONTRACT_SUPPORT);
    }

    @Override
    public Directory<? extends EntitySpec> getEntitySpecDirectory() throws BGException {
        // Built on first use and cached in the inherited field, so later calls on the same DAO
        // reuse one unmodifiable directory of parameter groups.
        if (entitySpecDirectory == null) {
            entitySpecDirectory = ServerDirectoryFactory.newUnmodifiableDirectory(ContractParameterGroup.class, con, 0, true);
        }
        return entitySpecDirectory;
    }

    @Override
    protected Directory<? extends AbstractSpecAttr> getEntitySpecAttrDirectory() throws BGException {
        // Same lazy caching as the group directory, here for the parameter definitions inside the
        // groups.
        if (entitySpecAttrDirectory == null) {
            entitySpecAttrDirectory = ServerDirectoryFactory.newUnmodifiableDirectory(ContractParameterGroupAttr.class, con, 0, true);
        }
        return entitySpecAttrDirectory;
    }

    @Override
    protected Contract getFromRS(ResultSet rs, boolean loadAttributes) throws SQLException, BGException {
        // Maps one contract row into a Contract. The column names here must stay in step with the
        // column list written by updateImpl, including title_pattern_id, which is read into the
        // comment-pattern id and written back from it. loadAttributes does not change what is
        // read.
        Contract result = Contract
            .builder()
            .setId(rs.getInt("id"))
            .setTitle(rs.getString("title"))
            .setPassword(rs.getString("pswd"))
            .setComment(rs.getString("comment"))
            .setBalanceMode(rs.getByte("mode"))
            .setBalanceLimit(rs.getBigDecimal("closesumma"))
            .setGroups(rs.getLong("gr"))
            .setPersonType(rs.getByte("fc"))
            .setParamGroupId(rs.getInt("pgid"))
            .setDateFrom(rs.getDate("date1"))
            .setDateTo(rs.getDate("date2"))
            .setHidden(rs.getBoolean("del"))
            .setSuperContractId(rs.getInt("scid"))
            .setDependSubList(rs.getString("sub_list"))
            .setBalanceSubMode(rs.getByte("sub_mode"))
            .setStatus(rs.getByte("status"))
            .setCommentPatternId(rs.getInt("title_pattern_id"))
            .setStatusTimeChange(rs.getDate("status_date"))
            .setDomainId(rs.getInt("domainId"))
            .build();

        return result;
    }

    public boolean updateContractParameter(int contractId, EntityAttr entityAttr) throws BGException {
        try {
            // Checked SQL failures are wrapped, so callers only handle BGException.
            return super.updateEntityAttribute(contractId, entityAttr);
        }
        catch (SQLException e) {
            throw new BGException(e);
        }
    }

    public boolean deleteContractParameter(int entityId, int entitySpecAttrId) throws BGException {
        return super.deleteEntityAttribute(entityId, entitySpecAttrId);
    }

    @Deprecated
    public void updateContractParameters(int contractId, Map<Integer, EntityAttr> entityAttributes) throws BGException {
        try {
            super.updateEntityAttributes(contractId, entityAttributes);
        } catch (SQLException e) {
            throw new BGException(e);
        }
    }

    public Map<Integer, EntityAttr> getContractParameters(final int contractId, final int paramGroupId) throws BGException {
        Map<Integer, EntityAttr> result = null;
        // A positive group id limits the result to that parameter group's attributes; zero or a
        // negative value loads every attribute the contract has.
        if (paramGroupId > 0) {
            result = super.getEntityAttributes(paramGroupId, contractId, false);
        }
        else {
            result = super.getAllEntityAttributes(contractId, false);
        }
        // Callers always get a map. A null result from the base class becomes an empty, modifiable
        // HashMap.
        return result != null ? result : new HashMap<Integer, EntityAttr>(4);
    }


    /**
     * Выполняет получение атрибутов договора
     * @param entityId идентификатор договора
     * @param entitySpecAttrIds список идентификаторов параметров, значения которых нужно получить
     */
    public Map<Integer, EntityAttr> getContractParameters(final int entityId, final Set<Integer> entitySpecAttrIds) throws BGException {
        return super.getEntityAttributes(entityId, entitySpecAttrIds);
    }

    /**
     * Возвращает значения параметров с идентификаторами указанными в параметре parameterIds.
     *
     * @param contractId идентификатор договора.
     * @param parameterIds идентификаторы параметров значения которых необходимо получить.
     * @return {@link Map} со значениями параметров. Ключ соответствует идентификатору параметра. Значение соответствует представлению параметра в виде строки.
     * @throws BGException
     */
    public Map<Integer, String> getContractParameterValuesForParameterIds(final int contractId, final Set<Integer> parameterIds) throws BGException {
        return super.getEntityValueForIds(contractId, parameterIds);
    }

    /**
     * Возвращает необработанное значение параметра
     * @param contractId
     * @param parameterId
     * @return необработанное значение параметра
     * @throws BGException
     */
    public EntityAttr getContractParameter(final int contractId, final int parameterId) throws BGException {
        return super.getEntityAttribute(contractId, parameterId);
    }

    /**
     * Выполняет получение текстового параметра в виде {@link Optional}
     * @param contractId идентификатор договора чей параметр нужно получить
     * @param parameterId идентификатор параметра
     * @return искомый текстовый параметр, в случае когда объект не найден или его тип не {@link EntityAttrText} будет возвращено {@link Optional#empty()}
     * @throws BGException
     */
    public Optional<EntityAttrText> getContractParameterText(final int contractId, final int parameterId) throws BGException {
        return super.optEntityAttribute(contractId, parameterId)
            .filter(a -> a instanceof EntityAttrText)
            .map(a -> (EntityAttrText)a);
    }

    /**
     * Выполняет получение значения текстового параметра в виде {@link Optional}
     * @param contractId идентификатор договора чей параметр нужно получить
     * @param parameterId идентификатор параметра
     * @return значение текстового параметра, в случае когда объект не найден или его тип не {@link EntityAttrText} будет возвращено {@link Optional#empty()}
     * @throws BGException
     */
    public Optional<String> getContractParameterTextAsString(final int contractId, final int parameterId) throws BGException {
        return getContractParameterText(contractId, parameterId)
            .map(EntityAttrText::getValue);
    }

    /**
     * Выполняет получение параметра-даты в виде {@link Optional}
     * @param contractId идентификатор договора чей параметр нужно получить
     * @param parameterId идентификатор параметра
     * @return искомый параметр-дата, в случае когда объект не найден или его тип не {@link EntityAttrDate} будет возвращено {@link Optional#empty()}
     * @throws BGException
     */
    public Optional<EntityAttrDate> getContractParameterDate(final int contractId, final int parameterId) throws BGException {
        return super.optEntityAttribute(contractId, parameterId)
            .filter(a -> a instanceof EntityAttrDate)
            .map(a -> (EntityAttrDate)a);
    }

    /**
     * Выполняет получение значения параметра-даты
     * @param contractId идентификатор договора чей параметр нужно получить
     * @param parameterId идентификатор параметра
     * @param defaultValue значение по умолчанию
     * @return значение параметра-даты, в случае когда объект не найден или его тип не {@link EntityAttrDate} будет возвращено defaultValue
     * @throws BGException
     */
    public Date getContractParameterDate(final int contractId, final int parameterId, Date defaultValue) throws BGException {
        return getContractParameterDate(contractId, parameterId)
            .map(EntityAttrDate::getValue)
            .orElse(defaultValue);
    }

    /**
     * Выполняет получение логического параметра в виде {@link Optional}
     * @param contractId идентификатор договора чей параметр нужно получить
     * @param parameterId идентификатор параметра
     * @return искомый логический параметр, в случае когда объект не найден или его тип не {@link EntityAttrBoolean} будет возвращено {@link Optional#empty()}
     * @throws BGException
     */
    public Optional<EntityAttrBoolean> getContractParameterBoolean(final int contractId, final int parameterId) throws BGException {
        return super.optEntityAttribute(contractId, parameterId)
            .filter(a -> a instanceof EntityAttrBoolean)
            .map(a -> (EntityAttrBoolean)a);
    }

    /**
     * Выполняет получение значения логического параметра
     * @param contractId идентификатор договора чей параметр нужно получить
     * @param parameterId идентификатор параметра
     * @param defaultValue значение по умолчанию
     * @return значение логического параметра, в случае когда объект не найден или его тип не {@link EntityAttrBoolean} будет возвращено defaultValue
     * @throws BGException
     */
    public Boolean getContractParameterBoolean(final int contractId, final int parameterId, Boolean defaultValue) throws BGException {
        return getContractParameterBoolean(contractId, parameterId)
            .map(EntityAttrBoolean::getValue)
            .orElse(defaultValue);
    }

    public Optional<EntityAttrPhone> getContractParameterPhone(final int contractId, final int parameterId) throws BGException {
        return super.optEntityAttribute(contractId, parameterId)
            .filter(a -> a instanceof EntityAttrPhone)
            .map(a -> (EntityAttrPhone)a);
    }

    public String getContractParameterPhoneFirst(final int contractId, final int parameterId) throws BGException {
        // Yields the first unformatted number only when the attribute is a phone attribute with at
        // least one entry. A missing attribute, another type or an empty phone list all give null,
        // not an Optional.
        return super.optEntityAttribute(contractId, parameterId)
            .filter(a -> (a instanceof EntityAttrPhone) && !((EntityAttrPhone)a).toUnformattedPhoneList().isEmpty())
            .map(a -> ((EntityAttrPhone)a).toUnformattedPhoneList().get(0))
            .orElse(null);
    }

    public Optional<EntityAttrEmail> getContractParameterEmail(final int contractId, final int parameterId) throws BGException {
        return super.optEntityAttribute(contractId, parameterId)
            .filter(a -> a instanceof EntityAttrEmail)
            .map(a -> (EntityAttrEmail)a);
    }

    public Optional<String> optContractParameterEmailFirst(final int contractId, final int parameterId) throws BGException {
        // Like the phone variant, but returns an Optional holding the first address of a non-empty
        // email attribute.
        return super.optEntityAttribute(contractId, parameterId)
            .filter(a -> (a instanceof EntityAttrEmail) && !((EntityAttrEmail)a).getAddressList().isEmpty())
            .map(a -> ((EntityAttrEmail)a).getAddressList().get(0));
    }

    public Optional<String> optContractParameterEmailAsString(final int contractId, final int parameterId) throws BGException {
        // The whole email attribute is rendered through its toString, so several addresses come
        // back as one string in whatever format that method produces.
        return getContractParameterEmail(contractId, parameterId)
            .map(EntityAttrEmail::toString);
    }

    public Optional<EntityAttrList> getContractParameterList(final int contractId, final int parameterId) throws BGException {
        return super.optEntityAttribute(contractId, parameterId)
            .filter(a -> a instanceof EntityAttrList)
            .map(a -> (EntityAttrList)a);
    }

    public Optional<String> getContractParameterListAsString(final int contractId, final int parameterId) throws BGException {
        Optional<EntityAttrList> attrList = super.optEntityAttribute(contractId, parameterId)
            .filter(a -> a instanceof EntityAttrList)
            .map(a -> (EntityAttrList)a);

        // List items are looked up in a directory keyed by the parameter id, so each list
        // parameter has its own item set. The directory is built even when the attribute is
        // absent.
        Directory<ContractParameterListItem> directory = ServerDirectoryFactory.newUnmodifiableDirectory(ContractParameterListItem.class, con, parameterId, true);

        // A positive stored value is an item id and resolves to that item's title. Zero or a
        // negative value means a free-text entry, and its custom value is returned instead. No
        // list attribute, or a null custom value, gives an empty Optional.
        return Optional.ofNullable(attrList.isEmpty() ? null : (attrList.get().getValue() > 0 ? directory.get(attrList.get().getValue()).getTitle() : attrList.get().getCustomValue()));
    }

    public Optional<EntityAttrMultiList> getContractParameterMultiList(final int contractId, final int parameterId) throws BGException {
        return super.optEntityAttribute(contractId, parameterId)
            .filter(a -> a instanceof EntityAttrMultiList)
            .map(a -> (EntityAttrMultiList)a);
    }

    public Optional<String> getContractParameterMultiListAsString(final int contractId, final int parameterId) throws BGException {
        Optional<EntityAttrMultiList> attrMultiList = getContractParameterMultiList(contractId, parameterId);
        // The title comes from the multi-list attribute itself, with no directory lookup as in the
        // single-list case.
        return Optional.ofNullable(attrMultiList.isEmpty() ? null : attrMultiList.get().getTitle());
    }

    public Optional<EntityAttrAddress> getContractParameterAddress(final int contractId, final int parameterId) throws BGException {
        return super.optEntityAttribute(contractId, parameterId)
            .filter(a -> a instanceof EntityAttrAddress)
            .map(a -> (EntityAttrAddress)a);
    }

    public Optional<String> getContractParameterAddressAsString(final int contractId, final int parameterId) throws BGException {
        // An address attribute whose title is null yields an empty Optional, the same as a missing
        // attribute.
        return Optional.ofNullable(getContractParameterAddress(contractId, parameterId).map(EntityAttrAddress::getTitle).orElse(null));
    }

    public String getEmailFromContractParameter(int contractId, int parameterId) throws BGException {
        // Ids below 1 short-circuit to null without touching the database.
        if(contractId >= 1 && parameterId >= 1) {
            // The email attribute's string form is preferred. Because orElse takes an already
            // computed value, the text-parameter lookup also runs when an email is found, and its
            // result is used only when no email attribute exists.
            return optContractParameterEmailAsString(contractId, parameterId)
                .orElse(getContractParameterTextAsString(contractId, parameterId)
                    .orElse(null));
        }
        return null;
    }

    @Override
    protected void updateImpl(Contract contract) throws BGException, SQLException {
        // Null is rejected explicitly so the caller gets a BGException instead of a
        // NullPointerException from the first getter.
        if (contract == null) {
            throw new BGException("contract == null");
        }

        // The id decides the mode: a positive id updates that row, and zero or a negative id
        // inserts a new one.
        final boolean update = contract.getId() > 0;

        // MySQL's INSERT ... SET form lets insert and update share one column list. Only the
        // update adds the WHERE clause, so the id placeholder exists only in that case.
        final String query =
            (update ? "UPDATE " : "INSERT INTO ")
                + tableName
                + " SET gr=?, title=?, title_pattern_id=?, pswd=?, date1=?, date2=?, mode=?, closesumma=?, pgid=?, fc=?, comment=?, del=?, scid=?, sub_list=?, sub_mode=?, status=?, status_date=?, domainId=?"
                + (update ? " WHERE id=?" : "");

        // Generated keys are requested, but the new id is read afterwards through
        // ServerUtils.lastInsertId on the same connection.
        try (PreparedStatement ps = con.prepareStatement(query, Statement.RETURN_GENERATED_KEYS)) {
            int index = 1;

            ps.setLong(index++, contract.getGroups());
            // The title is stored trimmed, so leading or trailing spaces never reach the table. A
            // null title stays null.
            ps.setString(index++, contract.getTitle() != null ? contract.getTitle().trim() : null);
            ps.setInt(index++, contract.getCommentPatternId());
            ps.setString(index++, contract.getPassword());
            ps.setDate(index++, TimeUtils.convertDateToSqlDate(contract.getDateFrom()));
            ps.setDate(index++, TimeUtils.convertDateToSqlDate(contract.getDateTo()));
            ps.setInt(index++, contract.getBalanceMode());
            ps.setBigDecimal(index++, contract.getBalanceLimit());
            ps.setInt(index++, contract.getParamGroupId());
            ps.setInt(index++, contract.getPersonType());
            ps.setString(index++, contract.getComment());
            ps.setBoolean(index++, contract.isHidden());
            ps.setInt(index++, contract.getSuperCid());
            ps.setString(index++, contract.getDependSubList());
            ps.setInt(index++, contract.getBalanceSubMode());
            ps.setInt(index++, contract.getStatus());
            ps.setDate(index++, TimeUtils.convertDateToSqlDate(contract.getStatusTimeChange()));
            ps.setInt(index++, contract.getDomainId());

            // The id binds after the eighteen SET values because WHERE id=? is the last
            // placeholder in the update text.
            if (update) {
                ps.setInt(index++, contract.getId());
            }

            ps.executeUpdate();

            // After an insert the generated id is copied into the passed object. The label sync
            // that follows needs it, and so do callers that keep using the same instance.
            if (!update) {
                contract.setId(ServerUtils.lastInsertId(con));
            }

            // Синхронизация меток и групп договора.
            new ContractLabelManager(con).syncLabelAndGroupContract(contract.getId());
        }
        catch (Exception ex) {
            // Every failure, label sync included, is wrapped. The caller cannot tell whether the
            // row write had already run.
            throw new BGException(ex);
        }
    }

    @Deprecated
    public void updateParameter(int contractId, EntityAttr a) throws BGException {
        try {
            super.updateEntityAttribute(contractId, a);
        }
        catch (SQLException e) {
            throw new BGException(e);
        }
    }

    public void updateMode(int contractId, ContractMode contractMode) throws BGException {
        // A negative id or a null mode is silently ignored. An id of zero still runs both
        // statements.
        if (contractId < 0 || contractMode == null) {
            return;
        }
        try {
            String query = "UPDATE " + tableName + " SET mode=? WHERE id=?";
            try (PreparedStatement ps = con.prepareStatement(query)) {
                // DEBET is stored as 1 and every other mode as 0. The same number goes into the
                // contract row and into the log row below.
                ps.setInt(1, ContractMode.DEBET == contractMode ? 1 : 0);
                ps.setInt(2, contractId);
                ps.executeUpdate();
            }

            // The log insert lists no columns, so its values must follow the table's column order:
            // time, user, mode and contract id.
            query = "INSERT INTO log_contract_mode VALUES ( now(), ?, ?, ? )";
            try (PreparedStatement ps = con.prepareStatement(query)) {
                ps.setInt(1, userId);
                ps.setInt(2, ContractMode.DEBET == contractMode ? 1 : 0);
                ps.setInt(3, contractId);
                ps.executeUpdate();
            }
        }
        catch (Exception ex) {
            getLogger().error(ex);
            throw new BGException(ex);
        }

        // Publishing waits for the commit, so listeners never see a mode change that is later
        // rolled back. If either statement failed, the throw above skips the event.
        EventProcessor.getInstance().publishAfterCommit(
            new ContractModifiedEvent(userId, contractId));
    }

    public void updateFace(int contractId, ContractFace contractFace) throws BGException {
        // Same guard as updateMode: a negative id or a null face returns without writing.
        if (contractId < 0 || contractFace == null) {
            return;
        }
        try {
            String query = "UPDATE " + tableName + " SET fc=? WHERE id=?";
            try (PreparedStatement ps = con.prepareStatement(query)) {
                // FIZIC is stored as 0 and every other face as 1, the reverse polarity of the mode
                // column.
                ps.setInt(1, ContractFace.FIZIC == contractFace ? 0 : 1);
                ps.setInt(2, contractId);
                ps.executeUpdate();
            }

            // Positional insert like the mode log: time, user, face value and contract id.
            query = "INSERT INTO log_contract_face VALUES ( now(), ?, ?, ? )";
            try (PreparedStatement ps = con.prepareStatement(query)) {
                ps.setInt(1, userId);
                ps.setInt(2, ContractFace.FIZIC == contractFace ? 0 : 1);
                ps.setInt(3, contractId);
                ps.executeUpdate();
            }
        }
        catch (Exception ex) {
            getLogger().error(ex);
            throw new BGException(ex);
        }

        EventProcessor.getInstance().publishAfterCommit(
            new ContractModifiedEvent(userId, contractId));
    }

    /**
     * Returns true or throws; it never returns false.
     */
    public boolean updatePassword(int contractId, String pswd1,
                                  String pswd2, boolean isPswdAuto) throws BGException {
        boolean result = false;
        if (!isPswdAuto) {
            String error = ContractUtils.checkPassword(Setup.getSetup(), pswd1, pswd2);
            if (error != null) {
                throw new BGMessageException(error);
            }
        }
        try {
            // The validator saw the raw input, but the stored value is the trimmed first password.
            pswd1 = pswd1.trim();
            String query = "UPDATE contract SET pswd=? WHERE id=?";
            PreparedStatement ps = con.prepareStatement(query);
            ps.setString(1, pswd1);
            ps.setInt(2, contractId);
            ps.executeUpdate();
            ps.close();
            result = true;
        } catch (SQLException ex) {
            // SQL failures surface as user-visible messages carrying the driver's localized text.
            throw new BGMessageException(ex.getLocalizedMessage());
        }

        return result;
    }

    @Deprecated
    public List<Contract> list(String title, String comment, int fc, long groupMaskAnd, int firm, List<FilterEntityAttr> entityFilter, boolean subContracts, boolean closed, boolean hidden, Page page) throws BGException {
        ContractFilters contractFilters = ContractFilters
            .builder()
            .setTitle(title)
            .setComment(comment)
            .setFc(fc)
            .setGroupMask(groupMaskAnd)
            .setSubContracts(subContracts)
            .setClosed(closed)
            .setHidden(hidden)
            .build();

        // Legacy signature: the loose arguments are packed into ContractFilters and the list is
        // ordered by title.
        return list(contractFilters, entityFilter, "title", page);
    }

    public List<Contract> list(ContractFilters contractFilters, List<FilterEntityAttr> entityFilter, Page page) throws BGException {
        // Defaults the order to title and applies no label filter.
        return list(contractFilters, entityFilter, "title", page);
    }

    @Deprecated
    public List<Contract> list(String title, String comment, int fc, long groupMaskAnd, int firm, List<FilterEntityAttr> entityFilter, boolean subContracts, boolean closed, boolean hidden, String orderBy, Page page) throws BGException {
        ContractFilters contractFilters = ContractFilters
            .builder()
            .setTitle(title)
            .setComment(comment)
            .setFc(fc)
            .setGroupMask(groupMaskAnd)
            .setSubContracts(subContracts)
            .setClosed(closed)
            .setHidden(hidden)
            .build();

        // Legacy signature that, unlike the one above, passes the caller's ORDER BY through.
        return list(contractFilters, entityFilter, orderBy, page);
    }

    public List<Contract> list(ContractFilters contractFilters, List<FilterEntityAttr> entityFilter, Page page, Set<Integer> labelIds, boolean inAllLabels) throws BGException {
        // Title ordering with a label filter. inAllLabels chooses between matching every label and
        // matching any of them.
        return list(contractFilters, entityFilter, "title", page, labelIds, inAllLabels);
    }

    public List<Contract> list(ContractFilters contractFilters, List<FilterEntityAttr> entityFilter, String orderBy, Page page) throws BGException {
        // Passing null labels skips the label filter and leaves the grouping empty.
        return list(contractFilters, entityFilter, orderBy, page, null, false);
    }

    /**
     * Builds the contract search in three layers: joins and role restrictions written as literal
     * SQL, positional parameters collected in params, and the WHERE template passed to the base
     * list. Each "?" in the template is matched to params by position, so adding a condition means
     * adding its values at the same point in both.
     */
    public List<Contract> list(ContractFilters contractFilters, List<FilterEntityAttr> entityFilter, String orderBy, Page page, Set<Integer> labelIds, boolean inAllLabels) throws BGException {

        // Today's date bounds the closed-contract filter. Contracts whose end date is today still
        // count as open because the comparison is ?<=date2.
        java.sql.Date sqlNow = TimeUtils.convertDateToSqlDate(new Date());
        StringBuilder where = new StringBuilder();
        StringBuilder sb = new StringBuilder();
        // Restrictions apply unless the user is an admin and permission checking is disabled. An
        // admin with checking on is still filtered below, although addLabelAndDomainFilter itself
        // returns early for admins.
        if (!PermissionOfRoles.isAdmin(userId) || !PermissionOfRoles.isPermissionCheckerDisabled()) {
            Optional<User> userOpt = PermissionOfRoles.getUserById(userId);
            if (userOpt.isPresent()) {
                User user = userOpt.get();
                // A user tied to a contract parameter only sees contracts whose type-8 parameter
                // with that id holds that value. Such users skip the label and domain rules
                // entirely.
                if (user.getContractCid() > 0 && user.getContractPid() > 0){
                    sb.append("LEFT JOIN contract_parameter_type_8 as par ON par.cid=contract.id ");
                    if( user.getContractCid() > 0 && user.getContractPid() > 0){
                        where.append(" AND par.pid=" + user.getContractPid() + " AND par.val=" + user.getContractCid());
                    }
                }
                else {
                    // Other users get the role-based domain and label clause. It refers to the
                    // labels alias, so the join appended next must be present.
                    addLabelAndDomainFilter(where, user);
                }
            }
        }
        // The label join is always added because both the role filter and the label filter refer
        // to the labels alias.
        sb.append("LEFT JOIN contract_label_link AS labels ON contract.id=labels.contract_id");

        String what = null;
        String groupBy = "";
        // With label ids the select is narrowed to contract columns and grouped by contract id,
        // which collapses the duplicate rows the label join produces for contracts with several
        // labels.
        if (Utils.notEmptyCollection(labelIds)) {
            what = tableName + ".* ";
            addLabelsWhereFilter(labelIds, where, inAllLabels);
            groupBy += "contract.id";
        }

        // Decides per field whether the text is matched with REGEXP or LIKE; see isRegexp for when
        // each applies.
        final boolean titleRegexp = isRegexp(contractFilters.getTitle());
        final boolean commentRegexp = isRegexp(contractFilters.getComment());
        List<Object> params = new ArrayList<>();
        // Only added when an id filter is present, matching the optional leading contract.id=? in
        // the template.
        if (contractFilters.getId() > 0) {
            params.add(contractFilters.getId());
        }
        // The mask feeds "?=0 OR gr&?=?" three times. For mask 5, gr=7 passes since 7&5=5, gr=4
        // fails since 4&5=4, and mask 0 lets every group pass.
        params.add(contractFilters.getGroupMask()); // (?=0
        params.add(contractFilters.getGroupMask()); // OR contract.gr&?)
        params.add(contractFilters.getGroupMask()); // OR contract.gr=?)
        // True lets sub-contracts through. False keeps only rows with scid 0 or -1, that is
        // independent contracts and super contracts.
        params.add(contractFilters.isSubContracts() ); // AND (? OR contract.scid IN (0, -1))
        // Any fc other than 0 or 1, such as -1, turns the fc condition off. For fc=1 the flag is
        // false, so only rows with fc=1 match.
        params.add(contractFilters.getFc() != 0 && contractFilters.getFc() != 1); //(? OR contract.fc=?)
        params.add(contractFilters.getFc()); //(? OR contract.fc=?)
        // With closed set, only contracts with no end date or an end date of today or later pass;
        // the contract search sends it as the inverse of its show-closed box.
        params.add(!contractFilters.isClosed()); // AND (? OR contract.date2 IS NULL OR ?<=contract.date2)
        params.add(sqlNow);
        // True includes rows marked deleted; false keeps only del=0.
        params.add(contractFilters.isHidden()); // AND (? OR contract.del=0)
        // Title values are added only for a non-blank title, exactly when the template adds its
        // title clause. The first value feeds "? IS NULL" and the second the match. For "abc"
        // taking the LIKE branch the match value is "%abc%"; on the REGEXP branch it is "ABC",
        // compared with the upper-cased column.
        if( Utils.notBlankString( contractFilters.getTitle() )) {
            params.add(contractFilters.getTitle());
            params.add(contractFilters.getTitle() != null ? titleRegexp ? contractFilters.getTitle().toUpperCase() : "%" + contractFilters.getTitle() + "%" : null);
        }
        // Comment text follows the same two-value, REGEXP-or-LIKE rule as the title.
        if( Utils.notBlankString( contractFilters.getComment() )) {
            params.add(contractFilters.getComment());
            params.add(contractFilters.getComment() != null ? commentRegexp ? contractFilters.getComment().toUpperCase() : "%" + contractFilters.getComment() + "%" : null);
        }
        // Feeds the closing "? OR contract.gr=0". With no narrowing filter, meaning no labels,
        // null title and comment, fc of -1, no entity filters and no id, only contracts whose
        // group mask is 0 are returned. A blank but non-null title still counts as narrowing here,
        // though it adds no title clause.
        params.add(Utils.notEmptyCollection(labelIds)
            || contractFilters.getTitle() != null
            || contractFilters.getComment() != null
            || contractFilters.getFc() != -1
            || (entityFilter != null && entityFilter.size() > 0)
            || contractFilters.getId() > 0);

        // The first argument and the handling of what, joins, grouping, ordering and paging belong
        // to the base class list. This method only supplies the SQL pieces and the parameter
        // array.
        return super.list(
            false,
            page,
            what,
            sb.toString(),
            entityFilter,
            ( contractFilters.getId() > 0 ? " contract.id=? AND " : "" ) +
                " (?=0 OR contract.gr&?=?)"
                +
                where
                +
                " AND (? OR contract.scid IN (0, -1))" +
                " AND (? OR contract.fc=?)" +
                " AND (? OR contract.date2 IS NULL OR ?<=contract.date2)" +
                " AND (? OR contract.del=0)" +
                ( Utils.isBlankString( contractFilters.getTitle() ) ? "" : " AND (? IS NULL OR " + (titleRegexp ? "UPPER(contract.title) REGEXP" : "contract.title LIKE") + " ?)" ) +
                ( Utils.isBlankString( contractFilters.getComment() ) ? "" : " AND (? IS NULL OR " +(commentRegexp ? "UPPER(contract.comment) REGEXP" : "contract.comment LIKE") + " ?)" ) +
                " AND (? OR contract.gr=0)",
            groupBy,
            orderBy,
            params.toArray());
    }

    private void addLabelsWhereFilter(Set<Integer> labelIds, StringBuilder where, boolean inAllLabels) {
        // With inAllLabels, a contract passes only if its link count over the requested labels
        // equals the set size: for labels {3,4}, links to 3 and 4 give 2 and pass, a link to 3
        // alone gives 1 and fails. Otherwise any single link is enough.
        if (inAllLabels) {
            if (!labelIds.isEmpty()) {
                where.append(" AND (SELECT COUNT(*)=" + labelIds.size() + " FROM contract_label_link WHERE contract_id=contract.id AND label_id IN (" + Utils.toString(labelIds) + ") )");
            }
        }
        else {
            where.append(" AND contract.id IN (SELECT contract_id FROM contract_label_link WHERE label_id IN (" + Utils.toString(labelIds) + ") )");
        }
    }

    /**
     * Returns true whenever the text compiles as a Java pattern, which covers most plain words, so
     * the LIKE branch runs only for text that fails to compile, such as an unbalanced bracket. A
     * null argument throws inside the try and yields false.
     */
    private boolean isRegexp(String regex) {
        boolean result = false;
        try {
            Pattern.compile(regex);
            result = true;
        }
        catch (Exception ignore) {
        }
        return result;
    }

    /**
     * Возвращает список договоров, ID которых указаны в idList.
     * @param idList строка с идентификаторами договоров.
     * @return список договоров, ID которых указаны в idList.
     * @throws BGException
     */
    public List<Contract> getContracts(String idList) throws BGException {
        List<Contract> result = new ArrayList<>();
        // Blank input returns an empty list without a query.
        if (Utils.isBlankString(idList)) {
            return result;
        }

        // The string is parsed to integers and re-rendered, so only numeric ids reach the IN
        // clause. If nothing parses, the second check returns an empty list.
        idList = Utils.toString(Utils.toIntegerList(idList));
        if (idList.length() == 0) {
            return result;
        }

        String query = "SELECT * FROM contract WHERE id IN ( " + idList + " )";
        try (PreparedStatement ps = con.prepareStatement(query); ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                result.add(getFromRS(rs));
            }
        }
        catch (Exception ex) {
            throw new BGException(ex);
        }

        return result;
    }

    public List<Contract> getSubContracts(int contractId, int subMode) throws BGException {
        List<Contract> result = new ArrayList<>();
        String query = "SELECT * FROM contract WHERE scid=? AND (? OR sub_mode=?) ORDER BY title";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setInt(1, contractId);
            // A subMode of -1 makes the first condition true and returns every sub-contract of the
            // super contract. Any other value keeps only subs with exactly that sub_mode.
            ps.setBoolean(2, subMode == -1);
            ps.setInt(3, subMode);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    result.add(getFromRS(rs));
                }
            }
        }
        catch (Exception ex) {
            throw new BGException(ex);
        }

        return result;
    }

    /**
     * Returns first contract with specified title.
     */
    public Contract getByTitle(String title) throws BGException {
        // The lookup goes through the base get with a raw condition and one bound value. The title
        // is compared as stored, without the trim and upper-casing used by the duplicate checks.
        return get("`title`=?", new Object[] {title});
    }

    /**
     * Returns first contract with specified title or empty Optional.
     */
    public Optional<Contract> optByTitle(String title) throws BGException {
        return Optional.ofNullable(getByTitle(title));
    }

    /**
     * Updates contract password.
     */
    public void updatePassword(int contractId, String password) throws BGException {
        // Unlike the four-argument overload, this one stores the password as given, with no
        // validation and no trimming.
        String query = "UPDATE contract SET pswd=? WHERE id=?";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setString(1, password);
            ps.setInt(2, contractId);
            ps.executeUpdate();
        }
        catch (SQLException ex) {
            throw new BGException(ex);
        }
    }

    /**
     * Appends one OR-group per permission kit of the user's role: " AND ( kit1 OR ( kit2 ) OR (
     * kit3 ) )". The first kit is not wrapped, later kits close their own bracket, and the final
     * bracket closes the whole group. A kit with domains and labels requires both at once.
     */
    public static void addLabelAndDomainFilter(StringBuilder where, User user) {
        // Nothing is appended for no user, user id 0, admins, disabled permission checking, or a
        // user without a role. The caller's query then has no domain or label restriction.
        if (user == null || user.getId() == 0 || PermissionOfRoles.isAdmin(user.getId()) || PermissionOfRoles.isPermissionCheckerDisabled()) {
            return;
        }

        Optional<Role> role = PermissionOfRoles.getRoleByUser(user);
        if (role.isEmpty()) {
            return;
        }
        int count = 0;
        for (PermissionKit kit : role.get().getPermissionKits()) {
            // A kit with neither domains nor labels adds nothing. If every kit is empty, count
            // stays 0, no clause is opened and no bracket is closed.
            if (Utils.isEmptyCollection(kit.getDomenIds()) && Utils.isEmptyCollection(kit.getContractLabels())) {
                continue;
            }
            where.append(count == 0 ? " AND ( " : " OR ( ");
            // Kit values are joined into the SQL text through Utils.toString rather than bound as
            // parameters.
            if (Utils.notEmptyCollection(kit.getDomenIds())) {
                where.append(" contract.domainId IN (").append(Utils.toString(kit.getDomenIds())).append(") ");
            }
            if (Utils.notEmptyCollection(kit.getContractLabels())) {
                // The AND joins the two conditions only when both are present, so a labels-only
                // kit starts directly with the label test.
                if (Utils.notEmptyCollection(kit.getDomenIds())) {
                    where.append(" AND");
                }
                where.append(" labels.label_id IN (").append(Utils.toString(kit.getContractLabels())).append(") ");
            }
            if (count > 0) { // всё что не первое
                where.append(" )"); // закрывающая скобка
            }
            count++;
        }
        // Closes the bracket opened by " AND ( " for the first kit. This runs only when at least
        // one kit wrote something.
        if (count > 0) {
            where.append(" )"); // закрывающая скобка
        }
    }

    public void updateDomain(int contractId, int domainId) throws BGException {
        // Writes the domain directly, without logging or an event, unlike updateMode and
        // updateFace.
        String query = "UPDATE contract SET domainId=? WHERE id=?";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setInt(1, domainId);
            ps.setInt(2, contractId);
            ps.executeUpdate();
        }
        catch (SQLException ex) {
            throw new BGException(ex);
        }
    }

    public List<Contract> getContractByTextParameter(int parameterId, String value) throws BGException {
        List<Contract> result = new ArrayList<>();
        // Exact match on the type-1 text parameter table. Each matching parameter row yields one
        // contract built from the joined columns.
        String query = "SELECT * FROM contract_parameter_type_1 AS p LEFT JOIN contract AS c ON c.id=p.cid WHERE p.pid=? AND p.val=?";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            int index = 1;

            ps.setInt(index++, parameterId);
            ps.setString(index++, value);
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    result.add(getFromRS(rs));
                }
            }
        }
        catch (Exception ex) {
            throw new BGException(ex);
        }

        return result;
    }

    public List<Contract> getContractForTextlikeParamValue(int parameterId, String value) {
        // A blank value returns null, not an empty list, so callers must check for both.
        if(Utils.isBlankString(value)) {
            return null;
        }
        List<Contract> result = new ArrayList<>();
        // One value is tried against three parameter kinds for the same parameter id, and a
        // contract matches if any one of them matches.
        String query = "SELECT contract.* " +
            "FROM contract " +
            "LEFT JOIN contract_parameter_type_1 as param_string ON param_string.cid=contract.id AND param_string.pid=? " +
            "LEFT JOIN contract_parameter_type_phone_item as param_phone_item ON param_phone_item.cid = contract.id AND param_phone_item.pid=? " +
            "LEFT JOIN contract_parameter_type_3 as param_email ON param_email.cid = contract.id AND param_email.pid=? " +
            "WHERE param_string.val=? " +
            "OR param_phone_item.phone=? " +
            "OR param_email.email LIKE ?";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            int index = 1;
            ps.setInt(index++, parameterId);
            ps.setInt(index++, parameterId);
            ps.setInt(index++, parameterId);
            // Plain text is compared exactly after trimming.
            ps.setString(index++, value.trim());
            // Phone items are compared with spaces and plus signs removed. " a b+c " becomes
            // "abc".
            ps.setString(index++, value.trim().replace(" ", "").replace("+", ""));
            // Email is matched as "%<...>%" with spaces and semicolons removed, so " a b;c "
            // becomes "%<abc>%" and matches an address stored inside angle brackets.
            ps.setString(index++, "%<" + value.trim().replace(" ", "").replace(";", "") + ">%");
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    result.add(getFromRS(rs));
                }
            }
        }
        catch (Exception ex) {
            // Errors are only logged, so the caller gets whatever rows were collected before the
            // failure, possibly none.
            getLogger().error(ex);
        }

        return result;
    }

    public String contractListByFilter(ContractFilters contractFilters, List<FilterEntityAttr> entityFilter, Page page) throws BGException {
        return "{}";
    }

    public void checkContractParameter(final EntityAttr entityAttr) throws BGException {
        super.checkEntityAttribute(entityAttr);
    }


    /**
     * Создает договор на основе шаблона с переданным идентификатором и параметров договора переданных в data.
     * @param data параметры договора
     * @param inModules признак того, что нужно выполнять вызовы модулей
     * @return созданный из шаблона договор
     * @throws Exception
     */
    public Contract createFromPattern(ContractCreateData data, boolean inModules) throws Exception {
        // Delegates with no extra parameters for the creation events.
        return createFromPattern(data, null, inModules);
    }

    /**
     * Создает договор на основе шаблона с переданным идентификатором и параметров договора переданных в data.
     * @param data параметры договора
     * @param params дополнительные параметры
     * @param inModules признак того, что нужно выполнять вызовы модулей
     * @return созданный из шаблона договор
     * @throws Exception
     */
    public Contract createFromPattern(ContractCreateData data, Map<String, Object> params, boolean inModules) throws Exception {
        // Steps in order: load and check the pattern, commit, work out and check the title, insert
        // the row, then attach labels, status, modules, objects, services, tariff group, tariffs,
        // scripts, web menu, limit mode and the create event, and finally link to a super
        // contract. title is declared outside the try so the catch block can release it.
        Contract result = null;
        String title = data.getTitle();
        String query = null;
        try (ContractPatternDao contractPatternDao = new ContractPatternDao(con); Statement st = con.createStatement()) {
            int id = -1;

            // A missing pattern becomes an empty ContractPattern. Its id is then expected to be
            // non-positive, which selects the minimal insert below.
            ContractPattern pattern = contractPatternDao.getPattern(data.getPatternId());

            if(pattern == null) {
                pattern = new ContractPattern();
            }

            // With a real pattern that has data and inModules set, a check-mode create event
            // (contract id 0, check flag true) goes out before anything is written. Any error text
            // it returns aborts creation.
            if (pattern.getId() > 0 && pattern.getData() != null && inModules) {
                ContractCreateEvent checkEvent = new ContractCreateEvent(userId, 0, pattern, params, true);
                checkEvent.setDateFrom(data.getDateFrom());
                checkEvent = EventProcessor.getInstance().request(checkEvent);
                if (Utils.notBlankString(checkEvent.getError())) {
                    throw new BGException(checkEvent.getError());
                }
            }
            // Commits whatever the connection held before any insert, so the rows written below
            // form a separate unit of work that the caller commits.
            con.commit();

            boolean add = false;
            // A title is generated only when the caller gave none. A custom title replaces the
            // pattern's name template; if it holds no "${" placeholder it is a literal and is
            // checked for clashes right away.
            if(data.getTitle() == null) {
                if(data.getCustomTitle() != null) {
                    if(data.getCustomTitle().indexOf("${") == -1) {
                        if (ContractPatternDao.isContractTitleDuplicated(data.getCustomTitle(), false, -1, con)) {
                            throw new BGMessageException(MESSAGE_ABOUT_DUPLICATE);
                        }
                    }
                    pattern.setNamePattern(data.getCustomTitle());
                }
                if (pattern.getNamePattern() != null) {
                    // add marks a generated title, which the next check tests case-insensitively
                    // with checkContractTitleOnDublication. A caller-given title goes through
                    // ContractPatternDao's own duplicate test instead.
                    title = ContractPatternDao.getContractTitle(con, pattern, data.getDateFrom(), data.getTitleParams());
                    add = true;
                }
            }
            // checkContractTitleOnDublication returns true when the title is free, hence its
            // negation here.
            if ((add && !checkContractTitleOnDublication(title, -1)) || (!add && ContractPatternDao.isContractTitleDuplicated(title, true, -1, con))) {
                throw new BGMessageException(MESSAGE_ABOUT_DUPLICATE);
            }

            // A blank title falls back to a fixed default name, and only after the duplicate check
            // has passed.
            if (Utils.isBlankString(title)) {
                title = "New contract";
            }

            if (pattern.getId() > 0) {
                long groups = pattern.getGroups();

                for (Integer contractLabelId : pattern.getContractLabels()) {
                    // Labels below 66 are also set as bits in the group mask, label id minus 2
                    // giving the bit: label 2 sets bit 0, label 5 sets bit 3 (value 8), label 65
                    // sets bit 63.
                    if (contractLabelId < 66) {
                        groups |= 1L << (contractLabelId - 2);
                    }
                }

                // Pattern-based insert: groups, title, password and start date come from the
                // request and the pattern, the rest from the pattern.
                query = "INSERT INTO contract SET gr=?, title=?, pswd=?, date1=?, date2=?, closesumma=?, mode=?, pgid=?, fc=?, title_pattern_id=?, status=?, domainId=?";
                try (PreparedStatement ps = con.prepareStatement(query)) {
                    ps.setLong(1, groups);
                    ps.setString(2, title);
                    ps.setString(3, data.getPassword());
                    ps.setDate(4, TimeUtils.convertDateToSqlDate(data.getDateFrom()));
                    // daysToLive 0 leaves the contract open-ended. Otherwise the end day is
                    // inclusive: with 30 days from day D the end date is D plus 29.
                    if (pattern.getDaysToLive() == 0) {
                        ps.setDate(5, null);
                    }
                    else {
                        LocalDate dateFrom = TimeUtils.convertDateToLocalDate(data.getDateFrom());
                        ps.setDate(5, TimeUtils.convertLocalDateToSqlDate(dateFrom.plusDays(pattern.getDaysToLive() - 1)));
                    }
                    ps.setBigDecimal(6, pattern.getClosesumma());
                    ps.setInt(7, pattern.getMode());
                    ps.setInt(8, pattern.getParamsGroupId());
                    ps.setInt(9, pattern.getFc());
                    ps.setInt(10, pattern.getPatternId());
                    ps.setInt(11, pattern.getStatus());
                    ps.setInt(12, pattern.getDomainId());

                    ps.executeUpdate();
                }
            }
            else {
                // Without a pattern only title, start date and password are set, and every other
                // column takes its table default.
                query = "INSERT INTO contract SET title=?, date1=?, pswd=?";
                try (PreparedStatement ps = con.prepareStatement(query)) {
                    ps.setString(1, title);
                    ps.setDate(2, TimeUtils.convertDateToSqlDate(data.getDateFrom()));
                    ps.setString(3, data.getPassword());

                    ps.executeUpdate();
                }
            }
            // Read right after either insert, before any other insert on the connection can change
            // the last generated id.
            id = ServerUtils.lastInsertId(con);
            // The pattern's labels are stored as label links in addition to any bits set in the
            // group mask above.
            new ContractLabelManager(con).setContractLabelIds(id, new ArrayList<>(pattern.getContractLabels()));

            // Rereading the row gives result the stored values, including table defaults and the
            // computed end date, which the later steps use.
            result = get(id);

            try (ContractStatusDao contractStatusDao = new ContractStatusDao(con)) {
                // The initial status comes from the pattern, starts on the requested start date
                // and has no end. The final false argument is passed as is to changeStatus.
                contractStatusDao.changeStatus(ContractStatus.builder().setContractId(id).setStatus(pattern.getStatus()).setDateFrom(data.getDateFrom()).setDateTo(null).setComment("Статус установлен сервером").build(), userId, false);
            }

            if (result != null) {
                // Each module id from the pattern becomes one contract_module row, reusing one
                // statement with only the module id rebound.
                List<String> moduleList = pattern.getModuleList();
                if (moduleList != null && !moduleList.isEmpty()) {
                    query = "INSERT INTO contract_module SET cid=?, mid=?";
                    try (PreparedStatement ps = con.prepareStatement(query)) {
                        ps.setInt(1, result.getId());
                        for (String moduleId : moduleList) {
                            ps.setString(2, moduleId);
                            ps.executeUpdate();
                        }
                    }
                }

                if(pattern.getData() != null) {
                    // Objects are declared in the pattern XML as object elements with type and
                    // amount attributes. Each element creates amount untitled objects of that type
                    // starting on the contract start date, so type 4 with amount 2 makes two
                    // objects.
                    Element objectsElement = XMLUtils.selectElement(pattern.getData(), "//objects");
                    if(objectsElement != null) {
                        ObjectManager com = new ObjectManager(con);
                        NodeList objects = objectsElement.getElementsByTagName("object");
                        for(int i = 0; i < objects.getLength(); i++) {
                            Element singleObject = (Element) objects.item(i);
                            int oid = Utils.parseInt(singleObject.getAttribute("type"));
                            int amount = Utils.parseInt(singleObject.getAttribute("amount"));
                            for(int j = 0; j < amount; j++) {
                                ContractObject newObj = new ContractObject();
                                newObj.setTitle("");
                                newObj.setContractId(id);
                                newObj.setTypeId(oid);
                                newObj.setDateFrom(data.getDateFrom());
                                com.updateObject(newObj);
                            }
                        }
                    }
                }

                List<String> serviceList = pattern.getServiceList();
                if (serviceList != null && !serviceList.isEmpty()) {
                    query = "INSERT INTO contract_service SET cid=?, sid=?, date1=?, date2=?";
                    try (PreparedStatement ps = con.prepareStatement(query)) {
                        ps.setInt(1, result.getId());
                        // Services take the contract's stored start and end dates, bound once
                        // before the loop because they are the same for every service.
                        ps.setDate(3, TimeUtils.convertDateToSqlDate(result.getDateFrom()));
                        ps.setDate(4, TimeUtils.convertDateToSqlDate(result.getDateTo()));
                        for (String serviceId : serviceList) {
                            ps.setString(2, serviceId);
                            ps.executeUpdate();
                        }
                    }
                }

                try (ContractTariffGroupDao contractTariffGroupDao = new ContractTariffGroupDao(con)) {
                    // Only the first tariff group of the pattern is used, and only if its id is
                    // positive.
                    if (pattern.getTariffGroupList().size() > 0) {
                        int tariffGroupId = pattern.getTariffGroupList().get(0);
                        if (tariffGroupId > 0) {
                            contractTariffGroupDao.update(ContractTariffGroup
                                .builder()
                                .setContractId(result.getId())
                                .setTariffGroupId(tariffGroupId)
                                .build());
                        }
                    }
                }

                query = "INSERT INTO contract_tariff SET cid=?, tpid=?, date1=?, date2=?, pos=?, tariff_group_id=?";
                try (PreparedStatement ps = con.prepareStatement(query)) {
                    ps.setInt(1, result.getId());
                    List<String> tariffData = pattern.getTariffPlanList();
                    // Tariff plans from the request replace the pattern's list entirely. Only
                    // their plan ids are kept, so each entry is padded with the default fields
                    // below.
                    if (data.getContractTariffs() != null && !data.getContractTariffs().isEmpty()) {
                        tariffData = data.getContractTariffs().stream()
                            .map(a -> String.valueOf(a.getTariffPlanId())).toList();
                    }
                    for (String tariffPlan : tariffData) {
                        // Entries have the form plan:pos:group:fromKind:fromN:toKind:toN. Short
                        // entries are padded with defaults: "5" becomes
                        // "5:0:-1:currentDate:0:unlim:0", "5:2" becomes
                        // "5:2:-1:currentDate:0:unlim:0", and "5:2:3" gets only the four period
                        // fields.
                        String[] aa = tariffPlan.split(":");
                        if (aa.length < 2) {
                            tariffPlan = tariffPlan + ":0:-1:currentDate:0:unlim:0";
                        }
                        else if (aa.length < 3) {
                            tariffPlan = tariffPlan + ":-1:currentDate:0:unlim:0";
                        }
                        else if (aa.length < 4) {
                            tariffPlan = tariffPlan + ":currentDate:0:unlim:0";
                        }
                        aa = tariffPlan.split(":");

                        // Entries with four to six fields are not padded, so they fail this check
                        // and are logged and skipped without failing the creation.
                        if (aa.length < 7) {
                            getLogger().error("createFromPattern: tariffPlan = {}; aa.length = {}", tariffPlan, aa.length);
                            continue;
                        }
                        // The start is derived from the contract start date with the fourth and
                        // fifth fields, and the end from that start with the sixth and seventh,
                        // both through TimeUtils.
                        LocalDate from = TimeUtils.getPeriodFrom(TimeUtils.convertDateToLocalDate(result.getDateFrom()), aa[3], Utils.parseInt(aa[4]));
                        LocalDate to = TimeUtils.getPeriodTo(from, aa[5], Utils.parseInt(aa[6]));

                        // Field 0 is the tariff plan id (defaulting to 0 if unparsable), field 1
                        // the position and field 2 the tariff group id.
                        ps.setInt(2, Utils.parseInt(aa[0], 0));
                        ps.setDate(3, TimeUtils.convertLocalDateToSqlDate(from));
                        ps.setDate(4, TimeUtils.convertLocalDateToSqlDate(to));
                        ps.setInt(5, Utils.parseInt(aa[1]));
                        ps.setInt(6, Utils.parseInt(aa[2]));

                        ps.executeUpdate();
                    }
                }

                ContractScriptManager contractScriptManager = new ContractScriptManager(con);
                for (Integer scriptId : pattern.getScriptList()) {
                    ContractScript contractScript = new ContractScript();
                    contractScript.setContractId(result.getId());
                    contractScript.setScriptId(scriptId);
                    // Scripts start at the current time rather than the contract start date and
                    // have no end.
                    contractScript.setPeriod(new Period(new Date(), null));
                    contractScriptManager.updateContractScript(contractScript);
                }

                try (WebMenuDao webMenuDao = new WebMenuDao(con)) {
                    int webMenuId = pattern.getWebMenuId();
                    // A web menu is assigned only when the pattern names a positive menu id.
                    if (webMenuId > 0) {
                        webMenuDao.setWebMenuIdForContract(webMenuId, id);
                    }
                }

                // Limit management is switched on only when the pattern's limit mode is exactly
                // "on".
                if("on".equals(pattern.getLimitMode())) {
                    new LimitManager(con).setLimitManageMode(userId, result.getId(), 0);
                }

                if (pattern != null && pattern.getData() != null && inModules) {
                    // The real create event (check flag false) carries the new id and the stored
                    // dates, and goes only to the same patterns that passed the check event at the
                    // start.
                    ContractCreateEvent contractCreateEvent = new ContractCreateEvent(userId, id, pattern, params, false);
                    contractCreateEvent.setDateFrom(result.getDateFrom());
                    contractCreateEvent.setDateTo(result.getDateTo());
                    contractCreateEvent = EventProcessor.getInstance().request(contractCreateEvent);
                }
            }

            // Linking to a super contract comes last, after all pattern data exists, so addSub
            // recalculates balances against the finished contract.
            if (data.getContractSuperId() > 0){
                result.setSuperCid(data.getContractSuperId());
                result.setBalanceSubMode(((byte)data.getContractSubMode()));
                // Any refusal text returned by addSub aborts creation with that text as the user
                // message.
                String subError = addSub(data.getContractSuperId(), id, data.getContractSubMode());
                if (Utils.notBlankString(subError)) {
                    throw new BGMessageException(subError);
                }
            }
        }
        catch (Exception ex) {
            // Every failure except a title clash releases the title through
            // removeContractTitleFromLastTitles. A clash keeps it, because the title belongs to an
            // existing contract.
            if (!MESSAGE_ABOUT_DUPLICATE.equals(ex.getMessage())) {
                ContractPatternDao.removeContractTitleFromLastTitles(title);
            }
            // Messages meant for the user pass through unchanged. Anything else is logged and
            // rewrapped with its own message and its cause.
            if (ex instanceof BGMessageException) {
                throw ex;
            }
            getLogger().error(ex.getMessage(), ex);
            throw new BGException(ex.getMessage(), ex.getCause());
        }

        return result;
    }

    /**
     * Returns true when no other contract has the same title, ignoring case. A positive contractId
     * excludes that row, so a contract can keep its own title on edit. On any error, including a
     * null title, it logs and returns true.
     */
    public boolean checkContractTitleOnDublication(String contractTitle, int contractId) {
        boolean result = true;
        String query = "SELECT count(*) FROM contract WHERE " + (contractId > 0 ? "id<>" + contractId + " AND " : "") + "UPPER(title)=?";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setString(1, contractTitle.toUpperCase());
            ResultSet rs = ps.executeQuery();
            if (rs.next()) {
                result = rs.getInt(1) == 0;
            }
        }
        catch (Exception ex) {
            getLogger().error(ex.getMessage(), ex);
        }
        return result;
    }

    /**
     * Returns null on success or a user-facing refusal text without changing anything. The sub
     * must currently have scid 0, which also excludes super contracts, and the target super must
     * not itself be a sub.
     */
    public String addSub(int superId, int subId, int subMode) throws SQLException, BGException {
        Contract contract = get(subId);
        if (contract.getSuperCid() != 0){
            return "Субдоговором можно сделать только независимый договор!";
        }

        Contract superContract = get(superId);
        if (superContract.isSub()){
            return "Супердоговором не может выступать субдоговор!";
        }

        Date recalculateDate = getRecalculateDate(contract.getId());
        // A null recalculation date means the sub has balance rows inside the closed period. That
        // blocks only mode 0, the mode that merges balances; other modes may still link.
        if (recalculateDate == null && subMode == 0){
            return "Субдоговор имеет записи баланса в закрытом периоде!!";
        }

        // The sub's own dependent list is cleared, since as a sub it can no longer carry one.
        String query = "UPDATE contract SET scid=?, sub_list='', sub_mode=? WHERE id=?";
        PreparedStatement psSetSuper = con.prepareStatement(query);
        psSetSuper.setInt(1, superId);
        psSetSuper.setInt(2, subMode);
        psSetSuper.setInt(3, subId);
        psSetSuper.executeUpdate();
        psSetSuper.close();

        // Must run after the scid update, because it rebuilds the super's list by querying rows
        // whose scid points to it.
        updateSuperContractDependSubList(superId);

        // In mode 0 the sub's summa1 values are zeroed in contract_balance and both contracts are
        // recalculated from the earliest balance month.
        if (subMode == 0){
            query = "UPDATE contract_balance SET summa1=0 WHERE cid=?";
            PreparedStatement ps = con.prepareStatement(query);
            ps.setInt(1, subId);
            ps.executeUpdate();
            ps.close();

            BalanceUtils bu = new BalanceUtils(con);
            bu.recalculateBalance(superId, recalculateDate);
            bu.recalculateBalance(subId, recalculateDate);
            bu.close();
        }

        // Inside a server context both events wait for the commit. Without one they are published
        // immediately.
        ServerContext context = (ServerContext) ServerContext.get();
        if (context != null) {
            context.publishAfterCommit(new ContractModifiedEvent(userId, subId));
            context.publishAfterCommit(new ContractModifiedEvent(userId, superId));
        }
        else {
            EventProcessor.getInstance().publish(new ContractModifiedEvent(userId, subId));
            EventProcessor.getInstance().publish(new ContractModifiedEvent(userId, superId));
        }

        return null;
    }

    /**
     * Rebuilds a super contract's markers from its current subs. Any sub makes scid -1, and
     * sub_list holds the ids of the mode-0 subs comma-separated in query order: subs 7 (mode 0), 9
     * (mode 1) and 12 (mode 0) give "7,12". With no subs the row goes back to scid 0 and an empty
     * list.
     */
    public void updateSuperContractDependSubList(int superId) throws SQLException {
        String query;
        PreparedStatement ps;
        StringBuffer subList = new StringBuffer();
        query = "SELECT id, sub_mode FROM contract WHERE scid=?";
        ps = con.prepareStatement(query);
        ps.setInt(1, superId);
        boolean hasSub = false;
        ResultSet rs = ps.executeQuery();
        while (rs.next()){
            hasSub = true;
            int mode = rs.getInt(2);
            if (mode != 0){
                continue;
            }
            if (subList.length() != 0){
                subList.append(",");
            }
            subList.append(rs.getString(1));
        }
        ps.close();

        query = "UPDATE contract SET scid=?, sub_list=? WHERE id=?";
        ps = con.prepareStatement(query);
        if (!hasSub){
            ps.setInt(1, 0);
            ps.setString(2, "");
        }
        else {
            ps.setInt(1, -1);
            ps.setString(2, subList.toString());
        }
        ps.setInt(3, superId);
        ps.executeUpdate();
        ps.close();
    }

    /**
     * Starts from the first day of the earliest balance month; stored month 3 becomes Calendar
     * month 2, day 1. With no balance rows it stays at the current time. A start before the
     * closed-period date returns null, which the callers treat as a refusal.
     */
    private Date getRecalculateDate(int cid) throws SQLException {
        Calendar recalculateDate = new GregorianCalendar();
        String query;

        query = "SELECT yy, mm FROM contract_balance WHERE cid=? ORDER BY yy, mm";
        try (PreparedStatement firstDatePs = con.prepareStatement(query)) {
            firstDatePs.setInt(1, cid);
            try (ResultSet rs = firstDatePs.executeQuery()) {
                if (rs.next()) {
                    recalculateDate = new GregorianCalendar(rs.getInt(1), rs.getInt(2) - 1, 1);
                }
            }
        }

        Calendar closePeriodDate =  ClosedDateChecker.getInstance().getClosePeriodDate(1);
        if(closePeriodDate != null && TimeUtils.dateBefore(recalculateDate, closePeriodDate)) {
            return null;
        }
        return recalculateDate.getTime();
    }


    /**
     * Reverses addSub. It returns refusal text without changes when mode-0 balances reach into the
     * closed period, otherwise it clears scid and sub_list, rebuilds the former super's markers
     * and, for mode 0, recalculates both. sub_mode keeps its old value.
     */
    public String freeContract(int contractId) throws SQLException, BGException {
        Contract contract = get(contractId);
        int superCid = contract.getSuperCid();

        Date recalculateDate = getRecalculateDate(contract.getId());
        if (recalculateDate == null && contract.getBalanceSubMode() == 0){
            return "Субдоговор имеет записи баланса в закрытом периоде!!";
        }

        BalanceUtils bu;
        String query;
        PreparedStatement ps;
        try{
            query = "UPDATE contract SET scid=0, sub_list='' WHERE id=?";
            ps = con.prepareStatement(query);
            ps.setInt(1, contractId);
            ps.executeUpdate();
            ps.close();

            updateSuperContractDependSubList(superCid);

            if (contract.getBalanceSubMode() == 0) {
                bu = new BalanceUtils(con);
                bu.recalculateBalance(superCid, recalculateDate);
                bu.recalculateBalance(contractId, recalculateDate);
                bu.close();
            }
        }
        catch (Exception ex){
            throw new BGException(ex);
        }

        return null;
    }

    public void closeContract(int contractId) throws SQLException, BGException {
        // Closes as of now with module 0 and user 0 passed to the closed-period and close checks.
        closeContract(contractId, 0, 0, new Date());
    }

    public void closeContract(int contractId, int moduleId, int userId) throws SQLException, BGException {
        closeContract(contractId, moduleId, userId, new Date());
    }

    /**
     * All checks come before any update, so a refusal leaves everything unchanged. A null date
     * skips the checks and only clears date2 through changeDate2.
     */
    public void closeContract(int contractId, int moduleId, int userId, Date date) throws BGException {
        Contract contract = get(contractId);

        if (contract == null) {
            throw new BGMessageException("Договор не найден в базе");
        }

        if (date != null) {
            //Ограничение на сохранение даты окончания действия договоров
            Calendar closedDate = null;
            // When closed-period checking is active for this action, both the current and the new
            // end date are validated against the closed date.
            if((closedDate = ClosedDateChecker.getClosePeriodDateIfChecking("ActionUpdateContractDate2", moduleId, userId)) != null) {
                ClosedDateChecker.checkDatesForUpdate(closedDate, contract.getDateTo(), date);
            }

            List<Contract> dependSubList = new ArrayList<>();
            // For a super contract (scid -1) each dependent sub that is open, or ends after the
            // new date, must also pass the close check. A refusal names the sub id, and its subs
            // are closed before the super itself.
            if (contract.getSuperCid() == -1) {
                for (int subContractId : Utils.toIntegerList(contract.getDependSubList())) {
                    Contract subContract = get(subContractId);
                    dependSubList.add(subContract);
                    if (subContract.getDateTo() == null || !TimeUtils.dateBeforeOrEq(subContract.getDateTo(), date)) {
                        String error = checkClosePossible(subContractId, date, userId);
                        if (Utils.notBlankString(error)) {
                            throw new BGMessageException("Субдоговор #" + subContractId + " " + error);
                        }
                    }
                }
            }

            String error = checkClosePossible(contractId, date, userId);
            if (Utils.notBlankString(error)) {
                throw new BGException(error);
            }

            if (contract.getSuperCid() == -1) {
                try {
                    for (Contract subContract : dependSubList) {
                        if (subContract.getDateTo() == null || !TimeUtils.dateBeforeOrEq(subContract.getDateTo(), date) ) {
                            changeDate2(subContract.getId(), date, userId);
                        }
                    }
                }
                catch (Exception ex) {
                    throw new BGException(ex);
                }
            }
        }

        try {
            changeDate2(contractId, date, userId);
        }
        catch (Exception ex) {
            throw new BGException(ex);
        }
    }

    public List<Contract> getContracts(List<Integer> ids) throws BGException {
        List<Contract> result = new ArrayList<>();
        if (ids == null || ids.isEmpty()) {
            return result;
        }

        // The integer ids are joined into the IN clause; an empty or null list returns an empty
        // list without a query.
        String query = "SELECT * FROM " + tableName + " WHERE id IN ( " + Utils.toString(ids) + " )";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    result.add(getFromRS(rs));
                }
            }
        }
        catch (Exception ex) {
            throw new BGException(ex);
        }

        return result;
    }

    public List<Contract> getContractsByTitles(List<String> titles) throws BGException {
        List<Contract> result = new ArrayList<>();
        if (titles == null || titles.isEmpty()) {
            return result;
        }

        // Builds one placeholder per title: for three titles ", ?".repeat(3) gives ", ?, ?, ?",
        // and dropping the first character leaves " ?, ?, ?".
        String query = "SELECT * FROM " + tableName + " WHERE title IN ("  + ", ?".repeat(titles.size()).substring(1) + " )";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            int len = titles.size();
            for (int index = 1; index <= len; index++) {
                ps.setString(index, titles.get(index - 1));
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    result.add(getFromRS(rs));
                }
            }
        }
        catch (Exception ex) {
            throw new BGException(ex);
        }

        return result;
    }

    public List<Integer> getContractIdsByTitles(List<String> titles) throws BGException {
        List<Integer> result = new ArrayList<>();
        if (titles == null || titles.isEmpty()) {
            return result;
        }

        // The leading false lets every title add the same " OR title=?" term, so two titles read
        // "WHERE false OR title=? OR title=?".
        String query = "SELECT id FROM " + tableName + " WHERE false " +  " OR title=?".repeat(titles.size());
        try (PreparedStatement ps = con.prepareStatement(query)) {
            int len = titles.size();
            for (int index = 1; index <= len; index++) {
                ps.setString(index, titles.get(index - 1));
            }
            try (ResultSet rs = ps.executeQuery()) {
                while (rs.next()) {
                    result.add(rs.getInt(1));
                }
            }
        }
        catch (Exception ex) {
            throw new BGException(ex);
        }

        return result;
    }

    /**
     * Sends a check-mode close event synchronously. Null or blank error text means the close may
     * go ahead.
     */
    private String checkClosePossible(int contractId, Date date, int userId) throws BGException {
        ContractCloseEvent checkEvent = new ContractCloseEvent(userId, contractId, date, true);
        EventProcessor.getInstance().request(checkEvent);
        return checkEvent.getError();
    }

    /**
     * A null date only clears the contract's end date. A real date also ends every still-open
     * service, tariff, tree link, script and object row of the contract on that date, then sends a
     * non-check close event.
     */
    private void changeDate2(int contractId, Date date, int userId) throws SQLException, BGException {
        if (date == null) {
            java.sql.Date sqlDate = TimeUtils.convertDateToSqlDate(date);
            String query = "UPDATE contract SET date2=? WHERE id=?";
            PreparedStatement ps = con.prepareStatement(query);
            ps.setDate(1, sqlDate);
            ps.setInt(2, contractId);
            ps.executeUpdate();
            ps.close();
        }
        else {
            java.sql.Date sqlDate = TimeUtils.convertDateToSqlDate(date);
            String query = "UPDATE contract SET date2=? WHERE id=?";
            PreparedStatement ps = con.prepareStatement(query);
            ps.setDate(1, sqlDate);
            ps.setInt(2, contractId);
            ps.executeUpdate();
            ps.close();

            // Only rows with no end date are touched, so rows that already end keep their earlier
            // date.
            query = "UPDATE contract_service SET date2=? WHERE isNull( date2 ) AND cid=?";
            ps = con.prepareStatement(query);
            ps.setDate(1, sqlDate);
            ps.setInt(2, contractId);
            ps.executeUpdate();
            ps.close();

            query = "UPDATE contract_tariff SET date2=? WHERE isNull( date2 ) AND cid=?";
            ps = con.prepareStatement(query);
            ps.setDate(1, sqlDate);
            ps.setInt(2, contractId);
            ps.executeUpdate();
            ps.close();

            query = "UPDATE contract_tree_link SET date2=? WHERE isNull( date2 ) AND cid=?";
            ps = con.prepareStatement(query);
            ps.setDate(1, sqlDate);
            ps.setInt(2, contractId);
            ps.executeUpdate();
            ps.close();

            query = "UPDATE contract_script SET date2=? WHERE isNull( date2 ) AND cid=?";
            ps = con.prepareStatement(query);
            ps.setDate(1, sqlDate);
            ps.setInt(2, contractId);
            ps.executeUpdate();
            ps.close();

            query = "UPDATE object SET date2=? WHERE isNull( date2 ) AND cid=?";
            ps = con.prepareStatement(query);
            ps.setDate(1, sqlDate);
            ps.setInt(2, contractId);
            ps.executeUpdate();
            ps.close();

            EventProcessor.getInstance().request(
                new ContractCloseEvent(userId, contractId, date, false));
        }
    }
}
