/*
 * Shows a read-only table of login sessions for the current `id`, fetched with the LoginConnectLog
 * action. `setData` builds the request and `setDocument` fills the table from the reply. Nothing
 * can be edited, so `updateData` has nothing to send.
 */
package seltevo.billing.module.services.call;

import seltevo.billing.module.common.table.BGTable;
import seltevo.billing.module.services.ServicePanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.w3c.dom.Document;

import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.common.XMLUtils;

public class SPP_ConnectLog  extends ServicePanel
{
  private BGTable table = new BGTable();

  public SPP_ConnectLog()
  {
    try {
      jbInit();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    // Column headers are built from the inherited `rb_name` and `moduleDoc` under the key
    // "login_session".
    table.setHeader(rb_name, moduleDoc, "login_session");
  }

  private void jbInit() throws Exception
  {
    JPanel jPanel2 = new JPanel(new GridBagLayout());
    jPanel2.setBorder(new BGTitleBorder(" Логи ( 50 последних сессий за текущий месяц )"));
    jPanel2.add(new JScrollPane(table),
                new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
                                       , GridBagConstraints.CENTER
                                       , GridBagConstraints.BOTH
                                       , new Insets(0, 5, 5, 5), 0, 0));
    this.setLayout(new GridBagLayout());
    this.add(jPanel2,
             new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0
                                    , GridBagConstraints.CENTER
                                    , GridBagConstraints.BOTH
                                    , new Insets(0, 0, 0, 0), 0, 0));
  }

  public boolean updateData()
  {
    // Nothing on this panel is editable, so saving always reports success.
    return true;
  }

  public void setData()
  {
    fl = true;

    Request request = new Request();
    request.setModule(module);
    request.setAction("LoginConnectLog");
    request.setModuleId(getModuleId());
    request.setContractId(getContractId());
    // The service id is sent as a string attribute named "id", whereas the limit panel sends
    // "lid".
    request.setAttribute("id", String.valueOf(id));

    setDocument(getDocument(request));
  }

  public void setDocument(Document doc)
  {
    // On a failed status the table keeps whatever it showed before.
    if(ClientUtils.checkStatus(doc)) {
      table.updateData(XMLUtils.getNode(doc, "table"));
    }
  }
}
