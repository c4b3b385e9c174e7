/*
 * Filter panel for the service specification list. A general tab holds a title field and a period,
 * and an address attribute filter is also kept. The find action, bound to Ctrl+Enter, triggers the
 * refresh action of the panel passed to the constructor. The clear action, bound to
 * Ctrl+Backspace, empties the title, both period dates and the address filter. getFilters returns
 * only the address condition, as a list of zero or one entries. jbInit creates both sub-filters,
 * so getFilters and both actions depend on it having run.
 */
package ru.seltevo.oss.systems.inventory.service.client;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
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

public class ServiceSpecFilter extends FilterPanel {

    /**
     * This is the panel whose refresh action find invokes; it is received as devicePanel in the
     * constructor.
     */
    private final ServiceSpecPanel productSpecPanel;
    ProductSpecFilterMain mainFilter;
    private FilterEntityAttrAddressPanel addressFilter;

    /**
     * The general tab, holding a title field and a period control stacked vertically.
     */
    class ProductSpecFilterMain extends BGUPanel {

        BGTextField title;
        BGControlPanelPeriodNoB period;

        public ProductSpecFilterMain(ClientContext context) {
            super(new BorderLayout(), context);
        }

        @Override
        protected void jbInit() throws BGException {
            title = new BGTextField();
            period = new BGControlPanelPeriodNoB();
            title.setHorizontalAlignment(JTextField.CENTER);

            JPanel panel = new JPanel(new GridBagLayout());

            BGSwingUtilites.wrapEmptyBorder(panel);
            // Each component spans three grid columns and takes its own row, 0 to 3, so the labels
            // sit above their fields.
            panel.add(new JLabel("Название:"), new GridBagConstraints(0, 0, 3, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 5), 0, 0));
            panel.add(title, new GridBagConstraints(0, 1, 3, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 0, 0, 0), 0, 0));
            panel.add(new JLabel("Период:"), new GridBagConstraints(0, 2, 3, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 0, 0, 0), 0, 0));
            panel.add(period, new GridBagConstraints(0, 3, 3, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 0, 0, 0), 0, 0));
            // The glue in row 4 takes all vertical weight (weighty 1) and pushes the rows above it
            // to the top.
            panel.add(Box.createVerticalGlue(), new GridBagConstraints(0, 4, 3, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(3, 0, 0, 0), 0, 0));
            add(panel, BorderLayout.CENTER);

        }

        /**
         * Resets the title to an empty string and both calendar dates to null.
         */
        public void clearFilter() {
            title.setText("");
            period.setDateCalendar1(null);
            period.setDateCalendar2(null);
        }
    }

    public ServiceSpecFilter(ServiceSpecPanel devicePanel, ClientContext context) {
        super(context);
        this.productSpecPanel = devicePanel;
    }

    /**
     * Builds a new list on each call. The address filter's condition is added only when it is not
     * null, so with no address set the list is empty.
     */
    public List<FilterEntityAttr> getFilters() {
        List<FilterEntityAttr> result = new ArrayList<>();
        FilterEntityAttr filter;

        if ((filter = addressFilter.getFilter()) != null) {
            result.add(filter);
        }
        return result;
    }

    /**
     * Both sub-filters this action uses are assigned in jbInit, so it can only run after jbInit.
     */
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
            // Looks up refresh by name in the target panel's action map and forwards the same
            // event. ActionMap.get returns null when no action has that name.
            productSpecPanel.getActionMap().get("refresh").actionPerformed(e);
        }
    };

    @Override
    protected void jbInit() throws Exception {
        // The parent setup runs first, before this method adds its tab to tabbedPane.
        super.jbInit();

        // The address filter is built from the entity spec attribute map provided by the parent
        // class.
        addressFilter = new FilterEntityAttrAddressPanel(getEntitySpecAttrMap());

        mainFilter = new ProductSpecFilterMain(getContext());

        tabbedPane.addTab("Общее", mainFilter);

        // WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes these keys work while focus is in any child
        // field of this panel.
        InputMap inputMap = getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        // These keys are bound to the names "find" and "clear", so they reach the actions
        // registered under those names.
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.CTRL_DOWN_MASK), "find");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, KeyEvent.CTRL_DOWN_MASK), "clear");

    }
}
