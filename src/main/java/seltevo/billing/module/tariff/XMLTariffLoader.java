/*
 * Acts as a tariff-tree menu item that exports and imports the children of the inherited _node as
 * XML. getDialog opens XMLTariffLoadDialog with this loader. The dialog then calls doAction, which
 * dispatches to upload, load or addload. Each path catches its own exceptions and appends the
 * message to a shared report buffer, so an empty returned string means success.
 */
package seltevo.billing.module.tariff;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.StringReader;
import java.util.List;

import javax.swing.JDialog;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import ru.seltevo.bgbilling.client.BGClientBase;
import ru.seltevo.bgbilling.kernel.tariff.client.TariffNodeMenuItem;
import ru.seltevo.bgbilling.kernel.tariff.client.tree.TariffTreeNode;
import ru.seltevo.common.XMLUtils;

public class XMLTariffLoader extends TariffNodeMenuItem {
	/**
	 * These codes are what the dialog passes to doAction.
	 */
	public static final int LOAD_ACTION = 1;
	public static final int UPLOAD_ACTION = 2;
	public static final int ADDLOAD_ACTION = 3;

	@Override
	public JDialog getDialog() {
		return new XMLTariffLoadDialog(BGClientBase.getFrame(), this);
	}

	/**
	 * Any code other than 1 or 2 falls to the default branch. For example, 3 and also 0 or 7 all
	 * run addload.
	 */
	public String doAction(int actionCode, File file) {
		StringBuffer report = new StringBuffer();
		switch (actionCode) {
		case LOAD_ACTION:
			load(report, file);
			break;
		case UPLOAD_ACTION:
			upload(report, file);
			break;
		default:
			addload(report, file);
			break;

		}
    	return report.toString();                
    }
    
	/**
	 * Wraps the node's serialized children in a new "nodes" root and writes the result to the
	 * file, overwriting it.
	 */
	private void upload(StringBuffer report, File file) {
		try {
	    	Document doc = XMLUtils.newDocument();
	    	//создаю корень
	    	Element root = doc.createElement("nodes");
	    	doc.appendChild(root);        	
	    	
	    	_node.serializeChildsToXML(root);
	    	    	       
	    	FileOutputStream fos = new FileOutputStream(file);
	    	// Written as UTF-8, which matches the decoding used when load and addload read a file
	    	// back.
	    	XMLUtils.serialize(doc, fos, "UTF-8");
	    	fos.close();
		} catch (Exception ex) {
			report.append("Ошибка: "+ex.getMessage());
			ex.printStackTrace();
		}
	}
	
	/**
	 * Keeps the node's existing children and adds those read from the file's root element.
	 */
	private void addload(StringBuffer report, File file) {
		try {
	    	// открываем файл
	    	FileInputStream fis = new FileInputStream(file);
	    	byte[] data = new byte[fis.available()];	    		        	
	    	fis.read(data);
	    	fis.close();	
	    	//конвертируем прочитанное в строку
	    	String xml = new String(data, "UTF-8");
	    	data = null;
	    	Document doc = XMLUtils.parseDocument(new InputSource(new StringReader(xml)));        
	    	Element root = doc.getDocumentElement();    	
	    	_node.loadChildsFromXML(root);            
	    	
		} catch (Exception ex) {
			report.append("Ошибка: "+ex.getMessage());
			ex.printStackTrace();
		}
	}
	
	private void load(StringBuffer report, File file) {
		try {
			// The file is read and parsed before any child is deleted.
			FileInputStream fis = new FileInputStream(file);
			byte[] data = new byte[fis.available()];
			fis.read(data);
			fis.close();
			// Passing EXCEPTION makes a parse failure throw, so control jumps to the catch before
			// the delete loop runs.
			Document doc = XMLUtils.parseDocument(new InputSource(new StringReader(new String(data, "UTF-8"))), XMLUtils.ErrorShowType.EXCEPTION);
			data = null;

			// удаляем дочерние узлы
			List<TariffTreeNode> nodes = _node.getChilds();
			// Always removes the first child. The loop ends only because each deleteAction shrinks
			// the same list that getChilds returned.
			while (nodes.size() > 0) {
				nodes.get(0).deleteAction();
			}
			
			// Children are deleted only after the file has been parsed, so an unreadable or
			// malformed file leaves them in place. The new children come from that same parsed
			// document, so the file is read once.
			_node.loadChildsFromXML(doc.getDocumentElement());
		} catch (Exception ex) {
			report.append("Ошибка: "+ex.getMessage());
			ex.printStackTrace();
		}
	}
}
