/*
 * Web service contract that returns log entries for an auth token and optional filter arguments,
 * and reports failures as BGException.
 */
package ru.seltevo.common.model;

import jakarta.jws.WebMethod;

import java.util.List;

import ru.seltevo.bgbilling.common.BGException;

public interface LoggableService
{
    @WebMethod
    public List<LogEntry> logList(String authToken, Object... filter) throws BGException;
}
