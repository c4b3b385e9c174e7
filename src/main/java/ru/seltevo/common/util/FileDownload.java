package ru.seltevo.common.util;

import jakarta.servlet.http.HttpServletRequest;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class FileDownload
{
    /**
     * Content-Disposition header value for sending a file (RFC 6266): a plain ASCII file name for
     * old clients and the exact name in UTF-8 as filename*.
     *
     * @param request the request being answered
     * @param fileName name under which the client saves the file
     * @param inline true to have the browser show the file, false to save it
     */
    public static String getContentDisposition(HttpServletRequest request, String fileName, boolean inline)
    {
        // Characters outside printable ASCII, plus backslash and quote, become "_" so the quoted
        // name stays valid. For example, "отчёт.pdf" gives "_____.pdf".
        String ascii = fileName.replaceAll("[^\\x20-\\x7E]", "_").replace("\\", "_").replace("\"", "_");
        // URLEncoder writes a space as "+", which filename* would take literally, so it is changed
        // to %20.
        String encoded = URLEncoder.encode(fileName, StandardCharsets.UTF_8).replace("+", "%20");
        return (inline ? "inline" : "attachment") + "; filename=\"" + ascii + "\"; filename*=UTF-8''" + encoded;
    }
}
