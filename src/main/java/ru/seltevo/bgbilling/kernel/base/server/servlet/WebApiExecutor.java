/*
 * Dispatches web API calls by URL path and writes the collected result as JSON or XML, depending
 * on which servlet path was called. A single path segment names a public no-argument method of the
 * core WebApi. A module id followed by a method name loads that module's own WebApi class by
 * reflection and invokes the method there. Results and errors collect in an ordered map that is
 * stored as a request attribute before any WebApi object is built from the request. The whole
 * service answers 403 unless web.api.enable is true.
 */
package ru.seltevo.bgbilling.kernel.base.server.servlet;

import jakarta.servlet.ServletException;
import jakarta.servlet.annotation.WebServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.stream.StreamResult;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.bean.CDATA;
import ru.seltevo.bgbilling.kernel.base.server.CommonExecutor;
import ru.seltevo.bgbilling.kernel.module.common.bean.BGModule;
import ru.seltevo.bgbilling.kernel.module.server.ModuleCache;
import ru.seltevo.bgbilling.server.api.webapi.WebApi;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;

@WebServlet(name = "webApiEexecuter", urlPatterns = { "/jsonWebApi/*", "/xmlWebApi/*" })
public class WebApiExecutor extends CommonExecutor {
    @Override
    protected void doGet(HttpServletRequest request,
                         HttpServletResponse response) throws ServletException,
            IOException {
        doPost(request, response);
    }

