/*
 * A Swing table model whose columns and rows both come from a table data source fetched from
 * TableService. loadData asks the service for the source matching the context's module, module id
 * and this model's name, rebuilds the columns from the source's column list when headers are
 * requested, and then hands the rows to setData. getValue finds a cell by matching the column
 * identifier against a row's named values, and getSelectRow copies the selected row onto a bean
 * through its setters. getPage and getAttribute read the most recently fetched source, so they
 * depend on an earlier successful load.
 */
package ru.seltevo.bgbilling.kernel.table.client;

import static java.util.Objects.nonNull;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Optional;

import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

import ru.seltevo.bgbilling.client.common.BGControlPanelPages;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.common.table.renderer.BooleanTableCellRenderer;
import ru.seltevo.bgbilling.client.common.table.renderer.DatetimeTableCellRenderer;
import ru.seltevo.bgbilling.client.common.table.renderer.DecimalTableCellRenderer;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.common.table.renderer.RadioTableCellRenderer;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.model.KeyValue;
import ru.seltevo.bgbilling.kernel.table.common.bean.BGUTableColumn;
import ru.seltevo.bgbilling.kernel.table.common.bean.BGUTableDataSource;
import ru.seltevo.bgbilling.kernel.table.common.bean.BGUTableParams;
import ru.seltevo.bgbilling.kernel.table.common.bean.BGUTableRowData;
import ru.seltevo.bgbilling.kernel.table.common.bean.BGUTableRowValue;
import ru.seltevo.bgbilling.kernel.table.common.service.TableService;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.table.BGTableModel;
import ru.seltevo.common.model.Page;

