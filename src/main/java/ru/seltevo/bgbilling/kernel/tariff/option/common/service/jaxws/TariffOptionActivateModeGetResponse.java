/*
 * Binds the XML element tariffOptionActivateModeGetResponse, in the service namespace, to a bean
 * holding one TariffOptionActivateMode. Because field access is used, JAXB reads and writes
 * _return directly, so the getter and setter are for Java callers only.
 */
package ru.seltevo.bgbilling.kernel.tariff.option.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.bgbilling.kernel.tariff.option.common.bean.TariffOptionActivateMode;

@XmlRootElement(
        name = "tariffOptionActivateModeGetResponse",
        namespace = "http://service.common.option.tariff.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "tariffOptionActivateModeGetResponse",
        namespace = "http://service.common.option.tariff.kernel.bgbilling.seltevo.ru/"
)
public class TariffOptionActivateModeGetResponse {

    /**
     * The empty namespace keeps the return child unqualified while the root stays namespaced. The
     * field carries an underscore because return is a reserved word in Java.
     */
    @XmlElement(
            name = "return",
            namespace = ""
    )
    private TariffOptionActivateMode _return;

    public TariffOptionActivateModeGetResponse() {
    }

    public TariffOptionActivateMode getReturn() {
        return this._return;
    }

    public void setReturn(TariffOptionActivateMode _return) {
        this._return = _return;
    }
}