    @Override
    protected void doPost(HttpServletRequest request,
                          HttpServletResponse response) throws ServletException,
    IOException {
        // The setting is checked on every call, so it can switch the API off; the 403 carries the
        // setting name as its message.
        if( ! setup.getBoolean("web.api.enable", false) ) {
            response.sendError(HttpServletResponse.SC_FORBIDDEN, "web.api.enable=false");
            return;
        }

        // Insertion order is kept, so status stays the first child in the XML output.
        Map<String, Object> dataMap = new LinkedHashMap<>();
        request.setAttribute("dataMap", dataMap);

        dataMap.put("status", "Ok");
        String pathInfo = request.getPathInfo();
        String servletPath = request.getServletPath();
        // no path after the servlet is treated as a malformed call
        String[] pathInfoParts = pathInfo == null ? new String[0] : pathInfo.substring(1).split("/");
        // For example, /jsonWebApi/foo gives one part, and /jsonWebApi/7/foo gives module 7 with
        // method foo. split drops a trailing empty part, so /foo/ behaves like /foo.
        if (pathInfoParts.length == 1) {
            WebApi webApi = new WebApi(request);
            try {
                // Only public no-argument methods not declared by Object can be invoked. An
                // exception thrown inside the method arrives as InvocationTargetException.
                findApiMethod(WebApi.class, pathInfoParts[0]).invoke(webApi);
            } catch (NoSuchMethodException | SecurityException | IllegalAccessException e) {
                // Error code 4 covers both an unknown method name and a failure inside the method.
                webApi.setError(4, "Mетод '{1}' не найден".replace("{1}", pathInfoParts[0]));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                webApi.setError(4, e.getMessage());
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                webApi.setError(4, e.getMessage());
            }
        } else if (pathInfoParts.length == 2) {
            // An id that parses to zero or less leaves the map untouched, so the reply is just
            // status Ok.
            int moduleId = Utils.parseInt(pathInfoParts[0]);
            if (moduleId > 0) {
                BGModule module = ModuleCache.getInstance().getModule(moduleId);
                if (module != null) {
                    try {
                        // Each module must offer a class named api.WebApi under its server
                        // package, with a public constructor taking the request and the module id.
                        Class<?> clazz = Class.forName(module.getInstalledModule().getPackageServer() + ".api.WebApi");
                        Object webApi = clazz.getConstructor(HttpServletRequest.class, int.class).newInstance(request, moduleId);
                        findApiMethod(clazz, pathInfoParts[1]).invoke(webApi);
                    } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException | SecurityException exception) {
                        // Lookup, construction and invocation failures all become code 4 with the
                        // exception message. A new core WebApi is used only to record that error.
                        new WebApi(request).setError(4, exception.getMessage());
                    } catch (NoSuchMethodException noSuchMethodException) {
                        new WebApi(request).setError(4, "Mетод '{1}' не найден".replace("{1}", pathInfoParts[1]));
                    }
                } else {
                    // An unknown module id is reported with code 6.
                    new WebApi(request).setError(6, "Модуль с кодом '{1}' не найден".replace("{1}", String.valueOf(moduleId)));
                }
            }
        } else {
            // Three or more segments, or no path at all, are reported directly as status Error
            // with code 5.
            dataMap.put("status", "Error");
            dataMap.put("errorCode", 5);
            dataMap.put("errorMessage", "Неправильный синтаксис вызова метода");
        }
        // The output format follows only the servlet path, never the request headers.
        if (servletPath.endsWith("/xmlWebApi")) {
            response.setContentType("text/xml; charset=UTF-8");
            Document doc = XMLUtils.newDocument();
            Element responseNode = doc.createElement("response");
            doc.appendChild(responseNode);

            // Each top-level key becomes a child of the response element and is converted
            // recursively.
            for (String key : dataMap.keySet())
                objectToXml(dataMap.get(key), XMLUtils.createElement(responseNode, key));

            try (PrintWriter out = response.getWriter()) {
                XMLUtils.serialize(doc.getDocumentElement(), new StreamResult(out), "UTF-8", true);
                out.flush();
            } catch (Exception e){
                logger.error("error serialize xml", e);
            }
        } else if (servletPath.endsWith("/jsonWebApi")) {
            String type = request.getHeader("Content-Type");
            // Multipart form calls get the same JSON body, but labelled as text/plain.
            boolean isMultipart = type != null && type.startsWith("multipart/form-data");
            response.setContentType((isMultipart ? "text/plain" : "application/json") + "; charset=UTF-8");

            // CDATA values are turned into plain strings first, so the JSON holds their text.
            replaceCDATAToString(dataMap);

            PrintWriter out = response.getWriter();
            out.print(new JSONObject(dataMap));
            out.flush();
            out.close();
        }
    }

    // getMethod with no parameter types finds only public no-argument methods, including inherited
    // ones. Those declared by Object, such as toString or wait, are rejected, so a URL cannot
    // reach them.
    private static Method findApiMethod(Class<?> clazz, String name) throws NoSuchMethodException {
        Method method = clazz.getMethod(name);
        if (method.getDeclaringClass() == Object.class) {
            throw new NoSuchMethodException(name);
        }
        return method;
    }

    // Walks nested maps, and maps held inside ArrayList values, replacing each CDATA value with
    // its text in place. Using setValue during iteration is allowed because no keys are added or
    // removed.
    @SuppressWarnings("unchecked")
    private void replaceCDATAToString(Map<String, Object> map) {
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            if (entry.getValue() instanceof Map) {
                replaceCDATAToString((Map<String, Object>) entry.getValue());
            } else if (entry.getValue() instanceof ArrayList) {
                for (Object arrayItem : ((ArrayList<?>) entry.getValue())) {
                    if (arrayItem instanceof Map) {
                        replaceCDATAToString((Map<String, Object>) arrayItem);
                    }
                }
            } else if (entry.getValue() instanceof CDATA) {
                entry.setValue(((CDATA) entry.getValue()).toString());
            }
        }
    }

    @SuppressWarnings("unchecked")
    protected void objectToXml(Object obj, Element element) {
        if (obj != null)
            if (obj instanceof Map<?, ?>) {
                Map<Object, Object> objectMap = (Map<Object, Object>) obj;
                for (Object key : objectMap.keySet()) {
                    Element keyElement = XMLUtils.createElement(element, (String) key);
                    objectToXml(objectMap.get(key), keyElement);
                }
            } else if (obj instanceof List) {
                List<Object> objectList = (List<Object>) obj;
                for (Object item : objectList) {
                    String listItemName = element.getNodeName();
                    // List items are named after the parent without its trailing s, or item
                    // otherwise; for example, a list under tariffs gives tariff elements, and one
                    // under data gives item elements.
                    listItemName = listItemName.endsWith("s") ? listItemName.substring(0, listItemName.length() - 1) : "item";
                    Element keyElement = XMLUtils.createElement(element, listItemName);
                    objectToXml(item, keyElement);
                }
            } else if (obj instanceof CDATA) {
                element.appendChild(element.getOwnerDocument().createCDATASection(obj.toString()));
            } else {
                XMLUtils.createTextNode(element, obj.toString());
            }
    }
}
