/*
 * Empty response wrapper for configParamUpdate, which returns void; it exists so that the reply
 * has a root element with the expected name and namespace.
 */
package ru.seltevo.bgbilling.kernel.admin.mail.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement( name = "configParamUpdateResponse", namespace = "http://service.common.mail.admin.kernel.bgbilling.seltevo.ru/" )
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "configParamUpdateResponse", namespace = "http://service.common.mail.admin.kernel.bgbilling.seltevo.ru/" )
public class ConfigParamUpdateResponse { }
