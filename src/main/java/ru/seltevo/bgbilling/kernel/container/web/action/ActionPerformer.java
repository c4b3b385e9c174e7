/*
 * Runs an action without a real HTTP exchange. It builds a Tomcat request whose parameters come
 * from the given map and a response that writes to the given byte-array stream. It then calls
 * ActionHandler with no operation, no web mode, no servlet context and user id 0.
 */
package ru.seltevo.bgbilling.kernel.container.web.action;

import jakarta.servlet.ServletOutputStream;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.Map;

import org.apache.catalina.connector.Request;
import org.apache.catalina.connector.Response;
import org.apache.catalina.ssi.ByteArrayServletOutputStream;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.server.util.Setup;

@Deprecated
public class ActionPerformer
{
    public static final void performAction(Class<? extends AbstractAction> clazz, Element rootNode, final Map<String, String> requestParams,
        int contractId, final ByteArrayServletOutputStream os)
        throws Exception
    {
        // Only getParameter is answered from the map, so the "operation" and other single
        // parameters come from it. All other request methods keep the bare Tomcat request's
        // behaviour.
        HttpServletRequest request = new Request(null, new org.apache.coyote.Request()) {
            @Override
            public String getParameter(String name)
            {
                return requestParams.get(name);
            }
        };

        class MyResponse extends Response
        {
            MyResponse()
            {
                super(new org.apache.coyote.Response());
            }

            @Override
            public ServletOutputStream getOutputStream()
                    throws IOException
            {
                return os;
            }
        }

        HttpServletResponse response = new MyResponse();
        // A null operation lets the handler take the "operation" parameter from the map, or fall
        // back to "execute".
        new ActionHandler().handle(clazz, null, Setup.getSetup(), null, rootNode, request, response, null, contractId, 0);
    }
}
