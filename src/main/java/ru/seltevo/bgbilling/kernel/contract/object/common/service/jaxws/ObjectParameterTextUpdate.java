/*
 * Maps the objectParameterTextUpdate element to a contract id and an EntityAttrText. The text
 * attribute travels under the element name parameterId, so the field and propOrder both use that
 * name rather than one based on the type.
 */
package ru.seltevo.bgbilling.kernel.contract.object.common.service.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrText;

@XmlRootElement( name = "objectParameterTextUpdate" , namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/" )
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "objectParameterTextUpdate", namespace = "http://service.common.object.contract.kernel.bgbilling.seltevo.ru/", propOrder = {
	"contractId",
	"parameterId"
} )
public class ObjectParameterTextUpdate
{
	@XmlElement( name = "contractId" , namespace = "" )
    private int contractId;

	// Renaming this field requires updating propOrder as well. The annotation keeps the XML
	// element named parameterId either way.
	@XmlElement( name = "parameterId" , namespace = "" )
    private EntityAttrText parameterId;

    public int getContractId()
    {
        return this.contractId;
    }

    public void setContractId(int contractId)
    {
        this.contractId = contractId;
    }

    public EntityAttrText getParameterId()
    {
        return this.parameterId;
    }

    public void setParameterId(EntityAttrText parameterId)
    {
        this.parameterId = parameterId;
    }

}
