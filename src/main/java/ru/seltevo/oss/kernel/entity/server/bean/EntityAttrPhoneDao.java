/*
 * Persists a phone attribute in two tables. The main table holds one text value per entity and
 * attribute spec, rebuilt by check from the contacts. itemTable holds the individual numbers with
 * their comments, numbered by position. Before writing, check unformats each number and drops
 * entries that are empty or have the wrong digit count, then rebuilds the main value from the
 * contacts that remain and the configured formats. Writes store the main row first and then
 * replace all item rows. get reads the main row and, when it exists, loads the numbers in stored
 * order, formatting each with the configured prefixes.
 */
package ru.seltevo.oss.kernel.entity.server.bean;

import seltevo.billing.server.util.Config;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.common.PhoneUtils;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.Utils;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttr;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrPhone;

class EntityAttrPhoneDao extends EntityAttrDefaultDao<EntityAttrPhone> {

    /**
     * Table of individual numbers, ordered by column n and keyed like the main table.
     */
    String itemTable;
    /**
     * Read once when each DAO instance is constructed. Its prefix map formats numbers on every
     * read.
     */
    private Formats formats = Setup.getSetup().getConfig(0, Formats.class);

    private static class Formats extends Config {
        /**
         * Prefix lists keyed by integer, parsed from the server setting "phones.formats".
         */
        final Map<Integer, List<String>> prefixes;

        public Formats(int mid, ParameterMap moduleSetup, Setup serverSetup) {
            super(mid, moduleSetup, serverSetup);
            this.prefixes = PhoneUtils.prefixMap(serverSetup.get("phones.formats"));
        }
    }

    public EntityAttrPhoneDao(Connection con, AbstractEntityAttrDao<?> entityAttrDao, String phoneTable, String phoneItemTable) {
        super(con, entityAttrDao, phoneTable);
        this.itemTable = phoneItemTable;
    }

    /**
     * No table creation happens here, so both tables have to exist beforehand.
     */
    @Override
    protected void createTable() {
    }

    @Override
    protected PreparedStatement getSelectPS(int entityId, int entitySpecAttrId) throws SQLException {
        String query = "SELECT value FROM " + table + " WHERE " + idName() + "=? AND " + typeName() + "=?";
        PreparedStatement selectPS = con.prepareStatement(query);
        selectPS.setInt(1, entityId);
        selectPS.setInt(2, entitySpecAttrId);
        return selectPS;
    }

    @Override
    protected PreparedStatement getInsertPS(int entityId, int entitySpecAttrId) throws SQLException {
        String query = "INSERT INTO " + table + " SET " + idName() + "=?, " + typeName() + "=?, value=?";
        PreparedStatement insertPS = con.prepareStatement(query);
        insertPS.setInt(1, entityId);
        insertPS.setInt(2, entitySpecAttrId);
        // Callers bind parameter 3, the main text value.
        return insertPS;
    }

    @Override
    protected PreparedStatement getUpdatePS(int entityId, int entitySpecAttrId) throws SQLException {
        String query = "UPDATE " + table + " SET value=?" +
                " WHERE " + idName() + "=? AND " + typeName() + "=?";
        PreparedStatement updatePS = con.prepareStatement(query);
        // Parameter 1, the new main value, is set by the caller.
        updatePS.setInt(2, entityId);
        updatePS.setInt(3, entitySpecAttrId);
        return updatePS;
    }

    @Override
    public EntityAttrPhone get(int entityId, int attrSpecId) throws BGException {
        EntityAttrPhone result = null;

        try (PreparedStatement ps = getSelectPS(entityId, attrSpecId);
            ResultSet rs = ps.executeQuery()) {
            if (rs.next()) {
                result = new EntityAttrPhone(entityId, attrSpecId);
                result.setData(rs.getString(1));
                // A placeholder empty list, replaced below once the stored contacts are read.
                result.setContactList(new ArrayList<EntityAttrPhone.PhoneContact>(4));
            }
        } catch (Exception ex) {
            throw new BGException(ex);
        }

        if (result != null) {
            // ORDER BY n returns contacts in the order they were saved, because updatePhones
            // numbers them from 1 in list order.
            String query = "SELECT phone, comment FROM " + itemTable + " WHERE "
                    + idName() + "=? AND " + typeName() + "=? ORDER BY n";
            try (PreparedStatement ps = con.prepareStatement(query)) {
                    ps.setInt(1, entityId);
                    ps.setInt(2, attrSpecId);

                    try (ResultSet rs = ps.executeQuery()) {
                        List<EntityAttrPhone.PhoneContact> contacts = new ArrayList<>();
                        while (rs.next()) {
                            EntityAttrPhone.PhoneContact phone = new EntityAttrPhone.PhoneContact();
                            String p = rs.getString("phone");
                            // Numbers are saved in the unformatted form that check produces, and
                            // are formatted with the prefix map only here, on read.
                            p = PhoneUtils.phoneToFormat(formats.prefixes, p);
                            phone.setPhone(p);
                            phone.setComment(rs.getString("comment"));
                            contacts.add(phone);
                        }
                        result.setContactList(contacts);
                    }
            } catch (Exception ex) {
                throw new BGException(ex);
            }
        }
        return result;
    }

