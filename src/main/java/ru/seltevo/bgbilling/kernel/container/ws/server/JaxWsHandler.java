/*
 * Serves staff SOAP endpoints: it maps each module and service key to an implementation class and
 * a URL. Unless an annotation names another resolver, it wraps the class in a resolver whose
 * invoker checks every call. For each call, the invoker reads the module key from the request path
 * and derives the module id string. It then authenticates the auth header through the JAAS login
 * context chosen in the constructor, checks role permission when that is enabled, and passes the
 * call to the inherited invoke. Failures are wrapped in InvocationTargetException, the form the
 * Invoker contract uses for exceptions thrown by the service.
 */
package ru.seltevo.bgbilling.kernel.container.ws.server;

import seltevo.billing.server.admin.bgsecure.bean.UserLoginModule;

import com.sun.xml.ws.api.message.Header;
import com.sun.xml.ws.api.message.Packet;
import com.sun.xml.ws.api.server.InstanceResolver;
import com.sun.xml.ws.api.server.Invoker;
import com.sun.xml.ws.api.server.WSEndpoint;
import com.sun.xml.ws.api.server.WSWebServiceContext;
import com.sun.xml.ws.server.AbstractMultiInstanceResolver;

import jakarta.jws.WebParam;
import jakarta.servlet.ServletContext;
import jakarta.xml.ws.Provider;
import jakarta.xml.ws.handler.MessageContext;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;
import javax.xml.namespace.QName;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.container.security.server.FindAction;
import ru.seltevo.bgbilling.kernel.container.security.server.ModuleAction;
import ru.seltevo.bgbilling.kernel.container.security.server.PermissionOfRoles;
import ru.seltevo.bgbilling.kernel.plugin.server.BGPluginManagerServer;
import ru.seltevo.bgbilling.kernel.plugin.server.BGPluginServer;

/**
 * SOAP services of the staff at /executer/&lt;module&gt;/[&lt;mid&gt;/]&lt;Service&gt;: the class &lt;module&gt;.server.service.&lt;Service&gt;Impl
 * (or &lt;module&gt;.server.&lt;Service&gt;Impl). Each call carries the header
 * &lt;auth xmlns="http://ws.base.kernel.bgbilling.seltevo.ru/" user="..." pswd="..."/&gt;, checked as the XML actions
 * check user and pswd; with bgsecure.check=1 the role of the user must allow the operation.
 */
