/*
 * Builds an XML card for contract cid and renders it through an XSL template, either mailing the
 * result as a PDF, writing a PDF to the response, or transforming into rootNode. The template name
 * and card contents come from setup keys that start with "contractcard", or "contractcard.<type>"
 * when the type parameter is given. A StAX writer pours ContractUtils output straight into a
 * detached card element, which becomes the document root only after filling. Output is then chosen
 * by request parameters, with maildest taking priority over contentType.
 */
package seltevo.billing.server.contract.action;

import seltevo.billing.server.contract.action.base.ActionBase;
import seltevo.billing.server.contract.bean.ContractUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.sql.SQLException;
import java.util.Set;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.admin.mail.server.MailMsg;
import ru.seltevo.bgbilling.kernel.admin.mail.server.mail.MailContractCard2;
import ru.seltevo.bgbilling.kernel.container.web.action.XSLManager;
import ru.seltevo.common.FOUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;

public class ActionContractCard2 extends ActionBase {

  @Override
  public void doAction() throws SQLException, BGException {
    final String cardKey = getParameter("type", "");
    // Only the part of the setting before the first colon is used as the template name; for
    // example, type "short" reads key "contractcard.short", and the value "a.xsl:x" yields
    // "a.xsl".
    final String file = setup.get("contractcard" + (cardKey.isEmpty() ? "" : "."
        + cardKey)).split(":")[0];


    final File xslPath = XSLManager.getInstance().getTemplateFile(file);
    // The template file is checked before any contract data is loaded, so a missing template fails
    // fast.
    if (!xslPath.isFile()) {
      throw new BGMessageException("Файл шаблона не найден: " +  xslPath.toString());
    }

    // A negative contract id or a blank template name is rejected before the card is built.
    if (cid < 0 || Utils.isBlankString(file)) {
      throw new BGIllegalArgumentException();
    }

    final String contentType = getParameter("contentType");

    try {
      final Document doc = XMLUtils.newDocument();
      Element card = doc.createElement("card");
      Element user = createElement(card, "user");

      // юзер интерфейса, который отрабатывает запрос
      user.setAttribute("id", String.valueOf(userId));

      try {
        XMLOutputFactory factory = XMLOutputFactory.newInstance();
        // Because the writer targets a DOMResult on card, everything ContractUtils writes lands as
        // children of card, next to the user element.
        XMLStreamWriter xmlStreamWriter = factory.createXMLStreamWriter(new DOMResult(card));
  
        // When the key is absent, withParams defaults to true, while addSub and addSuper default
        // to false.
        boolean withParams = setup.getBoolean("contractcard" + (cardKey.isEmpty() ? "" : "."
                + cardKey) + ".withParams", true);
            
        boolean addSub = setup.getBoolean("contractcard" + (cardKey.isEmpty() ? "" : "."
                + cardKey) + ".addSub", false);
        
        boolean addSuper = setup.getBoolean("contractcard" + (cardKey.isEmpty() ? "" : "."
                + cardKey) + ".addSuper", false);
        
        // Each consist set is read from its own setup key under the same prefix.
        Set<Integer> xmlContractConsist = Utils.toIntegerSet(
                setup.get("contractcard" + (cardKey.isEmpty() ? "" : "."
                + cardKey) + ".xmlContractConsist", null));
        
        Set<Integer> xmlModulesConsist = Utils.toIntegerSet(
                setup.get("contractcard" + (cardKey.isEmpty() ? "" : "."
                + cardKey) + ".xmlModulesConsist", null));
       
        Set<Integer> xmlPluginConsist = Utils.toIntegerSet(
                setup.get("contractcard" + (cardKey.isEmpty() ? "" : "."
                + cardKey) + ".xmlPluginConsist", null));
        
        /** Настройка contractcard.addCustomer добавляет
         *  в состав карточки данные по клиенту
         */
        if (setup.getBoolean("contractcard" + (cardKey.isEmpty() ? "" : "."
                + cardKey) + ".addCustomer", false)) {
          // The value 10 is merged into whatever the xmlContractConsist key already lists.
          xmlContractConsist.add(10);
        }

        // Uses the action's current connection; all flags and sets computed above decide what is
        // written for cid.
        new ContractUtils(con).addContractXML(cid, xmlStreamWriter, withParams, 
                addSub, addSuper, xmlContractConsist, xmlModulesConsist, xmlPluginConsist);
      } catch (XMLStreamException e) {
        e.printStackTrace();
      }

      // The card is attached to the document only after it has been filled.
      doc.appendChild(card);

      String maildest = getParameter("maildest");
      
      if (Utils.notBlankString(maildest)) {
        // The buffer starts at 50000 bytes and grows if the PDF is larger.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(50000);

        XSLManager.getInstance().transform(new DOMSource(doc), file, 
          FOUtils.renderSAXResult(baos, "application/pdf"));

        // The rendered PDF is sent as an attachment named card.pdf, with card.pdf as the subject.
        new MailMsg(setup).sendMessage(
          new MailContractCard2()
            .setContractId(cid)
            .setRecipients(maildest)
            .setSubject("card.pdf")
            .addPart("file", "attachment", "application/pdf", "card.pdf", baos.toByteArray())
        );
      } else if (contentType != null && contentType.equals("application/pdf")) {
        // The PDF is streamed straight to the HTTP response instead of being buffered.
        XSLManager.getInstance().transform(new DOMSource(doc), file, 
          FOUtils.renderSAXResult(response.getOutputStream(), "application/pdf"));
      } else {
        // Without mail or PDF output, the transform result goes into rootNode.
        XSLManager.getInstance().transform(new DOMSource(doc), file, rootNode);
      }


    } catch(BGException e){
      throw e;
    }catch (Exception e) {
      e.printStackTrace();
      throw new BGException(e);
    }

  }
}
