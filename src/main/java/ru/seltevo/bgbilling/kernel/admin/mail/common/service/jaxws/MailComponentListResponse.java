/*
 * Response wrapper for mailComponentList, holding the returned component descriptions.
 */
package ru.seltevo.bgbilling.kernel.admin.mail.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.admin.mail.common.dto.MailComponentDto;

@XmlRootElement( name = "mailComponentListResponse", namespace = "http://service.common.mail.admin.kernel.bgbilling.seltevo.ru/" )
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "mailComponentListResponse", namespace = "http://service.common.mail.admin.kernel.bgbilling.seltevo.ru/" )
public class MailComponentListResponse
{
    /**
     * Bound by field under the unqualified element name return; each MailComponentDto in the list
     * becomes one repeated return element, and a null or empty list writes none.
     */
    @XmlElement( name = "return", namespace = "" )
    private List<MailComponentDto> _return;

    public List<MailComponentDto> getReturn()
    {
        return this._return;
    }

    public void setReturn( List<MailComponentDto> _return )
    {
        this._return = _return;
    }

}
