/*
 * Builds SmscApiV1 proxies from a WSDL location and this service's qualified name. The default
 * location is a fixed URL that the static initializer parses once. Any parse failure is stored
 * there rather than thrown, and it is rethrown only when a constructor without a URL argument
 * calls __getWsdlLocation. The constructors that take a URL skip the default and the stored
 * failure. getSmscApiV1ImplPort then returns a typed proxy for the single port.
 */
package ru.seltevo.bgbilling.kernel.network.sms.enterix.impl;

import jakarta.xml.ws.Service;
import jakarta.xml.ws.WebEndpoint;
import jakarta.xml.ws.WebServiceClient;
import jakarta.xml.ws.WebServiceException;
import jakarta.xml.ws.WebServiceFeature;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;

@WebServiceClient(name = "SmscApiV1ImplService", targetNamespace = "http://impl.api/", wsdlLocation = "http://soap.enterix.ru:10002/SoapApiV1?wsdl")
public class SmscApiV1ImplService
    extends Service
{

    /**
     * Set by the static initializer, and null only when parsing the default URL failed.
     */
    private final static URL SMSCAPIV1IMPLSERVICE_WSDL_LOCATION;

    /**
     * Non-null exactly when the location above is null, so only one of the two fields is ever set.
     */
    private final static WebServiceException SMSCAPIV1IMPLSERVICE_EXCEPTION;

    private final static QName SMSCAPIV1IMPLSERVICE_QNAME = new QName("http://impl.api/", "SmscApiV1ImplService");

    static
    {
        URL url = null;
        WebServiceException e = null;
        try
        {
            url = new URL("http://soap.enterix.ru:10002/SoapApiV1?wsdl");
        }
        catch( MalformedURLException ex )
        {
            e = new WebServiceException(ex);
        }
        SMSCAPIV1IMPLSERVICE_WSDL_LOCATION = url;
        SMSCAPIV1IMPLSERVICE_EXCEPTION = e;
    }

    /**
     * Throws the stored WebServiceException if the default URL could not be parsed.
     */
    public SmscApiV1ImplService()
    {
        super(__getWsdlLocation(), SMSCAPIV1IMPLSERVICE_QNAME);
    }

    public SmscApiV1ImplService( WebServiceFeature... features )
    {
        super(__getWsdlLocation(), SMSCAPIV1IMPLSERVICE_QNAME, features);
    }

    /**
     * Passing an explicit location bypasses both the default URL and the stored parse error.
     */
    public SmscApiV1ImplService( URL wsdlLocation )
    {
        super(wsdlLocation, SMSCAPIV1IMPLSERVICE_QNAME);
    }

    public SmscApiV1ImplService( URL wsdlLocation, WebServiceFeature... features )
    {
        super(wsdlLocation, SMSCAPIV1IMPLSERVICE_QNAME, features);
    }

    /**
     * Also replaces the service name, which must then match a service in the given WSDL.
     */
    public SmscApiV1ImplService( URL wsdlLocation, QName serviceName )
    {
        super(wsdlLocation, serviceName);
    }

    public SmscApiV1ImplService( URL wsdlLocation, QName serviceName, WebServiceFeature... features )
    {
        super(wsdlLocation, serviceName, features);
    }

    /**
     * 
     * @return returns SmscApiV1
     */
    @WebEndpoint(name = "SmscApiV1ImplPort")
    public SmscApiV1 getSmscApiV1ImplPort()
    {
        // The port name must match a port in the WSDL, and the proxy is typed as SmscApiV1.
        return super.getPort(new QName("http://impl.api/", "SmscApiV1ImplPort"), SmscApiV1.class);
    }

    /**
     * 
     * @param features
     *            A list of {@link jakarta.xml.ws.WebServiceFeature} to configure
     *            on the proxy. Supported features not in the
     *            <code>features</code> parameter will have their default values.
     * @return returns SmscApiV1
     */
    @WebEndpoint(name = "SmscApiV1ImplPort")
    public SmscApiV1 getSmscApiV1ImplPort( WebServiceFeature... features )
    {
        return super.getPort(new QName("http://impl.api/", "SmscApiV1ImplPort"), SmscApiV1.class, features);
    }

    /**
     * Rethrows the same stored exception instance on every failing call, so repeated constructions
     * report the original parse cause.
     */
    private static URL __getWsdlLocation()
    {
        if( SMSCAPIV1IMPLSERVICE_EXCEPTION != null )
        {
            throw SMSCAPIV1IMPLSERVICE_EXCEPTION;
        }
        return SMSCAPIV1IMPLSERVICE_WSDL_LOCATION;
    }

}
