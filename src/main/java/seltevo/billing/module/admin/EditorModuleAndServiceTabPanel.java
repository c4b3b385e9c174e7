/*
 * Tab that fills its center with an EditorModuleAndService and forwards setData, newItem, editItem
 * and deleteItem to it.
 */
package seltevo.billing.module.admin;

import java.awt.BorderLayout;

import ru.seltevo.bgbilling.client.common.BGTabPanel;
import ru.seltevo.bgbilling.client.util.ClientUtils;

public class EditorModuleAndServiceTabPanel extends BGTabPanel {
    public static final String TAB_ID = "servicesAndModuleEditor";

    private EditorModuleAndService panel;

    public EditorModuleAndServiceTabPanel() {
        super(TAB_ID, "Редактор модулей и услуг");
        init("kernel", 0);
        rb_name = ClientUtils.getRBName(this);
        // The panel must exist before the setData call at the end, which loads the module list.
        panel = new EditorModuleAndService();
        setLayout(new BorderLayout());
        add(panel, BorderLayout.CENTER);
        setData();
    }

    @Override
    public void setData() {
        panel.setData();
    }

    @Override
    public void deleteItem() {
        panel.deleteItem();
    }

    @Override
    public void editItem() {
        panel.editItem();
    }

    @Override
    public void newItem() {
        panel.newItem();
    }
}
