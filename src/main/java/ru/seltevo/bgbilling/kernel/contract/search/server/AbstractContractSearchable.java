/*
 * Base for contract search implementations that builds JSON column descriptors. Subclasses use the
 * getTitle helpers to map a column key such as cid, contractTitle or balance to a caption, with an
 * optional width, and override getListLayout to fill metadata.
 */
package ru.seltevo.bgbilling.kernel.contract.search.server;

import org.json.JSONObject;

import ru.seltevo.bgbilling.kernel.contract.search.common.ContractSearchable;

public abstract class AbstractContractSearchable implements ContractSearchable {

    protected JSONObject getTitle(String key, String title) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(key, title);
        return jsonObject;
    }

    protected JSONObject getTitle(String key, String title, int width) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(key, title);
        jsonObject.put("width", width);
        return jsonObject;
    }

    protected JSONObject getTitleContractId(String title) {
        return getTitle("cid", title);
    }

    protected JSONObject getTitleContractTitle(String title) {
        return getTitle("contractTitle", title);
    }

    protected JSONObject getTitleContractBalance(String title) {
        return getTitle("balance", title);
    }

    @Override
    public JSONObject metadata() {
        JSONObject metadata = new JSONObject();
        metadata.put("listLayout", getListLayout());
        return metadata;
    }

    /**
     * The default is null, and org.json drops a key put with a null value, so metadata returns an
     * empty object unless a subclass overrides this.
     */
    protected JSONObject getListLayout() {
        return null;
    }
}
