/*
 * Renders the geographic code hierarchy of one map as XML. It loads the root code for map_id, then
 * recursively mirrors each code and its sub-list as nested "n" elements under the response root.
 */
package seltevo.billing.server.tariff.voice.action;

import seltevo.billing.server.tariff.voice.action.base.ActionBase;
import seltevo.billing.server.tariff.voice.bean.GeographicCode;
import seltevo.billing.server.tariff.voice.bean.GeographicCodeManager;

import java.sql.SQLException;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.BGIllegalArgumentException;

public class ActionGeographicCodeTree extends ActionBase {

    @Override
    public void doAction() throws SQLException, BGException {
        int mapId = getIntParameter("map_id", 0);

        if (mid <= 0 || mapId <= 0) {
            throw new BGIllegalArgumentException();
        }

        GeographicCodeManager man = new GeographicCodeManager(con, mid);
        GeographicCode code = man.getRootCode(mapId);

        build(code, rootNode, rootNode.getOwnerDocument());
    }

    /**
     * Depth-first: the element for a code is attached to its parent and given c (code) and t
     * (dest) first. Its children are then built inside it, so the XML nesting matches the code
     * tree.
     */
    private void build(final GeographicCode code, final Element parent, final Document doc) {
        Element curr = doc.createElement("n");
        parent.appendChild(curr);
        curr.setAttribute("c", code.getCode());
        curr.setAttribute("t", code.getDest());

        // Zone attributes z and i are written only when a zone is assigned (zone id above zero).
        // Nodes without a zone carry only c and t.
        if(code.getZoneId()>0){
            curr.setAttribute("z", code.getZone());
            curr.setAttribute("i", String.valueOf(code.getZoneId()));
        }

        List<GeographicCode> list = code.getSubList();
        // A null sub-list marks a leaf, and recursion stops there.
        if (list != null) {
            for (GeographicCode c : list) {
                build(c, curr, doc);
            }
        }
    }
}
