/*
 * Carries a contract parameter change to listeners before it is applied, along with an error text
 * they can set. The constructor accepts either a plain value or an EntityAttr. For an EntityAttr
 * it keeps the attribute and stores in value the shape that convertEntityAttrToOldValue derives
 * from it, so callers can read either form. ContractParamChangedEvent in the same package uses the
 * same static converter, so both events expose the same value shapes.
 */
package ru.seltevo.bgbilling.kernel.event.events;

import seltevo.billing.server.contract.bean.ContractAddressParamValue;
import seltevo.billing.server.contract.bean.ContractEmailParamValue;

import jakarta.xml.bind.annotation.XmlRootElement;

import java.util.Collections;

import ru.seltevo.bgbilling.kernel.contract.param.common.bean.MultiListParamValues;
import ru.seltevo.bgbilling.kernel.contract.param.common.bean.PhoneParamItem;
import ru.seltevo.bgbilling.kernel.contract.param.common.bean.PhoneParamValue;
import ru.seltevo.bgbilling.kernel.event.common.LocalEvent;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttr;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrAddress;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrBoolean;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrContract;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrDate;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrEmail;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrList;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrMultiList;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrPhone;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrText;
import ru.seltevo.oss.kernel.entity.common.bean.enums.EntitySpecAttrType;

/**
 * Событие при изменении значения дополнительного параметра договора.
 * <p>В качестве значения {@link #value} могут приходить разные классы, в том числе сложные.
 */
@XmlRootElement
public class ContractParamBeforeChangeEvent extends LocalEvent {
    private int paramId; // идентификатор параметра
    /**
     * Holds either the value passed in unchanged or the converted form of an EntityAttr, so its
     * class depends on the parameter type.
     */
    private Object value;
    /**
     * Set by a listener through setError and null until then.
     */
    private String error;
    /**
     * Set only when the constructor received an EntityAttr; otherwise it stays null.
     */
    private EntityAttr entityAttr;

    protected ContractParamBeforeChangeEvent() {
        super();
    }

    public ContractParamBeforeChangeEvent(int userId, int contractId, int parameterId, Object value) {
        super(0, contractId, userId);
        this.paramId = parameterId;
        // An EntityAttr is both kept and converted, so getValue and getEntityAttr describe the
        // same change; a null value takes the else branch and leaves both fields null.
        if (value instanceof EntityAttr) {
            entityAttr = (EntityAttr) value;
            this.value = convertEntityAttrToOldValue(entityAttr);
        } else {
            this.value = value;
        }
    }

    @Override
    public String getError() {
        return error;
    }

    @Override
    public void setError(String error) {
        this.error = error;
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

    /**
     * Конвертирует значение из {@link EntityAttr} в старые исторические
     * данные
     */
    static Object convertEntityAttrToOldValue(final EntityAttr entityAttr) {
        // A null attribute yields null instead of reaching the type switch.
        if (entityAttr == null) {
            return null;
        }

        // The attribute's type code selects the branch, and each branch casts to the matching
        // EntityAttr subclass; DATE, TEXT, LIST, BOOLEAN and CONTRACT return the attribute's own
        // getValue result.
        switch (EntitySpecAttrType.optEntitySpecAttrType(entityAttr.getType()).get()) {
            case DATE: {
                return ((EntityAttrDate) entityAttr).getValue();
            }
            case TEXT: {
                return ((EntityAttrText) entityAttr).getValue();
            }
            case LIST: {
                return ((EntityAttrList) entityAttr).getValue();
            }
            case BOOLEAN: {
                return ((EntityAttrBoolean) entityAttr).getValue();
            }
            case CONTRACT: {
                return ((EntityAttrContract) entityAttr).getValue();
            }
            // Copies each address field into a ContractAddressParamValue and uses the attribute
            // title as the address text.
            case ADDRESS: {
                EntityAttrAddress addressAttr = (EntityAttrAddress) entityAttr;
                return new ContractAddressParamValue()
                        .setHouseId(addressAttr.getHouseId())
                        .setFlat(addressAttr.getFlat())
                        .setRoom(addressAttr.getRoom())
                        .setPod(addressAttr.getPod())
                        .setFloor(addressAttr.getFloor())
                        .setComment(addressAttr.getComment())
                        .setFormatKey(addressAttr.getFormatKey())
                        .setAddress(addressAttr.getTitle());
            }
            // Only the address data comes from the attribute; the email id is fixed at 0 and the
            // mail set is empty.
            case EMAIL: {
                EntityAttrEmail emailAttr = (EntityAttrEmail) entityAttr;
                return new ContractEmailParamValue()
                        .setEmailId(0)
                        .setEmail(emailAttr.getData())
                        .setMailSet(Collections.emptySet());
            }
            // Each contact becomes one PhoneParamItem carrying its phone and comment; a null
            // contact list adds no items, while setPhones still receives the attribute's data.
            case PHONE: {
                EntityAttrPhone phoneAttr = (EntityAttrPhone) entityAttr;
                PhoneParamValue value = new PhoneParamValue();

                if (phoneAttr.getContactList() != null) {
                    phoneAttr.getContactList()
                            .forEach(contact -> value.addPhoneItem(new PhoneParamItem()
                                    .setPhone(contact.getPhone())
                                    .setFormat("")
                                    .setComment(contact.getComment())
                            ));
                }

                value.setPhones(phoneAttr.getData());
                return value;
            }
            // The multi-list value is rebuilt by parsing the attribute's title text.
            case MULTILIST: {
                EntityAttrMultiList multiListAttr = (EntityAttrMultiList) entityAttr;
                MultiListParamValues value = new MultiListParamValues();
                value.parseTitleValue(multiListAttr.getTitle());
                return value;
            }
            // Types without their own branch return the attribute itself, so getValue may then
            // hold an EntityAttr.
            default:
                return entityAttr;
        }
    }
}
