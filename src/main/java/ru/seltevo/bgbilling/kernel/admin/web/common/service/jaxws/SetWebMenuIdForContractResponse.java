package ru.seltevo.bgbilling.kernel.admin.web.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Empty because setWebMenuIdForContract returns void; the element still has to exist for the
 * response message.
 */
@XmlRootElement(name = "setWebMenuIdForContractResponse",
                namespace = "http://service.common.web.admin.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType( name = "setWebMenuIdForContractResponse", namespace = "http://service.common.web.admin.kernel.bgbilling.seltevo.ru/" )
public class SetWebMenuIdForContractResponse
{
}
