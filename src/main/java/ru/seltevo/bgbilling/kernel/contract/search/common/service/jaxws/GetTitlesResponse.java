/*
 * Response wrapper for getTitles whose single result is a JSONObject, which is bound to XML
 * through an adapter rather than as an ordinary JAXB type.
 */
package ru.seltevo.bgbilling.kernel.contract.search.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.json.JSONObject;

import ru.seltevo.common.xml.XmlAdapters;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getTitlesResponse", namespace = "http://service.common.search.contract.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "getTitlesResponse", namespace = "http://service.common.search.contract.kernel.bgbilling.seltevo.ru/")
public class GetTitlesResponse {

    /**
     * XmlAdapters.JSONAdapter converts the JSONObject to and from a value JAXB can bind, on both
     * marshalling and unmarshalling, so this annotation must stay with the field.
     */
    @XmlJavaTypeAdapter(XmlAdapters.JSONAdapter.class)
    @XmlElement(name = "return", namespace = "")
    private JSONObject _return;

    /**
    *
    * @return
    *     returns JSONObject
    */
    public JSONObject getReturn()
    {
        return _return;
    }

    /**
    *
    * @param _return
    *     the value for the _return property
    */
    public void setReturn(JSONObject _return)
    {
        this._return = _return;
    }
}
