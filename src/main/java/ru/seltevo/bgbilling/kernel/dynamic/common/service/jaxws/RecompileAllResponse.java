/*
 * Maps the recompileAllResponse element, which answers the empty recompileAll message with one
 * CompilationResult in a return child, bound by JAXB through the field.
 */
package ru.seltevo.bgbilling.kernel.dynamic.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.dynamic.common.bean.CompilationResult;

@XmlRootElement(
    name = "recompileAllResponse",
    namespace = "http://service.common.dynamic.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
    name = "recompileAllResponse",
    namespace = "http://service.common.dynamic.kernel.bgbilling.seltevo.ru/"
)
public class RecompileAllResponse {

    /**
     * The underscore works around the return keyword; a null result is omitted from the XML rather
     * than sent as an empty element.
     */
    @XmlElement(name = "return", namespace = "")
    private CompilationResult _return;

    public CompilationResult getReturn() {
        return this._return;
    }

    public void setReturn(CompilationResult _return) {
        this._return = _return;
    }

}
