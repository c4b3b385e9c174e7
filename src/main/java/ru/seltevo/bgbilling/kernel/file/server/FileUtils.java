/*
 * Sends an icon image from the webroot/img directory in an HTTP response as raw bytes. The
 * relative icon path is whatever follows a fixed handler prefix in the "bgbilling-handler" request
 * header. The response gets an octet-stream type and a Base64-encoded empty JSON object in the
 * "bgbilling-file-info" header before the file is looked up.
 */
package ru.seltevo.bgbilling.kernel.file.server;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.json.JSONObject;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.io.Base64;

public class FileUtils
{
    public void downloadWebIconFile(HttpServletRequest request, HttpServletResponse response) throws BGException
    {
        // Assumes the header begins with the prefix; "kernel/0/downloadWebIconFile/a/b.png" yields
        // "a/b.png".
        String iconPath = request.getHeader("bgbilling-handler").substring("kernel/0/downloadWebIconFile/".length());
        Path path = Paths.get("webroot/img", iconPath);

        System.out.println(iconPath + " - " + path);

        JSONObject serverFileJson = new JSONObject();

        response.setContentType ("application/octet-stream");
        response.setHeader ("bgbilling-file-info", Base64.encode(serverFileJson.toString()));

        try
        {
            // the requested file must stay inside the icon directory
            if(Files.notExists(path) || !path.normalize().startsWith(Paths.get("webroot/img")))
            {
                throw new BGException( "Ошибка поиска файла сервером (2).", new FileNotFoundException() );
            }
            // Reads the whole file into memory before writing it out.
            response.getOutputStream().write(Files.readAllBytes(path));
        }
        catch (IOException e)
        {
            // I/O errors are only printed, so the caller gets no exception and the response may be
            // partly written.
            e.printStackTrace();
        }
    }
}
