/*
 * Holds the module, contract and customer context that a client screen works in, and turns it into
 * server calls. newRequest builds Request objects that TransferManager sends, and
 * getResponseResult binds a JAXB result from the reply. getPort and getWebService create SOAP
 * ports for the active database server. Each port gets a handler that adds an auth header with the
 * active login to outgoing messages, and shows server errors and messages from replies as dialogs
 * on the Swing thread. A per-thread stack lets nested code find the current context, and built
 * services are kept in one map shared by all instances.
 */
package ru.seltevo.bgbilling.client.common;

import seltevo.billing.module.admin.DBInfo;
import seltevo.billing.module.admin.TransferManager;
import seltevo.billing.module.common.DBInfoManager;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Unmarshaller;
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

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.xml.namespace.QName;
import javax.xml.transform.dom.DOMSource;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.seltevo.bgbilling.client.util.ClientSetup;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.bgbilling.kernel.container.ws.common.WSClient;
import ru.seltevo.bgbilling.kernel.container.ws.common.WSLinkedClient;
import ru.seltevo.bgbilling.kernel.directory.api.client.ClientDirectoryFactory;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.io.TruncableDebugOutputStream;
import ru.seltevo.common.model.Id;
import ru.seltevo.common.model.Result;

/**
 * Модуль.
 */
