/*
 * A single IP address, kept as an IpResourceRange whose start and end are the same array. toString
 * prints just that address.
 */
package ru.seltevo.oss.systems.inventory.resource.common.bean;

import ru.seltevo.common.inet.IpAddress;

/**
 * IP адрес.
 */
public class IpResourceAddress extends IpResourceRange {

    public IpResourceAddress() {
    }

    public IpResourceAddress(int ipResourceId, byte[] address) {
        // The same array is passed as both ends, so the range covers one address and both fields
        // share a reference.
        super(ipResourceId, address, address);
    }

    @Override
    public String toString() {
        // Capacity is sized at 6 characters per address byte, which is 24 for IPv4 and 96 for
        // IPv6. The default of 32 applies only when addressFrom is null.
        StringBuilder sb = new StringBuilder(addressFrom != null ? addressFrom.length * 6 : 32);
        return sb
                .append(IpAddress.toString(addressFrom))
                .toString();
    }
}
