/*
 * Shows the password change log for the record held in the inherited id and lets the user set a
 * new password. setData requests the log and setDocument fills the table, and the refresh button
 * calls setData again. The change button compares the two password fields, sends the value through
 * getLoginPassword, and reloads the log when the server reports success. updateData saves nothing,
 * because the change is sent as soon as the button is pressed.
 */
package seltevo.billing.module.services.call;

import seltevo.billing.module.common.table.BGTable;
import seltevo.billing.module.services.ServicePanel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;

import org.w3c.dom.Document;

import ru.seltevo.bgbilling.client.common.BGButton;
import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.common.XMLUtils;

public class SPP_Password extends ServicePanel
{
	protected BGTable table = new BGTable();
	private JPasswordField password_1 = new JPasswordField();
	private JPasswordField password_2 = new JPasswordField();
	/**
	 * When checked, the change request carries set_pswd=1.
	 */
	private JCheckBox generate = new JCheckBox("авто");
	
	public SPP_Password()
	{
		try
		{
			jbInit();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void jbInit() throws Exception
	{
		this.setLayout(new GridBagLayout());
		JPanel jPanel1 = new JPanel();
		JPanel jPanel2 = new JPanel();
		
		jPanel1.setLayout(new GridBagLayout());
		jPanel2.setLayout(new GridBagLayout());
		jPanel1.setBorder(new BGTitleBorder(" Логи "));
		jPanel2.setBorder(new BGTitleBorder(" Редактор "));
		
		password_1.setColumns(10);
		password_1.setMinimumSize(new Dimension(110, 25));
		password_1.setPreferredSize(new Dimension(110, 25));
		password_1.setText("");
		password_2.setMinimumSize(new Dimension(110, 25));
		password_2.setPreferredSize(new Dimension(110, 25));
		password_2.setText("");
		password_2.setColumns(10);
		
		BGButton updatePassword = new BGButton();
		BGButton refreshPassword = new BGButton();
		
		updatePassword.setIcon(ClientUtils.getIcon("new.png"));
		updatePassword.setMargin(new Insets(2, 2, 2, 2));
		updatePassword.setText("Сменить пароль");
		updatePassword.setToolTipText("Сменить пароль");
		updatePassword.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				updatePassword_actionPerformed(e);
			}
		});
		refreshPassword.setIcon(ClientUtils.getIcon("refresh.png"));
		refreshPassword.setMargin(new Insets(2, 2, 2, 2));
		refreshPassword.setText("Обновить данные");
		refreshPassword.setToolTipText("Обновить данные в таблице");
		refreshPassword.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				refreshPassword_actionPerformed(e);
			}
		});
		
		add(jPanel1, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		JScrollPane jScrollPane1 = new JScrollPane();
		jPanel1.add(jScrollPane1, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
		jScrollPane1.getViewport().add(table, null);
		add(jPanel2, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		jPanel2.add(password_1, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 5), 0, 0));
		jPanel2.add(password_2, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
		jPanel2.add(generate, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
		jPanel2.add(updatePassword, new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
		jPanel2.add(refreshPassword, new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
	}
	
	/**
	 * Nothing here waits for a save, so the method always reports success.
	 */
	public boolean updateData()
	{
		return true;
	}
	
	public void setData()
	{
		Request request = new Request();
		// The log request names the module "call" directly, while UpdatePassword uses the module
		// field.
		request.setModule("call");
		request.setAction("PasswordLog");
		request.setModuleId(getModuleId());
		request.setAttribute("lid", String.valueOf(id));
		setDocument(getDocument(request));
	}
	
	public void setDocument(Document doc)
	{
		// When the status check fails, the log table keeps its previous rows.
		if(ClientUtils.checkStatus(doc))
		{
			table.updateData(XMLUtils.getNode(doc, "table"));
		}
	}
	
	void refreshPassword_actionPerformed(ActionEvent e)
	{
		setData();
	}
	
	void updatePassword_actionPerformed(ActionEvent e)
	{
		char[] pswd1 = password_1.getPassword();
		char[] pswd2 = password_2.getPassword();
		// Both fields are compared character by character; two empty fields count as equal and an
		// empty password is sent.
		if(!Arrays.equals(pswd1, pswd2))
		{
			ClientUtils.showErrorMessageDialog("Пароли не совпадают");
			return;
		}
		// Both fields are cleared only after they match and before the request is sent, so a
		// failed request also leaves them empty.
		password_1.setText("");
		password_2.setText("");
		Request request = new Request();
		request.setModule(module);
		request.setAction("UpdatePassword");
		request.setModuleId(getModuleId());
		request.setAttribute("lid", String.valueOf(id));
		// The typed password goes through getLoginPassword before it is sent.
		request.setAttribute("value", getLoginPassword(new String(pswd1)));
		if(generate.isSelected())
			request.setAttribute("set_pswd", "1");
		// The log is reloaded only when the server reports success.
		if(ClientUtils.checkStatus(getDocument(request)))
			setData();
	}

	/**
	 * Returns the password unchanged; the method is protected, so a subclass can change what is
	 * sent as "value".
	 */
	protected String getLoginPassword(String password)
	{
		return password;
	}
}
