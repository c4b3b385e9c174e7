/*
 * Routes servlet requests to JAX-WS endpoints and builds those endpoints from service
 * implementation classes. A subclass maps a request path to a ServletAdapter through getTarget,
 * and handle and handlePut forward the request to it, answering 404 when no adapter is found and
 * 500 when handling throws. createWsEndpoint reads @WebService from the implementation's
 * interfaces and @MTOM, builds the binding, installs the handler chain and creates the endpoint
 * under a temporarily swapped context class loader. The default chain holds LoggingSOAPHandler,
 * which logs message bodies only when a subclass overrides isLoggingEnabled to return true.
 */
package ru.seltevo.bgbilling.kernel.container.ws.server;

import com.sun.xml.ws.api.BindingID;
import com.sun.xml.ws.api.WSBinding;
import com.sun.xml.ws.api.server.InstanceResolver;
import com.sun.xml.ws.api.server.InstanceResolverAnnotation;
import com.sun.xml.ws.api.server.Invoker;
import com.sun.xml.ws.api.server.SDDocumentSource;
import com.sun.xml.ws.api.server.WSEndpoint;
import com.sun.xml.ws.binding.WebServiceFeatureList;
import com.sun.xml.ws.model.RuntimeModeler;
import com.sun.xml.ws.resources.ServerMessages;
import com.sun.xml.ws.server.EndpointFactory;
import com.sun.xml.ws.transport.http.servlet.ServletAdapter;
import com.sun.xml.ws.util.exception.JAXWSExceptionBase;

import jakarta.jws.WebService;
import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.xml.soap.SOAPException;
import jakarta.xml.ws.WebServiceException;
import jakarta.xml.ws.handler.Handler;
import jakarta.xml.ws.handler.MessageContext;
import jakarta.xml.ws.handler.soap.SOAPHandler;
import jakarta.xml.ws.handler.soap.SOAPMessageContext;
import jakarta.xml.ws.http.HTTPBinding;
import jakarta.xml.ws.soap.MTOM;
import jakarta.xml.ws.soap.MTOMFeature;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.xml.namespace.QName;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.kernel.dynamic.server.DatabaseClassLoader;
import ru.seltevo.common.Utils;
import ru.seltevo.common.util.Pool;

/**
 * Адаптер для вебсервисов.
 *
 **/
public abstract class JaxWSAdapter
{
    private static final Logger logger = LogManager.getLogger();
    protected final ServletContext servletContext;
    /**
     * One container wraps the servlet context and is shared by every endpoint built through
     * createWsEndpoint.
     */
    protected final ServletContainer servletContainer;

    /**
     * @param servletContext
     */
    public JaxWSAdapter(ServletContext servletContext)
    {
        this.servletContext = servletContext;
        this.servletContainer = new ServletContainer(servletContext);
    }

	/**
	 * Resolves the request path to the adapter serving it; returning null makes handle answer 404
	 * and handlePut set 404.
	 */
	protected abstract ServletAdapter getTarget(String pathInfo, HttpServletRequest request);


    /**
     * Получает ключ модуля
     * @param key
     * @return
     */
    protected abstract ModuleKey getModuleKey(String key);

    /**
     * Создаёт объект для работы с сервисами.
     *
     * @param <T>
     * @param c
     * @return
     */
    protected <T> InstanceResolver<T> createInstanceResolver(Class<T> c)
    {
        // Subclasses may override this to supply another resolver, because createWsEndpoint takes
        // its Invoker from whatever resolver is returned here.
        return InstanceResolver.createDefault(c);
    }

