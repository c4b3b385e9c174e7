/*
 * Tab panel that loads one page of web logon log records from the server into a table, for either
 * the successful or the failed kind. setLogType picks the kind and the table header. setQuery
 * sends the paging, period, contract and text filters with that kind, fills the table from the
 * reply and returns the reply so the caller can read the page count.
 */
package seltevo.billing.module.admin;

import seltevo.billing.module.common.table.BGTable;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Optional;

import javax.swing.JScrollPane;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import ru.seltevo.bgbilling.client.common.BGPanel;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.common.XMLUtils;

public class WebLogTabLogon extends BGPanel {
    
    public static final String LOG_TYPE_OK		= "ok";
    public static final String LOG_TYPE_ERROR	= "error";

    private String logType = null;
    private BGTable table;

    public WebLogTabLogon(){
        module = "admin";
        table = new BGTable();
        
        try {
        	initialize();
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }
    
    private void initialize() throws Exception {
    	setLayout(new GridBagLayout());
        
        add(
        		new JScrollPane(table),
        		new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    }
    
    /**
     * Any value other than the two constants, including null, clears logType and leaves the
     * current header, and later requests then carry a null logType.
     */
    public void setLogType(String type) {
        if ((type != null) && LOG_TYPE_OK.equals(type)){    	
            this.logType = type;
            table.setHeader(rb_name, moduleDoc, "logon.ok");
        } else if ((type != null) && LOG_TYPE_ERROR.equals(type)){
            this.logType = type;
            table.setHeader(rb_name, moduleDoc, "logon.error");
        } else {
            this.logType = null;
        }
    }
    
    public Document setQuery(int pageIndex, int pageSize, String datePeriod1, String datePeriod2, String conId, String filterQuery) {
        Request request = new Request();
        request.setModule(module);
        request.setAction("WebLogonLog");

        // Period bounds are sent only when given; a null date leaves that attribute out of the
        // request.
        Optional.ofNullable(datePeriod1).ifPresent(a -> request.setAttribute("date1", a));
        Optional.ofNullable(datePeriod2).ifPresent(a -> request.setAttribute("date2", a));
        request.setPageIndex(pageIndex);
        request.setPageSize(pageSize);
               
        request.setAttribute("logType", logType);
        request.setAttribute("query_filter", filterQuery);
        
        // Unlike the dates, an empty contract string is skipped as well, so the viewer's default
        // empty conId adds no contracts attribute.
        if(conId != null && conId.length() > 0){
			request.setAttribute("contracts", conId);
		}
        
        // The reply goes back to the caller even when checkStatus rejects it; in that case the
        // table keeps its previous rows.
        Document doc = TransferManager.getDocument(request);
        // проверка статуса
        if (ClientUtils.checkStatus(doc)) {
            // заполнение таблицы
            Node node = XMLUtils.getNode(doc, "table");           
            table.updateData(node);
        }
        
        return doc;
    }
    
    public void clearTable(){
    	table.removeRows();
    }
            
}
