package seltevo.billing.server.radius;

import java.io.File;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ru.seltevo.common.XMLUtils;

/** Dictionary of standart and vendor specific attributes */
public final class RadiusAttributes {

    /** Radius Dictionary */
    private static RadiusAttributes dictionary;

    /** Method init Radius dictionary*/
    public static void init() {
        dictionary = new RadiusAttributes();
    }

    /** Return attribute params by attribute code
     * @param code - attribute code
     * @return attribute params*/
    public static AttributeParams getAttributeParams(int code) {
        return dictionary.getAParams(code);
    }

    /** Return vendor attribute params
     * @param vendor - vendor code
     * @param code - attribute code
     * @return attribute params*/
    public static AttributeParams getVendorAttributeParams(int vendor, int code) {
        return dictionary.getVendorAParams(vendor, code);
    }

    /** Return attribute params
     * @param name - atribute name
     * @return attribute params*/
    public static AttributeParams findAttribute(String name) {
        return dictionary.findAParams(name);
    }

    //--------------------------------------------------------------------------------------------------------------------
    /* attributes */
    private AttributeParams[] attributes = null;
    /* vendor attributes */
    private HashMap<Integer, RadiusAttributes> vendors = new HashMap<>();

    private HashMap<String, AttributeParams> attributeMap = null;
    /** Constructor */
    private RadiusAttributes() {
        // Without a usable dictionary the server cannot decode attributes, so it exits rather than
        // run without one.
        Document doc = getDoc();
        if(doc==null) {
            System.err.println("File dictionary.xml wasn't found or not valid!!!");
            System.exit(0);
        } else {
            if(!loadDictionary(doc)) {
                System.err.println("Error of dictonary loading!!!");
                System.exit(0);
            }
        }
    }