    /**
     * Checks if {@code c} has any annotations annotated with
     * {@link InstanceResolverAnnotation} and then returns
     * the appropriate {@link InstanceResolver} instance.
     */
    protected static <T> InstanceResolver<T> createFromInstanceResolverAnnotation(Class<T> c)
    {
        // Only annotations that are themselves meta-annotated with @InstanceResolverAnnotation
        // count, and the first such annotation decides the result; null is returned when the class
        // has none.
        for (Annotation a : c.getAnnotations())
        {
            InstanceResolverAnnotation ira = a.annotationType().getAnnotation(InstanceResolverAnnotation.class);
            if (ira == null)
                continue;   // not an instance resolver annotation

            // instantiate InstanceResolver
            Class<? extends InstanceResolver> irc = ira.value();
            try
            {
                // The resolver class must have a public constructor taking the service Class,
                // otherwise NoSuchMethodException turns into the WebServiceException below.
                return irc.getConstructor(Class.class).newInstance(c);
            }
            catch (final InstantiationException e)
            {
                // Every reflective failure is reported with the same message naming the resolver
                // class, the annotation type and the service class.
                throw new WebServiceException(
                        ServerMessages.FAILED_TO_INSTANTIATE_INSTANCE_RESOLVER(irc.getName(), a.annotationType(),
                                c.getName()));
            }
            catch (final IllegalAccessException e)
            {
                throw new WebServiceException(
                        ServerMessages.FAILED_TO_INSTANTIATE_INSTANCE_RESOLVER(irc.getName(), a.annotationType(),
                                c.getName()));
            }
            catch (final InvocationTargetException e)
            {
                throw new WebServiceException(
                        ServerMessages.FAILED_TO_INSTANTIATE_INSTANCE_RESOLVER(irc.getName(), a.annotationType(),
                                c.getName()));
            }
            catch (final NoSuchMethodException e)
            {
                throw new WebServiceException(
                        ServerMessages.FAILED_TO_INSTANTIATE_INSTANCE_RESOLVER(irc.getName(), a.annotationType(),
                                c.getName()));
            }
        }
        return null;
    }

