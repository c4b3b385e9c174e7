/*
 * A Swing table that takes its sorting, column widths, header text and per-column renderers from
 * its model when that model is an AbstractBGTableModel or BasicBGTableModel, and otherwise acts as
 * a plain JTable. The constructor and setModel both rebuild the row sorter. addColumn applies
 * widths from the model, and tableChanged optionally resizes rows to fit their content before the
 * model re-hides columns. When the table joins a component hierarchy, super.addNotify runs
 * configureEnclosingScrollPane, which puts a "..." button in the scroll pane corner; only after
 * that do the header menu, the plugin popup items and the group popup menu get built. The context
 * is looked up lazily from ancestor components and cached once it is found.
 */
package ru.seltevo.common.client.table;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.UIDefaults;
import javax.swing.event.TableModelEvent;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.common.table.renderer.DatetimeTableCellRenderer;
import ru.seltevo.bgbilling.client.common.table.renderer.PeriodTableCellRenderer;
import ru.seltevo.bgbilling.client.common.table.renderer.RadioTableCellRenderer;
import ru.seltevo.bgbilling.client.common.table.sorter.BGUTableRowSorter;
import ru.seltevo.bgbilling.kernel.plugin.client.BGPluginClient;
import ru.seltevo.bgbilling.kernel.plugin.client.BGPluginManagerClient;
import ru.seltevo.bgbilling.kernel.plugin.common.BGPlugInElement;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.client.AbstractBGUPanel;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.common.client.GroupParent;
import ru.seltevo.common.localize.Localizer;
import ru.seltevo.common.model.Period;

/**
 * C is the type of the context that getContext finds in an ancestor panel or through the
 * innerGetContext hook.
 */
public class AbstractBGUTable<C> extends JTable
{
    /**
     * Created only when the table is the view of an enclosing scroll pane's viewport, and null
     * otherwise, in which case initHeaderMenu does nothing.
     */
    protected JButton tableHeaderButton;

    /**
     * When true, tableChanged resizes rows to their tallest cell and String columns render
     * multi-line text; changing it does not repack existing rows until the next model event.
     */
    private boolean autoRowHeight = false;

    /**
     * A result is cached only when it is non-null, so a failed lookup is repeated on the next
     * getContext call.
     */
    private C context;

