package ru.seltevo.bgbilling.kernel.admin.web.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Empty body for a void operation; its names must still match the operation name plus Response.
 */
@XmlRootElement(name = "updateContractSearchModuleParamsResponse",
                namespace = "http://service.common.web.admin.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType( name = "updateContractSearchModuleParamsResponse", namespace = "http://service.common.web.admin.kernel.bgbilling.seltevo.ru/" )
public class UpdateContractSearchModuleParamsResponse
{
}
