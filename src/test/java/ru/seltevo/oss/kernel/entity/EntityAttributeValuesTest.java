/*
 * Exercises the attribute methods of AbstractEntityDao over a ServerContext from OssTestContext,
 * whose connection is never committed. The main test defines one attribute of each of five types
 * and a spec holding them, and writes a value of each kind for entity 7. It reads the values back
 * by spec and by id, then checks blank removal, type refusal and delete refusal. Finally it stores
 * an address, renames its street in SQL and calls AddressUtils.onUpdateAddressStreet to rebuild
 * the stored text. The second test checks that clearing the room of an address counts as a change.
 */
package ru.seltevo.oss.kernel.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.common.worker.ThreadContext;
import ru.seltevo.oss.OssTestContext;
import ru.seltevo.oss.kernel.entity.common.bean.Entity;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttr;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrAddress;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrDate;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrInt;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrList;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrText;
import ru.seltevo.oss.kernel.entity.common.bean.EntitySpec;
import ru.seltevo.oss.kernel.entity.common.bean.EntitySpecAttr;
import ru.seltevo.oss.kernel.entity.common.bean.EntitySpecAttrListItem;
import ru.seltevo.oss.kernel.entity.common.bean.enums.EntitySpecAttrType;
import ru.seltevo.oss.kernel.entity.server.bean.AbstractEntityDao;
import ru.seltevo.oss.kernel.entity.server.bean.EntitySpecAttrDao;
import ru.seltevo.oss.kernel.entity.server.bean.EntitySpecAttrListItemDao;
import ru.seltevo.oss.kernel.entity.server.bean.EntitySpecDao;
import ru.seltevo.oss.kernel.entity.server.utils.AddressUtils;

/**
 * Attribute values of an entity stored and read by type through the entity DAO (as its
 * address listener builds it), a blank value removing the attribute, a value of the wrong type
 * refused, and the stored address text rebuilt when its street is renamed.
 */
public class EntityAttributeValuesTest
{
    /**
     * Stores a spec attribute of the given type and returns the id that update assigned to it.
     */
    private static int attr(EntitySpecAttrDao dao, String title, EntitySpecAttrType type)
        throws Exception
    {
        EntitySpecAttr attr = EntitySpecAttr.builder().setTitle(title).setType(type.getCode()).build();
        dao.update(attr);
        return attr.getId();
    }

    /** The entity DAO with only its attribute part, as the address listener builds it. */
    private static AbstractEntityDao<Entity> entityDao(Connection con)
    {
        // Both abstract hooks are stubs: getFromRSImpl returns null and updateImpl does nothing,
        // so the test uses only the entity-attribute methods of this DAO.
        return new AbstractEntityDao<Entity>(con, 0, 1, null, null)
        {
            @Override
            protected Entity getFromRSImpl(ResultSet rs)
            {
                return null;
            }

            @Override
            protected void updateImpl(Entity b)
            {
            }
        };
    }

    /**
     * Runs one insert and returns the first column of the first generated-key row, which is the
     * new row id.
     */
    private static int insert(Statement st, String sql)
        throws Exception
    {
        st.executeUpdate(sql, Statement.RETURN_GENERATED_KEYS);
        try (ResultSet rs = st.getGeneratedKeys())
        {
            rs.next();
            return rs.getInt(1);
        }
    }

