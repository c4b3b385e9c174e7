/*
 * Viewer for web request and web logon logs, with a shared filter bar above three tabs: requests,
 * successful logons and failed logons. The period selector, contract id, text filter and page
 * panel are shared state. setQuery reads them, forwards them to whichever tab is selected, then
 * sets the page count from the reply. A query starts from the Show button, the refresh action or a
 * page change. Switching tabs resets paging and clears every tab's table so no stale rows remain.
 */
package seltevo.billing.module.admin;

import seltevo.billing.module.common.BGControlPanelMonthAndDays;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.time.LocalDate;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.w3c.dom.Document;

import ru.seltevo.bgbilling.client.common.BGButton;
import ru.seltevo.bgbilling.client.common.BGControlPanelPages;
import ru.seltevo.bgbilling.client.common.BGTextField;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.client.AbstractBGUPanel;
import ru.seltevo.common.model.Page;

public class WebLogViewer extends BGUPanel {
    
	private BGControlPanelPages pagePanel = new BGControlPanelPages();
    private BGControlPanelMonthAndDays month = new BGControlPanelMonthAndDays();
	private JPanel periodPanel = new JPanel();
    private JPanel showButtonPanel = new JPanel();
    private JPanel pagesPanel = new JPanel();
    
	private JPanel contractPanel = new JPanel();
    private JPanel topRigthPanel = new JPanel();
    private JTextField contractMask = new JTextField();
    private BGButton bGGo = new BGButton();
    private JButton contractMaskClear = new JButton();
    private JButton contractMaskFind = new JButton();
    /**
     * Contract id sent with every query; empty until a contract is chosen and reset to empty by
     * the X button, while contractMask shows the matching display text.
     */
    private String conId = "";
	private JButton showButton = new JButton();

	private BGTextField filterQuery = new BGTextField();

	private JTabbedPane tabbedPane = new JTabbedPane();

	private WebLogTabQuery webLogTabQuery = null;	// Web-запросы    
	private WebLogTabLogon webLogTabLogonOk = null;	// Web-авторизации (успешные)
	private WebLogTabLogon webLogTabLogonError = null; // Web-авторизации (безуспешные)

	public WebLogViewer(ClientContext context) {
		super(context);
	}

