/*
 * JAXB request wrapper for getRunningTaskList; the operation takes no parameters, so the root
 * element is empty.
 */
package ru.seltevo.bgbilling.kernel.task.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(
    name = "getRunningTaskList",
    namespace = "http://service.common.task.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "getRunningTaskList",
    namespace = "http://service.common.task.kernel.bgbilling.seltevo.ru/"
)
public class GetRunningTaskList {


}
