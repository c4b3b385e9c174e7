/*
 * Response wrapper for mailConfigGet, holding the returned MailConfig under an unqualified element
 * named return; the annotations of the bean then decide which of its properties become attributes
 * and which become child elements.
 */
package ru.seltevo.bgbilling.kernel.admin.mail.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.admin.mail.common.bean.MailConfig;

@XmlRootElement( name = "mailConfigGetResponse", namespace = "http://service.common.mail.admin.kernel.bgbilling.seltevo.ru/" )
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "mailConfigGetResponse", namespace = "http://service.common.mail.admin.kernel.bgbilling.seltevo.ru/" )
public class MailConfigGetResponse
{
    /**
     * A null result leaves the return element out of the reply entirely.
     */
    @XmlElement( name = "return", namespace = "" )
    private MailConfig _return;

    public MailConfig getReturn()
    {
        return this._return;
    }

    public void setReturn( MailConfig _return )
    {
        this._return = _return;
    }

}
