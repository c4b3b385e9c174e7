package ru.seltevo.bgbilling.kernel.admin.web.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Служебный класс.
 */
@XmlRootElement(name = "getIconFiles",
                namespace = "http://service.common.web.admin.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType( name = "getIconFiles", namespace = "http://service.common.web.admin.kernel.bgbilling.seltevo.ru/" )
public class GetIconFiles
{
    /**
     * Element name dirName must equal the WebParam name on getIconFiles; renaming either side
     * alone breaks request binding.
     */
    @XmlElement(name = "dirName", namespace = "")
    private java.lang.String dirName;

    /**
     * 
     * @return
     *     returns String
     */
    public java.lang.String getDirName() {
        return this.dirName;
    }

    /**
     * 
     * @param dirName
     *     the value for the dirName property
     */
    public void setDirName(java.lang.String dirName) {
        this.dirName = dirName;
    }
}
