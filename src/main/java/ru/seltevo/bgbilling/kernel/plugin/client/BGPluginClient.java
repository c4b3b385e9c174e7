/*
 * Client-side plugin descriptor that names its listener class after the plugin id and finds table
 * elements in the parsed XML by their id attribute.
 */
package ru.seltevo.bgbilling.kernel.plugin.client;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.kernel.plugin.common.BGPluginBase;
import ru.seltevo.common.XMLUtils;

public class BGPluginClient extends BGPluginBase {
    @Override
    protected String getEventClassName() {
        // Example: id "crm" gives "crm.client.PluginClientListener".
        return id + ".client.PluginClientListener";
    }

    public Element getTable(String tableId) {
        return XMLUtils.selectElement(document,
                "/plugin/tables/table[@id='" + tableId + "']");
    }
}
