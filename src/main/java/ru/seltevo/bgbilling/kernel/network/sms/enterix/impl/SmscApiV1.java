/*
 * Declares the SOAP operations of the SMS gateway as a Jakarta XML Web Services endpoint
 * interface. Callers do not implement it; they get a runtime proxy from
 * SmscApiV1ImplService.getSmscApiV1ImplPort. Each call is marshalled into the request wrapper
 * element named in its annotations and tagged with the matching action URI. getAuthToken is the
 * only operation that takes a login and password; the others take a token string. Server faults
 * come back as the checked Soap*Exception classes in each throws clause, and each of those carries
 * its fault detail bean.
 */
package ru.seltevo.bgbilling.kernel.network.sms.enterix.impl;

import jakarta.jws.WebMethod;
import jakarta.jws.WebParam;
import jakarta.jws.WebResult;
import jakarta.jws.WebService;
import jakarta.xml.ws.Action;
import jakarta.xml.ws.FaultAction;
import jakarta.xml.ws.RequestWrapper;
import jakarta.xml.ws.ResponseWrapper;

import java.util.List;

import ru.seltevo.bgbilling.kernel.network.sms.enterix.Message;
import ru.seltevo.bgbilling.kernel.network.sms.enterix.MessageStatus;

/**
 * The name and target namespace have to match the port type in the service contract. If they
 * differ, the runtime cannot pair the proxy's messages with the remote operations.
 */
@WebService(name = "SmscApiV1", targetNamespace = "http://api/")
public interface SmscApiV1
{

