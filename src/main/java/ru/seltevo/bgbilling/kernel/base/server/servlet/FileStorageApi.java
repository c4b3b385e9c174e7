/*
 * Answers GET requests under /file with the stored name of a file, reading the storage id and file
 * UID from the path segments. The storage class is loaded by name through reflection and
 * constructed with a pooled database connection. The reply is two plain-text lines, fileUID and
 * fileName.
 */
package ru.seltevo.bgbilling.kernel.base.server.servlet;

import jakarta.servlet.ServletException;
import jakarta.servlet.annotation.WebServlet;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.sql.Connection;

import ru.seltevo.bgbilling.kernel.filestorage.server.FileStorage;
import ru.seltevo.bgbilling.server.util.Setup;
import ru.seltevo.common.Utils;

@WebServlet(
  name = "FileStorageApi",
  urlPatterns = "/file/*"
)
public class FileStorageApi extends HttpServlet {

    @Override
    protected void doHead(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // HEAD uses HttpServlet's default handling, which runs doGet and discards the body.
        super.doHead(request, response);
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String storageId = getStorageId(request);

        // Without a storage segment the reply is 400 with a short text.
        if(storageId == null) {
            response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            response.getWriter().write("storageId = null");
            return;
        }

        try {
            int fieldId = Utils.parseInt(getFileUID(request));
            // The class must have a public constructor taking a Connection. Any exception from the
            // lookup, the construction or getFileName is caught, and the response is left without
            // a body.
            Class clazz = Class.forName("ru.seltevo.bgbilling.plugins.helpdesk.server.filestorage.HelpdeskFileStorage.HelpdeskFileStorage");
            FileStorage fileStorage = ((FileStorage) clazz.getConstructor(Connection.class).newInstance(Setup.getSetup().getDBConnectionFromPool(true)));
            response.setContentType("text/plain");
            response.getWriter().write("fileUID = " + fieldId + "\nfileName = " + fileStorage.getFileName(fieldId));
        } catch (Exception exception) {
        }
    }

    private String getFileUID(HttpServletRequest request) {
        return getPathToken(request, 2);
    }

    private String getStorageId(HttpServletRequest request) {
        return getPathToken(request, 1);
    }

    /**
     * '/7/42' splits to ['', '7', '42']: index 1 is the storage id '7' and index 2 the file UID
     * '42'. Absent segments give null.
     */
    private String getPathToken(HttpServletRequest request, int index) {
        String[] paths = request.getPathInfo().split("/");
        return paths.length > index ? paths[index] : null;
    }
}
