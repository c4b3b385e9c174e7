/*
 * Swing panel that searches contracts by an e-mail value, limited to the parameters chosen in the
 * inherited paramsList. The constructor builds the layout first and then wires the buttons.
 * okButton runs doFilter(true), which sends the raw field text and the chosen parameters to the
 * inherited openPanel under the code "c9"; resetButton only clears the text. getFilter builds a
 * FilterEntityAttrEmail from the same inputs, and setParametersList loads the parameter choices
 * with the same "c9" code, so the two codes must stay equal.
 */
package ru.seltevo.bgbilling.kernel.contract.search.client;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.oss.kernel.entity.common.bean.filter.FilterEntityAttr;
import ru.seltevo.oss.kernel.entity.common.bean.filter.FilterEntityAttrEmail;

public class ContractFilter_Email extends ContractFilter_Default
{
	private JTextField email_TF = new JTextField();
	private JButton resetButton = new JButton("X");
	private JButton okButton = new JButton(">>>");

	public ContractFilter_Email()
	{
		jbInit();

		okButton.addActionListener(e -> doFilter(true));
		resetButton.addActionListener(e -> resetAction());
		
		ClientUtils.addEnterDoClickDelegate(email_TF, okButton);
	}
	
	private void jbInit()
	{
		GridBagLayout layout = new GridBagLayout();
		setLayout(layout);

		email_TF.setMinimumSize(new Dimension(100, 24));
		email_TF.setPreferredSize(new Dimension(100, 24));

		JPanel topPanel = new JPanel();
		
		topPanel.setLayout(new GridBagLayout());
		
			topPanel.add(new JLabel("E-mail:"), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
			topPanel.add(email_TF, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
			
			JPanel okCancelPanel = new JPanel();
			okCancelPanel.setLayout(new GridBagLayout());
		
				// The strut takes all extra width (weightx 1.0) while the buttons take none, so
				// both buttons sit at the right end of the row.
				okCancelPanel.add(Box.createHorizontalStrut(1), new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
				okCancelPanel.add(resetButton, new GridBagConstraints(1, 0, 1, 1, 0., 0., GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				okCancelPanel.add(okButton, new GridBagConstraints(2, 0, 1, 1, 0., 0., GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 5), 0, 0));
			
			// gridwidth 4 lets the button row stretch across the label and text-field columns
			// above it.
			topPanel.add(okCancelPanel, new GridBagConstraints(0, 2, 4, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 0), 0, 0));
		
		this.add(topPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

			BGTitleBorder border = new BGTitleBorder();
			border.setTitleName(" Условие ");
			topPanel.setBorder(border);
			
		this.add(paramsList, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		
			border = new BGTitleBorder();
			border.setTitleName(" Параметры ");
			
		paramsList.setBorder(border);
	}

	public void doFilter(boolean new_page)
	{
		Map<String,Object> params = new HashMap<String,Object>();
		
		// The text is sent untrimmed here, whereas getFilter trims it.
		params.put("mail",email_TF.getText());
		params.put("parameters", paramsList.getListValues());
		
		openPanel.doFilter(params, "c9",new_page);
	}
	
	public FilterEntityAttr getFilter()
	{
		List<Integer> list = paramsList.getListIds();
		String values = this.email_TF.getText().trim();		
		// A filter is produced only when at least one parameter is selected and the trimmed text
		// is not blank; for example, "  " with three parameters selected returns null.
		if (list.size() > 0 && Utils.notBlankString(values))
		{
			return new FilterEntityAttrEmail(new HashSet(list), values);
			
		}
		return null;
	}
	
	@Override
	public void resetAction()
	{
		// Only the text is cleared; the parameter selection in paramsList stays as it was.
		email_TF.setText("");
	}

	
	public void setParametersList(Element el)
	{
		setParameters(el,"c9",true,false);		
	}
}
