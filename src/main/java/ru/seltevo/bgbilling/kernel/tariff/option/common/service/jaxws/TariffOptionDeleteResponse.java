/*
 * Binds tariffOptionDeleteResponse as an element with no children, so it always marshals as an
 * empty namespaced root. The public no-argument constructor is all JAXB needs to create it.
 */
package ru.seltevo.bgbilling.kernel.tariff.option.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(
        name = "tariffOptionDeleteResponse",
        namespace = "http://service.common.option.tariff.kernel.bgbilling.seltevo.ru/"
)
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "tariffOptionDeleteResponse",
        namespace = "http://service.common.option.tariff.kernel.bgbilling.seltevo.ru/"
)
public class TariffOptionDeleteResponse {

    public TariffOptionDeleteResponse() {
    }
}
