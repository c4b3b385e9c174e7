/*
 * Response wrapper for mailList, holding the returned mail entries.
 */
package ru.seltevo.bgbilling.kernel.admin.mail.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.admin.mail.common.dto.MailDto;

@XmlRootElement( name = "mailListResponse", namespace = "http://service.common.mail.admin.kernel.bgbilling.seltevo.ru/" )
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "mailListResponse", namespace = "http://service.common.mail.admin.kernel.bgbilling.seltevo.ru/" )
public class MailListResponse
{
    /**
     * Bound by field, so the getter and setter play no part in binding; each MailDto becomes one
     * repeated unqualified element named return.
     */
    @XmlElement( name = "return", namespace = "" )
    private List<MailDto> _return;

    public List<MailDto> getReturn()
    {
        return this._return;
    }

    public void setReturn( List<MailDto> _return )
    {
        this._return = _return;
    }

}
