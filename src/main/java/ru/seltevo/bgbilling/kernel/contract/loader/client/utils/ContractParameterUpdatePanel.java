/*
 * A Swing form that rewrites the value of a contract text parameter: the user selects the
 * parameter and enters the text to find (labelled as a regexp) and the replacement. doUtil checks
 * that a parameter is selected and that the find text is not blank. It then sends the three values
 * as a JSON config to a server-side update utility through the loader service. Unlike the other
 * parameter panels, it asks for no confirmation before the call, and doClearForm resets all three
 * inputs.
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
 * Утилита изменения значения текстового параметра
 */
public class ContractParameterUpdatePanel
    extends UtilPanel
{
    public static final String TITLE = "Изменение текст. параметра договора"; // Название утилиты
    public static final String CARD_NAME = "updateParameter"; // Идентификатор утилиты

    private BGTextField textFromField = new BGTextField( 50 ); // Текст или regexp, который нужно заменить на текст в textToField
    private BGTextField textToField   = new BGTextField( 50 ); // Текст на который нужно заменить текст в textFromField

    private PanelContractParameter contractParameter = null; // Панель выбора параметра

    @Override
    protected void jbInit() throws Exception
    {
        // The null label and the code of EntitySpecAttrType.TEXT are passed to the shared panel
        // factory, the same type code the merge panel uses for its target.
        this.contractParameter = this.getContractParameterPanel( null, EntitySpecAttrType.TEXT.getCode() );

        // Each add moves to the next row through gridy++, giving one column of six rows.
        int gridy = 0;
        this.setLayout( new GridBagLayout() );

        // редактор параметров договоров
        this.add( new PanelTitleLabel( TITLE ),
            new GridBagConstraints( 0, gridy++, 1, 1, 0.0D, 0.0D
            , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 5, 5, 2, 5 ), 0, 0 ) );
        this.add( this.contractParameter,
            new GridBagConstraints( 0, gridy++, 1, 1, 1.0D, 0.0D
            , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 5, 5, 2, 5 ), 0, 0 ) );

        this.add( getTextPanel( "Что менять (regexp):", textFromField ),
            new GridBagConstraints( 0, gridy++, 1, 1, 1.0D, 0.0D
            , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 5, 5, 2, 5 ), 0, 0 ) );
        this.add( getTextPanel( "На что менять:", textToField ),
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
        IdTitle parameterId = this.contractParameter.getList().getSelectedValue();
        if( parameterId == null )
        {
            ClientUtils.showErrorMessageDialog( "Выберите параметр" );
            return;
        }
        // Only the find text must be non-blank; the replacement may be empty, so a find text of
        // "abc" with an empty replacement sends textTo as "".
        if( Utils.isBlankString( this.textFromField.getText() ) )
        {
            ClientUtils.showErrorMessageDialog( "Введите, что менять" );
            return;
        }

        // No confirmation is asked, so the request goes to the server as soon as both checks pass.
        JSONObject config = new JSONObject();
        config.put( "parameterId", parameterId.getId() );
        config.put( "textFrom", this.textFromField.getText() );
        // Both texts are sent untrimmed, exactly as the fields return them.
        config.put( "textTo", this.textToField.getText() );

        try
        {
            // The string returned by the service is not shown anywhere on this form.
            getLoaderService().doUtil( "ru.seltevo.bgbilling.kernel.contract.loader.server.utils.LoaderTextParameterUpdateUtil", null, config.toString() );
        }
        catch( Exception e )
        {
            // Exceptions from the call are reported in an error dialog, and the inputs are left as
            // they were.
            ClientUtils.showErrorMessageDialog( e );
        }
    }

    @Override
    protected void doClearForm()
    {

        // After clearing, the checks in doUtil block the next run until a parameter is selected
        // and the find text is entered again.
        this.contractParameter.getList().clearSelection();
        this.textFromField.setText( "" );
        this.textToField.setText( "" );
    }

    @Override
    protected void initActions()
    {
        // действие обновления, без обработчика
        new AbstractBGUPanel.BGActionRefresh( e -> {
        } );
    }
}
