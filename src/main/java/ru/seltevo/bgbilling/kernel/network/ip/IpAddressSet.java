/*
 * Holds one address together with a prefix and a delegated prefix, each stored as raw bytes with
 * its own integer resource id; the two prefixes also carry a short length. It is a plain mutable
 * bean: each setter stores the given array reference as is, and each getter returns that same
 * reference, so changing an array after setting it changes what the bean holds. Arrays that are
 * never set stay null, and ids and lengths stay zero.
 */
package ru.seltevo.bgbilling.kernel.network.ip;

/**
 * Набор параметров ip адреса.
 */
public class IpAddressSet
{
    /**
     * No length is checked here, so the bean itself does not distinguish address families by array
     * size.
     */
    private byte[] address;
    private int resourceId;
    private byte[] prefix;
    /**
     * Stored apart from the prefix bytes; nothing ties this value to the array's size.
     */
    private short prefixLength;
    private int prefixResourceId;
    private byte[] delegatedPrefix;
    private short delegatedPrefixLength;
    private int delegatedPrefixResourceId;

    public byte[] getAddress()
    {
        return address;
    }

    public void setAddress(byte[] address)
    {
        this.address = address;
    }

    public int getResourceId()
    {
        return resourceId;
    }

    public void setResourceId(int resourceId)
    {
        this.resourceId = resourceId;
    }

    public byte[] getPrefix()
    {
        return prefix;
    }

    public void setPrefix(byte[] prefix)
    {
        this.prefix = prefix;
    }

    public int getPrefixResourceId()
    {
        return prefixResourceId;
    }

    public void setPrefixResourceId(int prefixResourceId)
    {
        this.prefixResourceId = prefixResourceId;
    }

    public byte[] getDelegatedPrefix()
    {
        return delegatedPrefix;
    }

    public void setDelegatedPrefix(byte[] delegatedPrefix)
    {
        this.delegatedPrefix = delegatedPrefix;
    }

    public int getDelegatedPrefixResourceId()
    {
        return delegatedPrefixResourceId;
    }

    public void setDelegatedPrefixResourceId(int delegatedPrefixResourceId)
    {
        this.delegatedPrefixResourceId = delegatedPrefixResourceId;
    }

    public short getPrefixLength()
    {
        return prefixLength;
    }

    public void setPrefixLength(short prefixLength)
    {
        this.prefixLength = prefixLength;
    }

    public short getDelegatedPrefixLength()
    {
        return delegatedPrefixLength;
    }

    public void setDelegatedPrefixLength(short delegatedPrefixLength)
    {
        this.delegatedPrefixLength = delegatedPrefixLength;
    }
}
