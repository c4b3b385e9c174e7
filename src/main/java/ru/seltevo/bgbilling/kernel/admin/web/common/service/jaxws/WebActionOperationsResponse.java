package ru.seltevo.bgbilling.kernel.admin.web.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import ru.seltevo.common.xml.XmlAdapters;

/**
 * Response wrapper for webActionOperations.
 */
@XmlRootElement(name = "webActionOperationsResponse",
                namespace = "http://service.common.web.admin.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType( name = "webActionOperationsResponse", namespace = "http://service.common.web.admin.kernel.bgbilling.seltevo.ru/" )
public class WebActionOperationsResponse
{
    /**
     * Uses JSONAdapter, not the array adapter, since the result is a JSONObject; this must match
     * the adapter declared on the service method.
     */
    @XmlJavaTypeAdapter(XmlAdapters.JSONAdapter.class)
    @XmlElement(name = "return", namespace = "")
    private org.json.JSONObject _return;

    /**
     * 
     * @return
     *     returns JSONObject
     */
    public org.json.JSONObject getReturn() {
        return this._return;
    }

    /**
     * 
     * @param _return
     *     the value for the return property
     */
    public void setReturn(org.json.JSONObject _return) {
        this._return = _return;
    }
}
