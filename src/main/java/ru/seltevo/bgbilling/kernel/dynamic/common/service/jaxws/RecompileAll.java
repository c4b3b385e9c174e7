/*
 * Maps the recompileAll element, which has no children, so the message body is just the empty
 * namespaced root element; the class gives JAXB a type to bind it to.
 */
package ru.seltevo.bgbilling.kernel.dynamic.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(
    name = "recompileAll",
    namespace = "http://service.common.dynamic.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "recompileAll",
    namespace = "http://service.common.dynamic.kernel.bgbilling.seltevo.ru/"
)
public class RecompileAll {

}
