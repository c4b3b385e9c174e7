/*
 * Turns partial address text into the range of all addresses sharing that prefix, used to filter
 * free blocks.
 */
package ru.seltevo.oss.systems.inventory.resource.common.bean;

import ru.seltevo.common.inet.IpRange;

public class IpResourceUtils {

    public static IpRange getFilterIpRange(String filterString, boolean isIpV6) {

        IpRange filter = null;

        if (filterString != null && !filterString.isBlank()) {

            final int size = isIpV6 ? 16 : 4;

            filter = new IpRange(new byte[size], new byte[size]);

            int i = 0;
            String[] splitAddress = filterString.split(isIpV6 ? ":" : "\\.");
            for (String section : splitAddress) {
                if (isIpV6) {
                    // In IPv6 mode, each colon-separated group of one to four hex digits fills two
                    // bytes. Any other text becomes 0.
                    final int group = section.toUpperCase().matches("^[\\dABCDEF]{1,4}$") ? Integer.parseInt(section.toUpperCase(), 16) : 0;
                    filter.getAddressFrom()[i++] = (byte) (group >> 8);
                    filter.getAddressFrom()[i++] = (byte) (group & 0xff);
                } else {
                    // Non-numeric parts become 0 and larger numbers keep only their low byte, so
                    // "300" gives 44.
                    filter.getAddressFrom()[i++] = section.matches("^\\d+$") ? (byte) (Integer.parseInt(section) & 0xff) : 0;
                }
                // Sections beyond the address width are ignored.
                if (i >= size) {
                    break;
                }
            }

            // Both ends share the parsed bytes, and the rest of the end address is filled with
            // 255.
            System.arraycopy(filter.getAddressFrom(), 0, filter.getAddressTo(), 0, size);

            while (i < size) {
                filter.getAddressTo()[i++] = (byte) 255;
            }
        }

        return filter;

    }

}
