/*
 * Reply wrapper for getKitItems: the returned id and title pairs travel as repeated unqualified
 * return elements, which JAXB gathers into one list through field access.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.List;

import ru.seltevo.common.model.IdTitle;

/**
 * Wrapper bean mapped to the web method operation getKitItems
 *
 */
@XmlRootElement(name = "getKitItemsResponse", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "getKitItemsResponse", namespace = "http://service.common.bgsecure.kernel.bgbilling.seltevo.ru/")
public class GetKitItemsResponse {

    /**
     * Every return element becomes one list entry in document order, and with none present the
     * field stays null rather than empty.
     */
    @XmlElement(name = "return", namespace = "")
    private List<IdTitle> _return;

    /**
     *
     * @return returns List<IdTitle>
     */
    public List<IdTitle> getReturn() {
        return _return;
    }

    /**
     *
     * @param _return the value for the _return property
     */
    public void setReturn(List<IdTitle> _return) {
        this._return = _return;
    }

}
