/*
 * Maps the objectParameterGet element to three int fields, a contract id, an entity id and an
 * entity spec id, which are written in that order. Field access lets JAXB set them directly,
 * without calling the setters.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Each name in propOrder must match a field. Reordering the list changes the element order that
 * the other side of the exchange reads.
 */
@XmlRootElement( name = "objectParameterGet" , namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/" )
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "objectParameterGet", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
	"contractId",
	"entityId",
	"entitySpecId"
} )
public class ObjectParameterGet
{
	// These fields are primitive, so each reads as 0 when its element is absent, and a sent 0
	// cannot be told apart from a missing value.
	@XmlElement( name = "contractId" , namespace = "" )
    private int contractId;

	@XmlElement( name = "entityId" , namespace = "" )
    private int entityId;

	@XmlElement( name = "entitySpecId" , namespace = "" )
    private int entitySpecId;

    public int getContractId()
    {
        return this.contractId;
    }

    public void setContractId(int contractId)
    {
        this.contractId = contractId;
    }

    public int getEntityId()
    {
        return this.entityId;
    }

    public void setEntityId(int entityId)
    {
        this.entityId = entityId;
    }

    public int getEntitySpecId()
    {
        return this.entitySpecId;
    }

    public void setEntitySpecId(int entitySpecId)
    {
        this.entitySpecId = entitySpecId;
    }

}
