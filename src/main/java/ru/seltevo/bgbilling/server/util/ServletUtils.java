package ru.seltevo.bgbilling.server.util;

import jakarta.servlet.http.HttpServletRequest;

import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.Utils;

public class ServletUtils
{
    /**
     * The client address: behind a proxy the first address of the header named by the setting
     * http.header.name.remote.addr (e.g. X-Forwarded-For), else the address the request came from.
     */
    public static String getIpFromHeader(HttpServletRequest request, ParameterMap setup)
    {
        return getIpFromHeader(request, setup.get("http.header.name.remote.addr", null));
    }

    /**
     * The first address of the header with this name, or the address the request came from when the name is blank or
     * the header is missing.
     */
    public static String getIpFromHeader(HttpServletRequest request, String headerName)
    {
        // A blank header name means no proxy is set up, so the header is not read at all and the
        // request's own address is used.
        String value = Utils.isBlankString(headerName) ? null : request.getHeader(headerName);
        if(Utils.isBlankString(value))
        {
            return request.getRemoteAddr();
        }
        int comma = value.indexOf(',');
        // Only the first entry of a comma-separated list is kept and trimmed: " a , b" gives "a".
        return (comma > -1 ? value.substring(0, comma) : value).trim();
    }
}
