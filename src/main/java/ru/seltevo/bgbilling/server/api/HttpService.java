/*
 * Single-method contract the servlet proxy forwards each request and response to.
 */
package ru.seltevo.bgbilling.server.api;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

public interface HttpService
{
    void service(HttpServletRequest req, HttpServletResponse response);
}
