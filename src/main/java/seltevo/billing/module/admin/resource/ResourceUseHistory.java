package seltevo.billing.module.admin.resource;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JScrollPane;

import org.w3c.dom.Document;

import ru.seltevo.bgbilling.client.common.BGPanel;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.common.XMLUtils;
import seltevo.billing.module.common.table.BGTable;

/**
 * История использования ресурса: the uses of one resource by contracts, loaded with the server
 * action actionName (set by the subclass in init()) for the resource set by setResourceId.
 */
public abstract class ResourceUseHistory extends BGPanel
{
    protected BGTable table = new BGTable();
    protected String actionName;
    protected int resourceId;

    public ResourceUseHistory()
    {
        setLayout(new GridBagLayout());
        add(new JScrollPane(table), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    }

    /**
     * Sets the table header and actionName; called once the module's settings are known.
     */
    protected abstract void init();

    @Override
    public void init(String module, int mid)
    {
        super.init(module, mid);
        // Runs after super.init, so the subclass init() sees the module settings.
        init();
    }

    public void setResourceId(int resourceId)
    {
        this.resourceId = resourceId;
    }

    protected Request getRequest()
    {
        Request req = new Request();
        req.setModule(module);
        req.setAction(actionName);
        req.setModuleId(getModuleId());
        // 0 if setResourceId was never called.
        req.setAttribute("resource_id", String.valueOf(resourceId));
        return req;
    }

    @Override
    public void setData()
    {
        Document doc = getDocument(getRequest());
        if (ClientUtils.checkStatus(doc))
        {
            // Replaced only on a good status. A failed load leaves the rows of the previous
            // resource.
            table.updateData(XMLUtils.selectNode(doc, "//table"));
        }
    }
}
