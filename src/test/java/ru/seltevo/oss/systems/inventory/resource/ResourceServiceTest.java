/*
 * Drives ResourceService as got from a test server context for module 0. New IP and VLAN ranges
 * are expected to be refused with BGMessageException when they overlap stored ones in addresses or
 * in time, and free-address queries are expected to keep to a typed address prefix. Each test
 * first creates a category through ipCategoryUpdate and gives its returned id to every range it
 * makes. The context's connection is closed in finally blocks, so it is released even when an
 * assertion fails.
 */
package ru.seltevo.oss.systems.inventory.resource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.GregorianCalendar;
import java.util.Set;

import org.junit.jupiter.api.Test;

import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.common.inet.IpAddress;
import ru.seltevo.oss.OssTestContext;
import ru.seltevo.oss.systems.inventory.resource.common.bean.IpCategory;
import ru.seltevo.oss.systems.inventory.resource.common.bean.IpResource;
import ru.seltevo.oss.systems.inventory.resource.common.bean.VlanResource;
import ru.seltevo.oss.systems.inventory.resource.common.service.ResourceService;

/**
 * IP and VLAN resources through the resource service as the server creates it: two IP ranges
 * in a category, and an overlapping IP or VLAN range refused.
 */
public class ResourceServiceTest
{
    /**
     * Builds an unsaved IpResource from address text. InetAddress.getByName parses an IPv4 or IPv6
     * literal without a name lookup, and getAddress gives its 4 or 16 bytes in network order.
     */
    private static IpResource range(int categoryId, String from, String to)
        throws Exception
    {
        IpResource resource = new IpResource();
        resource.setCategoryId(categoryId);
        resource.setAddressFrom(java.net.InetAddress.getByName(from).getAddress());
        resource.setAddressTo(java.net.InetAddress.getByName(to).getAddress());
        return resource;
    }

    @Test
    public void overlappingRangesAreRefused()
        throws Exception
    {
        ServerContext context = OssTestContext.context(0);
        try
        {
            ResourceService service = context.getService(ResourceService.class, 0);
            IpCategory category = new IpCategory();
            category.setTitle("Абоненты");
            int categoryId = service.ipCategoryUpdate(category);

            service.ipResourceUpdate(range(categoryId, "10.1.0.0", "10.1.0.255"), false);
            service.ipResourceUpdate(range(categoryId, "10.1.1.0", "10.1.1.255"), false);
            assertEquals(2, service.ipResourceList(Set.of(categoryId)).size());
            assertEquals("10.1.1.0", IpAddress.toString(service.ipResourceList(Set.of(categoryId)).get(1).getAddressFrom()));
            assertThrows(BGMessageException.class, () -> service.ipResourceUpdate(range(categoryId, "10.1.0.128", "10.1.1.10"), false));
            assertThrows(BGMessageException.class, () -> service.ipResourceUpdate(range(categoryId, "10.1.2.9", "10.1.2.1"), false));

            VlanResource vlans = new VlanResource();
            vlans.setTitle("Абоненты");
            vlans.setCategoryId(categoryId);
            vlans.setVlanFrom(100);
            vlans.setVlanTo(199);
            // VLANs 100 to 199 are stored. The range 150 to 250 shares 150 to 199 with them and
            // must be refused.
            service.vlanResourceUpdate(vlans);
            VlanResource overlapping = new VlanResource();
            overlapping.setTitle("Офисы");
            overlapping.setCategoryId(categoryId);
            overlapping.setVlanFrom(150);
            overlapping.setVlanTo(250);
            assertThrows(BGMessageException.class, () -> service.vlanResourceUpdate(overlapping));
        }
        finally
        {
            context.getConnection().close();
        }
    }

    /**
     * Free addresses found by a filter typed as the start of an address, high in a large range and in IPv6 groups.
     */
    @Test
    public void freeAddressesFollowTheFilter()
        throws Exception
    {
        ServerContext context = OssTestContext.context(0);
        try
        {
            ResourceService service = context.getService(ResourceService.class, 0);
            IpCategory category = new IpCategory();
            category.setTitle("Пул");
            int categoryId = service.ipCategoryUpdate(category);
            // The returned ids choose which ranges the free-address queries below search.
            int v4 = service.ipResourceUpdate(range(categoryId, "10.3.0.0", "10.3.255.255"), false);
            int v6 = service.ipResourceUpdate(range(categoryId, "2001:db8::", "2001:db8:ffff:ffff:ffff:ffff:ffff:ffff"), false);

            var ranges = service.freeIpResourceRangeList(Set.of(categoryId), Set.of(v4), null, null, 4, 2, "10.3.200");
            assertEquals("10.3.200.0-10.3.200.3, 10.3.200.4-10.3.200.7", ranges.get(0).getGuiTitle() + ", " + ranges.get(1).getGuiTitle());
            // For IPv6, 64 is a prefix length. One free /64 is asked for under the filter
            // "2001:db8:1", and the expected first match is the lowest such network,
            // 2001:db8:1::/64.
            assertEquals("2001:db8:1::/64", service.freeIpResourceNetList(Set.of(categoryId), Set.of(v6), null, null, 64, 1, "2001:db8:1").get(0).getGuiTitle());
        }
        finally
        {
            context.getConnection().close();
        }
    }

    @Test
    public void rangeOverlappingInPartOfThePeriodIsRefused()
        throws Exception
    {
        ServerContext context = OssTestContext.context(0);
        try
        {
            ResourceService service = context.getService(ResourceService.class, 0);
            IpCategory category = new IpCategory();
            category.setTitle("Периоды");
            int categoryId = service.ipCategoryUpdate(category);

            IpResource march = range(categoryId, "10.2.0.0", "10.2.0.255");
            // march has a start in month index 2 and no end. The refusal of june below shows that
            // such a range is taken to run on with no end.
            march.setDateFrom(new GregorianCalendar(2026, 2, 1).getTime());
            service.ipResourceUpdate(march, false);

            IpResource halfYear = range(categoryId, "10.2.0.0", "10.2.0.255");
            halfYear.setDateFrom(new GregorianCalendar(2026, 0, 1).getTime());
            halfYear.setDateTo(new GregorianCalendar(2026, 5, 30).getTime());
            // halfYear ends in June, after march begins, so the two share part of their periods
            // and halfYear is refused. june starts after march begins and also has no end, so it
            // overlaps as well.
            assertThrows(BGMessageException.class, () -> service.ipResourceUpdate(halfYear, false));
            IpResource june = range(categoryId, "10.2.0.0", "10.2.0.255");
            june.setDateFrom(new GregorianCalendar(2026, 5, 1).getTime());
            assertThrows(BGMessageException.class, () -> service.ipResourceUpdate(june, false));

            IpResource lastYear = range(categoryId, "10.2.0.0", "10.2.0.255");
            lastYear.setDateFrom(new GregorianCalendar(2025, 0, 1).getTime());
            lastYear.setDateTo(new GregorianCalendar(2025, 11, 31).getTime());
            // lastYear ends before march begins, so the same addresses are accepted and the
            // category holds two ranges.
            service.ipResourceUpdate(lastYear, false);
            assertEquals(2, service.ipResourceList(Set.of(categoryId)).size());
        }
        finally
        {
            context.getConnection().close();
        }
    }
}
