/*
 * Builds a search filter panel for product specifications, with a "General" tab holding a title
 * field and a period selector. It also holds an address attribute filter built from the entity
 * attribute map. getFilters collects only the address panel's filter and returns an empty list
 * when that panel yields none. Ctrl+Enter and Ctrl+Backspace are bound to the "find" and "clear"
 * actions. Find reruns the owning ProductSpecPanel's "refresh" action, and clear resets both
 * sub-panels. jbInit creates the sub-panels, so getFilters and the clear action depend on it
 * having run.
 */
package ru.seltevo.oss.systems.inventory.product.client;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.InputMap;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import ru.seltevo.bgbilling.client.common.BGControlPanelPeriodNoB;
import ru.seltevo.bgbilling.client.common.BGTextField;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.oss.kernel.entity.client.filter.FilterEntityAttrAddressPanel;
import ru.seltevo.oss.kernel.entity.client.filter.FilterPanel;
import ru.seltevo.oss.kernel.entity.common.bean.filter.FilterEntityAttr;

public class ProductSpecFilter extends FilterPanel {

    private final ProductSpecPanel productSpecPanel;
    ProductSpecFilterMain mainFilter;
    private FilterEntityAttrAddressPanel addressFilter;

    class ProductSpecFilterMain extends BGUPanel {

        BGTextField title;
        BGControlPanelPeriodNoB period;

        public ProductSpecFilterMain() {
            super(new BorderLayout());
        }

        protected void jbInit() throws BGException {
            title = new BGTextField();
            period = new BGControlPanelPeriodNoB();
            title.setHorizontalAlignment(BGTextField.CENTER);

            JPanel panel = new JPanel(new GridBagLayout());
            BGSwingUtilites.wrapEmptyBorder(panel);

            panel.add(new JLabel("Название:"),
                    new GridBagConstraints(0, 0, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
            panel.add(title,
                    new GridBagConstraints(0, 1, 3, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 0, 0, 0), 0, 0));

            panel.add(new JLabel("Период:"),
                    new GridBagConstraints(0, 2, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 0));
            panel.add(period,
                    new GridBagConstraints(0, 3, 3, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 0, 0, 0), 0, 0));


            panel.add(Box.createVerticalGlue(),
                    new GridBagConstraints(0, 4, 3, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 0, 0, 0), 0, 0));

            add(panel, BorderLayout.CENTER);
        }

        /**
         * Empties the title text and sets both period dates to null so no bound remains.
         */
        public void clearFilter() {
            title.setText("");
            period.setDateCalendar1(null);
            period.setDateCalendar2(null);
        }
    }


    /**
     * The given panel is kept for the find action, which triggers its refresh.
     */
    public ProductSpecFilter(ProductSpecPanel devicePanel, ClientContext context) {
        super(context);
        this.productSpecPanel = devicePanel;
    }

    public List<FilterEntityAttr> getFilters() {
        List<FilterEntityAttr> result = new ArrayList<>();
        FilterEntityAttr filter = addressFilter.getFilter();
        if (filter != null) {
            result.add(filter);
        }
        return result;
    }

    Action clear = new DefaultAction("clear", "X") {
        @Override
        public void actionPerformedImpl(ActionEvent e) throws Exception {
            mainFilter.clearFilter();
            addressFilter.clearFilter();
        }
    };

    Action find = new DefaultAction("find", "Найти") {
        @Override
        public void actionPerformedImpl(ActionEvent e) throws Exception {
            // Passes the same event to the "refresh" entry of the product spec panel's action map,
            // so that panel must have registered an action under that key.
            productSpecPanel.getActionMap().get("refresh").actionPerformed(e);
        }
    };

    @Override
    protected void jbInit() throws Exception {
        // Base initialization runs before the tab is added to tabbedPane below.
        super.jbInit();

        addressFilter = new FilterEntityAttrAddressPanel(getEntitySpecAttrMap());
        mainFilter = new ProductSpecFilterMain();

        tabbedPane.addTab("Общее", mainFilter);

        // Because the map is WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, the shortcuts fire while focus is
        // anywhere inside this panel; they resolve by the action keys "find" and "clear".
        InputMap inputMap = getInputMap(WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_DOWN_MASK), "find");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, InputEvent.CTRL_DOWN_MASK), "clear");
    }
}
