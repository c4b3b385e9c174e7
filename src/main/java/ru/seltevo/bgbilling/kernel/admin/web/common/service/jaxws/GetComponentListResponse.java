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
 * Response wrapper for getComponentList; the element names and namespace here must match the
 * service namespace or clients fail to unmarshal.
 */
@XmlRootElement(name = "getComponentListResponse",
                namespace = "http://service.common.web.admin.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType( name = "getComponentListResponse", namespace = "http://service.common.web.admin.kernel.bgbilling.seltevo.ru/" )
public class GetComponentListResponse
{
    /**
     * The adapter is required because JAXB cannot bind JSONArray directly; the element is
     * unqualified, with an empty namespace, to match the other wrappers.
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
