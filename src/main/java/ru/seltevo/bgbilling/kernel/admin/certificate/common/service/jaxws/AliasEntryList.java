/*
 * Request wrapper for aliasEntryList, which takes no arguments, so the request body holds only
 * this empty root element naming the operation.
 */
package ru.seltevo.bgbilling.kernel.admin.certificate.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement( name = "aliasEntryList", namespace = "http://service.common.certificate.admin.kernel.bgbilling.seltevo.ru/" )
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "aliasEntryList", namespace = "http://service.common.certificate.admin.kernel.bgbilling.seltevo.ru/" )
public class AliasEntryList {
}
