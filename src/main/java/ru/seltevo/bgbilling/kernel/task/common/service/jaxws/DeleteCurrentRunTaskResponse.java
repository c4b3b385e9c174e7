/*
 * Empty JAXB reply wrapper for deleteCurrentRunTask: the operation returns void, so the root
 * element carries no children and only marks completion.
 */
package ru.seltevo.bgbilling.kernel.task.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(
    name = "deleteCurrentRunTaskResponse",
    namespace = "http://service.common.task.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "deleteCurrentRunTaskResponse",
    namespace = "http://service.common.task.kernel.bgbilling.seltevo.ru/"
)
public class DeleteCurrentRunTaskResponse {


}
