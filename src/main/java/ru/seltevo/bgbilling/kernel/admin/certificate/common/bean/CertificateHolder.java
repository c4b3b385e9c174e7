/*
 * Bean pairing a type string with encoded bytes. The constructor, getter and setter keep the same
 * array reference without copying, so any later change to that array is visible to every holder of
 * it.
 */
package ru.seltevo.bgbilling.kernel.admin.certificate.common.bean;

public class CertificateHolder
{
    private String type;

    private byte[] encoded;

    public CertificateHolder()
    {
    }

    public CertificateHolder(String type, byte[] encoded)
    {
        this.type = type;
        this.encoded = encoded;
    }

    public String getType()
    {
        return type;
    }

    public byte[] getEncoded()
    {
        return encoded;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public void setEncoded(byte[] encoded)
    {
        this.encoded = encoded;
    }
}
