/*
 * Binds a response element whose single return child holds a JSONObject converted to and from XML
 * through an adapter.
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

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractTitleAndCommentGetResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlRootElement(name = "contractTitleAndCommentGetResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class ContractTitleAndCommentGetResponse {

    /**
     * The field is a JSONObject but travels as whatever value type XmlAdapters.JSONAdapter maps it
     * to. Marshal and unmarshal both pass through that adapter, so changing it changes the wire
     * form of this element.
     */
    @XmlJavaTypeAdapter(value = XmlAdapters.JSONAdapter.class)
    @XmlElement(required = false, name = "return", namespace = "")
    private JSONObject _return;

    public JSONObject getReturn() {
        return _return;
    }

    public void setReturn(JSONObject _return) {
        this._return = _return;
    }
}
