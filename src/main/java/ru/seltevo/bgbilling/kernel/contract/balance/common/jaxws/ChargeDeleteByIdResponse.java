/*
 * Holds the SOAP response body for the chargeDeleteById operation, which ChargeService names as
 * its ResponseWrapper for the single-argument chargeDelete. It carries only the int that
 * chargeDelete returns.
 */
package ru.seltevo.bgbilling.kernel.contract.balance.common.jaxws;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

@XmlRootElement( name = "chargeDeleteByIdResponse", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/" )
@XmlAccessorType( XmlAccessType.FIELD )
@XmlType( name = "chargeDeleteByIdResponse", namespace = "http://service.common.balance.contract.kernel.bgbilling.seltevo.ru/" )
public class ChargeDeleteByIdResponse
{

    /**
     * The field takes a leading underscore because return is a Java keyword; the XML element is
     * still named return, and the namespace is empty, so it stays unqualified.
     */
    @XmlElement( name = "return", namespace = "" )
    private int _return;

    public int getReturn()
    {
        return this._return;
    }

    public void setReturn( int _return )
    {
        this._return = _return;
    }

}
