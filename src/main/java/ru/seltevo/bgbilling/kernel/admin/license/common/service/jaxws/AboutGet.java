/*
 * Request wrapper for the aboutGet operation. It is an empty element named after the operation,
 * because the method takes no parameters.
 */
package ru.seltevo.bgbilling.kernel.admin.license.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement( name = "aboutGet", namespace = "http://service.common.license.admin.kernel.bgbilling.seltevo.ru/" )
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "aboutGet", namespace = "http://service.common.license.admin.kernel.bgbilling.seltevo.ru/" )
public class AboutGet {



}
