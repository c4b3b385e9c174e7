/*
 * Maps the objectParameterDateUpdate element in the service namespace to an object holding a
 * contract id and an EntityAttrDate. Access is by field, so JAXB reads and writes the two private
 * fields directly and the accessors serve only Java callers.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrDate;

/**
 * propOrder writes contractId before entityAttrDate. Every name listed must match a field, or JAXB
 * rejects the class.
 */
@XmlRootElement( name = "objectParameterDateUpdate" , namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/" )
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "objectParameterDateUpdate", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
	"contractId",
	"entityAttrDate"
} )
public class ObjectParameterDateUpdate
{
	// The empty namespace keeps this child unqualified. An absent element leaves the int at 0.
	@XmlElement( name = "contractId" , namespace = "" )
    private int contractId;

	@XmlElement( name = "entityAttrDate" , namespace = "" )
    private EntityAttrDate entityAttrDate;

    public int getContractId()
    {
        return this.contractId;
    }

    public void setContractId(int contractId)
    {
        this.contractId = contractId;
    }

    public EntityAttrDate getEntityAttrDate()
    {
        return this.entityAttrDate;
    }

    public void setEntityAttrDate(EntityAttrDate entityAttrDate)
    {
        this.entityAttrDate = entityAttrDate;
    }

}
