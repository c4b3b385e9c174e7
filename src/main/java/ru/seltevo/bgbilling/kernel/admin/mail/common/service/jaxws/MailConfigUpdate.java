/*
 * Request wrapper for mailConfigUpdate, carrying the whole MailConfig to save as an unqualified
 * element named mailConfig, the same as the WebParam name.
 */
package ru.seltevo.bgbilling.kernel.admin.mail.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.admin.mail.common.bean.MailConfig;

@XmlRootElement( name = "mailConfigUpdate", namespace = "http://service.common.mail.admin.kernel.bgbilling.seltevo.ru/" )
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "mailConfigUpdate", namespace = "http://service.common.mail.admin.kernel.bgbilling.seltevo.ru/" )
public class MailConfigUpdate
{
    /**
     * On unmarshalling, properties missing from the XML keep the field defaults of MailConfig,
     * which are DEFAULT for the subject mode and OFF for the pattern and handler modes.
     */
    @XmlElement( name = "mailConfig", namespace = "" )
    private MailConfig mailConfig;

    public MailConfig getMailConfig()
    {
        return this.mailConfig;
    }

    public void setMailConfig( MailConfig mailConfig )
    {
        this.mailConfig = mailConfig;
    }

}