    /** Method return document with Radius Dictionary
     * @return document or null on error */
    private Document getDoc() {
        Document doc = null;
        try {
            DocumentBuilderFactory dFactory = DocumentBuilderFactory.newInstance();
            dFactory.setNamespaceAware(true);
            // External entities are turned off so parsing the dictionary reads only the file
            // itself.
            dFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder docBuilder = dFactory.newDocumentBuilder();
            // conf/dictionary.xml is preferred; data/dictionary.xml is used only when the conf
            // file does not exist.
            File dictionaryFile = new File("conf"+File.separatorChar+"dictionary.xml");
            if(!dictionaryFile.exists()) {
                dictionaryFile = new File("data"+File.separatorChar+"dictionary.xml");
            }
            doc = docBuilder.parse(dictionaryFile);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return doc;
    }

    /** Method load xml dictionary
     * @param doc - document of dictionary
     * @return boolean, dictionary load result*/
    private boolean loadDictionary(Document doc){
        boolean result = true;
        try {
            Element docElement = doc.getDocumentElement();
            Element attributes = (Element)docElement.getElementsByTagName("attributes").item(0);
            NodeList standartAttributes  = attributes.getElementsByTagName("attribute");
            loadDictionary(standartAttributes, 0);

            Element vendors = (Element)docElement.getElementsByTagName("vendors").item(0);
            NodeList vendorList = vendors.getElementsByTagName("vendor");
            for(int i = 0; i < vendorList.getLength(); i++) {
                Element vendor = (Element)vendorList.item(i);
                int vendorCode = Integer.parseInt(vendor.getAttribute("code"));
                NodeList vendorAttributes = vendor.getElementsByTagName("attribute");
                RadiusAttributes vendorAttrs = new RadiusAttributes(vendorCode, vendorAttributes);
                this.vendors.put(vendorCode, vendorAttrs);
            }
            Document fakeDoc = XMLUtils.newDocument();
            Element fakeRoot = fakeDoc.createElement("root");
            fakeDoc.appendChild(fakeRoot);
            // These two names must not clash with dictionary names, since the name map keeps only
            // one entry per lowercase name.
            addFakeAttribute(fakeRoot, "string", 1, "BG_BALANCE_MODE");
            addFakeAttribute(fakeRoot, "integer", 2, "BG_SESSION_COUNT");
            // The billing-system pseudo vendor shares code -1 with STANDART_VENDOR, so it must
            // never be looked up as a real wire vendor id.
            RadiusAttributes vendorAttrs = new RadiusAttributes(Vendors.BILLING_SYSTEM_VENDOR, fakeRoot.getElementsByTagName("attribute"));
            this.vendors.put(Vendors.BILLING_SYSTEM_VENDOR, vendorAttrs);

            //Формируем дополнительную карту аттрибутов для облегчения поиска по именам
            attributeMap  = new HashMap<>(384);
            Object[] ras = this.vendors.values().toArray();
            RadiusAttributes ra = null;
            // Vendors are added first and standard attributes last, so when a name exists in both,
            // the standard attribute wins in findAttribute.
            for(int i = ras.length - 1; i >= 0; i--) {
                ra = (RadiusAttributes)ras[i];
                for(int j = ra.attributes.length - 1; j >= 0; j--) {
                    if(ra.attributes[j] != null) {
                        // Names are stored lowercase so findAParams matches regardless of case.
                        attributeMap.put(ra.attributes[j].getName().toLowerCase(), ra.attributes[j]);
                    }
                }
            }
            for(int i = this.attributes.length - 1; i >= 0; i--) {
                if(this.attributes[i] != null) {
                    attributeMap.put(this.attributes[i].getName().toLowerCase(), this.attributes[i]);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Добавление "суррогатных" аттрибутов, для которых есть своя логика работы
     */
    private void addFakeAttribute(Element fakeRoot, String type, int code, String name) {
        Element attribute = XMLUtils.createElement(fakeRoot, "attribute");
        attribute.setAttribute("code", String.valueOf(code));
        attribute.setAttribute("add", "no");
        attribute.setAttribute("name", name);
        attribute.setAttribute("type", type);
    }

    /** Constructor
     * @param vendorCode - vendor code
     * @param attributes - vendor attributes */
    private RadiusAttributes(int vendorCode, NodeList attributes) {
        loadDictionary(attributes, vendorCode);
    }

    /** Method for load attributes
     * @param list -  attributes list
     * @param vendorCode - vendor code */
    private void loadDictionary(NodeList list, int vendorCode) {
        // Codes 0 to 256 fit; a code above 256 throws and fails the whole load. A repeated code
        // keeps the last entry.
        attributes = new AttributeParams[257];
        for(int i = 0; i < list.getLength(); i++) {
            Element el = (Element)list.item(i);
            int code = Integer.parseInt(el.getAttribute("code"));
            String name = el.getAttribute("name");
            String type = el.getAttribute("type");
            String add = el.getAttribute("add");
            // 0 - string, 1 - integer, 2 - ipaddr
            int tp = 0;
            // Any type other than integer or ipaddr, including a missing one, is treated as
            // string.
            if(type.equals("integer")) {
                tp = 1;
            } else if(type.equals("ipaddr")) {
                tp = 2;
            } else tp = 0;
            attributes[code] = new AttributeParams(name, tp, vendorCode, code, add.equals("yes"));
        }
    }

    /** Return attribute parameters
     * @param code - attribute code
     * @return AttributeParams, attributes parameters */
    public AttributeParams getAParams(int code) {
        // Out-of-range or negative codes yield null instead of throwing.
        return (attributes!=null && attributes.length>code && code>-1)?attributes[code]:null;
    }

    /** Return vendor attribute parameters
     * @param vendor_code - vendor code
     * @param attr_code - attribute code
     * @return AttributeParams, attributes parameters */
    public AttributeParams getVendorAParams(int vendor_code, int attr_code) {
        AttributeParams attribute = null;
        RadiusAttributes vendor = vendors.get(vendor_code);
        if(vendor != null) {
            attribute = vendor.getAParams(attr_code);
        }
        return attribute;
    }

    /** Поиск параметров атрибута по имени
     * @param name - имя атрибута (без учёта регистра)
     * @return AttributeParams, attributes parameters или null, если не найдено*/
    public AttributeParams findAParams(String name) {
        // Throws on a null name.
        return attributeMap.get(name.toLowerCase());
    }
}
