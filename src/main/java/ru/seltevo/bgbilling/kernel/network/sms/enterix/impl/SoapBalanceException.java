/*
 * Checked exception that the runtime raises when sendMsg, the only operation declaring it, returns
 * a balance fault. The unmarshalled detail is kept as the same-named bean from the parent package.
 */
package ru.seltevo.bgbilling.kernel.network.sms.enterix.impl;

import jakarta.xml.ws.WebFault;

/**
 * The fault name and namespace must match the service's fault element so the runtime selects this
 * class.
 */
@WebFault(name = "SoapBalanceException", targetNamespace = "http://api/")
public class SoapBalanceException
    extends Exception
{

    /**
     * Java type that goes as soapenv:Fault detail element.
     * 
     */
    private ru.seltevo.bgbilling.kernel.network.sms.enterix.SoapBalanceException faultInfo;

    public SoapBalanceException( String message, ru.seltevo.bgbilling.kernel.network.sms.enterix.SoapBalanceException faultInfo )
    {
        super(message);
        this.faultInfo = faultInfo;
    }

    public SoapBalanceException( String message, ru.seltevo.bgbilling.kernel.network.sms.enterix.SoapBalanceException faultInfo, Throwable cause )
    {
        super(message, cause);
        this.faultInfo = faultInfo;
    }

    /**
     * 
     * @return returns fault bean:
     *         ru.seltevo.bgbilling.kernel.network.sms.enterix.SoapBalanceException
     */
    public ru.seltevo.bgbilling.kernel.network.sms.enterix.SoapBalanceException getFaultInfo()
    {
        return faultInfo;
    }

}
