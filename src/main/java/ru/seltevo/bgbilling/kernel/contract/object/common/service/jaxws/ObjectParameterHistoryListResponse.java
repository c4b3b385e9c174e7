/*
 * Maps the objectParameterHistoryListResponse element to a list of ParameterHistoryEntry results.
 * Each entry is written as its own return child, in list order.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.bgbilling.kernel.contract.object.common.bean.ParameterHistoryEntry;

@XmlRootElement( name = "objectParameterHistoryListResponse" , namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/" )
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "objectParameterHistoryListResponse", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/" )
public class ObjectParameterHistoryListResponse
{
	/**
	 * The name _return sidesteps the return keyword. A null list and an empty list both write no
	 * return elements, so the XML cannot tell the two apart.
	 */
	@XmlElement( name = "return" , namespace = "" )
    private List<ParameterHistoryEntry> _return;

    public List<ParameterHistoryEntry> getReturn()
    {
        return this._return;
    }

    public void setReturn(List<ParameterHistoryEntry> _return)
    {
        this._return = _return;
    }

}
