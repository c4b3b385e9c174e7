/*
 * Carries the same id, active flag, creation time, Storage, count and hash as LicenseData, but no
 * payload text. Every getter is mapped to an XML attribute. Instances are filled through setters
 * or the Builder, and compareTo orders them by id.
 */
package ru.seltevo.bgbilling.kernel.admin.license.common.bean;

import jakarta.xml.bind.annotation.XmlAttribute;

import java.util.Date;

public class LicenseDataDTO 
    implements Comparable<LicenseDataDTO>
{
    private int         id          = -1;
    private boolean     active      = false;
    /**
     * As in LicenseData, new instances default to their construction time, SERVER storage and id
     * -1.
     */
    private Date        createDate  = new Date();
    private Storage     storage     = Storage.SERVER;
    private int         count       = 0;
    private String      hash        = "";
    
    @XmlAttribute
    public int getId()
    {
        return id;
    }

    @XmlAttribute
    public boolean isActive()
    {
        return active;
    }

    @XmlAttribute
    public Date getCreateDate()
    {
        return createDate;
    }

    @XmlAttribute
    public Storage getStorage()
    {
        return storage;
    }

    @XmlAttribute
    public int getCount()
    {
        return count;
    }

    @XmlAttribute
    public String getHash()
    {
        return hash;
    }

    public void setId( int id )
    {
        this.id = id;
    }

    public void setActive( boolean active )
    {
        this.active = active;
    }

    public void setCreateDate( Date createDate )
    {
        this.createDate = createDate;
    }

    public void setStorage( Storage storage )
    {
        this.storage = storage;
    }

    public void setCount( int count )
    {
        this.count = count;
    }

    public void setHash( String hash )
    {
        this.hash = hash;
    }

    /**
     * Сравнение по идентификатору 
     */
    @Override
    public int compareTo( LicenseDataDTO licenseData )
    {
        // A null argument returns 0. For example, id 5 against 5 gives 0 and 5 against 9 gives -1,
        // and comparing instead of subtracting cannot overflow.
        int compareResult = 0;
        if( licenseData != null ) 
        { 
            int itemId = licenseData.getId();
            compareResult = getId() < itemId ? -1 : getId() == itemId ? 0 : 1;  
        }
        
        return compareResult;
    }

    public static Builder builder()
    {
        return new Builder();
    }
    
    /**
     * The DTO is created in the constructor. build hands back that same instance without clearing
     * the reference, so repeated builds return one object and later setter calls keep changing it.
     */
    public static class Builder
    {
        private LicenseDataDTO dto = null;
        
        private Builder()
        {
            dto = new LicenseDataDTO();
        }
        
        public Builder setId( int id )
        {
            dto.id = id;
            return this;
        }
        
        public Builder setActive( boolean active )
        {
            dto.active = active;
            return this;
        }
        
        public Builder setCreateDate( Date createDate )
        {
            dto.createDate = createDate;
            return this;
        }
        
        public Builder setStorage( Storage storage )
        {
            dto.storage = storage;
            return this;
        }
        
        public Builder setCount( int count )
        {
            dto.count = count;
            return this;
        }
        
        public Builder setHash( String hash )
        {
            dto.hash = hash;
            return this;
        }
        
        public LicenseDataDTO build()
        {
            return dto;
        }
    }
}
