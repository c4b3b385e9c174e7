package ru.seltevo.bgbilling.kernel.admin.web.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.json.JSONArray;

import ru.seltevo.common.xml.XmlAdapters;

/**
 * Response wrapper for getContractSearchModuleList; its root and type names must stay identical to
 * the operation name plus Response for the binding to resolve.
 */
@XmlRootElement(name = "getContractSearchModuleListResponse",
                namespace = "http://service.common.web.admin.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType( name = "getContractSearchModuleListResponse", namespace = "http://service.common.web.admin.kernel.bgbilling.seltevo.ru/" )
public class GetContractSearchModuleListResponse
{
    /**
     * Without this adapter JAXB cannot bind the JSONArray; the return element is unqualified, with
     * an empty namespace, like every other field in these wrappers.
     */
    @XmlJavaTypeAdapter( XmlAdapters.JSONArrayAdapter.class )
    @XmlElement(name = "return", namespace = "")
    private JSONArray _return;

    /**
     * 
     * @return
     *     returns JSONArray
     */
    public JSONArray getReturn() {
        return this._return;
    }

    /**
     * 
     * @param _return
     *     the value for the return property
     */
    public void setReturn(JSONArray _return) {
        this._return = _return;
    }
}
