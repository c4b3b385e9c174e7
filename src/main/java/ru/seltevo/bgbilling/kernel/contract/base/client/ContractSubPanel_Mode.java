/*
 * Configures the shared mode-panel base with a "Режимы" border, the type key "mode", the load
 * action "ContractMode", a "Режим" column header, and three items: a dash placeholder with id 0,
 * Debit with id 1 and Credit with id 2.
 */
package ru.seltevo.bgbilling.kernel.contract.base.client;

import java.util.Arrays;
import java.util.List;

import ru.seltevo.common.model.IdTitle;

public class ContractSubPanel_Mode
    extends ContractSubPanelModeFaceBase
{
    /**
     * The list comes from Arrays.asList, so it has a fixed size of three.
     */
    private List<IdTitle> modeItems = Arrays.asList( new IdTitle( 0, "-----------" ), new IdTitle( 1, "Дебет" ),
            new IdTitle( 2, "Кредит" ) );

    @Override
    protected String getBorderName()
    {
        return "Режимы";
    }

    @Override
    protected String getTypePanel()
    {
        return "mode";
    }

    @Override
    protected List<IdTitle> getItems()
    {
        return modeItems;
    }

    @Override
    protected String getLoadAction()
    {
        return "ContractMode";
    }

    @Override
    protected String getTableHeader()
    {
        return "Режим";
    }
}
