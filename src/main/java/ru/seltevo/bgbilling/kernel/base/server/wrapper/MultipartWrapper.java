/*
 * Request wrapper whose parameter and file lookups come from a MultipartRequest built in the
 * constructor from the request and saveDirectory, not from the wrapped request. File queries pass
 * straight through by field name. getParameterNames copies the multipart field names into an
 * Enumeration, and getParameterMap builds its map from those names and their value arrays, so both
 * see only multipart fields.
 */
package ru.seltevo.bgbilling.kernel.base.server.wrapper;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletRequestWrapper;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import ru.seltevo.bgbilling.kernel.base.server.multipart.MultipartRequest;

public class MultipartWrapper extends HttpServletRequestWrapper
{
    /**
     * Set once in the constructor; every overriding method reads from it.
     */
    MultipartRequest multipartRequest = null;

    public MultipartWrapper( HttpServletRequest request, String saveDirectory )
        throws IOException
    {
        super( request );
        // An IOException while building it propagates, so no wrapper is created for such a
        // request.
        this.multipartRequest = new MultipartRequest(request,saveDirectory);
    }

    public String getFileContentType( String name )
    {
        return this.multipartRequest.getFileContentType( name );
    }

    public File getFile( String name )
    {
        return this.multipartRequest.getFile( name );
    }

    public Set<String> getFileNames()
    {
        return multipartRequest.getFileNames();
    }

    public String getFilesystemName( String name )
    {
        return this.multipartRequest.getFileSystemName( name );
    }

    /**
     * Reads the multipart fields only; a value from the wrapped request's own parameters is not
     * consulted.
     */
    public String getParameter(String name)
    {
        return multipartRequest.getParameter(name);
    }

    /**
     * Builds a new map on every call, so changes to it do not reach the multipart data; each name
     * maps to the full array from getParameterValues.
     */
    public Map<String,String[]> getParameterMap()
    {
        Map<String,String[]> map = new HashMap<String, String[]>();
        Enumeration<String> en = getParameterNames();
        while(en.hasMoreElements())
        {
            String name = en.nextElement();
            map.put( name, multipartRequest.getParameterValues( name ) );
        }
        return map;
    }

    /**
     * The servlet API requires an Enumeration, so the iterable names are copied into a Vector
     * whose elements() supplies one in the same order.
     */
    public Enumeration<String> getParameterNames()
    {
        Vector<String> vector = new Vector<>();
        for( String name : multipartRequest.getParameterNames() )
        {
            vector.add( name );
        }
        return vector.elements();
    }

    public String[] getParameterValues(String name)
    {
        return multipartRequest.getParameterValues( name );
    }
}
