/*
 * Table of contract parameters loaded from XML child elements and backed by ParamTableModel. The
 * model keeps each row's ContractParameterTableRow in its own list, while the base
 * DefaultTableModel holds only placeholder rows for the row count. setRowsData clears and refills
 * the model. Column 0 hands the row object to ParamNameRenderer, column 1 shows and edits the
 * value, and column 2 holds the history button.
 */
package seltevo.billing.module.contract;

import seltevo.billing.module.common.table.BGTable;
import seltevo.billing.module.common.table.ButtonTableCellEditor;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ru.seltevo.bgbilling.kernel.contract.param.client.ContractParamPanel;

/**
 * таблица отображения параметров договора
 */
public class TableContractParameters extends BGTable {

    /** модель таблицы */
    private ParamTableModel tableModel = new ParamTableModel();

    /** панель в которой находится таблица */
    private ContractParamPanel parentContractParamPanel;

    /**
     * конструктор с указанием панели параметров
     */
    public TableContractParameters(ContractParamPanel contractParamPanel) {

        this.parentContractParamPanel = contractParamPanel;
        setModel(tableModel);
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The column count must exist before the columns are configured and renderers attached
        // below.
        tableModel.setColumnCount(3);
        setColumnProperties(0, "Параметр", 100, -1, -1);
        setColumnProperties(1, "Значение", 600, 600, -1);
        setColumnProperties(2, " ", 20, 20, 20);

        TableColumn column = getColumnModel().getColumn(0);
        column.setCellRenderer(new ParamNameRenderer());

        column = getColumnModel().getColumn(1);
        column.setCellRenderer(new MultiRenderer(this));
        // Only column 1 gets value editing; isCellEditable further limits it to parameter type 1.
        column.setCellEditor(new MultiEditor());

		column = getColumnModel().getColumn(2);
		column.setCellEditor(new ButtonTableCellEditor());
		column.setCellRenderer( new HistoryColumnCellRenderer() );

        // события мыши пробрасываются через BGTableForwardedMouseListener
        addMouseListener( new BGTableForwardedMouseListener( this ) );
	    addMouseMotionListener( new BGTableForwardedMouseListener( this ) );
	}

    /**
     * заполняет таблицу с учетом видимости параметра и пустоты строки
     */
    public void setRowsData( Node parameters, String parameterType, boolean filled )
	{
        tableModel.removeAllRows();
		if( parameters != null && parameters.hasChildNodes() )
		{
			NodeList list = parameters.getChildNodes();
			for( int i = 0; i < list.getLength(); i++ )
			{
                // Each child node is cast to Element, so the parameters node must hold only
                // element children, with no text or whitespace nodes.
                Element node = ( Element )list.item( i );
                ContractParameterTableRow row = new ContractParameterTableRow( node );
				// With a type filter, only elements whose pt attribute equals it are kept.
				if( parameterType != null && !node.getAttribute( "pt" ).equals( parameterType ) )
					continue;
                String value = node.getAttribute("value");
				// Rows marked always visible are kept regardless. Otherwise, with filled true, an
				// element needs a non-empty value; DOM getAttribute returns an empty string for a
				// missing attribute, so such an element is skipped.
				if(  row.isAlwaysVisible() || !filled || (filled && (value != null && !value.isEmpty())) )
                {
                    tableModel.addRow(row);
                }
			}
		}
	}

    public ContractParamPanel getParentContractParamPanel() {
        return parentContractParamPanel;
    }

	/**
	 * Вспомогательная модель для таблицы
	 */
	public class ParamTableModel extends DefaultTableModel {

        /**
         * Holds the row objects; its size must equal the base model's row count, so every add and
         * remove updates both.
         */
        private List<ContractParameterTableRow> data = new ArrayList<ContractParameterTableRow>();

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {

            // Reads the row object through column 0 of the same model the table uses. Example: a
            // type 1 parameter is editable in columns 1 and 2, any other type only in column 2;
            // column 0 never is.
            ContractParameterTableRow row = (ContractParameterTableRow)tableModel.getValueAt(rowIndex, 0);
            int pt = row.getParameterType();
            return (columnIndex == 1 && pt == 1) || (columnIndex == 2);
        }

        /**
         * добавляет строку
         */
        public void addRow(ContractParameterTableRow paramRowData) {

            // The base model pads the placeholder vector to the column count; its cells are read
            // only for columns past 2.
            data.add(paramRowData);
            // значения берутся из data, поэтому в super заносим пустую строку
            super.addRow(new Vector());
        }

        @Override
        public void removeRow(int row) {
            data.remove(row);
            super.removeRow(row);
        }

        public void removeAllRows() {
            data.clear();
            // setRowCount(0) drops the placeholder rows after data is cleared, leaving both empty.
            super.setRowCount(0);
        }

        public Object getValueAt(int row, int column) {
            final ContractParameterTableRow paramRowData = data.get(row);
            switch (column) {
                case 0:
                    // Returns the whole row object so the name renderer can read any of its
                    // fields.
                    return paramRowData;
                case 1:
                    return paramRowData.getValue();
                case 2:
                    return paramRowData.getHistoryValue();
                default:
                    return super.getValueAt(row, column);
            }
        }

        @Override
        public void setValueAt(Object aValue, int row, int column) {
            final ContractParameterTableRow paramRowData = data.get(row);
            if(column == 1) {
                // String.valueOf turns a null value into the text "null".
                paramRowData.setValue(String.valueOf(aValue));
                fireTableCellUpdated(row, column);
            } else {
                // Other columns write into the placeholder vectors, which getValueAt does not read
                // for columns 0 to 2.
                super.setValueAt(aValue, row, column);
            }
        }
    }
}
