/*
 * Base class for directories backed by a server-side table through the admin module's
 * "PairsFromTable" action. Subclasses supply the table name and can override the title column.
 * loadDir stores the module id used by every later request and SAX-parses the list response into
 * items. addValue, removeValue and renameValue update the local items and send the matching add,
 * delete or rename command.
 */
package seltevo.billing.module.tariff.directory;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.w3c.dom.Document;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.bgbilling.kernel.directory.tariff.client.DefaultDirectory;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.IdTitle;

public abstract class TableDirectory extends DefaultDirectory {

    /**
     * Stays -1 until loadDir runs, and getStandartRequest copies it into every request.
     */
    protected int moduleId = -1;

    @Override
    protected void loadDir(int moduleId) {
        // Stored before the request is built, so the request and all later edits carry this
        // module.
        this.moduleId = moduleId;
        Request request = getStandartRequest();
        request.setAttribute("title_column", getTitleColumn());
        request.setAttribute("command", "list");
        try {
            SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
            // external entities are not resolved
            saxParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            SAXParser saxParser = saxParserFactory.newSAXParser();
            XMLReader parser = saxParser.getXMLReader();
            // Items are added only from item elements nested in list inside data. For example,
            // <data><list><item id="3" value="A"/></list></data> yields id 3 with title "A".
            parser.setContentHandler(new DefaultHandler() {
                private boolean isData = false;
                private boolean isList = false;

                @Override
                public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
                    if (!isData && "data".equals(qName))
                        isData = true;
                    if (isData && !isList && "list".equals(qName))
                        isList = true;
                    if (isData && isList && "item".equals(qName)) {
                        IdTitle idTitle = new IdTitle();
                        // A missing or non-numeric id throws, which stops parsing. The exception
                        // is printed below, and items added before it remain.
                        idTitle.setId(Integer.parseInt(attributes.getValue("id")));
                        idTitle.setTitle(attributes.getValue("value"));
                        items.add(idTitle);
                    }
                }

                @Override
                public void endElement(String uri, String localName, String qName) throws SAXException {
                    if (isData && "data".equals(qName))
                        isData = false;
                    if (isList && "list".equals(qName))
                        isList = false;
                }
            });
            parser.parse(new InputSource(new StringReader(getString(request))));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared request base: the admin module, this directory's module id, the PairsFromTable action
     * and the subclass's table.
     */
    private Request getStandartRequest() {
        Request request = new Request();
        request.setModule("admin");
        request.setModuleId(moduleId);
        request.setAction("PairsFromTable");
        request.setAttribute("table", getTableName());
        return request;
    }

    @Override
    public int addValue(String value) {
        Request request = getStandartRequest();
        request.setAttribute("command", "add");
        request.setAttribute("title", value);

        // The server's reply carries the new row's id as an attribute on its root element.
        Document doc = getDoc(request);

        IdTitle di = new IdTitle();
        di.setId(Utils.parseInt(doc.getDocumentElement().getAttribute("id")));
        di.setTitle(value);

        // Inserted at the front of the local list, not at the end.
        items.add(0, di);

        return di.getId();
    }

    @Override
    public void removeValue(int code) {
        // The server delete is sent only when deleteByCode reports a local match, so an unknown
        // code causes no request.
        if (deleteByCode(code)) {
            Request request = getStandartRequest();
            request.setAttribute("command", "delete");
            request.setAttribute("id", String.valueOf(code));

            getDoc(request);
        }
    }

    @Override
    public void renameValue(int code, String newName) {
        // For an unknown code nothing changes locally and no request is sent.
        IdTitle di = getItem(code);

        if (di != null) {
            // The local title is updated before the server request is made.
            di.setTitle(newName);

            Request request = getStandartRequest();
            request.setAttribute("command", "rename");
            request.setAttribute("title", newName);
            request.setAttribute("id", String.valueOf(code));

            getDoc(request);
        }
    }

    protected abstract String getTableName();

    /**
     * Subclasses override this to list from a column other than "title".
     */
    protected String getTitleColumn() {
        return "title";
    }
}
