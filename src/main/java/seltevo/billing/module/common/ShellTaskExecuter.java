/*
 * Background thread, started by its constructor, that once a second asks every authorized database
 * for a shell task and opens a contract editor tab for tasks starting with open_contract. The
 * debug.ShellTaskExecuter system property is read again for every request and switches on debug
 * mode for the transfer.
 */
package seltevo.billing.module.common;

import java.util.Iterator;

import seltevo.billing.module.admin.DBInfo;

import org.w3c.dom.Document;

import ru.seltevo.bgbilling.client.BGClientBase;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.common.Utils;

public class ShellTaskExecuter extends Thread {
	public ShellTaskExecuter() {
		start();
	}
	public void run() {
		try {
			// Any exception leaves this loop, so polling stops for good after one failed request.
			while (true) {
				DBInfo inf;
				Iterator i = DBInfoManager.getManager().getAuthList().iterator();
				while (i.hasNext()) {
					inf = (DBInfo)i.next();
					boolean debug = "true".equals(System.getProperty(
							"debug.ShellTaskExecuter", "false"));
					TransferData transferData = inf.getTransferData();
					Request request = new Request();
					request.setModule("admin");
					request.setAction("ShellTaskGet");

					transferData.postData(request,debug);
					Document doc = transferData.getDocument(debug);
					String task = doc.getDocumentElement().getAttribute("task");
					if(Utils.notBlankString(task)&&task.startsWith("open_contract")){
						int cid =0;
						// The id follows the first colon; with no colon or a non-positive id
						// nothing opens.
						int pos = task.indexOf(":");
						if(pos > 0){
							cid = Utils.parseInt(task.substring(pos+1));
						}
						if(cid >0){
							BGClientBase.getFrame().getTabbedPane().addContractEditorTab(cid);
						}
					}
				}
				sleep(1000);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
