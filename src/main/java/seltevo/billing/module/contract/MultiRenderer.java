package seltevo.billing.module.contract;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URI;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractService;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrContract;

/**
 * Класс рендера выводит в ячейках таблицы тип boolean с помощью чекбоксов,
 * значения других типов - с помощью стандартного рендера для строк. Также
 * обрабатывает нажатые левой кнопкой мыши (в комбинации с CTRL) ячейки таблицы
 * с помощью listener-ов на события на эту кнопку. Которые понимают, содержит
 * ли данная ячейка гиперссылку или ссылку на другой договор и открывает
 * соответствующий сайт, или показывает договор в дереве договоров, в случае,
 * если это ссылка на из договор.
 * 
 *  Меняют курсор при движении над ячейками таблицы с ссылками
 *
 */
class MultiRenderer extends DefaultTableCellRenderer {

    /**
     * One check box is reused for every Boolean cell, so its background and state must be set on
     * each call and never kept between cells.
     */
    private JCheckBox checkBox = new JCheckBox();

    public MultiRenderer(final TableContractParameters parentTable) {
        this.checkBox.setAlignmentX(2.0F);

        // The row and column come from the mouse point on the parent table, because this renderer
        // only stamps cells and has no row of its own.
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent mouseEvent) {
                int itsRow = parentTable.rowAtPoint(mouseEvent.getPoint());
                int itsColumn = parentTable.columnAtPoint(mouseEvent.getPoint());

                Object value = parentTable.getValueAt(itsRow, itsColumn);

                //pt - parameter type, т.е. из параметра извлекаем его тип
                int pt = ((ContractParameterTableRow)parentTable.getValueAt(itsRow, 0)).getParameterType();

                // Links react only with Ctrl held, so a plain click still just selects or edits
                // the cell.
                if (value != null && mouseEvent.isControlDown()) {
                    if (value.toString().startsWith("http://") || value.toString().startsWith("https://")) {
                        try {
                            ClientUtils.openBrowser(new URI(value.toString()));
                        } catch (Exception e) {
                            ClientUtils.showErrorMessageDialog(e.getMessage());
                        }
                    }
                    /*
                     * открываем договор, если параметр является ссылкой на договор
                     */
                    if (pt==8) {
                        // The link target is fetched from the server by contract id and parameter
                        // id, not taken from the cell text.
                        try {
                            ContractParameterTableRow cptrow = (ContractParameterTableRow)parentTable.getValueAt(itsRow, 0);
                            int pid = cptrow.getParameterId(); //получаю id параметра
                            int cid = parentTable.getParentContractParamPanel().getContractId();
                            EntityAttrContract eac = (EntityAttrContract) parentTable.getParentContractParamPanel().getContext().
                                    getWebService( ContractService.class, 0 ).contractParameterGet(cid, pid);

                            // The stored value of the contract-link parameter is passed as is to
                            // openContract.
                            ClientUtils.openContract(eac.getValue());
                        } catch (Exception e) {
                            ClientUtils.showErrorMessageDialog(e);
                        }
                    }
                }
            }
        });


        // The hand cursor rule matches the click rule above, so the cursor shows a hand exactly
        // where a Ctrl-click will act.
        addMouseMotionListener(new MouseAdapter() {
            //Метод MouseAdapter меняет курсор на руку, если при зажатой
            //кнопке ctrl курсор находится над ячейкой, содержащей ссылку
            @Override
            public void mouseMoved(MouseEvent e) {
                int itsRow = parentTable.rowAtPoint(e.getPoint());
                int itsColumn = parentTable.columnAtPoint(e.getPoint());

                Object value = parentTable.getValueAt(itsRow, itsColumn);
                //pt - parameter type, т.е. из параметра извлекаем его тип
                int pt = ((ContractParameterTableRow)parentTable.getValueAt(itsRow, 0)).getParameterType();

                // For type 8 the cursor checks only that the cell is not null, not its text.
                if ((e.isControlDown()) && (value != null) && (value.toString().startsWith("http://") ||
                        value.toString().startsWith("https://") || pt==8)) {
                    parentTable.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                } else {
                    parentTable.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                }
            }
        });
    }

    /**
     * данный метод переопределяет стандартный рендер, чтобы в столбцах с типом
     * ячейки boolean можно было использовать чекбоксы
     */
    @Override
    public Component getTableCellRendererComponent(JTable table,
        Object value, boolean isSelected, boolean hasFocus, int row, int column) {

        // Column 0 of the model always holds the ContractParameterTableRow, whatever column is
        // being drawn.
        ContractParameterTableRow paramRow = (ContractParameterTableRow)table.getModel().getValueAt(row, 0);

        // Boolean values are drawn as the check box before the type 10 check, so a Boolean in a
        // type 10 row still shows as a check box.
        if (value instanceof Boolean) {
            checkBox.setBackground(isSelected
                    ? table.getSelectionBackground()
                    : table.getBackground());
            checkBox.setSelected(((Boolean) value).booleanValue());
            return checkBox;

        } else if (paramRow.getParameterType() == 10) {

            // Type 10 rows take the header background so they look like section headings.
            setBackground(table.getTableHeader().getBackground());

            return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        }
        
        /*
         * В случае, если значение в ячейке начинается с ссылки оформляем
         * ячейку в виде ссылки и выводим текст в виде ссылки (чтоб присутствовало
         * подчеркивание
         */
        setBackground(null);
        
        // A null value is drawn as an empty string, and an empty string never counts as a link.
        String text = value == null ? "" : value.toString();
        
        if (text.startsWith("http://") || text.startsWith("https://")) {
            // Wrapping the text in an HTML anchor makes the label draw it underlined. The URL is
            // inserted without escaping.
            String url = "<html><a href=\"" + value.toString() + "\">" + value.toString() + "</a></html>";
            return super.getTableCellRendererComponent(table, url, isSelected, hasFocus, row, column);
        }

        return super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column);
    }
}
