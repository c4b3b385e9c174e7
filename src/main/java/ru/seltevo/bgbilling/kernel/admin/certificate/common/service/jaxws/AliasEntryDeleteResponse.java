/*
 * Empty response wrapper for aliasEntryDelete, which returns void, so a successful reply body
 * holds only this aliasEntryDeleteResponse element in the service namespace.
 */
package ru.seltevo.bgbilling.kernel.admin.certificate.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement( name = "aliasEntryDeleteResponse", namespace = "http://service.common.certificate.admin.kernel.bgbilling.seltevo.ru/" )
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "aliasEntryDeleteResponse", namespace = "http://service.common.certificate.admin.kernel.bgbilling.seltevo.ru/" )
public class AliasEntryDeleteResponse {
}
