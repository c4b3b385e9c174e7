/*
 * Checked exception the web-service runtime raises on the client when an SmscApiV1 call returns an
 * authentication fault. Every operation except getVersion declares it. The fault detail is
 * unmarshalled into the same-named bean in the parent package and kept in faultInfo.
 */
package ru.seltevo.bgbilling.kernel.network.sms.enterix.impl;

import jakarta.xml.ws.WebFault;

/**
 * The name and namespace must match the fault element, or the runtime cannot map the fault to this
 * class.
 */
@WebFault(name = "SoapAuthException", targetNamespace = "http://api/")
public class SoapAuthException
    extends Exception
{

    /**
     * Java type that goes as soapenv:Fault detail element.
     * 
     */
    private ru.seltevo.bgbilling.kernel.network.sms.enterix.SoapAuthException faultInfo;

    /**
     * This constructor and the one with a cause have the shapes the runtime uses to build the
     * exception from a fault.
     */
    public SoapAuthException( String message, ru.seltevo.bgbilling.kernel.network.sms.enterix.SoapAuthException faultInfo )
    {
        super(message);
        this.faultInfo = faultInfo;
    }

    public SoapAuthException( String message, ru.seltevo.bgbilling.kernel.network.sms.enterix.SoapAuthException faultInfo, Throwable cause )
    {
        super(message, cause);
        this.faultInfo = faultInfo;
    }

    /**
     * 
     * @return returns fault bean:
     *         ru.seltevo.bgbilling.kernel.network.sms.enterix.SoapAuthException
     */
    public ru.seltevo.bgbilling.kernel.network.sms.enterix.SoapAuthException getFaultInfo()
    {
        // Returns the stored bean itself, which is null if the constructor was given null.
        return faultInfo;
    }

}
