/*
 * Checked exception the runtime raises only from queryMsg, the single operation declaring it, when
 * the server rejects the message id. The unmarshalled fault detail is held as the same-named bean
 * from the parent package.
 */
package ru.seltevo.bgbilling.kernel.network.sms.enterix.impl;

import jakarta.xml.ws.WebFault;

/**
 * The name and namespace must match the fault element in the service contract so the runtime maps
 * this fault here.
 */
@WebFault(name = "SoapInvalidMsgIdException", targetNamespace = "http://api/")
public class SoapInvalidMsgIdException
    extends Exception
{

    /**
     * Java type that goes as soapenv:Fault detail element.
     * 
     */
    private ru.seltevo.bgbilling.kernel.network.sms.enterix.SoapInvalidMsgIdException faultInfo;

    /**
     * Stores the message and detail bean. The runtime relies on this constructor shape and the one
     * with a cause.
     */
    public SoapInvalidMsgIdException( String message, ru.seltevo.bgbilling.kernel.network.sms.enterix.SoapInvalidMsgIdException faultInfo )
    {
        super(message);
        this.faultInfo = faultInfo;
    }

    public SoapInvalidMsgIdException( String message, ru.seltevo.bgbilling.kernel.network.sms.enterix.SoapInvalidMsgIdException faultInfo, Throwable cause )
    {
        super(message, cause);
        this.faultInfo = faultInfo;
    }

    /**
     * 
     * @return returns fault bean:
     *         ru.seltevo.bgbilling.kernel.network.sms.enterix.
     *         SoapInvalidMsgIdException
     */
    public ru.seltevo.bgbilling.kernel.network.sms.enterix.SoapInvalidMsgIdException getFaultInfo()
    {
        // Returns the detail bean exactly as it was stored, which may be null.
        return faultInfo;
    }

}
