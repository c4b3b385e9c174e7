/*
 * Holds one contract object parameter for web-service transfer: ids, title, value and history
 * text. Each is bound as an XML attribute straight from its private field, so no setters are
 * needed. The empty constructor lets JAXB instantiate the class.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.dto;

import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ContractObjectParameterDTO {
    @XmlAttribute private int parameterId;
    @XmlAttribute private int typeId;
    @XmlAttribute private String title;
    @XmlAttribute private String value;
    @XmlAttribute private String history;

    public ContractObjectParameterDTO() {}

    /**
     * History comes before value here, unlike the field order, so swapping the last two String
     * arguments still compiles.
     */
    public ContractObjectParameterDTO(int parameterId, int typeId, String title, String history, String value) {
        this.parameterId = parameterId;
        this.typeId = typeId;
        this.title = title;
        this.history = history;
        this.value = value;
    }

    public int getParameterId() {
        return parameterId;
    }

    public int getTypeId() {
        return typeId;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    public String getHistory() {
        return history;
    }

    @Override
    public String toString() {
        return getTitle();
    }
}
