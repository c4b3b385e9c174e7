/*
 * Serves custom REST calls by routing each request to a dynamically loaded class and method picked
 * from the request path. handle parses the request into RequestInfo. If an operation parameter is
 * present, it runs that no-argument WebApi method instead. Otherwise it creates and initializes a
 * ServerContext for the module id and installs it on the thread. It then finds the CustomApi class
 * whose CustomApiClass name matches and picks a CustomApiMethod by name and HTTP method. The
 * request body is converted to that method's first parameter type, and any return value is written
 * as the response. In a finally block the context is destroyed and the earlier thread context is
 * put back, and exceptions become HTTP 500 replies.
 */
package ru.seltevo.bgbilling.server.api.rest;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.JSONObject;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;
import ru.seltevo.bgbilling.kernel.container.ws.server.DynamicJaxWsHandler;
import ru.seltevo.bgbilling.kernel.container.ws.server.ModuleKey;
import ru.seltevo.bgbilling.kernel.dynamic.server.DynamicClassManager;
import ru.seltevo.bgbilling.kernel.dynamic.server.bean.DynamicCodeDao;
import ru.seltevo.bgbilling.server.api.webapi.WebApi;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.Utils;
import ru.seltevo.common.worker.ThreadContext;

public class CustomRestApiHandler extends DynamicJaxWsHandler
{
    private static final Logger log = LogManager.getLogger();

    public CustomRestApiHandler(ServletContext servletContext) throws BGException
    {
        super(servletContext);
    }

    /**
     * Parsed view of one request; the path fields stay unset when the operation parameter is
     * given.
     */
    private static final class RequestInfo
    {
        /**
         * Признак запуска стандартных методов модуля webapi
         */
        boolean isDefaultWebOperation;
        /**
         * Массив частей описателя API (из строки запроса)
         */
        String[] path;
        /**
         * Номер модуля (из строки запроса)
         */
        int moduleId;
        /**
         * Код http метода
         */
        String httpMethod;
        /**
         * Значение аннотации класса реализации API
         */
        String classAnnotationValue;
        /**
         * Значение аннотации метода реализации API
         */
        String methodAnnotationValue;

        RequestInfo(HttpServletRequest request) throws IOException, BGException
        {
            // When Utils.notBlankString accepts the operation parameter, path parsing is skipped
            // completely.
            isDefaultWebOperation = Utils.notBlankString(request.getParameter("operation"));
            if(!isDefaultWebOperation)
            {
                // Path info begins with "/", so the first element is empty: "/x/3/orders/list"
                // gives ["", "x", "3", "orders", "list"], that is module id 3, class "orders",
                // method "list"; element 1 is not read here.
                path = request.getPathInfo().split("/");
                // A shorter path such as "/x/3/orders" splits into only four elements and is
                // rejected.
                if(path.length < 5) throw new BGException("Не переданы обязательные параметры");
                // The third element holds the module id, with 0 as the fallback passed to
                // Utils.parseInt.
                moduleId = Utils.parseInt(path[2], 0);
                httpMethod = request.getMethod();
                classAnnotationValue = path[3];
                methodAnnotationValue = path[4];
            }
        }
    }

    @Override
    public boolean handle(HttpServletRequest request, HttpServletResponse response)
    {
        // Kept so the finally block can put it back, whichever path the request takes.
        ThreadContext parentContext = ThreadContext.get();
        ServerContext serverContext = null;

        try
        {
            RequestInfo requestInfo = new RequestInfo(request);

            // This branch returns before any ServerContext exists, so finally only restores the
            // parent context.
            if(requestInfo.isDefaultWebOperation)
                return invokeDefaultWebOperation(request, response);

            serverContext = new ServerContext(Setup.getSetup(), requestInfo.moduleId, 0);
            // Once serverContext is assigned, finally destroys it even if init or a later step
            // throws.
            serverContext.init();
            ThreadContext.set(serverContext);

            //поиск имплементации api по аннотации и создание инстанса
            CustomApi implementationClass = defineImplementationClass(requestInfo.classAnnotationValue, request, response, serverContext);

            //поиск метода обработки
            Method implementationMethod = defineImplementationMethod(implementationClass, requestInfo);

            //вызов дополнительного бизнес-метода, у которого в качестве параметра выступает request body
            invokeMethod(implementationClass, implementationMethod, request, response);
            return true;
        }
        catch(Exception e)
        {
            // Errors from parsing, lookup or invocation all end up here and are answered with
            // status 500 and the exception message.
            log.error(e);
            try
            {
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
            }
            catch(IOException ex)
            {
                // If sending the error fails, the IOException is rethrown unchecked; finally still
                // runs.
                throw new RuntimeException(ex);
            }
        }
        finally
        {
            if(serverContext != null) serverContext.destroy();
            ThreadContext.set(parentContext);
        }
        // Reached after an error reply, so handle reports true here as well.
        return true;
    }

