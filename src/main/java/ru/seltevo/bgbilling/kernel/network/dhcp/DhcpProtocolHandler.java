/*
 * Two hooks that receive a DHCP request together with its reply packet and may throw any
 * exception.
 */
package ru.seltevo.bgbilling.kernel.network.dhcp;

public interface DhcpProtocolHandler
{
    void preprocessDhcpRequest( DhcpPacket req, DhcpPacket reply )
        throws Exception;

    void postprocessDhcpRequest( DhcpPacket req, DhcpPacket reply )
        throws Exception;
}