    /**
     * Создает {@link WSEndpoint} из implementor класса.
     *
     * Класс используется для создания WSDL,
     * {@link SEIModel}, сервисных вызовов и любых других проверок в период инициализации.
     *
     * @param implType тип реализации
     * @return новый endpoint
     */
    protected WSEndpoint<?> createWsEndpoint(Class<?> implType)
    {

        // check the class signature of the implementor
        EndpointFactory.verifyImplementorClass(implType);

        // These stay null unless some interface carries @WebService, in which case the
        // EndpointFactory defaults fill in the names further down.
        SDDocumentSource primaryWSDL = null;
        WebService ws = null;
        String wsdlLoc = null;
        QName serviceName = null;
        QName portName = null;

        // The loop does not stop at the first match, so names and wsdlLocation come from the last
        // annotated interface in getInterfaces order.
        for (Class<?> intf:implType.getInterfaces()) {
            if ((ws = intf.getAnnotation(WebService.class)) != null) {
                String serviceNameAnn = ws.serviceName(); // Default: ""
                String nsAnn = ws.targetNamespace(); // Default: ""

                wsdlLoc = ws.wsdlLocation(); // Default: ""

                if (serviceNameAnn == null || "".equals(serviceNameAnn)) {
                    serviceNameAnn = intf.getSimpleName();
                }
                if (nsAnn == null || "".equals(nsAnn)) {
                    if (intf.getPackage() != null) {
                        // An empty targetNamespace falls back to a namespace derived from the
                        // interface's package name, as the JAX-WS runtime modeler does.
                        nsAnn = RuntimeModeler.getNamespace(intf.getPackage().getName());
                    } else {
                        String fqcn = intf.getName();
                        nsAnn = RuntimeModeler.getNamespace(fqcn.substring(0, fqcn.lastIndexOf('.')));
                    }
                }
                // Service and port QNames share one namespace; with empty serviceName and portName
                // both take the interface's simple name.
                serviceName = new QName(nsAnn, serviceNameAnn);

                String portNameAnn = ws.portName(); // Default: ""
                if (portNameAnn == null || "".equals(portNameAnn)) {
                    portNameAnn = intf.getSimpleName();
                }
                portName = new QName(nsAnn, portNameAnn);
            }
        }
        try {
            // A WSDL is attached only when wsdlLocation passes this check; otherwise primaryWSDL
            // stays null and the runtime builds its own description.
            if (Utils.notBlankString(wsdlLoc)) {
                // not a URL, so try it as a classpath resource
                URL url;
                try {
                    // An absolute URL is used directly; a MalformedURLException means the value is
                    // treated as a resource name relative to the implementation class.
                    url = new URL(wsdlLoc);
                } catch(MalformedURLException ex) {
                    // The resource lookup goes through the service class, so relative names
                    // resolve against the service package and its class loader.
                    url = implType.getResource(wsdlLoc);
                    if(url == null) {
                        // Rethrowing lands in the outer catch, so a missing WSDL is only logged
                        // and the endpoint is still created without it.
                        throw ex;
                    }
                }
                primaryWSDL = SDDocumentSource.create(url);
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        }

        if (serviceName == null) {
            serviceName = EndpointFactory.getDefaultServiceName(implType);
        }
        if (portName == null) {
            portName = EndpointFactory.getDefaultPortName(serviceName, implType);
        }

        // process @MTOM
        String mtomEnabled = null;
        String mtomThreshold = null;

        // An @MTOM on the implementation class wins over the interfaces; otherwise the first
        // interface carrying it is used.
        MTOM mtom = implType.getAnnotation(MTOM.class);
        if (mtom == null) {
            for (Class<?> intf:implType.getInterfaces()) {
                mtom = intf.getAnnotation(MTOM.class);
                if (mtom != null) break;
            }
        }
        if (mtom != null) {
            // The values travel as strings and are parsed back in createBinding; for example
            // @MTOM(threshold = 1024) gives "true" and "1024", which become MTOMFeature(true,
            // 1024).
            mtomEnabled = Boolean.toString(mtom.enabled());
            mtomThreshold = String.valueOf(mtom.threshold());
        }

        WSBinding wsBinding = createBinding(implType, mtomEnabled, mtomThreshold);

        // The returned flag is negated below into the argument that tells WSEndpoint.create
        // whether to process handler annotations, so with the default true only the chain
        // installed here is used.
        boolean handlersSet = setHandlersAndRoles(wsBinding);


        final Thread currentThread = Thread.currentThread();
        final ClassLoader originalClassLoader = currentThread.getContextClassLoader();

        // allow custom classloader before creating invoker
        ClassLoader tempClassLoader = getClassLoader(originalClassLoader);

        // When the hook gives no loader, an implementation loaded by DatabaseClassLoader gets its
        // own loader as context loader, so classes it references resolve during endpoint creation.
        if( tempClassLoader == null && implType.getClassLoader() instanceof DatabaseClassLoader ) {
            tempClassLoader = implType.getClassLoader();
        }

        if (tempClassLoader != null) {
            currentThread.setContextClassLoader(tempClassLoader);
        }

        try {
            // Both invoker creation and endpoint construction run under the swapped loader.
            Invoker invoker = createInstanceResolver(implType).createInvoker();
            return WSEndpoint.create(
                    implType, !handlersSet, invoker, serviceName, portName, servletContainer,
                    wsBinding, primaryWSDL, Collections.emptySet(), (URL)null);
        } finally {
            // The original loader is restored even when creation throws, and only when it was
            // actually replaced.
            if (tempClassLoader != null) {
                currentThread.setContextClassLoader(originalClassLoader);
            }
        }
    }

    /**
     * Returns the classloader which should be set as the context classloader
     * while creating an {@link Invoker}.
     * @param originalClassLoader thread's default context classloader
     * @return null if no changes needed on the context classloader
     */
    protected ClassLoader getClassLoader(final ClassLoader originalClassLoader) {
        // null means no changes in context classloader
        return null;
    }

    private static WSBinding createBinding(Class<?> implType,
    		String mtomEnabled,
    		String mtomThreshold)
    {

    	MTOMFeature mtomfeature = null;
    	if(mtomEnabled != null)
        {
    		// When only the enabled flag is given, the MTOMFeature is created without a threshold.
    		if(mtomThreshold != null)
    		{
    			mtomfeature = new MTOMFeature(Boolean.valueOf(mtomEnabled).booleanValue(),
    					Integer.valueOf(mtomThreshold).intValue());
    		} else
    		{
    			mtomfeature = new MTOMFeature(Boolean.valueOf(mtomEnabled).booleanValue());
    		}
    	}

        BindingID bindingId = BindingID.parse(implType);
        WebServiceFeatureList features = new WebServiceFeatureList();
        if(mtomfeature != null)
        {
            features.add(mtomfeature);
        }

        // The binding's built-in features are appended after the MTOM feature.
        features.addAll(bindingId.createBuiltinFeatureList());

        return bindingId.createBinding(features.toArray());
    }

    /**
     * Обработчик пришедшего сообщения.
     *
     * @param request запрос
     * @param response ответ
     * @return true, если сообщение обработано.
     */
    public boolean handle(HttpServletRequest request, HttpServletResponse response)
    {
        // Requests without path info are not claimed, so handle returns false and the caller can
        // pass them on.
        String pathInfo = request.getPathInfo();

        if (pathInfo != null)
        {
        	try
        	{
	        	try
                {

                    ServletAdapter target = getTarget(pathInfo, request);

                    if (target != null)
                    {
                    	// The adapter writes the full SOAP or HTTP response itself.
                    	target.handle(servletContext, request, response);
                    }
                    else
                    {
                        response.setStatus(HttpServletResponse.SC_NOT_FOUND);
                        // Setting the status before sendError keeps the code even if sendError is
                        // not reached.
                        response.sendError(HttpServletResponse.SC_NOT_FOUND);
                    }
                }
	        	catch(JAXWSExceptionBase e)
                {
	        		// JAX-WS runtime failures are caught before the general Throwable branch so
	        		// they get their own log message; both answer 500.
	        		response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
	        		response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                    logger.error("ws handle error", e);
                }
                catch (Throwable e)
                {
                	logger.error("ws error", e);
                    response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                    response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                }
        	}
        	catch (IOException e)
        	{
        		// Ошибка была внешняя, отправить информацию о ней больше нельзя
        		logger.error("ws error", e);
			}
            // Any request that has path info counts as handled, including 404 and error responses.
            return true;
        }
        return false;
    }

    /**
     * Обработчик пришедшего PUT сообщения.
     *
     * @param request запрос
     * @param response ответ
     * @return true, если сообщение обработано.
     */
    public boolean handlePut(HttpServletRequest request, HttpServletResponse response)
    {
        String pathInfo = request.getPathInfo();

        if (pathInfo != null)
        {
            try
            {
                ServletAdapter target = getTarget(pathInfo, request);
                if (target != null)
                {
                	// PUT обрабатывается только для HTTP биндинга
                	if(target.getEndpoint().getBinding() instanceof HTTPBinding)
                	{
                		target.handle(servletContext, request, response);
                	}
                	else
                	{
                		response.setStatus(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
                	}
                }
                else
                {
                    response.setStatus(HttpServletResponse.SC_NOT_FOUND);
                }
            }
            catch(JAXWSExceptionBase e)
            {
               // Unlike handle, these branches only set the status and never call sendError, so no
               // IOException can arise here.
               response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
               logger.error("ws handle error", e);
            }
            catch (Throwable e)
            {
               response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
               logger.error("ws error", e);
            }
            return true;
        }
        return false;
    }

    /**
     * Hook for derived classes to install handlers and roles on the created
     * binding object. Returns true to indicate handlers are already installed.
     */
    protected boolean setHandlersAndRoles(WSBinding wsBinding) {
        // The chain starts empty, so only the handlers that setHandlers adds are installed, in the
        // order they are added.
        List<Handler> chain = new ArrayList<>();

        setHandlers(chain);

        wsBinding.setHandlerChain(chain);
        // Returning true tells createWsEndpoint that the chain is already set on the binding.
        return true;
    }

    /**
     * Hook for derived classes to set handlers.
     */
    protected void setHandlers(List<Handler> chain) {
        // Overrides can add to the chain or replace its contents; without an override the chain
        // holds just the logging handler.
        chain.add(new LoggingSOAPHandler());
    }

    /**
     * Нужно ли записывать тело запроса в лог.
     * @return
     */
    protected boolean isLoggingEnabled() {
        // Subclasses return true to let LoggingSOAPHandler write message contents to the log.
        return false;
    }

    /**
     * This handler is added by JaxWSAdapter by default.
     */
    class LoggingSOAPHandler implements SOAPHandler<SOAPMessageContext> {

        /**
         * Serialisation buffers are reused per handler instance; recycle resets a buffer before
         * returning it, so the next take starts empty.
         */
        private final Pool<ByteArrayOutputStream> baosPool = new Pool<ByteArrayOutputStream>() {
            @Override
            protected ByteArrayOutputStream create() {
                return new ByteArrayOutputStream(1000);
            }

            @Override
            public void recycle(ByteArrayOutputStream t) {
                t.reset();
                super.recycle(t);
            }
        };

        /**
         * The builder pool works the same way, clearing the builder's length before it is reused.
         */
        private final Pool<StringBuilder> sbPool = new Pool<StringBuilder>() {
            @Override
            protected StringBuilder create() {
                return new StringBuilder(100);
            }

            @Override
            public void recycle(StringBuilder t) {
                t.setLength(0);
                super.recycle(t);
            }
        };

        public Set<QName> getHeaders() {
            // Returning null declares no header QNames for this handler.
            return null;
        }

        public void close(MessageContext messageContext) {
        }

        /**
         * Faults pass on to the next handler and are not logged.
         */
        public boolean handleFault(SOAPMessageContext soapMessageContext) {
            return true;
        }

        public boolean handleMessage(final SOAPMessageContext context) {
            // With logging off, the message passes straight on at no cost; returning true in every
            // case keeps the chain running.
            if (!isLoggingEnabled()) return true;
            try {

                // The outbound flag decides the log format: responses get the "<- " prefix,
                // requests a "-> service:operation" line.
                boolean outbound = (Boolean) context.get (MessageContext.MESSAGE_OUTBOUND_PROPERTY);
                StringBuilder sb = sbPool.take();
                if(outbound) {
                    // Messages carrying attachments are not serialised, so nothing beyond the
                    // prefix is logged for them.
                    if( context.getMessage().countAttachments() == 0) {
                        final ByteArrayOutputStream out = baosPool.take();
                        context.getMessage().writeTo(out);
                        // The bytes are decoded with the platform default charset.
                        sb.append("<- ").append(new String(out.toByteArray()));
                        baosPool.recycle(out);
                    }
                } else {
                    final QName operation = (QName) context.get(MessageContext.WSDL_OPERATION);
                    final QName service = (QName) context.get(MessageContext.WSDL_SERVICE);
                    sb.append("-> ").append(service)
                            .append(operation != null ? ":" + operation.getLocalPart() : "").append('\n');
                    // Inbound bodies are skipped when attachments are present or the operation
                    // name contains "File"; for example an operation "uploadFile" logs only its
                    // service and operation line.
                    if (context.getMessage().countAttachments() == 0
                            && ( operation == null
                            || !(operation.getLocalPart().contains("File")) ) ) {

                        final ByteArrayOutputStream out = baosPool.take();
                        context.getMessage().writeTo(out);
                        sb.append(new String(out.toByteArray()));
                        baosPool.recycle(out);
                    }
                }
                // The builder is logged and returned to the pool only after a successful write;
                // the catches below log the failure instead.
                logger.info(sb.toString());
                sbPool.recycle(sb);
            } catch (SOAPException e) {
                logger.error("error soap handle message", e);
            } catch (IOException e) {
                logger.error("io error soap handle message", e);
            }
            return true;
        }

    }
}
