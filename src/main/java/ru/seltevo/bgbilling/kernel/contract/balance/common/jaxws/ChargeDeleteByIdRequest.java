/*
 * Holds the SOAP request body for the chargeDeleteById operation, which ChargeService names as its
 * RequestWrapper for the single-argument chargeDelete. With field access, JAXB reads and writes
 * chargeId directly, and the getter and setter are only for Java callers.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement( name = "chargeDeleteById", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/" )
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "chargeDeleteById", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/" )
public class ChargeDeleteByIdRequest
{

    /**
     * An empty namespace makes chargeId an unqualified child of the qualified wrapper element; if
     * the element is missing, the int stays at 0.
     */
    @XmlElement( name = "chargeId", namespace = "" )
    private int chargeId;

    public int getChargeId()
    {
        return this.chargeId;
    }

    public void setChargeId( int chargeId )
    {
        this.chargeId = chargeId;
    }

}
