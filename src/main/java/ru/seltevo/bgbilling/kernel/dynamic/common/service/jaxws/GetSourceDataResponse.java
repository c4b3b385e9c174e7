/*
 * Maps the getSourceDataResponse element, which wraps one DynamicSourceData value in a child named
 * return. JAXB binds through the field, so the accessors play no part in marshalling.
 */
package ru.seltevo.bgbilling.kernel.dynamic.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.dynamic.common.bean.DynamicSourceData;

@XmlRootElement(
    name = "getSourceDataResponse",
    namespace = "http://service.common.dynamic.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "getSourceDataResponse",
    namespace = "http://service.common.dynamic.kernel.bgbilling.seltevo.ru/"
)
public class GetSourceDataResponse {

    /**
     * Named _return because return is a Java keyword, while the XML element keeps the name return
     * with no namespace; null is omitted on output.
     */
    @XmlElement(name = "return", namespace = "")
    private DynamicSourceData _return;

    public DynamicSourceData getReturn() {
        return this._return;
    }

    public void setReturn(DynamicSourceData _return) {
        this._return = _return;
    }

}
