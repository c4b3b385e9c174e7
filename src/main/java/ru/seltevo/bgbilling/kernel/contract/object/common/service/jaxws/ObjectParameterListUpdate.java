/*
 * Maps the objectParameterListUpdate element to an object holding a contract id and an
 * EntityAttrList. Under field access, JAXB reads and writes these private fields directly, and the
 * accessors are for Java callers.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrList;

/**
 * propOrder writes contractId first and entityAttrList second. Each listed name must match a
 * field, or JAXB rejects the class.
 */
@XmlRootElement( name = "objectParameterListUpdate" , namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/" )
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "objectParameterListUpdate", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
	"contractId",
	"entityAttrList"
} )
public class ObjectParameterListUpdate
{
	@XmlElement( name = "contractId" , namespace = "" )
    private int contractId;

	// A null value here omits the entityAttrList element from the written XML.
	@XmlElement( name = "entityAttrList" , namespace = "" )
    private EntityAttrList entityAttrList;

    public int getContractId()
    {
        return this.contractId;
    }

    public void setContractId(int contractId)
    {
        this.contractId = contractId;
    }

    public EntityAttrList getEntityAttrList()
    {
        return this.entityAttrList;
    }

    public void setEntityAttrList(EntityAttrList entityAttrList)
    {
        this.entityAttrList = entityAttrList;
    }

}