public class ClientContext
	extends WSClient
	implements WSLinkedClient, Cloneable
{
	/**
	 * Module name sent in every request; the Package constructor may replace it with the bundle's
	 * module.id value.
	 */
	private String module;
	private final int moduleId;
    private final int contractId;
    private String rb_name;
    private Document moduleDoc;

    /**
     * Object and customer data are mutable and are copied only by the constructor that takes a
     * parent context; the other constructors leave them at 0 or null.
     */
    private int objectId;
    private int customerId;
    private long customerAccount;
    private JSONObject customer;

	/**
	 * Per-instance cache of ports, keyed by class name, or by class name plus module id; clone
	 * starts with an empty one.
	 */
	private Map<String, Object> webServiceMap = new HashMap<String, Object>();

    /**
     * Read once when the class loads: SOAP traffic is logged to standard error only when the
     * system property is exactly "true".
     */
    private static final boolean debug = System.getProperty( "bgbilling.transfer.debug", "false" ).equals( "true" );

    /**
     * Each thread has its own deque, used as a stack whose top is the last element, so nested code
     * can see the innermost context without it being passed along.
     */
    static final ThreadLocal<Deque<ClientContext>> nestedContext = new ThreadLocal<>()
    {
        protected Deque<ClientContext> initialValue()
        {
            return new LinkedList<>();
        }
    };

    /**
     * Appends to the tail, which get and pop treat as the top; every push needs a matching pop on
     * the same thread, or the stack keeps stale contexts.
     */
    public static void push( final ClientContext context )
    {
        nestedContext.get().offer( context );
    }

    /**
     * Removes the innermost context; on an empty stack it does nothing.
     */
    public static void pop()
    {
        nestedContext.get().pollLast();
    }

    /**
     * Returns the innermost context pushed on the calling thread, or null when none was pushed.
     */
    public static ClientContext get()
    {
        return nestedContext.get().peekLast();
    }

    /**
     * Builds a new context on each call, for kernel calls with module id 0 and contract and object
     * ids of -1, so newRequest adds no contract id.
     */
    public static ClientContext getKernelContext()
    {
        return new ClientContext( "kernel", 0, -1, -1, "" );
    }

    /**
     * Derives a module context from a parent: contract, object and customer data come from the
     * parent, and the module document is looked up in ClientSetup only when a bundle name is
     * given.
     */
    public ClientContext( ClientContext clientContext, String module, int moduleId, String resourceBundleName )
    {
        super( true );
        this.module = module;
        this.moduleId = moduleId;
        this.contractId = clientContext.getContractId();
        this.rb_name = resourceBundleName;
        if( rb_name != null )
        {
            this.moduleDoc = (Document)ClientSetup.getInstance().getObject( rb_name );
        }
        this.objectId = clientContext.getObjectId();
        this.customer = clientContext.getCustomer();
        this.customerId = clientContext.getCustomerId();
        this.customerAccount = clientContext.getCustomerAccount();
    }

    /**
     * Looks the module document up in ClientSetup under the bundle name; customer data stays
     * unset.
     */
    public ClientContext( String module, int moduleId, int contractId, int objectId, String resourceBundleName )
    {
    	super( true );
    	this.module = module;
        this.moduleId = moduleId;
        this.contractId = contractId;
        this.rb_name = resourceBundleName;
        this.moduleDoc = (Document)ClientSetup.getInstance().getObject( rb_name );
        this.objectId = objectId;
    }

    /**
     * Takes an already loaded module document instead of looking it up; clone uses this
     * constructor.
     */
    public ClientContext( String module, int moduleId, int contractId, String rb_name, Document moduleDoc )
    {
    	super( true );
    	this.module = module;
        this.moduleId = moduleId;
        this.contractId = contractId;
        this.rb_name = rb_name;
        this.moduleDoc = moduleDoc;
    }

    /**
     * Loads the module document through ClientUtils by bundle name.
     */
    public ClientContext( String module, int moduleId, int contractId, String rb_name )
    {
    	super( true );
    	this.module = module;
        this.moduleId = moduleId;
        this.contractId = contractId;
        this.rb_name = rb_name;
        this.moduleDoc = ClientUtils.getModuleDoc( rb_name );
    }

    public ClientContext( String module, int moduleId, int contractId, int objectId, Package pkg )
    {
    	super( true );
    	this.module = module; 
        this.moduleId = moduleId;
        this.contractId = contractId;

        // The bundle name is the package name plus ".setup"; for example, package a.b gives
        // a.b.setup.
        String rb_name = pkg.getName()+".setup";
        if( rb_name != null )
        {
            try {
                this.rb_name = rb_name;
                // The module name is replaced by the bundle's module.id value. Any failure here is
                // swallowed, so the module keeps the passed name or the document stays unset,
                // depending on which step failed.
                this.module = ClientUtils.getValueFromResourceBundle( rb_name, "module.id" );
                this.moduleDoc = ClientUtils.getModuleDoc( rb_name );
            } catch( Exception e ) {}
        }
    }

    public String getModule()
    {
        return module;
    }

    public int getModuleId()
    {
    	return moduleId;
    }

    public int getContractId()
    {
        return contractId;
    }

    public String getResourceBundleName()
    {
        return rb_name;
    }

    public Document getModuleDoc()
    {
        return moduleDoc;
    }

    /**
     * Copies only the module, ids, bundle name and document; the object id, customer data and port
     * cache are not carried over.
     */
    public ClientContext clone()
    {
		return new ClientContext( module, moduleId, contractId, rb_name, moduleDoc );
	}

    /**
     * Создать запрос к модулю.
     * 
     * @param action действие модуля
     */
    public Request newRequest( String action )
    {
        Request request = new Request();
        request.setModule( module );
        request.setModuleId( moduleId );
        request.setAction( action );
        // The contract id is set only when it is positive, so 0 or -1 produce a request without
        // it.
        if( contractId > 0 )
        	request.setContractId( contractId );
        return request;
    }
    
    public Document getDocument( Request req )
    {
    	return TransferManager.getDocument( req );
    }

    public InputStream getInputStream( Request req )
    {
        return TransferManager.getInputStream( req );
    }

    /**
     * По запросу получить ответ и вычитать Result(Id,String)
     *
     * @param req
     */
    public <K> Result<K> getResponseResult(Request req, Class<K> clazz)
    {
        try
        {
            Document doc = TransferManager.getDocument( req );
            // Null is returned when the reply status check fails, the result element is absent, or
            // unmarshalling fails; any other exception also shows an error dialog.
            if (ClientUtils.checkStatus( doc ))
            {
                try
                {
                    // Only a direct child of the data root with local name result in the common
                    // namespace is read.
                    Element node = XMLUtils.selectElement( doc, "/data/*[namespace-uri()='http://common.seltevo.ru' and local-name()='result']" );

                    if( node == null )
                        return null;

                    // The context is built on each call with both the payload class and Result, so
                    // the generic value inside the result can be bound to K.
                    JAXBContext jaxbContext = JAXBContext.newInstance( clazz, Result.class );
                    Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
                    @SuppressWarnings( "unchecked" )
                    Result<K> result = jaxbUnmarshaller.unmarshal( new DOMSource( node ), Result.class ).getValue();
                    return result;
                }
                catch( JAXBException e )
                {
                    e.printStackTrace();
                    return null;
                }
            }
            else
            {
                return null;
            }
        }
        catch( Exception e )
        {
            ClientUtils.showErrorMessageDialog( e.getMessage() );
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Only the "error" and "message" statuses show a dialog; other values are ignored.
     */
    protected void status(String status, String message)
    {
        if (status.equals( "error" ))
        {
            ClientUtils.showErrorMessageDialog( message );
        }
        else if (status.equals( "message" ))
        {
            JOptionPane.showMessageDialog( JOptionPane.getRootFrame(), message, "Сообщение",
                    JOptionPane.INFORMATION_MESSAGE );
        }
    }

    /**
     * Resolves the server URL from the active database on each call and uses this context's module
     * id.
     */
    public <T> T getPort( Class<T> iface )
    {
        return getPort( DBInfoManager.getManager().getActiveDBInfo().getDbServerURL(),
                        iface, null, moduleId );
    }

    /**
     * Same as above, but with a module id given by the caller.
     */
    @Override
    public <T> T getPort( Class<T> iface, int moduleId )
    {
        return getPort( DBInfoManager.getManager().getActiveDBInfo().getDbServerURL(),
            iface, null, moduleId );
    }

    /**
     * Returns the cached port for the class and module id, creating it on first use. For example,
     * class a.B with module 5 uses key a.B_5, which is separate from the one-argument entry keyed
     * a.B.
     */
    public <T> T getWebService( Class<T> clazz, int moduleId )
    {
    	String key = clazz.getName()+"_"+moduleId;
        @SuppressWarnings( "unchecked" )
        T webService = (T)webServiceMap.get( key );
        if( webService == null )
        {
            webService = getPort( clazz, moduleId );
            webServiceMap.put( key, webService );
        }
        return webService;
    }

    
    /**
     * Caches by class name alone, with this context's module id.
     */
    public <T> T getWebService( Class<T> clazz )
    {
        @SuppressWarnings( "unchecked" )
        T webService = (T)webServiceMap.get( clazz.getName() );
        if( webService == null )
        {
            webService = getPort( clazz );
            webServiceMap.put( clazz.getName(), webService );
        }
        return webService;
    }

    /**
     * Every port of the service gets a handler chain with one authentication handler bound to that
     * service.
     */
    @Override
    public HandlerResolver newHandlerResolver( final Service webService ) {
        return new HandlerResolver() {
            @SuppressWarnings( "rawtypes" )
            public List<Handler> getHandlerChain( PortInfo portInfo )
            {
                List<Handler> result = new ArrayList<Handler>();
                result.add( new ServiceAuthenticationSOAPHandler( webService ) );
                return result;
            }
        };
    }

    /**
     * Adds credentials to outgoing messages, logs traffic when debug is on, and shows server
     * errors and messages found in replies.
     */
    @SuppressWarnings( "rawtypes" )
    class ServiceAuthenticationSOAPHandler implements SOAPHandler<SOAPMessageContext>
    {
        private final Service service;

        ServiceAuthenticationSOAPHandler( Service service )
        {
            this.service = service;
        }

        /**
         * No headers are declared as understood.
         */
        public Set<QName> getHeaders() {
            return null;
        }

        public void close( MessageContext context )
        {
        }

        /**
         * Fault messages are always written to standard error; returning true lets fault
         * processing continue.
         */
        @SuppressWarnings( "deprecation" )
        @Override
        public boolean handleFault( SOAPMessageContext context )
        {
            try {
                context.getMessage().writeTo( System.err );
                System.err.println();
            } catch ( SOAPException | IOException e ) {
                e.printStackTrace();
            }
            return true;
        }

        public boolean handleMessage( SOAPMessageContext context )
        {
            try {
                // Outbound means a request the client is sending; the else branch handles replies.
                boolean outbound = (Boolean)context.get( MessageContext.MESSAGE_OUTBOUND_PROPERTY );
                if( outbound )
                {
                    QName operation = (QName)context.get( MessageContext.WSDL_OPERATION );

                    if( debug )
                    {
                        System.err.println();
                        System.err.println( service.getWSDLDocumentLocation() + " -> " +
                            context.get( MessageContext.WSDL_SERVICE ) +
                            ( operation != null ? ":" + operation.getLocalPart() : "" ) );

                        // Messages with attachments, or whose operation name contains File, are
                        // not dumped, and no start time is recorded for them.
                        if( context.getMessage().countAttachments() == 0 && ( operation == null || !operation.getLocalPart().contains( "File" ) ) )
                        {
                            // Dump length comes from debug.message.max.length and defaults to 1500
                            // when that property is unset or unparsable. The stream reports the
                            // full length, and "..." marks a message longer than the limit.
                            int debugMessageMaxLength = Utils.parseInt( System.getProperty( "debug.message.max.length", "1500" ), 1500 );
                            TruncableDebugOutputStream os = new TruncableDebugOutputStream( debugMessageMaxLength );
                            context.getMessage().writeTo(os);
                            System.err.print( "-> [l=" + os.getTotalLength() + "] " );
                            System.err.print( os.getString() );
                            if( os.getTotalLength() > debugMessageMaxLength )
                            {
                                System.err.print( "..." );
                            }
                            System.err.println();

                            // Stored in the message context so the matching reply can compute the
                            // round-trip time.
                            context.put( "_reqStartTime", System.currentTimeMillis() );
                        }
                    }

                    // Credentials come from whichever database is active when the message is sent.
                    DBInfo dbInfo = DBInfoManager.getManager().getActiveDBInfo();

                    SOAPEnvelope se = context.getMessage().getSOAPPart().getEnvelope();
                    SOAPHeader sh = se.getHeader();
                    // A header is created when the message has none, so the auth element always
                    // has a place to go.
                    if( sh == null )
                        sh = se.addHeader();

                    // create 'auth' element
                    SOAPFactory soapFactory = SOAPFactory.newInstance();
                    // The auth element carries the login and password as user and pswd attributes,
                    // in the kernel base namespace.
                    SOAPElement auth = soapFactory.createElement( "auth", "", "http://ws.base.kernel.bgbilling.seltevo.ru/" );
                    auth.setAttribute( "user", dbInfo.getDbServerLogin() );
                    auth.setAttribute( "pswd", dbInfo.getDbServerPassword() );
                    sh.addChildElement( auth );
                    // /create 'auth' element
                }
                else
                {
                    if( debug && context.getMessage().countAttachments() == 0 ) {
                        Long reqStartTime = (Long)context.get( "_reqStartTime" );
                        // Elapsed time is 0 when no start time was recorded, and it is printed in
                        // seconds; for example, 2350 ms shows as t=2.35.
                        long time = reqStartTime != null ? System.currentTimeMillis() - reqStartTime : 0;

                        int debugMessageMaxLength = Utils.parseInt( System.getProperty( "debug.message.max.length", "1500" ), 1500 );
                        TruncableDebugOutputStream os = new TruncableDebugOutputStream( debugMessageMaxLength );
                        context.getMessage().writeTo( os );

                        System.err.print( "<- [l=" + os.getTotalLength() + ",t="+(time/1000.0)+"] " );
                        System.err.print( os.getString() );
                        if( os.getTotalLength() > debugMessageMaxLength )
                        {
                            System.err.print( "..." );
                        }
                        System.err.println();
                    }

                    // Server errors and messages arrive as HTTP response header lists named
                    // bgbilling-error and bgbilling-message.
                    Map<?, ?> map = (Map<?, ?>) context.get( MessageContext.HTTP_RESPONSE_HEADERS );

                    Object message = map.get( "bgbilling-error" );
                    if ( message != null )
                    {
                        // Dialogs are posted to the Swing event thread because this handler runs
                        // on the thread making the call; each list entry gets its own dialog.
                        final List<?> messageList = (List<?>) message;

                        // отображаем сообщения в потоке обработки UI
                        SwingUtilities.invokeLater( new Runnable() {

                            @Override
                            public void run() {
                                for ( Object m : messageList ) {
                                    ClientUtils.showErrorMessageDialog( String.valueOf( m ) );
                                }
                            }
                        } );
                    }

                    message = map.get( "bgbilling-message" );
                    if ( message != null )
                    {
                        final List<?> messageList = (List<?>) message;

                        // отображаем сообщения в потоке обработки UI
                        SwingUtilities.invokeLater( new Runnable() {

                            @Override
                            public void run() {
                                for ( Object m : messageList ) {
                                    JOptionPane.showMessageDialog( JOptionPane.getRootFrame(), String.valueOf( m ), "Сообщение",
                                            JOptionPane.INFORMATION_MESSAGE );
                                }
                            }
                        } );

                    }

                    // Besides the HTTP headers, each SOAP header element named message is also
                    // shown as an informational dialog.
                    SOAPEnvelope se = context.getMessage().getSOAPPart().getEnvelope();
                    SOAPHeader sh = se.getHeader();
                    if( sh != null )
                    {
                        NodeList nodes = sh.getChildNodes();
                        int size = nodes.getLength();
                        for( int i = 0; i < size; i++ )
                        {
                            Node node = nodes.item( i );

                            if( node.getNodeType() == Node.ELEMENT_NODE && "message".equals( node.getNodeName() ) )
                            {
                                final String msg = String.valueOf(node.getTextContent());

                                SwingUtilities.invokeLater( new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        JOptionPane.showMessageDialog( JOptionPane.getRootFrame(), msg,
                                            "Сообщение", JOptionPane.INFORMATION_MESSAGE );
                                    }
                                } );
                            }
                        }
                    }
                }
            } catch (SOAPException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Always returns true, so nothing here stops the message; SOAP and IO failures are
            // only printed.
            return true;
        }
    }

    /**
     * Creates a directory for the given module id through ClientDirectoryFactory, passing this
     * context.
     */
    public <K extends Id> Directory<K> getDirectory( Class<K> clazz, int moduleId ) throws BGException
    {
        return ClientDirectoryFactory.newDirectory( this, clazz, moduleId, true );
    }

    /**
     * Uses this context's module id.
     */
    public <K extends Id> Directory<K> getDirectory( Class<K> clazz ) throws BGException
    {
        return ClientDirectoryFactory.newDirectory( this, clazz, moduleId, true );
    }

    /**
     * Runs getPort on a SwingWorker background thread and returns the worker as a Future, whose
     * get blocks until the port is built.
     */
    public <T> Future<T> getPortFuture( final Class<T> clazz )
    {
        SwingWorker<T, Void> worker = new SwingWorker<>() {
            @Override
            protected T doInBackground() throws Exception
            {
                return getPort( clazz );
            }

            @Override
            protected void done()
            {}
        };
        worker.execute();
        return worker;
    }

    public int getCustomerId()
    {
        return customerId;
    }

    public void setCustomerId( int customerId )
    {
        this.customerId = customerId;
    }

    public long getCustomerAccount()
    {
        return customerAccount;
    }

    public void setCustomerAccount( long customerAccount )
    {
        this.customerAccount = customerAccount;
    }

    public JSONObject getCustomer()
    {
        return customer;
    }

    public void setCustomer( JSONObject customer )
    {
        this.customer = customer;
    }

    public int getObjectId() {
        return objectId;
    }

    public void setObjectId(int objectId)
    {
        this.objectId = objectId;
    }

    /**
     * Static, so built services are shared by every ClientContext; the concurrent map allows
     * access from several threads, such as port-building workers.
     */
    private static Map<WSKey, WSService> serviceMap = new ConcurrentHashMap<>();

    /**
     * These overrides back WSClient's service lookup and storage with the shared map.
     */
    @Override
    protected WSService getService( WSKey key )
    {
        return serviceMap.get( key );
    }

    @Override
    protected void putService( WSKey key, WSService service )
    {
        serviceMap.put( key, service );
    }
}
