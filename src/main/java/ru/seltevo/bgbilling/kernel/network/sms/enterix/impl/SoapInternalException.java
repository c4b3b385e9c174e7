/*
 * Checked exception the runtime raises when an SmscApiV1 call returns an internal-error fault.
 * Every operation except getVersion declares it. The detail element is unmarshalled into the
 * same-named bean from the parent package and kept in faultInfo.
 */
package ru.seltevo.bgbilling.kernel.network.sms.enterix.impl;

import jakarta.xml.ws.WebFault;

/**
 * The name and namespace must match the declared fault element, or the fault surfaces as an
 * unchecked exception.
 */
@WebFault(name = "SoapInternalException", targetNamespace = "http://api/")
public class SoapInternalException
    extends Exception
{

    /**
     * Java type that goes as soapenv:Fault detail element.
     * 
     */
    private ru.seltevo.bgbilling.kernel.network.sms.enterix.SoapInternalException faultInfo;

    public SoapInternalException( String message, ru.seltevo.bgbilling.kernel.network.sms.enterix.SoapInternalException faultInfo )
    {
        super(message);
        this.faultInfo = faultInfo;
    }

    /**
     * The cause-carrying form keeps the underlying Throwable for stack traces.
     */
    public SoapInternalException( String message, ru.seltevo.bgbilling.kernel.network.sms.enterix.SoapInternalException faultInfo, Throwable cause )
    {
        super(message, cause);
        this.faultInfo = faultInfo;
    }

    /**
     * 
     * @return returns fault bean:
     *         ru.seltevo.bgbilling.kernel.network.sms.enterix.SoapInternalException
     */
    public ru.seltevo.bgbilling.kernel.network.sms.enterix.SoapInternalException getFaultInfo()
    {
        // Returns the detail bean unchanged, so it may be null.
        return faultInfo;
    }

}
