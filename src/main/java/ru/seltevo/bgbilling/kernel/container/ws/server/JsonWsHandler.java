/*
 * Serves the same service implementations as the SOAP handler over HTTP with JSON bodies. handle
 * wraps call, which splits the path into module, optional module id and service, then reads the
 * body and authenticates the user. call next finds the implementation class and the interface
 * method named in the body, converts each JSON parameter to its declared Java type, and checks
 * role permission when enabled. Finally it runs the method through the service helper inside a
 * per-call server context. Every exception becomes an error answer, and message exceptions are not
 * logged. One ObjectMapper both reads the arguments and writes the answer.
 */
package ru.seltevo.bgbilling.kernel.container.ws.server;

import seltevo.billing.server.admin.bgsecure.bean.UserLoginModule;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.databind.ser.std.RawSerializer;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;

import jakarta.jws.WebParam;
import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.bgbilling.kernel.container.security.server.FindAction;
import ru.seltevo.bgbilling.kernel.container.security.server.ModuleAction;
import ru.seltevo.bgbilling.kernel.container.security.server.PermissionOfRoles;
import ru.seltevo.bgbilling.kernel.container.service.server.ServiceInfo;
import ru.seltevo.bgbilling.kernel.plugin.server.BGPluginManagerServer;
import ru.seltevo.bgbilling.kernel.plugin.server.BGPluginServer;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.Utils;
import ru.seltevo.common.io.Base64;
import ru.seltevo.common.worker.ThreadContext;

/**
 * The web services in JSON: POST /executer/json/&lt;module&gt;/[&lt;mid&gt;/]&lt;Service&gt; with the body
 * {"method": "&lt;operation&gt;", "params": {"&lt;@WebParam name&gt;": value, ...}} (arg0, arg1, ... where a parameter has no
 * @WebParam, as in SOAP) and the user in HTTP Basic auth or the parameters user and pswd; with bgsecure.check=1 the role of
 * the user must allow the operation, as in SOAP. The answer is {"status": "ok", "data": &lt;result&gt;} (dates as ISO
 * strings) or {"status": "error", "message": ...}.
 */
public class JsonWsHandler
{
    private static final Logger logger = LogManager.getLogger();

