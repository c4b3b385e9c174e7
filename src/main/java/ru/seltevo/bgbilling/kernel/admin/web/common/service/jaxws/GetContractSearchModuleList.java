package ru.seltevo.bgbilling.kernel.admin.web.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Служебный класс.
 */
@XmlRootElement(name = "getContractSearchModuleList",
                namespace = "http://service.common.web.admin.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType( name = "getContractSearchModuleList", namespace = "http://service.common.web.admin.kernel.bgbilling.seltevo.ru/" )
public class GetContractSearchModuleList
{
}
