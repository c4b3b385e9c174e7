/*
 * Runs the inventory DAOs, each made with 0, against a test database connection. Each test empties
 * its tables, writes beans through a DAO and reads them back. update fills in the id that a child
 * bean then uses as its parent id, so a parent must be saved before its child. root returns the
 * stored categories or groups as a tree. Beans with a blank title or reversed ends are expected to
 * be refused with BGIllegalArgumentException.
 */
package ru.seltevo.oss.systems.inventory.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Connection;
import java.sql.Statement;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.oss.systems.inventory.resource.common.bean.DeviceGroup;
import ru.seltevo.oss.systems.inventory.resource.common.bean.IpCategory;
import ru.seltevo.oss.systems.inventory.resource.common.bean.PhoneResource;
import ru.seltevo.oss.systems.inventory.resource.common.bean.PhoneResourceSubscription;
import ru.seltevo.oss.systems.inventory.resource.common.bean.VlanResource;
import ru.seltevo.oss.systems.inventory.resource.server.bean.DeviceGroupDao;
import ru.seltevo.oss.systems.inventory.resource.server.bean.IpCategoryDao;
import ru.seltevo.oss.systems.inventory.resource.server.bean.PhoneResourceDao;
import ru.seltevo.oss.systems.inventory.resource.server.bean.PhoneResourceSubscriptionDao;
import ru.seltevo.oss.systems.inventory.resource.server.bean.VlanResourceDao;
import ru.seltevo.test.TestDatabase;

/**
 * The inventory resources of module 0: category and group trees, phone ranges imported and
 * their taken numbers, and the checks of a VLAN range.
 */
public class InventoryResourceDaoTest
{
    @Test
    public void categoryAndGroupTreesHoldTheirChildren()
        throws Exception
    {
        // try-with-resources closes the connection when the test ends, whether or not an assertion
        // fails.
        try (Connection con = TestDatabase.connection())
        {
            try (Statement st = con.createStatement())
            {
                // Emptying the tables first means the roots read below hold only the nodes made
                // here, so the single child and the get(0) indexes are exact.
                st.executeUpdate("DELETE FROM inv_ip_category_0");
                st.executeUpdate("DELETE FROM inv_device_group_0");
            }
            IpCategoryDao categoryDao = new IpCategoryDao(con, 0);
            IpCategory pub = new IpCategory();
            pub.setTitle("Публичные");
            // update gives pub its id, which dynamic then takes as its parent id. Saving dynamic
            // first would leave it with no parent to point at.
            categoryDao.update(pub);
            IpCategory dynamic = new IpCategory();
            dynamic.setParentId(pub.getId());
            dynamic.setTitle("Динамические");
            dynamic.setComment("NAT");
            categoryDao.update(dynamic);

            // One top-level child, the public category, is expected. Its first child is the
            // dynamic category, reached two getChildren levels down.
            IpCategory root = categoryDao.root();
            assertEquals(1, root.getChildren().size());
            assertEquals("NAT", root.getChildren().get(0).getChildren().get(0).getComment());

            DeviceGroupDao groupDao = new DeviceGroupDao(con, 0);
            DeviceGroup core = new DeviceGroup();
            core.setTitle("Ядро");
            groupDao.update(core);
            DeviceGroup access = new DeviceGroup();
            access.setTitle("Доступ");
            access.setParentId(core.getId());
            groupDao.update(access);
            assertEquals(access.getId(), groupDao.root().getChildren().get(0).getChildren().get(0).getId());

            DeviceGroup untitled = new DeviceGroup();
            untitled.setTitle(" ");
            // A title of only a space counts as missing, so update must throw instead of storing
            // it.
            assertThrows(BGIllegalArgumentException.class, () -> groupDao.update(untitled));
        }
    }

    @Test
    public void phoneRangesAreImportedAndTakenNumbersFoundInAPeriod()
        throws Exception
    {
        try (Connection con = TestDatabase.connection())
        {
            try (Statement st = con.createStatement())
            {
                // The ranges and their subscriptions are both cleared, so list(3) and the
                // subscription query see only the rows made here.
                st.executeUpdate("DELETE FROM inv_phone_resource");
                st.executeUpdate("DELETE FROM inv_phone_resource_subscription");
            }
            PhoneResourceDao resourceDao = new PhoneResourceDao(con, 0);
            // importData takes one range per line with tab-separated fields: the first line gives
            // only the two ends, the second adds two dd.MM.yyyy dates and a comment. The 3 passed
            // here is the key that list(3) reads by.
            resourceDao.importData(3, "73472000000\t73472000099\n73472100000\t73472100009\t01.01.2026\t31.12.2026\tгород");
            List<PhoneResource> ranges = resourceDao.list(3);
            assertEquals(2, ranges.size());
            PhoneResource city = ranges.stream().filter(r -> "город".equals(r.getComment())).findFirst().get();
            assertEquals(73472100009L, city.getPhoneTo());
            // GregorianCalendar months start at zero, so month 0 is January and the imported start
            // is expected at midnight of that day.
            assertEquals(new GregorianCalendar(2026, 0, 1).getTime(), city.getDateFrom());

            PhoneResourceSubscriptionDao subscriptionDao = new PhoneResourceSubscriptionDao(con, 0);
            PhoneResourceSubscription subscription = new PhoneResourceSubscription();
            // The subscription is tied to the city range by its id and takes one number inside it,
            // from the first to the 31st of month index 2, March.
            subscription.setPhoneResourseId(city.getId());
            subscription.setPhone(73472100001L);
            subscription.setDateFrom(new GregorianCalendar(2026, 2, 1).getTime());
            subscription.setDateTo(new GregorianCalendar(2026, 2, 31).getTime());
            subscription.setSubscriberId(5);
            subscription.setSubscriberTitle("Иванов");
            subscriptionDao.update(subscription);

            Date april = new GregorianCalendar(2026, 3, 1).getTime();
            // A window from mid-March to April 1 overlaps the subscription, so its number comes
            // back. A window starting April 1 with a null end lies after March 31 and finds
            // nothing.
            assertEquals(Set.of(73472100001L), subscriptionDao.subscribedPnones(city.getId(), new GregorianCalendar(2026, 2, 15).getTime(), april));
            assertEquals(Set.of(), subscriptionDao.subscribedPnones(city.getId(), april, null));

            PhoneResource reversed = new PhoneResource();
            reversed.setPhoneFrom(10);
            reversed.setPhoneTo(5);
            // phoneFrom 10 above phoneTo 5 is refused on update.
            assertThrows(BGIllegalArgumentException.class, () -> resourceDao.update(reversed));
        }
    }

    @Test
    public void vlanRangeNeedsATitleAndOrderedEnds()
        throws Exception
    {
        try (Connection con = TestDatabase.connection())
        {
            VlanResourceDao dao = new VlanResourceDao(con, 0);
            VlanResource vlan = new VlanResource();
            vlan.setVlanFrom(100);
            vlan.setVlanTo(199);
            vlan.setTitle(" ");
            // The same bean is reused: at first only the blank title is wrong, then, with a title
            // set, only the reversed ends 100 to 99. Each throw therefore tests one rule.
            assertThrows(BGIllegalArgumentException.class, () -> dao.update(vlan));
            vlan.setTitle("Абоненты");
            vlan.setVlanTo(99);
            assertThrows(BGIllegalArgumentException.class, () -> dao.update(vlan));
        }
    }
}
