/*
 * JAXB request wrapper for getContractEntries. It reads and writes the fields directly and emits
 * values, then byTitle, as unqualified child elements.
 */
package ru.seltevo.bgbilling.kernel.admin.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement(
        name = "getContractEntries",
        namespace = "http://service.common.admin.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "getContractEntries",
        namespace = "http://service.common.admin.kernel.bgbilling.seltevo.ru/",
        propOrder = {
                "values",
                "byTitle"
        })
public class GetContractEntries {

    @XmlElement(name = "values", namespace = "")
    private String values;

    // Being a primitive, byTitle stays false when the element is absent, while a missing values
    // stays null.
    @XmlElement(name = "byTitle", namespace = "")
    private boolean byTitle;

    public String getValues() {
        return values;
    }

    public void setValues(String values) {
        this.values = values;
    }

    // The boolean getter uses the is prefix, but binding does not depend on it because JAXB
    // accesses fields.
    public boolean isByTitle() {
        return byTitle;
    }

    public void setByTitle(boolean byTitle) {
        this.byTitle = byTitle;
    }
}
