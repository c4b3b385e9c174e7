/*
 * Builds client-side JAX-WS plumbing that adds a user name and password to SOAP calls made through
 * ports using its resolver. The constructor reads both values from a ParameterMap once.
 * newHandlerResolver then gives each port a chain with one ServiceAuthenticationSOAPHandler, an
 * inner class that reads those two fields from the enclosing client. On each outbound message the
 * handler logs the target, makes sure a SOAP header exists and appends an auth element with the
 * credentials; inbound messages and faults pass through unchanged.
 */
package ru.seltevo.bgbilling.kernel.container.ws.server;

import jakarta.xml.soap.SOAPElement;
import jakarta.xml.soap.SOAPEnvelope;
import jakarta.xml.soap.SOAPException;
import jakarta.xml.soap.SOAPFactory;
import jakarta.xml.soap.SOAPHeader;
import jakarta.xml.ws.Service;
import jakarta.xml.ws.handler.Handler;
import jakarta.xml.ws.handler.HandlerResolver;
import jakarta.xml.ws.handler.MessageContext;
import jakarta.xml.ws.handler.PortInfo;
import jakarta.xml.ws.handler.soap.SOAPHandler;
import jakarta.xml.ws.handler.soap.SOAPMessageContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.xml.namespace.QName;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.common.ParameterMap;

/**
 * Клиент "внешнего" взаимодействия с {@link WSServices}
 */
public final class WSClient
    extends ru.seltevo.bgbilling.kernel.container.ws.common.WSClient
{
    private static final Logger logger = LogManager.getLogger();

    /** Имя пользователя для авторизации в веб-сервисах */
    private final String username;

    /** Пароль пользователя для авторизации в веб-сервисах */
    private final String password;

    public WSClient(ParameterMap params)
    {
        // Delegates with staticCache set to true.
        this(params, true);
    }

    public WSClient(ParameterMap params, boolean staticCache)
    {
        super(staticCache);
        // Credentials are read once, with an empty string passed as the default argument, and both
        // fields are final, so every handler created later sees the same pair.
        this.username = params.get("system.username", "");
        this.password = params.get("system.password", "");
    }

    /**
     * @param url      адрес wsdl-описания сервиса
     * @param iface    интерфейс получаемого сервиса
     * @param moduleId идентификатор модуля {@code 0} для сервисов ядра
     * @return "прокси" к сервису, реализующему {@code iface}
     */
    @Override
    public <T> T getPort(final String url, Class<T> iface, int moduleId)
    {
        // Forwards to the four-argument overload with null as the third argument.
        return getPort(url, iface, null, moduleId);
    }

    /**
     * @param webService сервис "web-сгенерированный" через wsimport
     */
    @Override
    public HandlerResolver newHandlerResolver(final Service webService)
    {
        return new HandlerResolver()
        {
            @Override
            public List<Handler> getHandlerChain(PortInfo portInfo)
            {
                // A new list and a new handler are built on every call, so each port gets its own
                // handler instance, all bound to the same webService and this client's
                // credentials.
                List<Handler> result = new ArrayList<>();
                result.add(new ServiceAuthenticationSOAPHandler(webService));
                return result;
            }
        };
    }

    /**
     * Добавляет в заголовок SOAP-сообщения данные для аутентификации его получателем.
     * <pre>{@code
     * <q0:auth xmlns:q0="http://ws.base.kernel.bgbilling.seltevo.ru/" pswd="p1" user="u1"/>
     * }</pre>
     * Для успешной авторизации получатель должен иметь пользователя с именем {@link #username} и паролем {@link #password}
     *
     * @see WSServices.ServiceAuthenticationSOAPHandler
     */
    class ServiceAuthenticationSOAPHandler
        implements SOAPHandler<SOAPMessageContext>
    {
        /**
         * Used only to log the WSDL location of the service being called.
         */
        private final Service service;

        ServiceAuthenticationSOAPHandler(Service service)
        {
            this.service = service;
        }

        @Override
        public Set<QName> getHeaders()
        {
            return null;
        }

        @Override
        public void close(MessageContext context)
        {
        }

        @Override
        public boolean handleFault(SOAPMessageContext context)
        {
            // Returning true lets fault processing continue along the chain unchanged.
            return true;
        }

        @Override
        public boolean handleMessage(SOAPMessageContext context)
        {
            try
            {
                boolean outbound = (Boolean)context.get(SOAPMessageContext.MESSAGE_OUTBOUND_PROPERTY);
                // Responses coming back are left alone; only requests leaving this client get the
                // auth element.
                if (outbound)
                {
                    QName operation = (QName)context.get(MessageContext.WSDL_OPERATION);
                    // The log line is the WSDL location, an arrow, the service QName and, when the
                    // operation is known, a colon and its local name.
                    logger.info(service.getWSDLDocumentLocation()+" -> "+context.get(MessageContext.WSDL_SERVICE)+ (operation != null ? ":"+operation.getLocalPart() : ""));

                    SOAPEnvelope se = context.getMessage().getSOAPPart().getEnvelope();
                    SOAPHeader sh = se.getHeader();

                    // A message may have no header element yet, so one is created before the
                    // credentials are appended.
                    if (sh == null)
                    {
                        sh = se.addHeader();
                    }
                    SOAPFactory soapFactory = SOAPFactory.newInstance();
                    // The element goes into the namespace the receiving side looks for, created
                    // with an empty prefix string.
                    SOAPElement auth = soapFactory.createElement("auth", "", "http://ws.base.kernel.bgbilling.seltevo.ru/");
                    auth.setAttribute("user", username);
                    auth.setAttribute("pswd", password);
                    sh.addChildElement(auth);
                }
            }
            catch (SOAPException e)
            {
                // A SOAPException is only printed; control falls through to return true, so the
                // call proceeds even if the header could not be built.
                e.printStackTrace();
            }
            return true;
        }
    }
}
