/*
 * Holds one license record: an id, an active flag, a creation time, a Storage place, a count, a
 * hash and two text payloads, plainData and encryptData. Values are set either through plain
 * setters or through the fluent Builder, which fills one instance and hands it out from build.
 * toLicenseDataDTO copies everything except the two payloads into a LicenseDataDTO. compareTo
 * orders records by id alone.
 */
package ru.seltevo.bgbilling.kernel.admin.license.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.util.Date;

public class LicenseData
    implements Comparable<LicenseData>
{
    /**
     * A record keeps -1 until setId or Builder.setId assigns a real id.
     */
    private int            id         = -1;
    private boolean        active     = false;
    /**
     * Each instance gets its construction time here, so a record whose date is never set reports
     * when the object was created.
     */
    private Date           createDate = new Date();
    private Storage        storage    = Storage.SERVER;
    private int            count      = 0;
    private String         hash       = "";
    private String         encryptData = "";
    private String         plainData  = "";

    /**
     * Сравнение по идентификатору 
     */
    @Override
    public int compareTo( LicenseData licenseData )
    {
        // A null argument skips the branch and returns 0, so null compares as equal. For ids 3 and
        // 7 the ternary yields -1, and for 7 and 3 it yields 1. Comparing the ids instead of
        // subtracting them cannot overflow for extreme values such as Integer.MIN_VALUE.
        int compareResult = 0;
        if( licenseData != null ) 
        { 
            int itemId = licenseData.getId();
            compareResult = getId() < itemId ? -1 : getId() == itemId ? 0 : 1;  
        }
        
        return compareResult;
    }
    
    @XmlAttribute
    public int getCount()
    {
        return count;
    }

    @XmlAttribute
    public Date getCreateDate()
    {
        return createDate;
    }

    public String getEncryptData()
    {
        return encryptData;
    }

    @XmlAttribute
    public String getHash()
    {
        return hash;
    }

    @XmlAttribute
    public int getId()
    {
        return id;
    }

    public String getPlainData()
    {
        return plainData;
    }

    @XmlAttribute
    public Storage getStorage()
    {
        return storage;
    }

    @XmlAttribute
    public boolean isActive()
    {
        return active;
    }

    public void setActive( boolean active )
    {
        this.active = active;
    }

    public void setCount( int count )
    {
        this.count = count;
    }

    public void setCreateDate( Date createDate )
    {
        this.createDate = createDate;
    }

    public void setEncryptData( String encryptData )
    {
        this.encryptData = encryptData;
    }

    public void setHash( String hash )
    {
        this.hash = hash;
    }

    public void setId( int id )
    {
        this.id = id;
    }

    public void setPlainData( String plainData )
    {
        this.plainData = plainData;
    }

    public void setStorage( Storage storage )
    {
        this.storage = storage;
    }

    /**
     * Only id, active, count, createDate, hash and storage are copied, so the DTO never carries
     * encryptData or plainData. The Date reference is passed on as is.
     */
    public LicenseDataDTO toLicenseDataDTO()
    {
        return LicenseDataDTO
            .builder()
            .setId( id )
            .setActive( active )
            .setCount( count )
            .setCreateDate( createDate )
            .setHash( hash )
            .setStorage( storage )
            .build();
    }

    public static Builder builder()
    {
        return new Builder();
    }
    
    /**
     * Writes straight into the fields of one private LicenseData, and each setter returns this for
     * chaining.
     */
    public static class Builder
    {
        private LicenseData licenseData = new LicenseData();
        
        private Builder()
        {
        }
        
        public Builder setActive( boolean active )
        {
            licenseData.active = active;
            return this;
        }
        
        public Builder setCount( int count )
        {
            licenseData.count = count;
            return this;
        }
        
        public Builder setCreateDate( Date createDate )
        {
            licenseData.createDate = createDate;
            return this;
        }
        
        public Builder setEncryptData( String encryptData )
        {
            licenseData.encryptData = encryptData;
            return this;
        }
        
        public Builder setHash( String hash )
        {
            licenseData.hash = hash;
            return this;
        }
        
        public Builder setId( int id )
        {
            licenseData.id = id;
            return this;
        }
        
        public Builder setPlainData( String plainData )
        {
            licenseData.plainData = plainData;
            return this;
        }
        
        public Builder setStorage( Storage storage )
        {
            licenseData.storage = storage;
            return this;
        }
        
        /**
         * The finally block clears the reference after the return value has been taken. The
         * builder therefore works only once: a second build returns null, and any setter called
         * after build throws NullPointerException.
         */
        public LicenseData build()
        {
            try
            {
                return licenseData;
            }
            finally
            {
                licenseData = null;
            }
        }
    }
}
