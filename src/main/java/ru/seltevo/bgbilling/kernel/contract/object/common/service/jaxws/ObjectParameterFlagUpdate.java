/*
 * Maps the objectParameterFlagUpdate element to an object holding a contract id and an
 * EntityAttrBoolean. JAXB fills the private fields directly because of field access, so logic
 * added to the setters would not run while unmarshalling.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrBoolean;

/**
 * propOrder puts contractId before entityAttrBoolean in the XML, and each name listed must match a
 * field.
 */
@XmlRootElement( name = "objectParameterFlagUpdate" , namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/" )
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "objectParameterFlagUpdate", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
	"contractId",
	"entityAttrBoolean"
} )
public class ObjectParameterFlagUpdate
{
	@XmlElement( name = "contractId" , namespace = "" )
    private int contractId;

	// A null value is left out of the written XML rather than sent as an empty element.
	@XmlElement( name = "entityAttrBoolean" , namespace = "" )
    private EntityAttrBoolean entityAttrBoolean;

    public int getContractId()
    {
        return this.contractId;
    }

    public void setContractId(int contractId)
    {
        this.contractId = contractId;
    }

    public EntityAttrBoolean getEntityAttrBoolean()
    {
        return this.entityAttrBoolean;
    }

    public void setEntityAttrBoolean(EntityAttrBoolean entityAttrBoolean)
    {
        this.entityAttrBoolean = entityAttrBoolean;
    }

}