    /**
     * Ignores unknown JSON properties and writes dates as ISO strings in the server's default time
     * zone. It handles java.time types and writes org.json objects and arrays as raw JSON from
     * their toString.
     */
    private final ObjectMapper mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS).setTimeZone(TimeZone.getDefault()).registerModule(new JavaTimeModule())
        .registerModule(new SimpleModule().addSerializer(new RawSerializer<>(JSONObject.class)).addSerializer(new RawSerializer<>(JSONArray.class)));
    private final Setup setup;
    private final String loginContextName;

    /**
     * Reads a set of integers written as a JSON array or as a string "1,2,3".
     */
    public static class StringToIntegerSetDeserializer
        extends JsonDeserializer<Set<Integer>>
    {
        @Override
        public Set<Integer> deserialize(JsonParser parser, DeserializationContext context)
            throws IOException
        {
            // An array is consumed up to its END_ARRAY, so the parser is left in place for the
            // next field.
            if(parser.currentToken() == JsonToken.START_ARRAY)
            {
                Set<Integer> result = new HashSet<>();
                while(parser.nextToken() != JsonToken.END_ARRAY)
                {
                    // getValueAsInt gives 0 for values it cannot convert, so such items add 0.
                    // Duplicate values collapse in the set.
                    result.add(parser.getValueAsInt());
                }
                return result;
            }
            // Any non-array token is read as text and handed to Utils.toIntegerSet, for example
            // "1,2,3".
            return Utils.toIntegerSet(parser.getValueAsString());
        }
    }

    public JsonWsHandler(ServletContext servletContext)
        throws BGException
    {
        // Settings come from the global Setup; the servlet context is not used.
        this.setup = Setup.getSetup();
        // Same rule as SOAP: only the exact value "1" picks the LDAP login context.
        this.loginContextName = "1".equals(setup.get("bgsecure.jaas.ldap")) ? "executer_ldap" : "executer";
    }

    public void handle(HttpServletRequest request, HttpServletResponse response)
        throws IOException
    {
        ObjectNode answer = mapper.createObjectNode();
        try
        {
            // The result is converted with the same mapper, so its date and raw-JSON rules apply.
            // A conversion failure lands in the catch blocks below.
            answer.set("data", mapper.valueToTree(call(request)));
            answer.put("status", "ok");
        }
        catch(InvocationTargetException e)
        {
            Throwable cause = e.getCause();
            // The cause comes from inside the service method. BGMessageException is a message
            // meant for the user and is not logged.
            if(!(cause instanceof BGMessageException))
            {
                logger.error(cause.getMessage(), cause);
            }
            answer.put("status", "error");
            answer.put("message", cause.getMessage());
        }
        catch(Exception e)
        {
            // Covers exceptions thrown directly by call, such as a bad URL, a failed login, an
            // unknown service or method, or unreadable JSON.
            if(!(e instanceof BGMessageException))
            {
                logger.error(e.getMessage(), e);
            }
            answer.put("status", "error");
            answer.put("message", e.getMessage());
        }
        // No HTTP status is set here, so errors travel only in the body.
        response.setContentType("application/json; charset=UTF-8");
        response.getOutputStream().write(mapper.writeValueAsBytes(answer));
    }

    private int authenticate(HttpServletRequest request)
        throws BGMessageException
    {
        String user = request.getParameter("user");
        String pswd = request.getParameter("pswd");
        String authorization = request.getHeader("Authorization");
        // Basic credentials override the user and pswd request parameters when the decoded text
        // has a colon after at least one character.
        if(authorization != null && authorization.startsWith("Basic "))
        {
            // substring(6) drops the "Basic " prefix, and the rest is decoded as UTF-8 text.
            String plain = Base64.decode(authorization.substring(6).trim(), "UTF-8");
            int colon = plain.indexOf(':');
            // Only the first colon splits, so a password may contain more colons. A colon at index
            // 0, or no colon, keeps the parameter values.
            if(colon > 0)
            {
                user = plain.substring(0, colon);
                pswd = plain.substring(colon + 1);
            }
        }
        if(user == null || pswd == null)
        {
            throw new BGMessageException("Нет параметра(ов) user и/или pswd");
        }
        try
        {
            Subject subject = UserLoginModule.auth(loginContextName, user, pswd);
            // Only the user id is returned; the subject is not kept.
            return UserLoginModule.getUser(subject).getId();
        }
        catch(LoginException e)
        {
            // The login failure's localized text becomes the error message of the answer.
            throw new BGMessageException(e.getLocalizedMessage());
        }
    }

    private Object call(HttpServletRequest request)
        throws Exception
    {
        // /json/<module>/[<mid>/]<Service>
        String[] path = request.getPathInfo().split("/");
        // Splitting "/json/mod/Svc" gives "", "json", "mod" and "Svc", so a valid path has at
        // least four parts.
        if(path.length < 4)
        {
            throw new BGMessageException("Invalid URL: " + request.getPathInfo());
        }
        String module = path[2];
        // With five or more parts, index 3 is the module id, so /json/mod/3/Svc gives 3.
        int mid = path.length > 4 ? Utils.parseInt(path[3], 0) : 0;
        // The service is always the last part, so any segments between the id and the service are
        // ignored.
        String service = path[path.length - 1];

        // the body is read before the parameters, which would take a form-encoded body
        JsonNode body = mapper.readTree(new String(request.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        int userId = authenticate(request);

        Class<?> clazz = null;
        // Same search order as SOAP. Only ClassNotFoundException moves on to the next package; any
        // other error ends the call.
        for(String pack : new String[] { ".server.service.", ".server." })
        {
            try
            {
                clazz = Class.forName(module + pack + service + "Impl");
                break;
            }
            catch(ClassNotFoundException e)
            {
                // next place
            }
        }
        if(clazz == null)
        {
            throw new BGMessageException("Service not found: " + module + "/" + service);
        }

        // An absent "method" gives a missing node whose text is empty, which leads to the
        // method-not-found error.
        String operation = body.path("method").asText();
        Method method = null;
        // Only interface methods are searched, and only by name. With overloads, the last match in
        // getMethods order wins.
        for(Class<?> iface : clazz.getInterfaces())
        {
            for(Method m : iface.getMethods())
            {
                if(m.getName().equals(operation))
                {
                    method = m;
                }
            }
        }
        if(method == null)
        {
            throw new BGMessageException("Method not found: " + service + "." + operation);
        }

        // When params is absent, every lookup below returns null and each argument is read from a
        // JSON null.
        JsonNode params = body.path("params");
        Annotation[][] annotations = method.getParameterAnnotations();
        Object[] args = new Object[annotations.length];
        Map<String, Object> named = new HashMap<>();
        for(int i = 0; i < args.length; i++)
        {
            String name = null;
            for(Annotation a : annotations[i])
            {
                if(a instanceof WebParam webParam)
                {
                    name = webParam.name();
                }
            }
            // Parameters without a name are looked up by position, so the third one is "arg2".
            JsonNode value = params.get(name != null ? name : "arg" + i);
            // Converts to the generic parameter type, so a parameter such as List<Integer> keeps
            // its element type.
            args[i] = mapper.readValue(mapper.treeAsTokens(value != null ? value : mapper.nullNode()),
                mapper.getTypeFactory().constructType(method.getGenericParameterTypes()[i]));
            // Only named parameters reach the permission check.
            if(name != null)
            {
                named.put(name, args[i]);
            }
        }
        if(setup.getInt("bgsecure.check", -1) > 0)
        {
            BGPluginServer plugin = BGPluginManagerServer.getManager().getPlugin(module);
            // A plugin module is checked under "p" plus its UID; any other module is checked under
            // the id from the path.
            String[] midRef = { plugin != null ? "p" + plugin.getPluginUID() : String.valueOf(mid) };
            ModuleAction action = FindAction.find(midRef, service, operation, named);
            // A contractId that is not an Integer counts as 0.
            PermissionOfRoles.getInstance().checkActionAllow(userId, midRef[0], action, service, operation, named.get("contractId") instanceof Integer c ? c : 0, named);
        }

        // A new instance is made for each call through the public no-argument constructor.
        Object service0 = clazz.getConstructor().newInstance();
        // The caller's thread context is saved so the finally block can restore it.
        ThreadContext parent = ThreadContext.get();
        ServerContext ctx = new ServerContext(setup, mid, userId);
        try
        {
            // init runs inside the try, so destroy and the restore still run if init fails.
            ctx.init();
            ThreadContext.set(ctx);
            // The method is looked up on the implementation class with the interface's parameter
            // types. The helper runs it with the context, the numeric module id and the user id.
            return ServiceInfo.getServiceHelper(clazz).invoke(ctx, setup, service0, clazz.getMethod(operation, method.getParameterTypes()), args, mid,
                userId);
        }
        finally
        {
            // The context is destroyed before the previous thread context is put back.
            ctx.destroy();
            ThreadContext.set(parent);
        }
    }
}
