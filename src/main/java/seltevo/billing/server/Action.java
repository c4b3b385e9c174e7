/*
 * Contract for a server request handler: init binds setup, the XML result root and servlet
 * objects; then doAction runs, commit and freeConnection finish; setOutputMode selects one of
 * three modes.
 */
package seltevo.billing.server;

import jakarta.servlet.ServletContext;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.sql.SQLException;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.server.util.Setup;

public interface Action
{
    static final String CLIENT_ID = "clientid";
    static final String CONTRACT_CURRENT = "contract_current";
    static final String CONTRACT_GENERAL = "contract_general";
    static final String CONTRACT_SUBLIST = "contract_sublist";
    static final String CUSTOMER_CONTRACTS = "customer_contracts";

    static final String CONTRACT_LOGGED = "logged_as_cid";

    static final int OUTPUT_MODE_XSLT = 0;
    static final int OUTPUT_MODE_JSP = 1;
    static final int OUTPUT_MODE_JSON = 2;

    /**
     * In ActionBase this opens database connections and swaps the thread context, so
     * freeConnection must follow it.
     */
    void init(Setup setup, Element rootNode, HttpServletRequest request, HttpServletResponse response, ServletContext servletContext) throws SQLException;

    void doAction() throws Exception;

    void commit();

    void freeConnection();

    void setOutputMode(int outputMode);
}