    /**
     * Scans the class names DynamicCodeDao returns for the CustomApi interface, loads each one and
     * compares its CustomApiClass name with the class segment. The matching class is then
     * instantiated through its four-argument constructor, which receives the Setup taken from the
     * server context.
     */
    private CustomApi defineImplementationClass(String classAnnotationValue, HttpServletRequest request, HttpServletResponse response, ServerContext serverContext) throws Exception
    {
        log.debug("Define custom rest api annotation name at: " + classAnnotationValue);
        //из динамического кода взяли имена классов, реализующих CustomApi интерфейс
        //пробежали по всем переданным классам и попытались установить соответствие между аннотацией
        //класса и классом, от которого должен был быть запущен метод
        Class<?> implementation = null;
        // The pooled connection is needed only for the DAO query; try-with-resources hands it back
        // before the instance is constructed.
        try(Connection con = Setup.getSetup().getDBConnectionFromPool())
        {
        for(String classByInterface : new DynamicCodeDao(con).getActualClassesByInterface(CustomApi.class.getName()))
        {
            Class<?> loadedClass = DynamicClassManager.getInstance().loadClass(classByInterface);
            for(Annotation annotation : loadedClass.getAnnotations())
                if(annotation instanceof CustomApiClass customApiClass)
                {
                    if(customApiClass.name().equals(classAnnotationValue))
                    {
                        implementation = loadedClass;
                        break;
                    }
                }
        }
        }

        try
        {
            // getDeclaredConstructor needs these exact parameter types in this order; any
            // reflection failure is wrapped in BGException, which handle turns into a 500.
            CustomApi result = (CustomApi) implementation.getDeclaredConstructor(HttpServletRequest.class, HttpServletResponse.class, ServerContext.class, Setup.class)
                    .newInstance(request, response, serverContext, serverContext.getSetup());
            return result;
        }
        catch(Exception e)
        {
            throw new BGException(e);
        }
    }

    /**
     * Among the class's own declared methods, inherited ones excluded, those whose CustomApiMethod
     * name equals the method segment qualify. One whose method() equals the HTTP method is
     * preferred. For example, with "list" methods marked POST and GET, a GET request gets the GET
     * one. Returns null when no method carries the name.
     */
    private Method defineImplementationMethod(CustomApi implementationClassInstance, RequestInfo requestInfo)
    {
        //поиск метода, помеченного аннотацией CustomApiMethod и сравнение name аннотации
        //и переданного как annotationValue, так же методы ищутся по http-method (GET, POST и т.д)
        log.debug("Define method identifier at: " + requestInfo.methodAnnotationValue);
        Method implementationMethod = null;
        for(Method m : implementationClassInstance.getClass().getDeclaredMethods())
        {
            if(m.getAnnotation(CustomApiMethod.class) != null && requestInfo.methodAnnotationValue.equals(m.getAnnotation(CustomApiMethod.class).name()))
            {
                CustomApiMethod customApiMethod = m.getAnnotation(CustomApiMethod.class);
                // проверяем на совпадение http метод если method не null иначе запускаем любой
                if(customApiMethod.method() != null && customApiMethod.method().equals(requestInfo.httpMethod))
                {
                    implementationMethod = m;
                }
                else if(implementationMethod == null)
                    implementationMethod = m;
            }
        }
        return implementationMethod;
    }

    /**
     * Looks up a public no-argument WebApi method named by the operation parameter, invokes it and
     * writes its data map. A false result means the lookup or call failed.
     */
    private boolean invokeDefaultWebOperation(HttpServletRequest request, HttpServletResponse response)
    {
        WebApi webApi = new WebApi(request);
        String operation = request.getParameter("operation");
        try
        {
            Method method = webApi.getClass().getMethod(operation);
            // Methods inherited from Object, such as operation "getClass", are refused as if
            // absent.
            if(method.getDeclaringClass() == Object.class) throw new NoSuchMethodException(operation);
            method.invoke(webApi);
            Map<String, Object> dataMap = webApi.getDataMap();
            // An empty data map writes no body, but the call still counts as successful.
            if(!dataMap.isEmpty()) processResponse(dataMap, request, response);
            return true;
        }
        catch(IllegalAccessException | InvocationTargetException | NoSuchMethodException | IOException e)
        {
            // The failure is recorded on the WebApi instance with the operation name put in place
            // of {1}; exceptions outside the caught types propagate to handle.
            webApi.setError(4, "M\u0435\u0442\u043e\u0434 '{1}' \u043d\u0435 \u043d\u0430\u0439\u0434\u0435\u043d".replace("{1}", operation));
        }
        return false;
    }

