/*
 * Maps the runResponse element, whose body is a list of RunMessage values, each marshalled in list
 * order as its own repeated return child element.
 */
package ru.seltevo.bgbilling.kernel.dynamic.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.dynamic.common.bean.RunMessage;

@XmlRootElement(
    name = "runResponse",
    namespace = "http://service.common.dynamic.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "runResponse",
    namespace = "http://service.common.dynamic.kernel.bgbilling.seltevo.ru/"
)
public class RunResponse {

    /**
     * No wrapper element is declared, so entries appear as sibling return elements; a null or
     * empty list yields no return elements at all.
     */
    @XmlElement(name = "return", namespace = "")
    private List<RunMessage> _return;

    public List<RunMessage> getReturn() {
        return this._return;
    }

    public void setReturn(List<RunMessage> _return) {
        this._return = _return;
    }

}
