/*
 * Writes a contract card as XML into the response root and marks it with the contract.xsl
 * stylesheet and a user element carrying userId. A StAX writer over a DOMResult streams the card
 * straight into rootNode, and ContractUtils.addContractXML fills it using options read from setup.
 * Every option key starts with "contractcard", optionally followed by "." and the request's type
 * parameter.
 */
package seltevo.billing.server.contract.action;

import seltevo.billing.server.contract.action.base.ActionBase;
import seltevo.billing.server.contract.bean.ContractUtils;

import java.sql.SQLException;
import java.util.Set;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.transform.dom.DOMResult;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.common.Utils;

/**
 * @api <b>getContractCard</b> <br>
 * Получение карточки контракта в виде xml <br>
 * <b>Параметры</b>
 * <ul>
 * <li>cid – id контракта
 * </ul>
 * <b>Ответ</b>
 * <ul>
 * <li>xml страница
 * </ul>
 */
public class ActionContractCard
    extends ActionBase
{
    @Override
    public void doAction()
        throws SQLException, BGException
    {
        // Negative contract ids are rejected before any output is written.
        if(cid < 0) throw new BGIllegalArgumentException();

        rootNode.setAttribute("xslt", "contract.xsl");

        Element userElement = createElement(rootNode, "user");
		userElement.setAttribute("id", String.valueOf(userId));

        try
        {
            XMLOutputFactory factory = XMLOutputFactory.newInstance();
            XMLStreamWriter xmlStreamWriter = factory.createXMLStreamWriter(new DOMResult(rootNode));
            
            String contractCardKey = getParameter("type", "");
            // With type "short" the keys become, for example, "contractcard.short.withParams";
            // with no type they are "contractcard.withParams".
            contractCardKey = contractCardKey.isEmpty() ? "" : "." + contractCardKey;

            // withParams defaults to true, and addSub and addSuper default to false.
            boolean withParams = setup.getBoolean("contractcard" + contractCardKey + ".withParams", true);
            boolean addSub = setup.getBoolean("contractcard" + contractCardKey + ".addSub", false);
            boolean addSuper = setup.getBoolean("contractcard" + contractCardKey + ".addSuper", false);

    		// Each id set is parsed from its setting, with null passed as the default when the key
    		// is absent.
    		Set<Integer> xmlContractConsist =
                Utils.toIntegerSet(setup.get("contractcard" + contractCardKey + ".xmlContractConsist", null));

    		Set<Integer> xmlModulesConsist =
                Utils.toIntegerSet(setup.get("contractcard" + contractCardKey + ".xmlModulesConsist", null));

            Set<Integer> xmlPluginConsist =
                Utils.toIntegerSet(setup.get("contractcard" + contractCardKey + ".xmlPluginConsist", null));

            // 10 - тег контрагента
    		if(setup.getBoolean("contractcard" + contractCardKey + ".addCustomer", false))
   				xmlContractConsist.add(10);

            new ContractUtils(con).addContractXML( cid, xmlStreamWriter, withParams, addSub, addSuper, xmlContractConsist, xmlModulesConsist, xmlPluginConsist);
        }
        catch (SQLException e)
        {
            // SQL and billing errors propagate unchanged; only other exception types reach the
            // wrapping branch below.
            throw e;
        }
        catch (BGException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            // Any other failure is logged and rethrown, so a partial card is never reported as a
            // success.
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
}
