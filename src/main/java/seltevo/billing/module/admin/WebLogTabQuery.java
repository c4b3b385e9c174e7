/*
 * Tab panel that loads one page of the web request log into a table and shows the fifth column of
 * the selected row in full in a read-only text area below it. setQuery builds the request from the
 * paging, period, contract and text filters, fills the table from the reply, clears the text area
 * and returns the reply for the caller's page count.
 */
package seltevo.billing.module.admin;

import seltevo.billing.module.common.table.BGTable;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Optional;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import ru.seltevo.bgbilling.client.common.BGPanel;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.common.XMLUtils;

public class WebLogTabQuery extends BGPanel {
    
    private BGTable table;
	private JTextArea queryInfo;

	public WebLogTabQuery(){
        module = "admin";
		table = new BGTable();
		queryInfo = new JTextArea(3, 10);
        
        try {
        	initialize();
        } catch(Exception ex) {
            ex.printStackTrace();
        }

		// Skips intermediate events while a selection is still changing and the -1 index reported
		// when nothing is selected; otherwise it copies column 4 of that row into the text area.
		table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			@Override
			public void valueChanged(ListSelectionEvent e) {
				int index = table.getSelectedRow();
				if (!e.getValueIsAdjusting() && index > -1) {
					Object value = table.getValueAt(index, 4);
					queryInfo.setText(value.toString());
				}

			}
		});

        table.setHeader(rb_name, moduleDoc, "web_log");
		// Enabled but not editable lets the user select the text without changing it; the black
		// disabled color is set alongside.
		queryInfo.setDisabledTextColor(Color.black);
		queryInfo.setEnabled(true);
		queryInfo.setEditable(false);
    }
    
    private void initialize() throws Exception {
		JPanel jPanel = new JPanel();
		JScrollPane jScrollPaneQuery = new JScrollPane();
		JScrollPane jScrollPaneTable = new JScrollPane();

		jScrollPaneTable.getViewport().add(table);
		jScrollPaneQuery.getViewport().add(queryInfo);
		jPanel.setLayout(new GridBagLayout());
		jPanel.setBorder(BorderFactory.createTitledBorder(" Дополнительная информация по запросу "));
		jPanel.add(queryInfo, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

		setLayout(
				new GridBagLayout());

		// The table row has vertical weight 1 and the info panel 0, so any extra height goes to
		// the table.
		add(
				jScrollPaneTable, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
		add(
				jPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
	}
    
    public Document setQuery(int pageIndex, int pageSize, String datePeriod1, String datePeriod2, String conId, String filterQuery) {
        Request request = new Request();
        request.setModule(module);
        request.setAction("WebQueryLogTable");
        request.setPageIndex(pageIndex);
        request.setPageSize(pageSize);

        Optional.ofNullable(datePeriod1).ifPresent(a -> request.setAttribute("date1", a));
        Optional.ofNullable(datePeriod2).ifPresent(a -> request.setAttribute("date2", a));

        // Sent as given even when empty or null, unlike the date attributes above, which are left
        // out when null.
        request.setAttribute("contracts", conId);
        request.setAttribute("query_filter", filterQuery);

        Document doc = TransferManager.getDocument(request);
        // проверка статуса
        if (ClientUtils.checkStatus(doc)) {
            // заполнение таблицы
            Node node = XMLUtils.getNode(doc, "table");           
            table.updateData(node);
        }

		// Cleared after every reload so that text from a row of the previous result is not left on
		// screen.
		queryInfo.setText("");
        
        return doc;
    }
    
    public void clearTable(){
    	table.removeRows();
    }
        
}
