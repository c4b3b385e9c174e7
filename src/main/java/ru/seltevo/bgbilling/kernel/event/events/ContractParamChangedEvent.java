/*
 * Queue event that reports a changed contract parameter with its id, its value and, when one was
 * given, the original EntityAttr. An EntityAttr argument goes through
 * ContractParamBeforeChangeEvent's converter, so the value shapes match those of the before-change
 * event.
 */
package ru.seltevo.bgbilling.kernel.event.events;

import seltevo.billing.server.contract.bean.ContractAddressParamValue;
import seltevo.billing.server.contract.bean.ContractEmailParamValue;

import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlSeeAlso;

import ru.seltevo.bgbilling.kernel.contract.param.common.bean.MultiListParamValues;
import ru.seltevo.bgbilling.kernel.contract.param.common.bean.PhoneParamValue;
import ru.seltevo.bgbilling.kernel.event.common.QueueEvent;
import ru.seltevo.common.SerialUtils;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttr;

/**
 * Событие при изменении значения дополнительного параметра договора.
 * <p>
 * В качестве {@link #value} могут приходить разные классы в том числе сложные.
 */
@XmlSeeAlso({ContractAddressParamValue.class, ContractEmailParamValue.class, PhoneParamValue.class, MultiListParamValues.class, EntityAttr.class})
@XmlRootElement
public class ContractParamChangedEvent extends QueueEvent {
    // Derived from the class through SerialUtils.
    private static final long serialVersionUID = SerialUtils.generateSerialVersionUID(ContractParamChangedEvent.class);

    private int paramId;
    // Declared as Object; the classes in XmlSeeAlso are the shapes the converter can produce, plus
    // EntityAttr for the types it passes through.
    private Object value;
    private EntityAttr entityAttr;

    // Leaves every field at its default: id 0 and both references null.
    protected ContractParamChangedEvent() {
    }

    public ContractParamChangedEvent(int userId, int contractId, int paramId, Object value) {
        super(0, contractId, userId);
        this.paramId = paramId;
        // The value parameter is replaced by its converted form before it is stored; a plain value
        // or null is stored as given, and entityAttr stays null.
        if (value instanceof EntityAttr) {
            this.entityAttr = (EntityAttr) value;
            value = ContractParamBeforeChangeEvent.convertEntityAttrToOldValue(entityAttr);
        }
        this.value = value;
    }

    public int getParamId() {
        return paramId;
    }

    public Object getValue() {
        return value;
    }

    public EntityAttr getEntityAttr() {
        return entityAttr;
    }
}
