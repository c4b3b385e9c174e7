/*
 * Response element for deleteTepmlate, which returns void. The class has no fields, so the message
 * body carries only an empty deleteTepmlateResponse root element in the service namespace.
 */
package ru.seltevo.bgbilling.kernel.dynamic.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(name="deleteTepmlateResponse", namespace="http://service.common.dynamic.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="deleteTepmlateResponse", namespace="http://service.common.dynamic.kernel.bgbilling.seltevo.ru/")
public class DeleteTepmlateResponse
{

}
