/*
 * Maps one XML element carrying two unqualified string children, a class name and a group key,
 * onto private fields that JAXB accesses directly. The propOrder makes marshalled XML list
 * className before groupKey, and the generated schema sequence follows the same order.
 */
package ru.seltevo.bgbilling.kernel.admin.web.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "webLimitHandlerGroupParameters", namespace = "http://service.common.web.admin.kernel.bgbilling.seltevo.ru/", propOrder = {
    "className",
    "groupKey"
})
@XmlRootElement(name = "webLimitHandlerGroupParameters", namespace = "http://service.common.web.admin.kernel.bgbilling.seltevo.ru/")
public class WebLimitHandlerGroupParameters {

    // The propOrder entries must match these field names exactly. Renaming either field without
    // updating propOrder makes JAXB fail when it builds its context.
    @XmlElement(name = "className", namespace = "")
    private String className;
    // An absent groupKey element leaves this field null rather than an empty string.
    @XmlElement(name = "groupKey", namespace = "")
    private String groupKey;

    public String getClassName() {
        return this.className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getGroupKey() {
        return this.groupKey;
    }

    public void setGroupKey(String groupKey) {
        this.groupKey = groupKey;
    }

}
