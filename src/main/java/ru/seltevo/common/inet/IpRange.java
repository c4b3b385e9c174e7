/*
 * Holds an inclusive address range as two byte arrays that JAXB maps to attributes; the
 * constructor and setters keep the arrays passed in, and the getters return those same arrays.
 */
package ru.seltevo.common.inet;

import jakarta.xml.bind.annotation.XmlAttribute;

/**
 * Range of IP addresses from addressFrom to addressTo inclusive, both of the same length.
 */
public class IpRange
{
    protected byte[] addressFrom;
    protected byte[] addressTo;

    public IpRange()
    {
    }

    public IpRange(byte[] addressFrom, byte[] addressTo)
    {
        this.addressFrom = addressFrom;
        this.addressTo = addressTo;
    }

    @XmlAttribute
    public byte[] getAddressFrom()
    {
        return addressFrom;
    }

    public void setAddressFrom(byte[] addressFrom)
    {
        this.addressFrom = addressFrom;
    }

    @XmlAttribute
    public byte[] getAddressTo()
    {
        return addressTo;
    }

    public void setAddressTo(byte[] addressTo)
    {
        this.addressTo = addressTo;
    }

    @Override
    public String toString()
    {
        // IPv6 ends are printed compressed, for example "::1-::ff", and a null end prints as
        // "null".
        return IpAddress.toRFCString(addressFrom) + "-" + IpAddress.toRFCString(addressTo);
    }
}