    @Test
    public void attributeValuesAreStoredByTypeAndAddressTextFollowsTheDirectory()
        throws Exception
    {
        // The context holds a new connection that is never committed, so everything written here
        // is dropped when the connection is closed at the end.
        ServerContext context = OssTestContext.context(0);
        Connection con = context.getConnection();
        EntitySpecAttrDao attrDao = new EntitySpecAttrDao(con);
        int text = attr(attrDao, "Серийный номер", EntitySpecAttrType.TEXT);
        int list = attr(attrDao, "Производитель", EntitySpecAttrType.LIST);
        int date = attr(attrDao, "Дата установки", EntitySpecAttrType.DATE);
        int number = attr(attrDao, "Портов", EntitySpecAttrType.INT);
        int address = attr(attrDao, "Адрес", EntitySpecAttrType.ADDRESS);
        // A list value refers to a list item by id, so the item is stored first and its id is used
        // for the value below.
        EntitySpecAttrListItem vendor = new EntitySpecAttrListItem(0, list, "Производитель 1");
        new EntitySpecAttrListItemDao(con, list).update(vendor);
        EntitySpec spec = new EntitySpec("Коммутатор");
        EntitySpecDao specDao = new EntitySpecDao(con);
        spec.setAttributeList(List.of(attrDao.get(text), attrDao.get(list), attrDao.get(date),
            attrDao.get(number), attrDao.get(address)));
        specDao.update(spec);

        AbstractEntityDao<Entity> dao = entityDao(con);
        int entityId = 7;
        // updateEntityAttribute returns true when the stored value changes and false when the same
        // value is written again.
        assertTrue(dao.updateEntityAttribute(entityId, new EntityAttrText(0, text, "SN-1")));
        assertFalse(dao.updateEntityAttribute(entityId, new EntityAttrText(0, text, "SN-1")), "the same value again is no change");
        dao.updateEntityAttribute(entityId, new EntityAttrList(0, list, vendor.getId(), null));
        dao.updateEntityAttribute(entityId, new EntityAttrDate(0, date, new GregorianCalendar(2026, 4, 5).getTime()));
        dao.updateEntityAttribute(entityId, new EntityAttrInt(0, number, 24));

        // The values are read through the spec, keyed by attribute id, and each one comes back as
        // the class of its type.
        Map<Integer, EntityAttr> values = dao.getEntityAttributes(spec.getId(), entityId, false);
        assertEquals("SN-1", values.get(text).toString());
        assertEquals("Производитель 1", ((EntityAttrList)values.get(list)).getTitle());
        // Month index 4 is the fifth month, so the stored date reads back with day 05 and month
        // 05.
        assertEquals("05.05.2026", values.get(date).toString());
        assertEquals(24, ((EntityAttrInt)values.get(number)).getValue());
        // getEntityValueForIds returns only the requested ids, each as text, so the int 24 comes
        // back as "24".
        assertEquals(Map.of(text, "SN-1", number, "24"), dao.getEntityValueForIds(entityId, java.util.Set.of(text, number)));

        // A text of a single space counts as blank: the attribute is removed rather than stored.
        dao.updateEntityAttribute(entityId, new EntityAttrText(0, text, " "));
        assertNull(dao.getEntityAttribute(entityId, text), "a blank text removes the attribute");
        // checkEntityAttribute refuses a text value given for the id of the list attribute.
        assertThrows(BGMessageException.class, () -> dao.checkEntityAttribute(new EntityAttrText(entityId, list, "x")));
        // The int attribute still has a value for entity 7, so checkEntitySpecAttrDelete reports
        // that it cannot be deleted.
        assertFalse(dao.checkEntitySpecAttrDelete(number), "an attribute with values is not deleted");

        int streetId;
        int houseId;
        // The directory rows are inserted with plain SQL: a city, a street "Мира" in it, and house
        // 5 on that street.
        try (Statement st = con.createStatement())
        {
            int cityId = insert(st, "INSERT INTO address_city SET title='Стерлитамак'");
            streetId = insert(st, "INSERT INTO address_street SET cityid=" + cityId + ", title='Мира'");
            houseId = insert(st, "INSERT INTO address_house SET streetid=" + streetId + ", house=5");
        }
        // The address is given by house id with flat 3 and format key "0"; its title "-" is
        // replaced when the text is rebuilt.
        dao.updateEntityAttribute(entityId, EntityAttrAddress.builder(0, address).setHouseId(houseId).setFlat("3").setFormatKey("0").setTitle("-").build());
        try (Statement st = con.createStatement())
        {
            // Renaming the street in SQL does not change the stored address text; that text
            // changes only through the onUpdateAddressStreet call below.
            st.executeUpdate("UPDATE address_street SET title='Ленина' WHERE id=" + streetId);
        }
        // The context is set in ThreadContext only around the call and cleared in finally, so it
        // does not stay on this thread.
        ThreadContext.set(context);
        try
        {
            AddressUtils.onUpdateAddressStreet(context.getSetup(), streetId);
        }
        finally
        {
            ThreadContext.set(null);
        }
        // With format key "0" the rebuilt text is city, street, "д." with the house number and
        // "кв." with the flat, now showing the new street name.
        assertEquals("Стерлитамак, Ленина, д. 5, кв. 3", dao.getEntityAttribute(entityId, address).toString());
        con.close();
    }

    @Test
    public void clearingTheRoomOfAnAddressIsSaved()
        throws Exception
    {
        // Each call to OssTestContext.context opens a new uncommitted connection, so this test
        // does not see the rows written by the other test.
        Connection con = OssTestContext.context(0).getConnection();
        int address = attr(new EntitySpecAttrDao(con), "Адрес", EntitySpecAttrType.ADDRESS);
        AbstractEntityDao<Entity> dao = entityDao(con);
        dao.updateEntityAttribute(8, EntityAttrAddress.builder(0, address).setHouseId(1).setFlat("3").setRoom("2").setFormatKey("0").setTitle("-").build());
        // Writing the same address without the room counts as a change, and the room then reads
        // back as an empty string.
        assertTrue(dao.updateEntityAttribute(8, EntityAttrAddress.builder(0, address).setHouseId(1).setFlat("3").setFormatKey("0").setTitle("-").build()));
        assertEquals("", ((EntityAttrAddress)dao.getEntityAttribute(8, address)).getRoom());
        con.close();
    }
}
