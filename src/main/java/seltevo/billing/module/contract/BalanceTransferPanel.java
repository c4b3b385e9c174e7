/*
 * Modal dialog that transfers a contract's free balance on a chosen date. The caller must invoke
 * setData after construction. setData asks the server for the free amount, shows it, and, when id
 * is not positive, builds a payment distribution panel. If there is no positive amount or no
 * distribution rows, isDoTransfer becomes false. On OK the dialog sends a ContractBalanceTransfer
 * request with the date and, when the panel exists, its validated distribution. The amount field
 * feeds every text change to that panel.
 */
package seltevo.billing.module.contract;

import seltevo.billing.module.admin.TransferManager;
import seltevo.billing.module.common.BGControlPanelDate;
import seltevo.billing.module.common.BGDialog;
import seltevo.billing.module.common.FloatTextField;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.math.BigDecimal;

import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.client.BGButtonPanelRestoreOkCancelHelp;

public class BalanceTransferPanel extends BGDialog
{
	private int cid = -1;
	private int id = -1;
	private BGControlPanelDate date = new BGControlPanelDate();
	private FloatTextField summa = new FloatTextField();
	/**
	 * Stays null until setData creates it, and is set back to null when the server returns no
	 * distribution rows.
	 */
	private PaymentDistributePanel paymentDictributePanel;

	public BalanceTransferPanel(int id, int cid)
	{
		this.id = id;
		this.cid = cid;
		try
		{
			// Errors from building the layout are shown in a dialog, so the constructor always
			// goes on to size and center the window.
			jbInit();
		}
		catch(Exception e)
		{
			ClientUtils.showErrorMessageDialog(e);
		}
		pack();
		// The fixed 500 by 500 size replaces whatever pack computed.
		setSize(500, 500);
		moveWindowToCenterScreen();
	}

	private void jbInit() throws Exception
	{
		date.setButtonMove(true);
		getContentPane().setLayout(new GridBagLayout());
		setModal(true);

		JPanel summaPanel = new JPanel(new GridBagLayout());
		summaPanel.setBorder(new BGTitleBorder(" Сумма "));
		summaPanel.setOpaque(false);
		JPanel datePanel = new JPanel(new GridBagLayout());

		summa.setMinimumSize(new Dimension(110, 24));
		summa.setPreferredSize(new Dimension(110, 24));
		summa.setColumns(10);
		// The amount comes from the server in setData and cannot be edited in the field.
		summa.setEnabled(false);

		BGButtonPanelRestoreOkCancelHelp okPanel = new BGButtonPanelRestoreOkCancelHelp();
		okPanel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				okPanelActionPerformed(e);
			}
		});
		summaPanel.add(summa,
				new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

		datePanel.add(summaPanel,
				new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		datePanel.add(date,
				new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

		this.add(datePanel,
				new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
		// The OK panel sits at grid row 5 and the distribution panel is later added at row 3, so
		// it lands between the date block at row 0 and the buttons.
		this.add(okPanel,
				new GridBagConstraints(0, 5, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER,
						GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));

		addComponentListener(new ComponentAdapter()
		{
			public void componentShown(ComponentEvent e)
			{
				summa.requestFocusInWindow();
			}
		});

		// Every document change, including setText in setData, is passed to the distribution panel
		// as raw text.
		summa.getDocument().addDocumentListener(new DocumentListener()
		{

			@Override
			public void changedUpdate(DocumentEvent e)
			{
				updated();
			}

			@Override
			public void insertUpdate(DocumentEvent e)
			{
				updated();
			}

			@Override
			public void removeUpdate(DocumentEvent e)
			{
				updated();
			}

			private void updated()
			{
				// Needed because the listener exists before setData creates the panel, and the
				// panel may be dropped again.
				if(paymentDictributePanel != null)
					paymentDictributePanel.summaChanged(summa.getText());
			}
		});
	}

	/**
	 * Starts true and is set to false only in setData; callers read it to decide whether the
	 * dialog is worth showing.
	 */
	private boolean doTransfer = true;

	public boolean isDoTransfer()
	{
		return doTransfer;
	}

	/**
	 * Must run after construction. It also runs on reset. It fills the amount and, for a
	 * non-positive id, the distribution panel.
	 */
	public void setData()
	{
		Request r = new Request();
		r.setContractId(cid);
		r.setModule("contract");
		r.setAction("GetContractFreeSumma");
		Document doc = TransferManager.getDocument(r);
		ClientUtils.checkStatus(doc);
		// XPath '//free' takes the first free element anywhere in the response.
		Element free = XMLUtils.selectElement(doc, "//free");
		summa.setText(free.getAttribute("amount"));

		// An amount that cannot be parsed counts as zero, so both empty text and a value like
		// "0.00" disable the transfer.
		if(Utils.parseBigDecimal(free.getAttribute("amount"), BigDecimal.ZERO).signum() <= 0)
		{
			ClientUtils.showErrorMessageDialog("Свободных средств нет!");
			doTransfer = false;
		}

		if(id <= 0)
		{
			paymentDictributePanel = new PaymentDistributePanel(PaymentDistributePanel.DISTRIBUTE_MODE, this);
			paymentDictributePanel.init("contract", 0);
			paymentDictributePanel.setContractId(cid);
			paymentDictributePanel.setData();

			if(paymentDictributePanel.getRowCount() > 0)
			{
				// The panel gets vertical weight 0.5 so it takes the extra height of the
				// fixed-size dialog.
				add(paymentDictributePanel,
						new GridBagConstraints(0, 3, 1, 1, 1.0, 0.5, GridBagConstraints.CENTER,
								GridBagConstraints.BOTH, new Insets(0, 5, 0, 5), 0, 0));
				// Called explicitly because the setText above ran before the panel existed.
				paymentDictributePanel.summaChanged(summa.getText());
			}
			else
			{
				// Dropping the reference keeps okPanelActionPerformed from sending a distribution.
				paymentDictributePanel = null;
				ClientUtils.showErrorMessageDialog("Перенос средств можно осуществлять только с супердоговоров!");
				doTransfer = false;
			}
		}
	}

	private void okPanelActionPerformed(ActionEvent e)
	{
		String actionCommand = e.getActionCommand();
		if("reset".equals(actionCommand))
			setData();
		else if("ok".equals(actionCommand))
		{
			// A missing date stops the request before anything is sent.
			if(date.getDateCalendar() == null)
			{
				ClientUtils.showErrorMessageDialog("Укажите дату");
				return;
			}

			Request r = new Request();
			r.setModule("contract");
			r.setAction("ContractBalanceTransfer");
			r.setContractId(cid);
			r.setAttribute("date", date.getDateString());

			if(paymentDictributePanel != null)
			{
				// Any result other than the exact string "ok" is taken as an error message and
				// shown to the user.
				String check = paymentDictributePanel.checkValidDistribution(summa.getText()
						.trim());
				if(!"ok".equals(check))
				{
					ClientUtils.showErrorMessageDialog(check);
					return;
				}

				r.setAttribute("distribution", paymentDictributePanel.getDistribution());
			}
			Document doc = TransferManager.getDocument(r);
			ClientUtils.checkStatus(doc);
			// The dialog closes only after checkStatus has checked the response.
			dispose();
		}
		else if("cancel".equals(actionCommand))
			dispose();
		else if("help".equals(actionCommand))
			openHelp(this.getClass().getName());
	}
}
