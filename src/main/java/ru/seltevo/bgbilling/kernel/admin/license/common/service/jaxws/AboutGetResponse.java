/*
 * Response wrapper for aboutGet. It maps its single field to XML by field access and holds the
 * string the operation returns.
 */
package ru.seltevo.bgbilling.kernel.admin.license.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement( name = "aboutGetResponse", namespace = "http://service.common.license.admin.kernel.bgbilling.seltevo.ru/" )
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "aboutGetResponse", namespace = "http://service.common.license.admin.kernel.bgbilling.seltevo.ru/" )
public class AboutGetResponse {

    /**
     * The result travels in an unqualified element named return. The field has a leading
     * underscore because return is a Java keyword.
     */
    @XmlElement( name = "return", namespace = "" )
    private String _return;

    public String getReturn() {
        return this._return;
    }

    public void setReturn(String _return) {
        this._return = _return;
    }

}
