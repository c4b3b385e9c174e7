/*
 * JAXB reply wrapper for getActiveTaskCount, carrying the count as a single int element bound
 * straight to the field through FIELD access.
 */
package ru.seltevo.bgbilling.kernel.task.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(
    name = "getActiveTaskCountResponse",
    namespace = "http://service.common.task.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "getActiveTaskCountResponse",
    namespace = "http://service.common.task.kernel.bgbilling.seltevo.ru/"
)
public class GetActiveTaskCountResponse {

    /**
     * The field is named _return because return is a Java keyword, and the element name maps it
     * back to return; a missing element leaves 0.
     */
    @XmlElement(
        name = "return",
        namespace = ""
    )
    private int _return;

    /**
     *
     * @return
     *     returns int
     */
    public int getReturn() {
        return this._return;
    }

    /**
     *
     * @param _return
     *     the value for the _return property
     */
    public void setReturn(int _return) {
        this._return = _return;
    }

}