    /**
     * The wrapper localName and namespace set the XML element that is sent and expected back, so
     * they must stay in step with the service contract. The Action URIs label the request, the
     * response and each declared fault. The result arrives as a list of strings.
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "getSourceAddrs", targetNamespace = "http://api/", className = "api.GetSourceAddrs")
    @ResponseWrapper(localName = "getSourceAddrsResponse", targetNamespace = "http://api/", className = "api.GetSourceAddrsResponse")
    @Action(input = "http://api/SmscApiV1/getSourceAddrsRequest", output = "http://api/SmscApiV1/getSourceAddrsResponse", fault = {
                    @FaultAction(className = SoapAuthException.class, value = "http://api/SmscApiV1/getSourceAddrs/Fault/SoapAuthException"),
                    @FaultAction(className = SoapInternalException.class, value = "http://api/SmscApiV1/getSourceAddrs/Fault/SoapInternalException")
    })
    public List<String> getSourceAddrs(
                    @WebParam(name = "token", targetNamespace = "")
                    String token)
        throws SoapAuthException, SoapInternalException
    ;

    /**
     * Sends one Message under the given token and returns the server's reply as a plain String.
     * This is the only operation that declares SoapBalanceException, so callers must handle that
     * fault here and nowhere else.
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "sendMsg", targetNamespace = "http://api/", className = "api.SendMsg")
    @ResponseWrapper(localName = "sendMsgResponse", targetNamespace = "http://api/", className = "api.SendMsgResponse")
    @Action(input = "http://api/SmscApiV1/sendMsgRequest", output = "http://api/SmscApiV1/sendMsgResponse", fault = {
                    @FaultAction(className = SoapAuthException.class, value = "http://api/SmscApiV1/sendMsg/Fault/SoapAuthException"),
                    @FaultAction(className = SoapInternalException.class, value = "http://api/SmscApiV1/sendMsg/Fault/SoapInternalException"),
                    @FaultAction(className = SoapBalanceException.class, value = "http://api/SmscApiV1/sendMsg/Fault/SoapBalanceException")
    })
    public String sendMsg(
                    @WebParam(name = "token", targetNamespace = "")
                    String token,
                    @WebParam(name = "msg", targetNamespace = "")
                    Message msg)
        throws SoapAuthException, SoapBalanceException, SoapInternalException
    ;

    /**
     * Looks up a message by its string id and returns its MessageStatus. This is the only
     * operation that declares SoapInvalidMsgIdException, which is raised when the server rejects
     * the id.
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "queryMsg", targetNamespace = "http://api/", className = "api.QueryMsg")
    @ResponseWrapper(localName = "queryMsgResponse", targetNamespace = "http://api/", className = "api.QueryMsgResponse")
    @Action(input = "http://api/SmscApiV1/queryMsgRequest", output = "http://api/SmscApiV1/queryMsgResponse", fault = {
                    @FaultAction(className = SoapAuthException.class, value = "http://api/SmscApiV1/queryMsg/Fault/SoapAuthException"),
                    @FaultAction(className = SoapInternalException.class, value = "http://api/SmscApiV1/queryMsg/Fault/SoapInternalException"),
                    @FaultAction(className = SoapInvalidMsgIdException.class, value = "http://api/SmscApiV1/queryMsg/Fault/SoapInvalidMsgIdException")
    })
    public MessageStatus queryMsg(
                    @WebParam(name = "token", targetNamespace = "")
                    String token,
                    @WebParam(name = "msgId", targetNamespace = "")
                    String msgId)
        throws SoapAuthException, SoapInternalException, SoapInvalidMsgIdException
    ;

    /**
     * The balance comes back as a String, not a number, so any arithmetic on it is left to the
     * caller's own parsing.
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "getBalance", targetNamespace = "http://api/", className = "api.GetBalance")
    @ResponseWrapper(localName = "getBalanceResponse", targetNamespace = "http://api/", className = "api.GetBalanceResponse")
    @Action(input = "http://api/SmscApiV1/getBalanceRequest", output = "http://api/SmscApiV1/getBalanceResponse", fault = {
                    @FaultAction(className = SoapAuthException.class, value = "http://api/SmscApiV1/getBalance/Fault/SoapAuthException"),
                    @FaultAction(className = SoapInternalException.class, value = "http://api/SmscApiV1/getBalance/Fault/SoapInternalException")
    })
    public String getBalance(
                    @WebParam(name = "token", targetNamespace = "")
                    String token)
        throws SoapAuthException, SoapInternalException
    ;

    /**
     * This operation declares no checked faults and no fault actions. Any fault the server returns
     * therefore reaches the caller as an unchecked WebServiceException, which the compiler will
     * not force anyone to catch. The result is a primitive int.
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "getVersion", targetNamespace = "http://api/", className = "api.GetVersion")
    @ResponseWrapper(localName = "getVersionResponse", targetNamespace = "http://api/", className = "api.GetVersionResponse")
    @Action(input = "http://api/SmscApiV1/getVersionRequest", output = "http://api/SmscApiV1/getVersionResponse")
    public int getVersion(
                    @WebParam(name = "token", targetNamespace = "")
                    String token);

    /**
     * Takes credentials instead of a token, and both are sent as plain parameters in the SOAP
     * body. Failed authentication arrives as SoapAuthException.
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "getAuthToken", targetNamespace = "http://api/", className = "api.GetAuthToken")
    @ResponseWrapper(localName = "getAuthTokenResponse", targetNamespace = "http://api/", className = "api.GetAuthTokenResponse")
    @Action(input = "http://api/SmscApiV1/getAuthTokenRequest", output = "http://api/SmscApiV1/getAuthTokenResponse", fault = {
                    @FaultAction(className = SoapAuthException.class, value = "http://api/SmscApiV1/getAuthToken/Fault/SoapAuthException"),
                    @FaultAction(className = SoapInternalException.class, value = "http://api/SmscApiV1/getAuthToken/Fault/SoapInternalException")
    })
    public String getAuthToken(
                    @WebParam(name = "login", targetNamespace = "")
                    String login,
                    @WebParam(name = "password", targetNamespace = "")
                    String password)
        throws SoapAuthException, SoapInternalException
    ;

    /**
     * Returns the server's answer as a String and declares the same two faults as getBalance.
     */
    @WebMethod
    @WebResult(targetNamespace = "")
    @RequestWrapper(localName = "getPaid", targetNamespace = "http://api/", className = "api.GetPaid")
    @ResponseWrapper(localName = "getPaidResponse", targetNamespace = "http://api/", className = "api.GetPaidResponse")
    @Action(input = "http://api/SmscApiV1/getPaidRequest", output = "http://api/SmscApiV1/getPaidResponse", fault = {
                    @FaultAction(className = SoapAuthException.class, value = "http://api/SmscApiV1/getPaid/Fault/SoapAuthException"),
                    @FaultAction(className = SoapInternalException.class, value = "http://api/SmscApiV1/getPaid/Fault/SoapInternalException")
    })
    public String getPaid(
                    @WebParam(name = "token", targetNamespace = "")
                    String token)
        throws SoapAuthException, SoapInternalException
    ;

}
