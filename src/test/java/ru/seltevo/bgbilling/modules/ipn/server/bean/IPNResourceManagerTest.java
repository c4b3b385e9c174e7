/*
 * Works IPNResourceManager for module 1 on the test database. It empties the range and use tables,
 * adds two address ranges of type 4 and checks that overlapping ranges are refused. It then writes
 * one use straight into the use table and checks the free and busy parts and use lookups around
 * that use.
 */
package ru.seltevo.bgbilling.modules.ipn.server.bean;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.jupiter.api.Test;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.bean.IPUtils;
import ru.seltevo.test.TestDatabase;
import seltevo.billing.server.admin.resource.bean.ip.IPResourceRange;

/**
 * The old IP resources of module 1 as the admin.resource actions use them: two ranges, an
 * overlapping one refused, and the free and busy parts around the uses of a range.
 */
public class IPNResourceManagerTest
{
    private static long ip(String address)
    {
        return IPUtils.convertStringIPtoLong(address, 0);
    }

    @Test
    public void freeAndBusyPartsFollowTheUsesOfARange()
        throws Exception
    {
        try (Connection con = TestDatabase.connection())
        {
            try (Statement st = con.createStatement())
            {
                st.executeUpdate("DELETE FROM ip_resource_range_1");
                st.executeUpdate("DELETE FROM ip_resource_use_1");
            }
            Calendar date = new GregorianCalendar(2026, 0, 1);
            IPNResourceManager manager = new IPNResourceManager(con, 1);
            manager.addResources(4, date, ip("10.0.0.1"), ip("10.0.0.254"));
            manager.addResources(4, date, ip("10.0.1.1"), ip("10.0.1.254"));
            // This range crosses from the first range into the second, so it is refused.
            assertThrows(BGException.class, () -> manager.checkResource(ip("10.0.0.200"), ip("10.0.1.10"), date));
            // A range inside the second one is refused also when checked for 1 January 2025,
            // before the date the ranges were added on.
            assertThrows(BGException.class, () -> manager.checkResource(ip("10.0.1.5"), ip("10.0.1.6"), new GregorianCalendar(2025, 0, 1)));

            // The first range in the list is the 10.0.0.x one; the free parts below split around
            // the use placed in it.
            int resourceId = manager.getResourceList(4, 0, 0, false).get(0).getId();
            try (Statement st = con.createStatement())
            {
                st.executeUpdate("INSERT INTO ip_resource_use_1 (resource_id, item_id, cid, date1, date2, ip1, ip2) VALUES (" + resourceId
                    + ", 7, 1, '2026-01-10', NULL, " + ip("10.0.0.10") + ", " + ip("10.0.0.19") + ")");
            }
            // Month 1 is February: the iterators look at 1 February 2026, after the use began.
            Calendar onDate = new GregorianCalendar(2026, 1, 1);

            List<IPResourceRange> free = new ArrayList<>();
            manager.getFreeResourceIterator(4, onDate).forEach(free::add);
            assertEquals(3, free.size());
            assertEquals(ip("10.0.0.9"), free.get(0).getIp2());
            assertEquals(ip("10.0.0.20"), free.get(1).getIp1());

            List<IPResourceRange> busy = new ArrayList<>();
            manager.getBusyResourceIterator(4, onDate, 0, 0, false).forEach(busy::add);
            // The single busy part is the use of item 7.
            assertEquals(1, busy.size());
            assertEquals(7, busy.get(0).getItemId());

            // wasResourceUsed takes the resource id as a string.
            assertTrue(manager.wasResourceUsed(String.valueOf(resourceId)));
            // True when given 15 January, after the use began on the 10th; false when given 1
            // January, the date the ranges were added.
            assertTrue(manager.checkResourceOutRange(resourceId, new GregorianCalendar(2026, 0, 15), null));
            assertFalse(manager.checkResourceOutRange(resourceId, date, null));
            assertEquals(1, manager.getResourceUse(resourceId, 7, 0, 0).size());
        }
    }
}