	/*
     * Инициализация формы
     */
    @Override
	protected void jbInit() {
    	// The two logon tabs differ only in the type set here, which fixes both their table header
    	// and the logType they send.
    	JPanel textPanel = new JPanel();

		webLogTabQuery = new WebLogTabQuery();
		webLogTabLogonOk = new WebLogTabLogon();
		webLogTabLogonOk.setLogType(WebLogTabLogon.LOG_TYPE_OK);
		webLogTabLogonError = new WebLogTabLogon();
		webLogTabLogonError.setLogType(WebLogTabLogon.LOG_TYPE_ERROR);

		periodPanel.setLayout(new GridBagLayout());
        showButtonPanel.setLayout(new GridBagLayout());
        pagesPanel.setLayout(new GridBagLayout());
        topRigthPanel.setLayout(new GridBagLayout());
        contractPanel.setLayout(new GridBagLayout());

		contractPanel.setBorder(BorderFactory.createTitledBorder(" Контракт "));
		month.setBorder(BorderFactory.createTitledBorder(" Период "));
        
        bGGo.setText(">>>");

        contractMaskClear.setMargin(new Insets(2, 2, 2, 2));
        contractMaskClear.setText("X");
        contractMaskClear.addActionListener(new ActionListener()
        {
            @Override
			public void actionPerformed(ActionEvent e)
            {
                contractMaskClear_actionPerformed(e);
            }
        });

        contractMaskFind.setMargin(new Insets(2, 2, 2, 2));
        contractMaskFind.setText(">>>");
        contractMaskFind.addActionListener(new ActionListener()
        {
            @Override
			public void actionPerformed(ActionEvent e)
            {
                contractMaskFind_actionPerformed(e);
            }
        });
        
        // Display-only field: it is not editable, so its text comes only from the find dialog or
        // the X button.
        contractMask.setHorizontalAlignment(SwingConstants.CENTER);
        contractMask.setEnabled(true);
        contractMask.setDisabledTextColor(Color.black);
        contractMask.setEditable(false);
        contractMask.setColumns(20);
        
        showButton.setAlignmentX(JButton.LEFT_ALIGNMENT);
        showButton.setMnemonic('0');
        showButton.setText("Вывести");
        showButton.setVerticalAlignment(SwingConstants.CENTER);
        showButton.addActionListener(new ActionListener()
        {
            @Override
			public void actionPerformed(ActionEvent e)
            {
				// init runs before setQuery so the new query goes out with the page panel's reset
				// state rather than the page last viewed.
				pagePanel.init(); 
				setQuery();
            }
        });
        
        pagePanel.init();
        // Every property change from the page panel goes to pageChange, which queries only for
        // names starting with "to".
        pagePanel.addPropertyChangeListener(e -> pageChange(e));
        
        periodPanel.add(month, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        
        contractPanel.add(contractMask, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        
        contractPanel.add(contractMaskClear, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
        contractPanel.add(contractMaskFind, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.NONE, new Insets(0, 0, 5, 5), 0, 0));
        
        topRigthPanel.add(contractPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTH,
                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        // The strut row carries the only vertical weight in this column, pushing the contract
        // panel to the top and pagesPanel to the bottom.
        topRigthPanel.add(
        		Box.createVerticalStrut(5),
                new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0),
                        0, 0));
        topRigthPanel.add(pagesPanel, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0, GridBagConstraints.SOUTH,
                GridBagConstraints.HORIZONTAL, new Insets(-1, 0, 0, 0), 0, 0));
        
        showButtonPanel.add(showButton, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		textPanel.setLayout(new GridBagLayout());
		textPanel.add(new JLabel("Фильтр по запросу:"), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));
		textPanel.add(filterQuery, new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
				GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 5), 0, 0));

        pagesPanel.add(textPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.SOUTH,
                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        pagesPanel.add(showButtonPanel, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTH,
                GridBagConstraints.NONE, new Insets(1, 7, 0, 10), 0, 0));
        pagesPanel.add(pagePanel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.SOUTH,
                GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 5), 0, 0));

		// The order of these adds fixes tab indices 0, 1 and 2, which setQuery maps to the three
		// panels; reordering them means changing setQuery too.
		tabbedPane.add(webLogTabQuery, "Web-запросы");
		tabbedPane.add(webLogTabLogonOk, "Web-авторизации (успешные)");
		tabbedPane.add(webLogTabLogonError, "Web-авторизации (безуспешные)");

        setLayout(new GridBagLayout());
        add(periodPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        add(topRigthPanel, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0,
                0, 5, 0), 0, 0));
		// The tabs span both columns of row 1 and take all extra height, since the filter row
		// above has vertical weight 0.
		add(tabbedPane, new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));
        pagePanel.setKey(this.getClass().getName());

		// Switching tabs resets paging and empties all three tables without querying; the new tab
		// stays empty until Show, refresh or a page change.
		tabbedPane.addChangeListener(e -> {
			pagePanel.init();
			webLogTabQuery.clearTable();
			webLogTabLogonOk.clearTable();
			webLogTabLogonError.clearTable();
		});
        // The period starts at today's date, set after all components are in place.
        month.setDate(LocalDate.now());
    }
	/*
     * повторно выполнить запрос по таблице
     */
    @Override
	protected void initActions() {
        // The refresh action repeats the Show button's steps: reset paging, then query the
        // selected tab.
        new AbstractBGUPanel.BGActionRefresh(e -> {pagePanel.init(); setQuery();});
    }

	private void pageChange(PropertyChangeEvent e) {
		String name = e.getPropertyName();
		// A null property name is skipped, and names not starting with "to" are ignored, so only
		// those events reload the page.
		if ((name != null) && name.startsWith("to"))
			setQuery();
	}

    private void setQuery() {
    	Document doc = null;
		// With no tab selected getSelectedIndex returns -1, doc stays null, nothing is queried and
		// the page count is left as it was.
		int selectedTabIndex = tabbedPane.getSelectedIndex();
		if (selectedTabIndex == 0)
			doc = webLogTabQuery.setQuery(pagePanel.getPageIndex(), pagePanel.getPageSize(), month.getDateString1(),
					month.getDateString2(), conId, filterQuery.getText());
		else if (selectedTabIndex == 1)
			doc = webLogTabLogonOk.setQuery(pagePanel.getPageIndex(), pagePanel.getPageSize(), month.getDateString1(),
					month.getDateString2(), conId, filterQuery.getText());
		else if (selectedTabIndex == 2)
			doc = webLogTabLogonError.setQuery(pagePanel.getPageIndex(), pagePanel.getPageSize(), month.getDateString1(),
					month.getDateString2(), conId, filterQuery.getText());
    
        if (doc != null) {
            // Clamped to at least one page: a result whose table gives a count of 0 still hands
            // the page panel 1 page.
            int maxPages = Page.getPageCount(XMLUtils.getElement(doc, "table"));
            if (maxPages <= 0) {
                maxPages = 1;
            }
            pagePanel.setPageCount(maxPages);
        }
    }

    /**
     * Clearing both keeps the displayed text and the id sent in queries in step.
     */
    private void contractMaskClear_actionPerformed(ActionEvent e) {
        this.contractMask.setText("");
        conId = "";
    }

    private void contractMaskFind_actionPerformed(ActionEvent e) {

		String[] selected = null;

		DialogContractSelect dialog = new DialogContractSelect();

		// The selection is read right after setVisible returns: element 0 becomes conId and
		// element 1 the text shown in contractMask, and the dialog is disposed only afterwards.
		dialog.setVisible(true);
		selected = dialog.getSelected();
		conId = selected[0];
		contractMask.setText(selected[1]);
		dialog.dispose();
    }
}
