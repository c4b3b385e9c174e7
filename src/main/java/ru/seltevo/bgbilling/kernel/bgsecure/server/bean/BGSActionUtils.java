/*
 * Builds a component's action tree from XML files in the actions/ directory, resolved against the
 * working directory. fillXml parses name.xml, tags its actions element with the given id and
 * title, and merges entries from name.custom.xml into it. It then appends a copy of the result
 * under the caller's node. getActionDataRoot walks that DOM and turns actions, group and service
 * elements into nested ActionData. A missing or unreadable base file is skipped quietly, while
 * parse and I/O errors surface as BGException.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.server.bean;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.ActionData;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;

public class BGSActionUtils {
    /**
     * Загрузка из xml файла, создание и вставка неко root узла
     *
     * @return переданный rootNode
     */
    public static Element fillXml(Element rootNode, String name, String moduleId, String title) throws BGException {
        // If the file is missing or unreadable, rootNode is returned unchanged.
        File file = new File("actions/" + name + ".xml");
        if (file.exists() && file.canRead()) {
            try {
                Element rootElement;
                // An InputStreamReader without a charset decodes with the platform default
                // encoding.
                try (FileInputStream fileInputStream = new FileInputStream(file); Reader reader = new InputStreamReader(fileInputStream)) {
                    Document document = XMLUtils.parseDocument(new InputSource(reader));
                    // Only the element this lookup returns receives the id and title.
                    rootElement = XMLUtils.selectElement(document, "//actions");
                    rootElement.setAttribute("id", moduleId);
                    rootElement.setAttribute("title", title);
                }

                // The custom file is read only when the base file exists. Its entries update or
                // extend the base tree before that tree is copied out.
                file = new File("actions/" + name + ".custom.xml");
                if (file.exists() && file.canRead()) {
                    try (FileInputStream fileInputStream = new FileInputStream(file); Reader reader = new InputStreamReader(fileInputStream)) {
                        Document document = XMLUtils.parseDocument(new InputSource(reader));
                        Element element = XMLUtils.selectElement(document, "//actions");
                        importCustom(element, rootElement);
                    }
                }

                // importNode makes a deep copy owned by rootNode's document, because a node from
                // another document cannot be appended directly.
                rootNode.appendChild(rootNode.getOwnerDocument().importNode(rootElement, true));
            } catch (Exception ex) {
                throw new BGException(ex);
            }
        }

        return rootNode;
    }

    /**
     * Получение ActionData как части дерева, из данных
     *
     * @param componentName - id модуля к которому обращение
     * @return ActionData node
     */
    public static ActionData getActionDataRoot(String componentName) throws BGException {
        ActionData actionData = new ActionData();

        Document doc = XMLUtils.newDocument();
        Element rootNode = XMLUtils.createElement(doc, "data");
        // The id is fixed at "0" and the title is the upper-cased name, so "contract" gives the
        // title "CONTRACT".
        fillXml(rootNode, componentName, "0", componentName.toUpperCase());
        buildActionTree(actionData, rootNode);

        // When the file was found, the first child is the actions node and is returned; otherwise
        // the empty placeholder is returned.
        return actionData.getChildren() != null ? actionData.getChildren().get(0) : actionData;
    }

    private static void buildActionTree(ActionData parentActionData, Element parentNode) {
        NodeList list = parentNode.getChildNodes();
        for (int index = 0, len = list.getLength(); index < len; index++) {
            Node node = list.item(index);
            // Only actions, group and service elements become nodes. Action elements, text and
            // other nodes are skipped along with everything beneath them.
            if (node.getNodeType() == Node.ELEMENT_NODE && ("actions".equals(node.getNodeName()) || "group".equals(node.getNodeName()) || "service".equals(node.getNodeName()))) {
                ActionData actionData = new ActionData();
                actionData.setTitle(((Element) node).getAttribute("title"));
                // getAttribute returns an empty string for a missing attribute, so a group without
                // an id passes an empty string to parseInt.
                actionData.setServiceId(Utils.parseInt(((Element) node).getAttribute("id")));
                actionData.setServiceName(((Element) node).getAttribute("name"));
                actionData.setServiceOperation(((Element) node).getAttribute("operation"));

                List<ActionData> childrens = parentActionData.getChildren();
                // The children list is created only when the first child appears, so leaf nodes
                // keep null children.
                if (childrens == null) {
                    childrens = new ArrayList<>();
                    parentActionData.setChildren(childrens);
                }

                childrens.add(actionData);

                // The walk is depth-first, so sibling order in the tree matches document order.
                buildActionTree(actionData, (Element) node);
            }
        }
    }

    private static void importCustom(Element fromElement, Element toElement) {
        // If this lookup finds no group, a group titled "Пользовательские" is created at the end
        // of the target. Custom entries that are not found in the base tree are appended to it.
        Element customGroupElement = XMLUtils.selectElement(toElement, "group[@title=" + "Пользовательские" + "]");

        if (customGroupElement == null) {
            customGroupElement = toElement.getOwnerDocument().createElement("group");
            customGroupElement.setAttribute("title", "Пользовательские");
            toElement.appendChild(customGroupElement);
        }

        // Services with a blank id are ignored. A service whose id is already in the target
        // document is updated in place; otherwise a new one is added to the custom group.
        for (Element element : XMLUtils.selectElements(fromElement, "//service")) {
            String id = element.getAttribute("id");
            if (Utils.notBlankString(id)) {
                Element el = XMLUtils.selectElement(toElement, "//service[@id=" + id + "]");
                if (el == null) {
                    el = toElement.getOwnerDocument().createElement("service");
                    el.setAttribute("id", id);
                    customGroupElement.appendChild(el);
                }

                // Name, operation and title are copied even when empty, overwriting any values
                // already in the base tree.
                el.setAttribute("name", element.getAttribute("name"));
                el.setAttribute("operation", element.getAttribute("operation"));
                el.setAttribute("title", element.getAttribute("title"));
            }
        }

        // Actions follow the same matching rules as services, but only mask and title are copied.
        for (Element element : XMLUtils.selectElements(fromElement, "//action")) {
            String id = element.getAttribute("id");
            if (Utils.notBlankString(id)) {
                Element el = XMLUtils.selectElement(toElement, "//action[@id=" + id + "]");
                if (el == null) {
                    el = toElement.getOwnerDocument().createElement("action");
                    el.setAttribute("id", id);
                    customGroupElement.appendChild(el);
                }

                el.setAttribute("mask", element.getAttribute("mask"));
                el.setAttribute("title", element.getAttribute("title"));
            }
        }
    }
}
