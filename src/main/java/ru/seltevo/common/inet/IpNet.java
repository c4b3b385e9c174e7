package ru.seltevo.common.inet;

import jakarta.xml.bind.annotation.XmlAttribute;

/**
 * IP network: subnet address and prefix length (mask) in bits.
 */
public class IpNet
{
    protected byte[] subnet;
    protected int mask;

    public IpNet()
    {
    }

    public IpNet(byte[] subnet, int mask)
    {
        this.subnet = subnet;
        this.mask = mask;
    }

    /**
     * JAXB writes a byte[] attribute as base64 text, not as a dotted address.
     */
    @XmlAttribute
    public byte[] getSubnet()
    {
        return subnet;
    }

    public void setSubnet(byte[] subnet)
    {
        this.subnet = subnet;
    }

    @XmlAttribute
    public int getMask()
    {
        return mask;
    }

    public void setMask(int mask)
    {
        this.mask = mask;
    }

    /**
     * Last address of the network: the subnet with every bit past the prefix set.
     */
    public byte[] getBroadcast()
    {
        byte[] result = subnet.clone();
        for (int bit = Math.max(mask, 0); bit < result.length * 8; bit++)
        {
            result[bit / 8] |= (byte)(0x80 >>> (bit % 8));
        }
        return result;
    }

    /**
     * Prefix length of a range: the number of leading bits in which from and to agree.
     */
    public static int getMask(byte[] from, byte[] to)
    {
        for (int i = 0; i < from.length; i++)
        {
            int diff = (from[i] ^ to[i]) & 0xFF;
            if (diff != 0)
            {
                return i * 8 + Integer.numberOfLeadingZeros(diff) - 24;
            }
        }
        // Equal addresses give the full length, 32 for IPv4.
        return from.length * 8;
    }

    /**
     * Range written as a network, "address/prefix".
     */
    public static String toRFCString(byte[] from, byte[] to)
    {
        return IpAddress.toRFCString(from) + "/" + getMask(from, to);
    }

    @Override
    public String toString()
    {
        return IpAddress.toRFCString(subnet) + "/" + mask;
    }
}