public class BGDataSourceTableModel
    extends BGTableModel<BGUTableRowData>
{
    /**
     * One-shot flag: the next loadData passes it to setData and then resets it to false, so it
     * affects a single reload only.
     */
    private boolean keepSelection = false;
    /**
     * Starts true and is cleared after the first column rebuild, so the four-argument loadData
     * rebuilds columns only on its first successful call.
     */
    private boolean loadHeaders = true;

    /**
     * Stays null until a fetch succeeds; getPage and getAttribute dereference it without a check,
     * while initColumns guards against null.
     */
    private BGUTableDataSource tableDataSource = null;

    public BGDataSourceTableModel(String identifier)
    {
        super(identifier);
    }

    public Page getPage()
    {
        return tableDataSource.getPage();
    }

    /**
     * Returns the value of the first attribute whose key equals key, so a duplicate key yields the
     * earliest entry, and a missing key yields null.
     */
    public String getAttribute(String key)
    {
        return tableDataSource
            .getAttributes()
            .stream()
                .filter(a->a.getKey().equals(key))
                    .findFirst()
                        .map(KeyValue::getValue)
                            .orElse(null)
                                ;
    }

    @Override
    protected void initColumns()
    {
        // With no source or a null column list, no columns are added.
        if (nonNull(tableDataSource)) {
            List<BGUTableColumn> columns = tableDataSource.getColumns();
            if (nonNull(columns)) {
                for (BGUTableColumn tableColumn : columns) {
                    TableCellRenderer tableCellRenderer;
                    // Any renderer kind not listed in the cases falls back to left-aligned text.
                    switch (tableColumn.getTableCellRenderer()) {
                        case TEXT_LEFT : tableCellRenderer = HorizontalAlignmentTableCellRenderer.LEFT(); break;
                        case TEXT_CENTER: tableCellRenderer = HorizontalAlignmentTableCellRenderer.CENTER(); break;
                        case TEXT_RIGHT: tableCellRenderer = HorizontalAlignmentTableCellRenderer.RIGHT(); break;

                        case INTEGER: tableCellRenderer = DecimalTableCellRenderer.INTEGER(); break;
                        case DECIMAL: tableCellRenderer = DecimalTableCellRenderer.DEFAULT(); break;

                        case DATE: tableCellRenderer = DatetimeTableCellRenderer.DEFAULT_DDMMYYYY(); break;
                        case DATE_TIME: tableCellRenderer = DatetimeTableCellRenderer.DEFAULT_DDMMYYYY_HHMMSS(); break;

                        case BOOLEAN: tableCellRenderer = new BooleanTableCellRenderer(); break;
                        case RADIO_LEFT: tableCellRenderer = new RadioTableCellRenderer(); break;
                        case RADIO_CENTER: tableCellRenderer = new RadioTableCellRenderer(SwingConstants.CENTER); break;

                        default:
                            tableCellRenderer = HorizontalAlignmentTableCellRenderer.LEFT(); break;
                    }

                    // If the class name cannot be loaded, the column class stays null, and
                    // getValue then treats the column as plain text rather than boolean.
                    Class<?> clazz = null;
                    try {
                        clazz = Class.forName(tableColumn.getClassName());
                    } catch (Exception e) {}

                    addColumn(
                        tableColumn.getTitle(),
                        clazz,
                        tableColumn.getMinWidth(),
                        tableColumn.getPrefWidth(),
                        tableColumn.getMaxWidth(),
                        tableColumn.getName(),
                        tableColumn.isSortable(),
                        tableCellRenderer
                        );
                }
            }
        }
    }

    public void loadData(ClientContext context, BGUTableParams tableParams)
    {
        // Delegates with no page panel and no count label, so only the table itself is refreshed.
        loadData(context, tableParams, null, null);
    }

    public void loadData(ClientContext context, BGUTableParams tableParams, BGControlPanelPages pagePanel, JLabel recordCountLabel)
    {
        // Passes the field rather than true, so the columns are rebuilt only until the first
        // successful rebuild clears the flag.
        loadData(context, tableParams, loadHeaders);
        if (nonNull(pagePanel)) {
            pagePanel.setPage(getPage());
        }
        if (nonNull(recordCountLabel)) {
            // A null page shows a count of 0; otherwise the page's recordCount is formatted by
            // Utils.formatInteger.
            recordCountLabel.setText("Всего записей: "+Utils.formatInteger(Optional.ofNullable(getPage()).map(a->a.getRecordCount()).orElse(0)));
        }
    }

    public void loadData(ClientContext context, BGUTableParams tableParams, boolean loadHeaders)
    {
        try {
            // name is the inherited field holding this model's identifier, and it selects which
            // table source the service returns.
            this.tableDataSource =
                context
                    .getWebService(TableService.class, 0)
                        .tableDataSourceGet(
                            context.getModule(),
                            context.getModuleId(),
                            name,
                            tableParams
                            );
            // Columns are rebuilt before setData so the rows are mapped onto the new columns;
            // fireTableStructureChanged makes attached views recreate their column model.
            if (loadHeaders) {
                reinitColumns();
                fireTableStructureChanged();
                this.loadHeaders = false;
            }
            // The flag is consumed here, so a later reload drops the selection unless
            // setKeepSelection is called again.
            setData(this.tableDataSource.getRows(), this.keepSelection);
            this.keepSelection = false;
        }
        catch (Exception ex) {
            ClientUtils.showErrorMessageDialog(ex);
        }
    }

    /**
     * Returns null when no row is selected or when clazz lacks a public no-argument constructor,
     * since the outer catch swallows the failure.
     */
    public <T> T getSelectRow(Class<T> clazz)
    {
        T obj = null;
        BGUTableRowData rowData = getSelectedRow();
        if (nonNull(rowData)) {
            try {
                obj = clazz.getConstructor().newInstance();
                // fill the bean through its setters, trying a String and then an int parameter
                for (BGUTableRowValue value : rowData.getValues()) {
                    // The setter name capitalises only the first letter, so a value named
                    // "contractId" maps to setContractId; an empty name makes substring throw, the
                    // outer catch absorbs it, and the bean returns with only the earlier values
                    // set.
                    String methodName = "set"+value.getName().substring(0, 1).toUpperCase()+value.getName().substring(1);
                    for (Class<?> methosClass : new Class<?>[] {String.class, int.class}) {
                        try {
                            Method method = clazz.getMethod(methodName, methosClass);
                            // A String setter wins and the int overload is never tried; a value
                            // that is not a number makes parseInt throw in the int branch, and
                            // that value is skipped.
                            if (methosClass.equals(String.class)) {
                                method.invoke(obj, value.getValue());
                                break;
                            }
                            if (methosClass.equals(int.class)) {
                                method.invoke(obj, Integer.parseInt(value.getValue()));
                            }
                            break;
                        } catch (Exception e) {}
                    }
                }
            } catch (Exception e) {}
        }
        return obj;
    }

    /**
     * Picks the first value whose name equals the column identifier. Boolean columns return
     * Boolean.valueOf of the text, which is true only for "true" in any case, so "1" or a missing
     * value gives false; every other column returns the raw text, or "" when the value is missing.
     */
    @Override
    public Object getValue(BGUTableRowData rowValue, int columnIndex) throws BGException
    {
        String identifier = getIdentifier(columnIndex);
        Class<?> clazz = getColumnClass(columnIndex);
        if (nonNull(clazz) && (clazz.equals(boolean.class) || clazz.equals(Boolean.class))) {
            return Boolean
                .valueOf(
                    rowValue
                        .getValues()
                            .stream()
                                .filter(a->a.getName().equals(identifier))
                                    .findFirst()
                                        .map(a->a.getValue()).orElse("false")
                    );
        }
        else {
            return rowValue
                .getValues()
                    .stream()
                        .filter(a->a.getName().equals(identifier))
                            .findFirst()
                                .map(a->a.getValue()).orElse("")
                ;
        }
    }

    /**
     * Takes effect on the next loadData only, which then resets it.
     */
    public void setKeepSelection(boolean keepSelection)
    {
        this.keepSelection = keepSelection;
    }
}