public class JaxWsHandler
    extends AbstractJaxWsHandler
{
    /**
     * Qualified name of the SOAP header that carries the user and pswd attributes.
     */
    private static final QName AUTH = new QName("http://ws.base.kernel.bgbilling.seltevo.ru/", "auth");

    private final String loginContextName;

    public JaxWsHandler(ServletContext servletContext)
        throws BGException
    {
        super(servletContext);
        // Only the exact setting value "1" picks the LDAP login context; any other value, or no
        // value, picks "executer".
        loginContextName = "1".equals(setup.get("bgsecure.jaas.ldap")) ? "executer_ldap" : "executer";
    }

    @Override
    protected Class<?> findEndpointClass(ModuleKey moduleKey)
    {
        // Tries the service subpackage first, then the module package. For example, module "a.b"
        // and service "Foo" try a.b.server.service.FooImpl, then a.b.server.FooImpl.
        for(String pack : new String[] { ".server.service.", ".server." })
        {
            try
            {
                return Class.forName(moduleKey.module + pack + moduleKey.service + "Impl");
            }
            catch(ClassNotFoundException | LinkageError e)
            {
                // next place
            }
        }
        // Null when neither place holds a loadable class.
        return null;
    }

    @Override
    protected String getUrlPatternName(ModuleKey moduleKey, Class<?> implementorClass)
    {
        // The module id segment appears only when it is positive. For example, module x, id 3 and
        // service S give /executer/x/3/S, while id 0 gives /executer/x/S.
        return "/executer/" + moduleKey.module + "/" + (moduleKey.moduleId > 0 ? moduleKey.moduleId + "/" : "") + moduleKey.service;
    }

    @Override
    protected <T> InstanceResolver<T> createInstanceResolver(Class<T> clazz)
    {
        // The authenticating resolver is used only when the annotation lookup returns null.
        InstanceResolver<T> resolver = createFromInstanceResolverAnnotation(clazz);
        return resolver != null ? resolver : new AuthInstanceResolver<T>(clazz);
    }

    /**
     * The user of the auth header.
     */
    private Subject authenticate(Packet packet)
        throws InvocationTargetException
    {
        // The second argument marks the header as understood, so the runtime does not reject it as
        // an unprocessed mustUnderstand header.
        Header header = packet.getMessage().getHeaders().get(AUTH, true);
        // Both attributes are read with an empty namespace, so they must be unqualified attributes
        // of the header.
        String user = header != null ? header.getAttribute("", "user") : null;
        String pswd = header != null ? header.getAttribute("", "pswd") : null;
        // A missing header and a header lacking either attribute give the same message.
        if(user == null || pswd == null)
        {
            // Wrapped because this path may throw only InvocationTargetException. The
            // BGMessageException inside carries the text.
            throw new InvocationTargetException(new BGMessageException("Нет заголовка auth с user и pswd"));
        }
        try
        {
            // A failed login comes back as LoginException, and its localized text becomes the
            // message.
            return UserLoginModule.auth(loginContextName, user, pswd);
        }
        catch(LoginException e)
        {
            throw new InvocationTargetException(new BGMessageException(e.getLocalizedMessage()));
        }
    }

    /**
     * The arguments by the names their @WebParam give in the service interface.
     */
    private static Map<String, Object> namedArgs(Class<?> clazz, Method m, Object[] args)
    {
        Map<String, Object> result = new HashMap<>();
        // Starts with the implementation's method and switches to any interface method with the
        // same signature, because the WebParam names are declared there. If several interfaces
        // match, the last one in getInterfaces order wins.
        Method method = m;
        for(Class<?> iface : clazz.getInterfaces())
        {
            try
            {
                method = iface.getMethod(m.getName(), m.getParameterTypes());
            }
            catch(NoSuchMethodException e)
            {
                // not in this interface
            }
        }
        Annotation[][] annotations = method.getParameterAnnotations();
        // Stops at the shorter of the two arrays. Null args, as in a call with no parameters, give
        // an empty map.
        for(int i = 0; args != null && i < args.length && i < annotations.length; i++)
        {
            for(Annotation a : annotations[i])
            {
                if(a instanceof WebParam webParam)
                {
                    // Parameters without WebParam are left out, so the permission check sees only
                    // named arguments.
                    result.put(webParam.name(), args[i]);
                }
            }
        }
        return result;
    }

    private void checkPermission(int userId, String mid, String service, Class<?> clazz, Method m, Object[] args)
        throws InvocationTargetException
    {
        // A missing or non-positive bgsecure.check skips all role checks; -1 is the default when
        // the setting is absent.
        if(setup.getInt("bgsecure.check", -1) <= 0)
        {
            return;
        }
        Map<String, Object> params = namedArgs(clazz, m, args);
        // Only an Integer contractId is passed on; any other type, or no value, becomes 0.
        Object cid = params.get("contractId");
        try
        {
            // The one-element array lets find hand back a different module id. The value after the
            // call is the one checked.
            String[] midRef = { mid };
            ModuleAction action = FindAction.find(midRef, service, m.getName(), params);
            PermissionOfRoles.getInstance().checkActionAllow(userId, midRef[0], action, service, m.getName(), cid instanceof Integer c ? c : 0, params);
        }
        catch(BGException e)
        {
            // A denied or failed check becomes the exception thrown from invoke.
            throw new InvocationTargetException(e);
        }
    }

    /**
     * Gives each request a fresh service instance and an invoker that authenticates and authorizes
     * before calling it.
     */
    private class AuthInstanceResolver<T>
        extends AbstractMultiInstanceResolver<T>
    {
        AuthInstanceResolver(Class<T> clazz)
        {
            super(clazz);
        }

        @Override
        public T resolve(Packet request)
        {
            // createNewInstance runs on every resolve, so instance fields do not carry over
            // between calls.
            return createNewInstance(clazz);
        }

        @Override
        public Invoker createInvoker()
        {
            return new Invoker()
            {
                // Set in start and read in invoke, so start must run before any invoke.
                private WSWebServiceContext wsc;

                @Override
                public void start(WSWebServiceContext wsc, WSEndpoint endpoint)
                {
                    // Lets the base resolver do its own start handling before the context is kept.
                    AuthInstanceResolver.this.start(wsc, endpoint);
                    this.wsc = wsc;
                }

                @Override
                public void dispose()
                {
                    AuthInstanceResolver.this.dispose();
                }

                @Override
                public Object invoke(Packet p, Method m, Object... args)
                    throws InvocationTargetException
                {
                    // PATH_INFO holds the request path after the servlet path; getModuleKey turns
                    // it into module, id and service.
                    MessageContext mc = wsc.getMessageContext();
                    ModuleKey key = getModuleKey((String)mc.get(MessageContext.PATH_INFO));
                    BGPluginServer plugin = BGPluginManagerServer.getManager().getPlugin(key.module);
                    // A plugin module is addressed as "p" plus its UID, so UID 7 gives "p7". Any
                    // other module uses its numeric id from the key.
                    String mid = plugin != null ? "p" + plugin.getPluginUID() : String.valueOf(key.moduleId);

                    // The order matters: authenticate first, then check permission with that
                    // user's id, and only then call the service.
                    Subject subject = authenticate(p);
                    int userId = UserLoginModule.getUser(subject).getId();
                    checkPermission(userId, mid, key.service, clazz, m, args);
                    // The inherited invoke receives this resolver, the message context and the
                    // authenticated subject.
                    return JaxWsHandler.this.invoke(key.module, mid, userId, AuthInstanceResolver.this, clazz, wsc, mc, p, m, args, subject);
                }

                @SuppressWarnings("unchecked")
                @Override
                public <U> U invokeProvider(Packet p, U arg)
                {
                    // Provider endpoints get a new instance from resolve and receive the raw
                    // message argument.
                    return ((Provider<U>)resolve(p)).invoke(arg);
                }
            };
        }
    }
}
