/*
 * Lists the extra actions available for a contract and runs the chosen one, showing its report.
 * setData sends "AdditionalActionList" and fills the combo from the returned list element. The
 * Execute button checks that an action is selected, asks for confirmation and sends
 * "AdditionalAction" with that action id. It then shows either a plain-text report or serialized
 * HTML and reloads the action list.
 */
package ru.seltevo.bgbilling.kernel.contract.base.client;

import seltevo.billing.module.common.BGComboBox;
import seltevo.billing.module.common.ComboBoxItem;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.StringWriter;
import java.util.Properties;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.common.BGButton;
import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;

public class ContractSubPanel_Additional extends ContractSubPanel
{
	private BGComboBox<ComboBoxItem> actionCb;
	private JEditorPane reportTa;

	public ContractSubPanel_Additional()
	{
		actionCb = new BGComboBox<>();
		reportTa = new JEditorPane();

		jbInit();
	}

	private void jbInit()
	{
		this.setLayout(new GridBagLayout());

		// The report pane only displays output, so the user cannot edit it.
		reportTa.setEditable(false);

		BGButton doAction = new BGButton("Выполнить");

		JPanel actionPanel = new JPanel(new GridBagLayout());
		actionPanel.setBorder(new BGTitleBorder(" Действие "));
		actionPanel.add(actionCb, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 0), 0, 0));
		actionPanel.add(doAction, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));

		JPanel reportPanel = new JPanel(new GridBagLayout());
		reportPanel.setBorder(new BGTitleBorder("Отчет"));
		reportPanel.add(new JScrollPane(reportTa), new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

		add(actionPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		add(reportPanel, new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		doAction.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				doAction();
			}
		});
	}

	@Override
	public void setData()
	{
		// The combo is cleared before the request, so a failed status leaves it empty rather than
		// stale.
		actionCb.removeAllItems();

		Request request = new Request();
		request.setModule(this.module);
		request.setAction("AdditionalActionList");
		request.setContractId(this.getContractId());

		Document doc = getDocument(request);

		if(ClientUtils.checkStatus(doc))
		{
			Element list = XMLUtils.selectElement(doc, "//list");
            ClientUtils.buildComboBox(actionCb, list, "");
		}

	}

	private void doAction()
	{
		// A blank id means no action is selected, and no request is sent.
		String id = ClientUtils.getIdFromComboBox(actionCb);

		if(Utils.isBlankString(id))
		{
			ClientUtils.showErrorMessageDialog("Выберите действие!");
			return;
		}
        if(JOptionPane.showConfirmDialog(JOptionPane.getRootFrame(), "Выполнить действие?", "Выполнение доп. действия", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
		{
			Request request = new Request();
			request.setModule(this.module);
			request.setContractId(this.getContractId());
			request.setAction("AdditionalAction");
			request.setAttribute("action_id", id);

			Document doc = getDocument(request);

			if(ClientUtils.checkStatus(doc))
			{
				// A "report" child under the root is shown as plain text built from its lines;
				// otherwise the "html" child is serialized as UTF-8 and shown as HTML.
				Element report = XMLUtils.selectElement(doc.getDocumentElement(), "report");

				if(report != null)
				{
					reportTa.setContentType("text/plain");
					reportTa.setText(ClientUtils.linesToString(report));
				}
				else
				{
					report = XMLUtils.selectElement(doc.getDocumentElement(), "html");

					reportTa.setContentType("text/html");

					// If serialization throws, the stack trace is printed and whatever the writer
					// holds so far, possibly nothing, is still shown.
					StringWriter sw = new StringWriter();
					try
					{
						Properties properties = XMLUtils.getSerializeProperties("UTF-8", true, true);
						XMLUtils.serialize(report, new StreamResult(sw), properties);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}

					reportTa.setText(sw.toString());
				}

				// After a successful run the action list is requested again, so the combo is
				// cleared and rebuilt from the server's reply.
				setData();
			}
		}
	}
}
