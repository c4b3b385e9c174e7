/*
 * Empty request wrapper for the configList operation. The operation takes no parameters, so the
 * element has no content, and only its name and namespace identify the call.
 */
package ru.seltevo.bgbilling.kernel.admin.mail.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement( name = "configList", namespace = "http://service.common.mail.admin.kernel.bgbilling.seltevo.ru/" )
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "configList", namespace = "http://service.common.mail.admin.kernel.bgbilling.seltevo.ru/" )
public class ConfigList { }
