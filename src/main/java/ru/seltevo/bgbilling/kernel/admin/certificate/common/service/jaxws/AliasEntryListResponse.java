/*
 * Wraps the list of AliasEntry beans that aliasEntryList returns, so the whole store listing
 * travels as repeated return elements inside one aliasEntryListResponse element.
 */
package ru.seltevo.bgbilling.kernel.admin.certificate.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.admin.certificate.common.bean.AliasEntry;

@XmlRootElement(name = "aliasEntryListResponse", namespace = "http://service.common.certificate.admin.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "aliasEntryListResponse", namespace = "http://service.common.certificate.admin.kernel.bgbilling.seltevo.ru/")
public class AliasEntryListResponse
{
    /**
     * Each list item becomes its own unqualified return element. An empty list and a null field
     * both produce no return elements, so a reader may get null back where the sender had an empty
     * list.
     */
    @XmlElement(name = "return", namespace = "")
        private List<AliasEntry> _return;

    /**
     * 
     * @return
     *     returns List<AliasEntry>
     */
    public List<AliasEntry> getReturn() {
        return this._return;
    }

    /**
     * 
     * @param _return
     *     the value for the _return property
     */
    public void setReturn(List<AliasEntry> _return) {
        this._return = _return;
    }

}
