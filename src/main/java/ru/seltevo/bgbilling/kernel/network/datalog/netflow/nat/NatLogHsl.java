/*
 * Holds one NAT translation event: inner, translated and destination endpoints, VRF, protocol, two
 * times and an ADD/DELETE flag. Equality and hashing cover only the translation key, so a
 * session's ADD and DELETE count as the same map key.
 */
package ru.seltevo.bgbilling.kernel.network.datalog.netflow.nat;

import java.io.Serializable;
import java.util.Arrays;

public class NatLogHsl
    implements Serializable
{
    private static final long serialVersionUID = 1L;

    /** адрес внутреннего клиента */
    final byte [] srcAddress;
    /** адрес внешний */
    final byte [] t_srcAddress;

    /** адрес клиента в которыи он ушел */
    final byte [] dstAddress;
    /** транслированный адрес назначения */
    final byte [] t_dstAddress;

    /** порт клиента */
    final int srcPort;
    /** порт внешний */
    final int t_srcPort;

    /** порт клиента в которыи он ушел */
    final int dstPort;
    /** транслированный порт назначения */
    final int t_dstPort;

    /**
     * Event time and the sort key. It comes from the record's timestamp field when the template
     * has one, or else from the time given to process.
     */
    final long millis;
    /**
     * The time that was passed into process by its caller, kept even when millis was taken from
     * the record.
     */
    final long millis2;

    /**
     * True for an ADD event. False for any other non-zero event code.
     */
    final boolean add;

    final int vrfId;

    final byte protocol;

    public NatLogHsl(byte[] srcAddress, int srcPort, byte[] t_srcAddress, int t_srcPort
        , byte[] dstAddress, int dstPort, byte[] t_dstAddress, int t_dstPort
        , int vrfId, byte protocol
        , long millis, long millis2
        , final boolean add)
    {
        this.srcAddress = srcAddress;
        this.srcPort = srcPort;
        this.t_srcAddress = t_srcAddress;
        this.t_srcPort = t_srcPort;

        this.dstAddress = dstAddress;
        this.dstPort = dstPort;
        this.t_dstAddress = t_dstAddress;
        this.t_dstPort = t_dstPort;

        this.vrfId = vrfId;
        this.protocol = protocol;

        this.millis = millis;
        this.millis2 = millis2;

        this.add = add;
    }

    /**
     * Mixes every key field except protocol. That still fits equals, because objects that are
     * equal also agree on all hashed fields. millis, millis2 and add are left out of both methods.
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + Arrays.hashCode(dstAddress);
        result = prime * result + dstPort;
        result = prime * result + Arrays.hashCode(t_dstAddress);
        result = prime * result + t_dstPort;
        result = prime * result + Arrays.hashCode(srcAddress);
        result = prime * result + srcPort;
        result = prime * result + Arrays.hashCode(t_srcAddress);
        result = prime * result + t_srcPort;
        result = prime * result + vrfId;
        return result;
    }

    /**
     * Arrays are compared by content, and a null array equals only another null array. Two events
     * that differ only in time or ADD/DELETE flag are equal.
     */
    @Override
    public boolean equals(Object obj)
    {
        if(this == obj)
            return true;
        if(obj == null)
            return false;
        NatLogHsl other = (NatLogHsl)obj;
        if(!Arrays.equals(dstAddress, other.dstAddress))
            return false;
        if(dstPort != other.dstPort)
            return false;
        if(!Arrays.equals(t_dstAddress, other.t_dstAddress))
            return false;
        if(t_dstPort != other.t_dstPort)
            return false;
        if(!Arrays.equals(t_srcAddress, other.t_srcAddress))
            return false;
        if(t_srcPort != other.t_srcPort)
            return false;
        if(!Arrays.equals(srcAddress, other.srcAddress))
            return false;
        if(srcPort != other.srcPort)
            return false;
        if(vrfId != other.vrfId)
            return false;
        if(protocol != other.protocol)
            return false;
        return true;
    }
}
