/*
 * Checks that EntitySpecDao keeps a spec's attributes in the order of the given list, working on
 * cleared spec, attribute and link tables. It also checks how e-mail and phone attribute values
 * parse their contacts and produce their stored and unformatted forms, without the database.
 */
package ru.seltevo.oss.kernel.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.Statement;
import java.util.List;

import org.junit.jupiter.api.Test;

import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrEmail;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrPhone;
import ru.seltevo.oss.kernel.entity.common.bean.EntitySpec;
import ru.seltevo.oss.kernel.entity.common.bean.EntitySpecAttr;
import ru.seltevo.oss.kernel.entity.common.bean.enums.EntitySpecAttrType;
import ru.seltevo.oss.kernel.entity.server.bean.EntitySpecAttrDao;
import ru.seltevo.oss.kernel.entity.server.bean.EntitySpecDao;
import ru.seltevo.test.TestDatabase;

/**
 * Entity specs with their attributes in the order given, and the stored forms of e-mail and
 * phone attribute values.
 */
public class EntitySpecTest
{
    @Test
    public void specKeepsItsAttributesInOrder()
        throws Exception
    {
        try (Connection con = TestDatabase.connection())
        {
            try (Statement st = con.createStatement())
            {
                // Clears specs, attributes and their links, so listByType and the read-back below
                // see only the rows made here.
                st.executeUpdate("DELETE FROM entity_spec");
                st.executeUpdate("DELETE FROM entity_spec_attr");
                st.executeUpdate("DELETE FROM entity_spec_attr_link");
            }
            EntitySpecAttrDao attrDao = new EntitySpecAttrDao(con);
            EntitySpecAttr address = EntitySpecAttr.builder().setTitle("Адрес").setType(EntitySpecAttrType.ADDRESS.getCode()).build();
            attrDao.update(address);
            EntitySpecAttr serial = EntitySpecAttr.builder().setTitle("Серийный номер").setType(EntitySpecAttrType.TEXT.getCode()).build();
            attrDao.update(serial);
            // Only the serial attribute is of the TEXT type, so listByType finds exactly one.
            assertEquals(1, attrDao.listByType(EntitySpecAttrType.TEXT.getCode()).size());

            EntitySpecDao specDao = new EntitySpecDao(con);
            EntitySpec spec = new EntitySpec("Коммутатор");
            // The serial attribute is listed before the address even though it was created after
            // it; the read-back must keep the list order.
            spec.setAttributeList(List.of(serial, address));
            specDao.update(spec);

            EntitySpec read = specDao.get(spec.getId());
            assertEquals("Коммутатор", read.getTitle());
            assertEquals(List.of("Серийный номер", "Адрес"), read.getAttributeList().stream().map(a -> a.getTitle()).toList());
            // The address attribute reports its type name as "address".
            assertEquals("address", read.getAttributeList().get(1).getTypeName());
        }
    }

    @Test
    public void emailAndPhoneValuesKeepTheirContacts()
    {
        // Each non-blank line is one contact: a "name <address>" line gives both the name and the
        // address, a bare line gives only the address. getData joins the kept lines with single
        // newlines.
        EntityAttrEmail email = EntityAttrEmail.parse(1, 2, "Иван Петров <ivan@example.org>\n\nbuh@example.org\n");
        assertEquals(List.of("ivan@example.org", "buh@example.org"), email.getAddressList());
        assertEquals("Иван Петров", email.getContactList().get(0).getName());
        assertEquals("Иван Петров <ivan@example.org>\nbuh@example.org", email.getData());

        EntityAttrPhone phone = new EntityAttrPhone(1, 3, "+7 (347) 200-00-01", "дом");
        phone.addContact("нет", "");
        // The formatted number is reduced to its digits only; the added contact "нет" has no
        // digits and adds nothing to the list.
        assertEquals(List.of("73472000001"), phone.toUnformattedPhoneList());
        // A null phone gives an empty string.
        assertEquals("", EntityAttrPhone.phoneUnformatted(null));
    }
}