    public AbstractBGUTable(TableModel tableModel) {
        super(tableModel);
        initRowSorter();
        // The key listener is attached only here, and only when the model produced a sorter.
        if (getRowSorter() != null) {
            addKeyListener(new KeyAdapter() {
                @Override
                public void keyPressed(KeyEvent e) {
                    // Alt+1..Alt+9 toggles sorting of the corresponding column
                    if ((e.getModifiersEx() & KeyEvent.ALT_DOWN_MASK) > 0) {
                        int code = e.getKeyCode();
                        if (code >= '1' && code <= '9') {
                            // Turns the digit key into a zero-based column index, e.g. Alt+3 gives
                            // '3' - '1' = 2, the third column.
                            code = code - '1';
                            // Digits beyond the current column count are ignored.
                            if (code < getColumnCount()) {
                                getRowSorter().toggleSortOrder(code);
                            }
                        }
                    }
                }
            });
        }
        setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);
    }

    protected void initRowSorter()
    {
        // Clearing first means a model that is not an AbstractBGTableModel ends up with no sorter
        // rather than keeping the previous one.
        setRowSorter(null);
        TableModel tableModel = getModel();
        if (tableModel instanceof AbstractBGTableModel) {
            AbstractBGTableModel amodel = (AbstractBGTableModel) tableModel;

            // The model's name becomes the table's name, which addNotify uses as the prefix for
            // popup menu keys.
            setName(amodel.getName());
            setRowSorter(new BGUTableRowSorter<TableModel>(tableModel) {
                @Override
                public boolean isSortable(int column) {
                    TableModel model = getModel();
                    if (model instanceof AbstractBGTableModel) {
                        return ((AbstractBGTableModel) model).isColumnSortable(column);
                    } else {
                        return super.isSortable(column);
                    }
                }
            });
        }
    }

    public void setAutoRowHeight(boolean auto) {
        autoRowHeight = auto;
        if (autoRowHeight) {
            // JTable looks renderers up by class and then by superclass, so removing the String
            // entry makes String cells fall back to the Object renderer.
            defaultRenderersByColumnClass.put(String.class, new MultiStringRenderer());
        } else {
            defaultRenderersByColumnClass.remove(String.class);
        }
    }

    @Override
    public void tableChanged(TableModelEvent e) {
        // super runs first so the row count and columns already reflect the event before rows are
        // sized or columns hidden.
        super.tableChanged(e);
        if (autoRowHeight) {
            // The last row of an "all rows" event can be Integer.MAX_VALUE, so it is clamped to
            // the row count.
            packRows(e.getFirstRow(), Math.min(getRowCount(), e.getLastRow()), 0);
        }
        TableModel model = getModel();
        if (model instanceof AbstractBGTableModel) {
            ((AbstractBGTableModel) model).hideColumns();
        }
    }

    /**
     * Starts from the table's default row height, so a row is never sized below it; e.g. default
     * 16, tallest cell 34, margin 0 gives 34.
     */
    private int getPreferredRowHeight(int rowIndex, int margin) {
        // Get the current default height for all rows
        int height = getRowHeight();

        // Determine highest cell in the row
        for (int c=0; c<getColumnCount(); c++) {
            // Each cell is measured by preparing its real renderer for that row and column, the
            // same way painting does.
            TableCellRenderer renderer = getCellRenderer(rowIndex, c);
            Component comp = prepareRenderer(renderer, rowIndex, c);
            int h = comp.getPreferredSize().height + 2*margin;
            height = Math.max(height, h);
        }
        return height;
    }

    /**
     * Walks every row of the table and not only the start..end range it receives.
     */
    private void packRows(int start, int end, int margin) {
        for (int r=0; r<getRowCount(); r++)
        {
            // Get the preferred height
            int h = getPreferredRowHeight(r, margin);
            // Setting only changed heights avoids resize and repaint work for rows that already
            // fit.
            if (getRowHeight(r) != h)
            {
                // Now set the row height using the preferred height
                setRowHeight(r, h);
            }
        }
    }

    @Override
    public void addColumn(TableColumn aColumn) {
        if (getModel() instanceof AbstractBGTableModel) {
            AbstractBGTableModel model = (AbstractBGTableModel) getModel();
            // Widths come from the model before the column is added, so it enters the column model
            // already sized.
            setTableColumnWidths(model, aColumn);
        }
        // A column without header text takes its model column's name.
        if (aColumn.getHeaderValue() == null) {
            int modelColumn = aColumn.getModelIndex();
            String columnName = getModel().getColumnName(modelColumn);
            aColumn.setHeaderValue(columnName);
        }
        getColumnModel().addColumn(aColumn);
    }

    /**
     * A negative value from the model means no setting, so the defaults apply: min 15, max
     * unbounded, preferred 75; e.g. min -1, max -1, preferred 120 gives 15, Integer.MAX_VALUE,
     * 120.
     */
    private void setTableColumnWidths(AbstractBGTableModel model, TableColumn aColumn)
    {
        int modelColumn = aColumn.getModelIndex();
        int width = model.getColumnMinWidth(modelColumn);
        if (width >= 0) {
            aColumn.setMinWidth(width);
        } else {
            aColumn.setMinWidth(15);
        }

        width = model.getColumnMaxWidth(modelColumn);
        if (width >= 0) {
            aColumn.setMaxWidth(width);
        } else {
            aColumn.setMaxWidth(Integer.MAX_VALUE);
        }

        width = model.getColumnPrefferedWidth(modelColumn);
        if (width >= 0) {
            aColumn.setPreferredWidth(width);
        } else {
            aColumn.setPreferredWidth(75);
        }
    }

    /**
     * Widths are reapplied to the columns currently in the column model, so hidden columns are not
     * touched; the header is a separate component and needs its own resize and repaint.
     */
    public void resetColumnsWidths() {
        if (getModel() instanceof AbstractBGTableModel) {
            AbstractBGTableModel model = (AbstractBGTableModel) getModel();
            int size = getColumnCount();
            for (int i = 0; i < size; ++i) {
                setTableColumnWidths(model, getColumnModel().getColumn(i));
            }
        }
        resizeAndRepaint();
        if (tableHeader != null) {
            tableHeader.resizeAndRepaint();
        }
    }

    /**
     * Rounds to 5 decimals half-even, then the pattern prints at least 2 and at most 5 decimals,
     * e.g. 1.5 shows as 1.50 and 2.123456 as 2.12346, with separators from the localizer.
     */
    static class BigDecimalRenderer extends DefaultTableCellRenderer.UIResource {
        final DecimalFormat formatter = new DecimalFormat("0.00###", Localizer.getDecimalFormatSymbols());

        public void setValue(Object value) {
            if (value != null) {
                value = ((BigDecimal)value).setScale(5, RoundingMode.HALF_EVEN);
                setText(formatter.format(value));
            } else {
                setText("");
            }
        }
    }

    /**
     * The text is HTML-escaped before the newlines become breaks, so cell content cannot add
     * markup; e.g. "a\nb" becomes <html><span>a</span><br/><span>b</span></html>, whose taller
     * preferred size is what packRows measures.
     */
    static class MultiStringRenderer extends DefaultTableCellRenderer.UIResource {
        public void setValue(Object value) {
            if (value != null) {
                setText("<html><span>" + Utils.escapeHTML(value.toString()).replaceAll("\\n", "</span><br/><span>") + "</span></html>");
            } else {
                setText("");
            }
        }
    }

    @Override
    protected void createDefaultEditors() {
        super.createDefaultEditors();
        // The primitive int.class has no superclass, so without its own entry the class-based
        // lookup would never reach the Number or Object editors.
        defaultEditorsByColumnClass.put(int.class, new UIDefaults.ProxyLazyValue("javax.swing.JTable$NumberEditor"));
    }

    @Override
    protected void createDefaultRenderers() {
        super.createDefaultRenderers();
        // int and Integer use the plain label renderer instead of JTable's right-aligned number
        // renderer; int.class needs its entry for the same superclass reason as the editor.
        defaultRenderersByColumnClass.put(int.class, new UIDefaults.ProxyLazyValue("javax.swing.table.DefaultTableCellRenderer$UIResource"));
        defaultRenderersByColumnClass.put(Integer.class, new UIDefaults.ProxyLazyValue("javax.swing.table.DefaultTableCellRenderer$UIResource"));
        defaultRenderersByColumnClass.put(Date.class, new DatetimeTableCellRenderer("dd.MM.yyyy"));
        // The Column.* classes act as keys that choose a date format, so a model picks the format
        // through the class it reports for a column.
        defaultRenderersByColumnClass.put(Column.Date.class, new DatetimeTableCellRenderer("dd.MM.yyyy"));
        defaultRenderersByColumnClass.put(Column.DateTime.class, new DatetimeTableCellRenderer("dd.MM.yyyy HH:mm:ss"));
        defaultRenderersByColumnClass.put(Column.DateHour.class, new DatetimeTableCellRenderer("dd.MM.yyyy HH"));
        defaultRenderersByColumnClass.put(BigDecimal.class, new BigDecimalRenderer());
        defaultRenderersByColumnClass.put(Column.Radio.class, new RadioTableCellRenderer());
        defaultRenderersByColumnClass.put(Period.class, new PeriodTableCellRenderer());
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {
        TableCellRenderer tableCellRenderer = null;
        TableModel tableModel = getModel();
        if (tableModel instanceof BasicBGTableModel){
            TableColumn tableColumn = getColumnModel().getColumn(column);
            // The view column is mapped to its model index, and a renderer from the model takes
            // precedence over the class-based one; null falls back to JTable's choice.
            tableCellRenderer = ((BasicBGTableModel) tableModel).getTableCellRenderer(tableColumn.getModelIndex());
        }
        return tableCellRenderer != null ? tableCellRenderer : super.getCellRenderer(row, column);
    }

    @Override
    public TableCellRenderer getDefaultRenderer(Class<?> columnClass) {
        return super.getDefaultRenderer(columnClass);
    }

    @Override
    public void addNotify() {
        // super.addNotify configures the enclosing scroll pane and so creates tableHeaderButton;
        // initHeaderMenu must run after it.
        super.addNotify();

        initHeaderMenu();
        initPopupMenu();

        Component parent = getGroupParent();
        if (parent instanceof JComponent) {
            // Items are built under the nearest GroupParent ancestor, with keys prefixed by the
            // table's name.
            BGSwingUtilites.buildPopupMenu(this, (JComponent)parent, getName() + ".");
        }
    }

    protected void initHeaderMenu() {
        if (tableHeaderButton == null) {
            return;
        }
        // A header menu with no items hides the button instead of showing an empty menu.
        if (BGSwingUtilites.buildPopupMenu(tableHeaderButton, this, "table.", false).size() == 0) {
            tableHeaderButton.setVisible(false);
        } else {
            tableHeaderButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    tableHeaderButton.getComponentPopupMenu().show(tableHeaderButton, 0, tableHeaderButton.getHeight());
                }
            });
            JPopupMenu popupMenu = tableHeaderButton.getComponentPopupMenu();
            for (Component c : popupMenu.getComponents()) {
                // Each menu item gets the table as a client property, so its action can find the
                // table it was opened from.
                if (c instanceof JComponent)
                    ((JComponent)c).putClientProperty("table", this);
            }
        }
    }


    protected void initPopupMenu() {
        // Each extension applies only when its "module" attribute equals the current client module
        // and its "tablemodel" attribute equals the model's name; a missing attribute skips the
        // extension.
        for (BGPlugInElement extension : BGPluginManagerClient.getManager().getExtensions("seltevo.billing.module.common.table.AbstractBGUTable", true)) {
            try {
                String moduleTable;
                String nameTableModel;
                ClientContext cc = ClientContext.get();
                moduleTable = cc != null ? cc.getModule() : null;

                try {
                    // A model that is not an AbstractBGTableModel ends the whole method, not just
                    // this extension.
                    nameTableModel = ((AbstractBGTableModel) getModel()).getName();
                } catch (Exception e) {
                    return;
                }

                Element extensionElement = extension.getElement();

                String module = XMLUtils.getAttribute(extensionElement, "module", null);
                String tablemodel = XMLUtils.getAttribute(extensionElement, "tablemodel", null);

                if (module == null || tablemodel == null || !module.equals(moduleTable) || !tablemodel.equals(nameTableModel)) continue;

                BGPluginClient plugin = (BGPluginClient) extension.getPlugin();
                NodeList popupitemList = extensionElement.getElementsByTagName("popupitem");

                for (int index = 0; index < popupitemList.getLength(); index++) {
                    Element popupitemElement = (Element) popupitemList.item(index);

                    String actionCommand = XMLUtils.getAttribute(popupitemElement, "ActionCommand", null);
                    String actionListener = XMLUtils.getAttribute(popupitemElement, "ActionListener", null);
                    String title = XMLUtils.getAttribute(popupitemElement, "title", null);

                    // A popup item needs all three attributes and is skipped otherwise.
                    if (actionCommand == null || actionListener == null || title == null) {
                        continue;
                    }

                    JMenuItem menuItemPlugin = new JMenuItem(plugin.getResourceString(title));

                    menuItemPlugin.setActionCommand(actionCommand);
                    // The listener class is loaded by name and created through its no-argument
                    // constructor; any failure here ends this extension's remaining items and
                    // moves on to the next extension.
                    menuItemPlugin.addActionListener((ActionListener) Class.forName(actionListener).newInstance());

                    addPopupMenuIfNotExists(menuItemPlugin);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }


    /**
     * The table itself is checked first, then each ancestor; with no GroupParent found the table
     * itself is returned.
     */
    protected Component getGroupParent() {
        Component parent = this;
        do {
            if (parent instanceof GroupParent) {
                return parent;
            }
        } while ((parent = parent.getParent()) != null);
        return this;
    }

    @Override
    protected void configureEnclosingScrollPane() {
        super.configureEnclosingScrollPane();

        Container p = getParent();
        if (p instanceof JViewport) {
            Container gp = p.getParent();
            if (gp instanceof JScrollPane) {
                JScrollPane scrollPane = (JScrollPane)gp;
                // Make certain we are the viewPort's view and not, for
                // example, the rowHeaderView of the scrollPane -
                // an implementor of fixed columns might do this.
                JViewport viewport = scrollPane.getViewport();
                if (viewport == null || viewport.getView() != this) {
                    return;
                }
                // The vertical scrollbar is always shown, so the upper-right corner above it,
                // which holds the button, stays laid out.
                scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

                // A new button is created on each call and given the table as a client property,
                // as the menu items are.
                tableHeaderButton = new JButton("...");
                tableHeaderButton.setBorder(null);
                tableHeaderButton.setFocusable(false);
                tableHeaderButton.putClientProperty("table", this);

                scrollPane.add(tableHeaderButton, JScrollPane.UPPER_RIGHT_CORNER);
            }
        }
    }

    @Override
    public void setModel(TableModel dataModel) {
        super.setModel(dataModel);
        initRowSorter();

        // The model receives a back-reference to this table, which the model code uses to reach
        // its selection model and sorter.
        if (dataModel instanceof BasicBGTableModel) {
            ((BasicBGTableModel)dataModel).table = this;
        }
    }

    public C getContext() {
        if (context != null) {
            return context;
        }
        Container parent = this;
        // The nearest AbstractBGUPanel ancestor decides the result even when its context is null;
        // before reaching one, each ancestor is offered to innerGetContext, and
        // innerGetContext(null) is the last try once the root is passed.
        while ((parent = parent.getParent()) != null) {
            if (parent instanceof AbstractBGUPanel) {
                return context = (C) ((AbstractBGUPanel) parent).getContext();
            }
            if ((context = innerGetContext(parent)) != null) {
                return context;
            }
        }
        return context = innerGetContext(null);
    }

    /**
     * Hook for subclasses to supply a context from an ancestor, or from nowhere when given null;
     * returning null continues the search.
     */
    protected C innerGetContext(Container parent) {
        return null;
    }


    public JPopupMenu getPopupMenu(){
        JPopupMenu popupMenu = getComponentPopupMenu();

        if(popupMenu == null){
            // The menu is created and installed on first use, so callers never get null.
            setComponentPopupMenu(popupMenu = new JPopupMenu());
        }

        return popupMenu;

    }

    /**
     * Items are unique by action command; components that are not menu items, such as separators,
     * are skipped during the check.
     */
    private void addPopupMenuIfNotExists(JMenuItem item){
        JPopupMenu popupMenu = getPopupMenu();
        for (int i = 0; i < popupMenu.getComponentCount(); i++){
            if(popupMenu.getComponent(i) instanceof JMenuItem){
                if(((JMenuItem)popupMenu.getComponent(i)).getActionCommand().equals(item.getActionCommand())) return;
            }
        }
        popupMenu.add(item);
    }


}
