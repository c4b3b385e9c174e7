package ru.seltevo.bgbilling.server.api.webapi;

import jakarta.servlet.http.HttpServletRequest;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Web API of the kernel (/jsonWebApi/&lt;method&gt;, /xmlWebApi/&lt;method&gt;): each public method without arguments is a
 * call; it writes its answer into the data map of the request ("dataMap"), which the servlet sends as JSON or XML.
 */
public class WebApi
{
    protected final HttpServletRequest request;
    protected final Map<String, Object> dataMap;

    @SuppressWarnings("unchecked")
    public WebApi(HttpServletRequest request)
    {
        this.request = request;
        // All WebApi objects made for one request share this map, so the answers of several calls
        // add up in one response.
        Map<String, Object> map = (Map<String, Object>)request.getAttribute("dataMap");
        if(map == null)
        {
            // A LinkedHashMap, so the keys go out in the order they were put.
            map = new LinkedHashMap<>();
            request.setAttribute("dataMap", map);
        }
        this.dataMap = map;
    }

    public Map<String, Object> getDataMap()
    {
        return dataMap;
    }

    /**
     * Marks the answer as failed with the code and message.
     */
    public void setError(int code, String message)
    {
        // Overwrites any status put earlier. A second call replaces the code and message of the
        // first.
        dataMap.put("status", "Error");
        dataMap.put("errorCode", code);
        dataMap.put("errorMessage", message);
    }
}
