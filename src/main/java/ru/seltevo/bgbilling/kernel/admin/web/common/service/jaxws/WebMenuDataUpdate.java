/*
 * Maps one XML element carrying an unqualified menu item id and a string payload onto private
 * fields that JAXB accesses directly. The propOrder makes the id precede the data in marshalled
 * XML and in the generated schema sequence.
 */
package ru.seltevo.bgbilling.kernel.admin.web.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "webMenuDataUpdate", namespace = "http://service.common.web.admin.kernel.bgbilling.seltevo.ru/", propOrder = {
    "webMenuItemId",
    "webMenuItemData"
})
@XmlRootElement(name = "webMenuDataUpdate", namespace = "http://service.common.web.admin.kernel.bgbilling.seltevo.ru/")
public class WebMenuDataUpdate {

    // A primitive int, so an absent id element leaves 0 here rather than signalling a missing
    // value.
    @XmlElement(name = "webMenuItemId", namespace = "")
    private int webMenuItemId;
    // A null payload is simply omitted when marshalled. If this field is renamed, the propOrder
    // entry must change with it or JAXB context creation fails.
    @XmlElement(name = "webMenuItemData", namespace = "")
    private String webMenuItemData;

    public int getWebMenuItemId() {
        return this.webMenuItemId;
    }

    public void setWebMenuItemId(int webMenuItemId) {
        this.webMenuItemId = webMenuItemId;
    }

    public String getWebMenuItemData() {
        return this.webMenuItemData;
    }

    public void setWebMenuItemData(String webMenuItemData) {
        this.webMenuItemData = webMenuItemData;
    }

}
