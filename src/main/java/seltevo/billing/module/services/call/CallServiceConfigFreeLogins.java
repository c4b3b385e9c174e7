/*
 * Provides a configuration tab that asks the call module for free logins within a numeric range
 * and shows the result. The constructor lays out the two range fields, an exclusion checkbox and a
 * fetch button above a scrolling list and a count line. Pressing the button sends a FreeLogins
 * request and, when the reply's status check passes, fills the count label and the list from it.
 */
package seltevo.billing.module.services.call;

import seltevo.billing.module.common.IntTextField;
import seltevo.billing.module.services.ServiceConfigTabbedPanel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.w3c.dom.Document;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.common.XMLUtils;

public class CallServiceConfigFreeLogins extends ServiceConfigTabbedPanel
{
	Component component1;
	Component component2;
	/**
	 * Top row holding the range labels, both login fields, a stretching strut, the button and the
	 * checkbox.
	 */
	JPanel jPanel1 = new JPanel();
	JLabel jLabel1 = new JLabel();
	JLabel jLabel2 = new JLabel();
	JLabel jLabel3 = new JLabel();
	JButton sendButton = new JButton();
	JPanel jPanel2 = new JPanel();
	JLabel jLabel4 = new JLabel();
	JLabel freeLoginsCount = new JLabel();
	JTextArea freeLogins = new JTextArea();
	JCheckBox exceptCard = new JCheckBox();
	IntTextField fromLogin = new IntTextField();
	IntTextField toLogin = new IntTextField();

	public CallServiceConfigFreeLogins()
	{
		try
		{
			// A layout failure is only printed, so the panel can still be shown partly built.
			jbInit();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void jbInit() throws Exception
	{
		component1 = Box.createHorizontalStrut(8);
		component2 = Box.createHorizontalStrut(8);
		this.setLayout(new GridBagLayout());
		jLabel1.setText("Свободные логины в интервале: [");
		fromLogin.setMinimumSize(new Dimension(4, 24));
		fromLogin.setPreferredSize(new Dimension(59, 24));
		fromLogin.setText("");
		fromLogin.setColumns(5);
		jLabel2.setText(", ");
		toLogin.setMinimumSize(new Dimension(4, 24));
		toLogin.setPreferredSize(new Dimension(59, 24));
		toLogin.setText("intTextField2");
		jLabel3.setText("]");
		sendButton.setText("Получить");
		sendButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				sendButton_actionPerformed(e);
			}
		});
		jPanel1.setLayout(new GridBagLayout());
		freeLogins.setText("");
		jLabel4.setText("Всего свободно логинов:");
		jPanel2.setLayout(new GridBagLayout());
		freeLoginsCount.setText("");
		exceptCard.setText("Исключить карточки");
		this.add(jPanel1,
				new GridBagConstraints(0, 0, 2, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5,
						0, 5, 0), 0, 0));
		// Labels, fields and the button span rows 0 to 2, which lets the checkbox sit in row 2 of
		// column 5 between them.
		jPanel1.add(jLabel1, new GridBagConstraints(0, 0, 1, 3, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 5, 0, 0), 0, 0));
		jPanel1.add(fromLogin, new GridBagConstraints(1, 0, 1, 3, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 5, 0, 0), 0, 0));
		jPanel1.add(jLabel2, new GridBagConstraints(2, 0, 1, 3, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(5, 0, 5, 0), 0, 0));
		jPanel1.add(toLogin, new GridBagConstraints(3, 0, 1, 3, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 5, 0, 0), 0, 0));
		jPanel1.add(jLabel3, new GridBagConstraints(4, 0, GridBagConstraints.REMAINDER, 3, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(5, 5, 5, 0), 0, 0));
		// The only horizontally weighted cell in this row, so it takes all the spare width.
		jPanel1.add(component1, new GridBagConstraints(4, 1, 2, GridBagConstraints.REMAINDER, 1.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		jPanel1.add(sendButton, new GridBagConstraints(6, 0, 1, 3, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 5), 0, 0));
		jPanel1.add(exceptCard, new GridBagConstraints(5, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));
		// The list is the only cell weighted vertically, so it alone grows when the panel gets
		// taller.
		this.add(new JScrollPane(freeLogins), new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
		this.add(jPanel2, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(5, 0, 5, 0), 0, 0));
		jPanel2.add(jLabel4, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 5, 0, 0), 0, 0));
		jPanel2.add(freeLoginsCount, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
				new Insets(0, 5, 0, 0), 0, 0));
		// The strut takes the spare width so the count stays left-aligned next to its caption.
		jPanel2.add(component2, new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
	}

	/**
	 * Range bounds are sent as the raw field text with no parsing here; ec=1 is added only when
	 * the checkbox is ticked and left out otherwise.
	 */
	void sendButton_actionPerformed(ActionEvent e)
	{
		Request req = new Request();
		req.setModule("call");
		req.setModuleId(this.getModuleId());
		req.setAction("FreeLogins");
		req.setAttribute("from", this.fromLogin.getText());
		req.setAttribute("to", this.toLogin.getText());
		if (this.exceptCard.isSelected())
		{
			req.setAttribute("ec", 1);
		}
		Document doc = this.getDocument(req);
		// When the status check fails, the previous count and list stay on screen unchanged.
		if (ClientUtils.checkStatus(doc))
		{
			// The count is read from the root element's attribute and shown as received.
			String count = doc.getDocumentElement().getAttribute("count");
			String loginsEnum = XMLUtils.selectText(doc.getDocumentElement(), "/data/logins/text()");
			this.freeLoginsCount.setText(count);
			// Each '%' in the returned text becomes a newline so the area lists one login per
			// line, e.g. 101%102 shows two lines.
			this.freeLogins.setText(loginsEnum.replace('%', '\n'));
		}
	}
}
