/*
 * Response wrapper for contractInfoGet whose payload is a JSONObject rather than a typed bean.
 */
package ru.seltevo.bgbilling.kernel.contract.api.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;
import jakarta.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.json.JSONObject;

import ru.seltevo.common.xml.XmlAdapters;

@XmlRootElement(name = "contractInfoGetResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractInfoGetResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class ContractInfoGetResponse {

    /**
     * JAXB does not bind JSONObject as a plain value here. All conversion between the object and
     * its XML text goes through XmlAdapters.JSONAdapter, on both marshal and unmarshal.
     */
    @XmlJavaTypeAdapter(XmlAdapters.JSONAdapter.class)
    @XmlElement(name = "return", namespace = "")
    private JSONObject _return;

    public JSONObject getReturn() {
        return _return;
    }

    public void setReturn(JSONObject _return) {
        this._return = _return;
    }

}
