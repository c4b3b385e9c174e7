/*
 * Registers the parent character-encoding filter with encoding UTF-8 and sort 1 for the client
 * update path and the executer, webexecuter and pubexecuter paths, so requests on all four decode
 * text the same way.
 */
package ru.seltevo.bgbilling.kernel.base.server.servlet;

import jakarta.servlet.annotation.WebFilter;
import jakarta.servlet.annotation.WebInitParam;

import ru.seltevo.bgbilling.kernel.pc.server.BGPCFilter;

@BGPCFilter
@WebFilter( filterName = "kernelSetCharacterEncoding", urlPatterns = {
    "/clientUpdate/*",
    "/executer/*",
    "/webexecuter/*",
    "/pubexecuter/*",
}, initParams = {
    @WebInitParam( name = "encoding", value = "UTF-8"),
    @WebInitParam( name = "sort", value = "1"),
})
public class SetCharacterEncodingFilter extends ru.seltevo.bgbilling.kernel.base.server.filters.SetCharacterEncodingFilter
{
}
