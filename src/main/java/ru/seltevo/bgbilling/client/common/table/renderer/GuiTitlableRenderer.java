/*
 * Shows a cell value by its GUI title, expecting every non-null value to be a GuiTitlable, and
 * shows null as an empty string.
 */
package ru.seltevo.bgbilling.client.common.table.renderer;

import java.util.function.Supplier;

import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import ru.seltevo.common.model.GuiTitlable;

public class GuiTitlableRenderer
    extends DefaultTableCellRenderer.UIResource
{
    /**
     * Each get() creates a separate renderer instance.
     */
    public static final Supplier<TableCellRenderer> DEFAULT = () -> new GuiTitlableRenderer();

    public GuiTitlableRenderer()
    {}

    @Override
    public void setValue(Object value)
    {
        setText(value == null ? "" : ((GuiTitlable)value).getGuiTitle());
    }
}
