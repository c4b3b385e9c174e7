/*
 * Response wrapper for contractParameters, returning a JSON object under the element named return.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.json.JSONObject;

import ru.seltevo.common.xml.XmlAdapters;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractParametersResponse", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "contractParametersResponse", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
public class ContractParametersResponse {
    /**
     * Marshalling and unmarshalling pass this value through XmlAdapters.JSONAdapter instead of
     * binding JSONObject directly, so a change of field type needs a matching adapter; the field
     * is named result because return is a Java keyword.
     */
    @XmlElement(name = "return", namespace = "")
    @XmlJavaTypeAdapter(XmlAdapters.JSONAdapter.class)
    private JSONObject result;

    public JSONObject getReturn() {
        return result;
    }

    public void setReturn(JSONObject object) {
        this.result = object;
    }
}
