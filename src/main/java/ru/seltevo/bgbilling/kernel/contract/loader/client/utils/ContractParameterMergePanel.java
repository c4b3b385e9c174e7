/*
 * A Swing form for merging contract text parameters into a target text parameter according to a
 * pattern. jbInit builds a multi-parameter panel, a target-parameter panel, the pattern field and
 * an example row. doUtil requires a selected target and a non-blank pattern, asks for
 * confirmation, and then sends the target id and the pattern as JSON to a server-side merge
 * utility through the loader service. doClearForm resets the target selection and the pattern.
 */
package ru.seltevo.bgbilling.kernel.contract.loader.client.utils;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;

import org.json.JSONObject;

import ru.seltevo.bgbilling.client.common.BGTextField;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.contract.loader.client.UtilPanel;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.AbstractBGUPanel;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.oss.kernel.entity.common.bean.enums.EntitySpecAttrType;

/**
 * Утилита слияния текстовых параметров договора
 */
public class ContractParameterMergePanel
    extends UtilPanel
{
    public static final String TITLE = "Слияние текст. параметров договора"; // Название утилиты
    public static final String CARD_NAME = "mergeParameter"; // Идентификатор утилиты

    /**
     * Sent to the server exactly as typed; the help row below shows the example "${1} / ${5}".
     */
    private BGTextField patternField = new BGTextField( 50 ); // Шаблон слияния

    private PanelContractParameters panelContractParameters = null; // Панель выбора параметров
    private PanelContractParameter  targetContractParameter = null; // Панель выбора целевого параметра

    @Override
    protected void jbInit() throws Exception
    {
        this.panelContractParameters = this.getPanelContractParameters();
        // The code of EntitySpecAttrType.TEXT is passed as the type argument for the target
        // parameter panel.
        this.targetContractParameter = this.getContractParameterPanel( "Целевой параметр договора:", EntitySpecAttrType.TEXT.getCode() );

        int gridy = 0;
        this.setLayout( new GridBagLayout() );

        // слияние параметров договоров
        this.add( new PanelTitleLabel( TITLE ),
            new GridBagConstraints( 0, gridy++, 1, 1, 0.0D, 0.0D
            , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 5, 5, 2, 5 ), 0, 0 ) );
        this.add( this.panelContractParameters,
            new GridBagConstraints( 0, gridy++, 1, 1, 1.0D, 0.0D
            , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 5, 5, 2, 5 ), 0, 0 ) );

        this.add( this.targetContractParameter,
            new GridBagConstraints( 0, gridy++, 1, 1, 1.0D, 0.0D
            , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 5, 5, 2, 5 ), 0, 0 ) );

        this.add( getTextPanel( "Шаблон слияния:", this.patternField ),
            new GridBagConstraints( 0, gridy++, 1, 1, 1.0D, 0.0D
            , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 5, 5, 2, 5 ), 0, 0 ) );
        // Shows a sample pattern string next to the field so the user can see the expected form.
        this.add( getHelpPanel( "Пример(ы) шаблона:", "${1} / ${5}" ),
            new GridBagConstraints( 0, gridy++, 1, 1, 1.0D, 0.0D
            , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 5, 5, 2, 5 ), 0, 0 ) );

        // glue
        this.add( Box.createGlue(),
            new GridBagConstraints( 0, gridy++, 1, 1, 1.0D, 1.0D
            , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 5, 5, 2, 5 ), 0, 0 ) );

        this.add( getButtonPanel(),
            new GridBagConstraints( 0, gridy++, 1, 1, 1.0D, 0.0D
            , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 5, 5, 5 ), 0, 0 ) );
    }

    @Override
    protected void doUtil()
    {
        // Checks are done in order, target first and pattern second, and the first one that fails
        // shows its message and stops the run.
        IdTitle parameterId = this.targetContractParameter.getList().getSelectedValue();
        if( parameterId == null )
        {
            ClientUtils.showErrorMessageDialog( "Выберите параметр" );
            return;
        }
        // A pattern that Utils.isBlankString reports as blank is rejected before any confirmation
        // is shown.
        if( Utils.isBlankString( this.patternField.getText() ) )
        {
            ClientUtils.showErrorMessageDialog( "Введите шаблон" );
            return;
        }

        // If the user declines the warning that the parameter is removed from all contracts first,
        // nothing is sent.
        if( ClientUtils.confirm( "Перед слиянием будет удален параметр у ВСЕХ договоров!", "Сообщение" ) )
        {
            JSONObject config = new JSONObject();
            config.put( "parameterId", parameterId.getId() );
            // The pattern is placed in the config untrimmed, exactly as the field returns it.
            config.put( "pattern", this.patternField.getText() );

            try
            {
                // The return value of the service call is ignored, so a successful merge gives no
                // output on this form.
                getLoaderService().doUtil( "ru.seltevo.bgbilling.kernel.contract.loader.server.utils.LoaderTextParameterMergeUtil", null, config.toString() );
            }
            catch( Exception e )
            {
                // Any exception from the call is shown in an error dialog.
                ClientUtils.showErrorMessageDialog( e );
            }
        }
    }

    @Override
    protected void doClearForm()
    {
        // Only the target selection and the pattern are reset here; the selection in the
        // multi-parameter panel is left as it was.
        this.targetContractParameter.getList().clearSelection();
        this.patternField.setText( "" );
    }

    @Override
    protected void initActions()
    {
        // действие обновления, без обработчика
        new AbstractBGUPanel.BGActionRefresh( e -> {
        } );
    }
}
