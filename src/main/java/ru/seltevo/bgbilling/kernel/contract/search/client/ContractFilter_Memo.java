/*
 * Puts one text field, a clear button and a search button on the filter panel, and hands the
 * trimmed text to openPanel when a search runs. A search starts from the button, from Enter in the
 * field, or from a direct doFilter call. The clear button only empties the field and does not
 * search again.
 */
package ru.seltevo.bgbilling.kernel.contract.search.client;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.util.ClientUtils;

/**
 * Searches contracts by the text of their notes (the old action FindContractByMemo).
 */
public class ContractFilter_Memo extends ContractFilter_Default
{
	private JTextField value_TF = new JTextField();
	private JButton resetButton = new JButton("X");
	private JButton okButton = new JButton(">>>");

	public ContractFilter_Memo()
	{
		// The minimum size matches the preferred size, so GridBagLayout cannot shrink the field
		// below 100 by 24 when the panel is narrow.
		value_TF.setMinimumSize(new Dimension(100, 24));
		value_TF.setPreferredSize(new Dimension(100, 24));

		JPanel topPanel = new JPanel(new GridBagLayout());
		topPanel.setBorder(new BGTitleBorder(" Текст примечания "));
		topPanel.add(value_TF, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 5, 0), 0, 0));
		topPanel.add(resetButton, new GridBagConstraints(1, 0, 1, 1, 0., 0., GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 0), 0, 0));
		topPanel.add(okButton, new GridBagConstraints(2, 0, 1, 1, 0., 0., GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

		setLayout(new GridBagLayout());
		add(topPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
		// The empty label takes all extra space through its weights, which keeps the filter row at
		// the top.
		add(new JLabel(), new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		okButton.addActionListener(e -> doFilter(true));
		resetButton.addActionListener(e -> resetAction());
		// Enter in the field clicks the search button, so it runs the same search.
		ClientUtils.addEnterDoClickDelegate(value_TF, okButton);
	}

	public void resetAction()
	{
		value_TF.setText("");
	}

	/**
	 * new_page is not read; the text is trimmed and passed on, so a blank field sends "".
	 */
	public void doFilter(boolean new_page)
	{
		openPanel.doFilter(value_TF.getText().trim());
	}

	public void setParametersList(Element el)
	{
	}
}
