/*
 * Streams a module's tariff configuration bytes, as returned by TariffTreeBuilder, straight into
 * the HTTP response.
 */
package seltevo.billing.server.tariff.action;

import seltevo.billing.server.tariff.TariffTreeBuilder;
import seltevo.billing.server.tariff.action.base.ActionBase;

import jakarta.servlet.http.HttpServletResponse;

import java.sql.SQLException;

import ru.seltevo.bgbilling.common.BGException;

public class ActionGetModuleTariffConfig extends ActionBase
{
    @Override
    public void doAction()
            throws SQLException, BGException
    {
        String module = getParameter("moduleName", null);
        
        // Without moduleName nothing is written.
        if (module != null) {
            TariffTreeBuilder ttb = new TariffTreeBuilder(con);
            // The servlet response is taken from the request attribute 'response'.
            HttpServletResponse response = (HttpServletResponse) request.getAttribute("response");
            try
            {
                byte[] data = ttb.getModuleTariffConfig(module);
                // Null data writes nothing, and any exception is printed and not rethrown, so the
                // caller sees no error.
                if (data != null)
                {
                    response.getOutputStream().write(data);
                }
                
            }
            catch (Exception ex)
            {
               ex.printStackTrace();
            }
            
        }

    }

}
