/*
 * Carries the result of the contractCommentPatternList operation as a JSONObject inside the
 * contractCommentPatternListResponse root element. The field goes through an adapter whenever it
 * is marshalled or unmarshalled.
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

@XmlRootElement(name = "contractCommentPatternListResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contractCommentPatternListResponse", namespace = "http://service.common.api.contract.kernel.bgbilling.seltevo.ru/")
public class ContractCommentPatternListResponse {

	/**
	 * XmlAdapters.JSONAdapter converts between the JSONObject and the form JAXB writes and reads.
	 * The element is named return, which is a Java keyword, so the field is called _return.
	 */
	@XmlJavaTypeAdapter(XmlAdapters.JSONAdapter.class)
	@XmlElement(name = "return", namespace = "")
    private JSONObject _return;

    public JSONObject getReturn() {
        return this._return;
    }

    public void setReturn(JSONObject _return) {
        this._return = _return;
    }

}