    @Override
    public void insert(int entityId, EntityAttr entityAttr) throws SQLException, BGException {
        EntityAttrPhone phone = (EntityAttrPhone) entityAttr;
        // With skipError true, a wrong digit count never throws: such contacts are removed and the
        // data value is rebuilt.
        check(phone, true);
        try (PreparedStatement ps = getInsertPS(entityId, entityAttr.getEntitySpecAttrId())) {
            ps.setString(3, phone.getData());
            ps.executeUpdate();
        }
        updatePhones(entityId, phone);
    }

    @Override
    public boolean updateImpl(int entityId, EntityAttrPhone attr) throws SQLException, BGException {
        check(attr, true);

        // If no contacts survive check, the attribute is deleted instead of saved.
        if (attr.getContactList() == null || attr.getContactList().size() == 0) {
            return deleteImpl(entityId, attr.getEntitySpecAttrId());
        } else {
            boolean update = false;
            String oldValue = null;
            try (PreparedStatement ps = getSelectPS(entityId, attr.getEntitySpecAttrId());
                ResultSet rs = ps.executeQuery()) {
                while(rs.next()) {
                    oldValue = rs.getString(1);
                    update = true;
                }
            }

            // Starts true so that the insert path reports a change.
            boolean result = true;
            if (update) {
                try (PreparedStatement ps = getUpdatePS(entityId, attr.getEntitySpecAttrId())) {
                    ps.setString(1, attr.getData());
                    ps.executeUpdate();
                    // A change is judged only by the main text value, and the contacts are
                    // rewritten below either way.
                    result = !attr.getData().equals(oldValue);
                }
            } else {
                try (PreparedStatement ps = getInsertPS(entityId, attr.getEntitySpecAttrId())) {
                    ps.setString(3, attr.getData());
                    ps.executeUpdate();
                }
            }
            updatePhones(entityId, attr);
            return result;
        }
    }

    private void updatePhones(final int entityId, final EntityAttrPhone attr) throws SQLException {
        // Delete-then-insert replaces every contact row. A null contact list leaves none.
        deletePhones(entityId, attr.getEntitySpecAttrId());
        if (attr.getContactList() == null) {
            return;
        }
        String query = "INSERT INTO " + itemTable + " SET "
                + idName()   + "=?,"
                + typeName() + "=?,"
                + " n=?,"
                + " phone=?,"
                + " comment=?";
        try (PreparedStatement ps = con.prepareStatement(query)) {
                ps.setInt(1, entityId);
                ps.setInt(2, attr.getEntitySpecAttrId());
                // n is 1-based and follows list order. For example, three contacts get n = 1, 2,
                // 3.
                int order = 0;
                for (EntityAttrPhone.PhoneContact phone : attr.getContactList()) {
                    order++;
                    ps.setInt(3, order);
                    ps.setString(4, phone.getPhone());
                    ps.setString(5, phone.getComment());
                    ps.executeUpdate();
                }
        }
    }
    @Override
    protected boolean deleteImpl(int entityId, int entitySpecAttrId) throws SQLException {
        // Contacts are deleted only when the superclass delete reports success.
        boolean result = super.deleteImpl(entityId, entitySpecAttrId);
        if (result) {
            deletePhones(entityId, entitySpecAttrId);
        }
        return result;
    }

    private void deletePhones(final int entityId, final int entitySpecAttrId) throws SQLException {
        String query = "DELETE FROM " + itemTable + " WHERE "
                + idName() + "=? AND " + typeName() + "=?";
        try (PreparedStatement ps = con.prepareStatement(query)) {
            ps.setInt(1, entityId);
            ps.setInt(2, entitySpecAttrId);
            ps.executeUpdate();
        }
    }

    /**
     * Validates the contacts in place. Null entries and empty numbers are removed. Other numbers
     * are replaced by their unformatted form, and removed if that is blank. The digit count has to
     * be 11 or the "phones.customLengthNumber" setting (default 11). For example, with the setting
     * at 10, a 10-digit number passes, while a 9-digit one is removed when skipError is true and
     * raises BGMessageException otherwise.
     */
    public static void check(final EntityAttrPhone attr, final boolean skipError) throws BGMessageException {
        if (attr.getContactList() != null) {
            int phoneNumberLength = Setup.getSetup().getInt("phones.customLengthNumber", 11);
            Iterator<EntityAttrPhone.PhoneContact> iter = attr.getContactList().iterator();
            while (iter.hasNext()) {
                EntityAttrPhone.PhoneContact phone = iter.next();
                if (phone != null && !Utils.isEmptyString(phone.getPhone())) {
                    phone.setPhone(EntityAttrPhone.phoneUnformatted(phone.getPhone()));
                    if(Utils.isBlankString(phone.getPhone())) {
                        iter.remove();
                        continue;
                    }
                    int length = phone.getPhone().length();
                    if (length != 11 && length != phoneNumberLength) {
                        if (skipError) {
                            iter.remove();
                        } else {
                            // The message mentions the custom length only when it is positive and
                            // differs from 11.
                            throw new BGMessageException("Количество цифр в номере '" + phone.getPhone() + "\" должно быть 11" +
                                    (phoneNumberLength > 0 && phoneNumberLength != 11 ? " или " + phoneNumberLength + "." : "."),
                                    "phone.incorrect");
                        }
                    }
                } else {
                    iter.remove();
                }
            }
        }

        // The data value is rebuilt from the surviving contacts only when skipError is true, so a
        // strict check leaves it unchanged.
        if(skipError) {
            attr.setData(PhoneUtils.getPhones(attr, Setup.getSetup().get("phones.formats")));
        }
    }
}