    /**
     * Вызывает метод, который указан как имплементация api и передает в него в качестве параметра
     * тело запроса. Тип данных, в который будет сконвертировано тело запроса будет взят из параметров
     * найденного метода (на вход в defineImplementationMethod).
     * <p>
     * Если у вызванного метода что-то вернулось, то его строковое представление пишется в ответ.
     */
    private void invokeMethod(CustomApi implementationClass, Method implementationMethod, HttpServletRequest request, HttpServletResponse response) throws IOException, BGException
    {
        try
        {
            //разбираем тело запроса и маппим на класс, который является входным параметром метода
            String requestBody = getBody(request);
            // Only the first parameter is fed from the body, and its type chooses how the body is
            // converted.
            Class<?>[] parametersType = implementationMethod.getParameterTypes();
            // Methods without parameters are rejected; by then the body has already been read.
            if(parametersType.length == 0)
                throw new BGException("У метода обработки нет ни одного входящего параметра");

            Object responseData;
            Class<?> parameterType = parametersType[0];
            // isAssignableFrom means a String, CharSequence or Object parameter all receive the
            // raw body text.
            if(parameterType.isAssignableFrom(String.class))
            {
                responseData = implementationMethod.invoke(implementationClass, requestBody);
            }
            else if(parameterType.isAssignableFrom(JSONObject.class))
            {
                // A JSONObject parameter gets the body parsed with org.json; any other type goes
                // to Jackson through mapTo.
                responseData = implementationMethod.invoke(implementationClass, new JSONObject(requestBody));
            }
            else
                responseData = implementationMethod.invoke(implementationClass, mapTo(requestBody, parameterType));

            //если вызываемый метод что-то вернул - запишем это в ответ
            if(responseData != null) processResponse(responseData, request, response);
        }
        catch(InvocationTargetException | IllegalAccessException e)
        {
            // Exceptions thrown inside the API method arrive wrapped in InvocationTargetException
            // and are rewrapped here.
            throw new BGException(e);
        }
    }

    /**
     * Reads the body as UTF-8 line by line and joins the lines without separators, since readLine
     * drops line terminators: "a\nb" becomes "ab".
     */
    private String getBody(HttpServletRequest request) throws BGException
    {
        try(BufferedReader reader = new BufferedReader(new InputStreamReader(request.getInputStream(), StandardCharsets.UTF_8)))
        {
            StringBuilder requestBody = new StringBuilder();
            for(String line; (line = reader.readLine()) != null; ) requestBody.append(line);
            return requestBody.toString();
        }
        catch(IOException e)
        {
            throw new BGException(e);
        }
    }

    private <T> T mapTo(String requestBody, Class<T> type) throws BGException
    {
        try
        {
            log.debug("Try mapping requestBody to class type = " + type.getName());
            // A new ObjectMapper is built per call; parse and mapping errors surface as
            // JsonProcessingException and are rewrapped.
            return new ObjectMapper().readValue(requestBody, type);
        }
        catch(JsonProcessingException e)
        {
            throw new BGException(e);
        }
    }

    private void processResponse(Object responseData, HttpServletRequest request, HttpServletResponse response) throws IOException
    {
        // Encoding and content type are set before getWriter, because the servlet writer takes its
        // charset from them when obtained.
        response.setCharacterEncoding("UTF-8");
        setContentType(request, response);

        // Closing the buffered writer also closes the response writer, which ends the response
        // body.
        try(BufferedWriter br = new BufferedWriter(response.getWriter()))
        {
            br.write(responseData.toString());
        }
    }

    private void setContentType(HttpServletRequest request, HttpServletResponse response)
    {
        // The response type follows the request: "multipart/form-data; boundary=x" gives
        // "text/plain; charset=UTF-8", while any other or missing header gives "application/json;
        // charset=UTF-8".
        String type = request.getHeader("Content-Type");
        boolean isMultipart = type != null && type.startsWith("multipart/form-data");
        response.setContentType((isMultipart ? "text/plain" : "application/json") + "; charset=UTF-8");
    }

    @Override
    protected Class<?> findEndpointClass(ModuleKey moduleKey)
    {
        //не используется, т.к. класс реализации ищется по custom-аннотации на самом классе
        return null;
    }

    @Override
    protected String getUrlPatternName(ModuleKey moduleKey, Class<?> implementorClass)
    {
        //не используется, т.к. класс реализации ищется по custom-аннотации на самом классе
        return null;
    }
}
