/*
 * Parses a multipart/form-data request in the constructor with Tomcat's bundled FileUpload, then
 * answers from maps. Form fields keep every value per name, in arrival order. Each uploaded file
 * is written to a new temporary file in saveDirectory and indexed by its field name, together with
 * its content type and its client-side name. Parsing failures other than IOException are wrapped
 * in IOException.
 */
package ru.seltevo.bgbilling.kernel.base.server.multipart;

import jakarta.servlet.http.HttpServletRequest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.tomcat.util.http.fileupload.FileItem;
import org.apache.tomcat.util.http.fileupload.FileUpload;
import org.apache.tomcat.util.http.fileupload.disk.DiskFileItemFactory;
import org.apache.tomcat.util.http.fileupload.servlet.ServletRequestContext;

/**
 * A multipart/form-data request taken apart: its form fields, and its files saved in a directory.
 */
public class MultipartRequest
{
    private final Map<String, List<String>> parameters = new LinkedHashMap<>();
    private final Map<String, File> files = new LinkedHashMap<>();
    private final Map<String, String> contentTypes = new LinkedHashMap<>();
    private final Map<String, String> fileNames = new LinkedHashMap<>();

    public MultipartRequest(HttpServletRequest request, String saveDirectory)
        throws IOException
    {
        FileUpload upload = new FileUpload();
        // During parsing, items above the default size threshold are buffered on disk in
        // saveDirectory.
        upload.setFileItemFactory(new DiskFileItemFactory(DiskFileItemFactory.DEFAULT_SIZE_THRESHOLD, new File(saveDirectory)));
        // Field values are decoded with the request charset, or with UTF-8 when the request names
        // none.
        String charset = request.getCharacterEncoding() != null ? request.getCharacterEncoding() : "UTF-8";
        try
        {
            for(FileItem item : upload.parseRequest(new ServletRequestContext(request)))
            {
                if(item.isFormField())
                {
                    parameters.computeIfAbsent(item.getFieldName(), k -> new ArrayList<>()).add(item.getString(charset));
                }
                else if(item.getName() != null && !item.getName().isEmpty())
                {
                    File file = File.createTempFile("upload", ".tmp", new File(saveDirectory));
                    item.write(file);
                    // A second file under the same field name replaces the first in all three
                    // maps.
                    files.put(item.getFieldName(), file);
                    contentTypes.put(item.getFieldName(), item.getContentType());
                    // Only the last path segment is kept, as split by File on the server's
                    // separator, so a name like dir/report.txt is stored as report.txt.
                    fileNames.put(item.getFieldName(), new File(item.getName()).getName());
                }
            }
        }
        catch(IOException e)
        {
            // Rethrown as it is, so that the catch below does not wrap it a second time.
            throw e;
        }
        catch(Exception e)
        {
            throw new IOException(e);
        }
    }

    public Set<String> getParameterNames()
    {
        return parameters.keySet();
    }

    public String getParameter(String name)
    {
        List<String> values = parameters.get(name);
        // Returns the first value only, or null when the field was not sent.
        return values != null ? values.get(0) : null;
    }

    public String[] getParameterValues(String name)
    {
        List<String> values = parameters.get(name);
        return values != null ? values.toArray(new String[0]) : null;
    }

    public Set<String> getFileNames()
    {
        return files.keySet();
    }

    public File getFile(String name)
    {
        return files.get(name);
    }

    public String getFileContentType(String name)
    {
        return contentTypes.get(name);
    }

    /**
     * The name the file had on the client.
     */
    public String getFileSystemName(String name)
    {
        return fileNames.get(name);
    }
}
