/*
 * Table model for a list of ParamBankData, showing the settlement account, BIK and bank name in
 * centred columns bound by property name; uuid and the correspondent account stay in the rows but
 * are not displayed.
 */
package ru.seltevo.bgbilling.kernel.contract.param.client;

import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.common.client.table.BGTableModel;

@SuppressWarnings("serial")
public class ParamBankTableModel extends BGTableModel<ParamBankData> {

    public ParamBankTableModel() {
        super(ParamBankTableModel.class.getName());
    }

    @Override
    protected void initColumns() {
        addColumn("Расчетный счет", 200, 200, 200, "accountR", false, HorizontalAlignmentTableCellRenderer.CENTER());

        addColumn("БИК", 100, 100, 100, "bik", false, HorizontalAlignmentTableCellRenderer.CENTER());

        addColumn("Банк", 100, 100, -1, "name", false, HorizontalAlignmentTableCellRenderer.CENTER());
    }
}
