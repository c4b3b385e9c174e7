/*
 * Fills a directory with the tariff trees available to a module. It sends a "TreesWithModuleList"
 * request to the tariff module and turns each returned item element into an id/title pair.
 */
package seltevo.billing.module.tariff.directory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.bgbilling.kernel.directory.tariff.client.DefaultDirectory;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.IdTitle;

/**
 * Директория списка деревьев тарифных планов модуля
 */
public class ModuleTariffDirectory extends DefaultDirectory {

	@Override
	protected void loadDir(int moduleId) {
        // Cleared first so that reloading replaces the list instead of appending duplicates.
        this.items.clear();
        
        Request req = new Request(); 
        req.setModule("tariff");
        req.setAction("TreesWithModuleList");
        req.setModuleId(moduleId);         
        
        Document doc = getDoc(req);
        // getElementsByTagName matches "item" elements at any depth in the response.
        NodeList items = doc.getElementsByTagName("item");
        int size = items.getLength();               
        
        for (int i=0; i<size; i++) {
            Element item = (Element)items.item(i);
            IdTitle di = new IdTitle();
            // A missing or non-numeric id becomes 0.
            di.setId(Utils.parseInt(item.getAttribute("id"), 0));
            di.setTitle(item.getAttribute("title"));
            this.items.add(di);
        }
	}

	@Override
	public int addValue(String value) {		
		return -1;
	}
	
	@Override
	public void removeValue(int code) {
		
	}
}
