/*
 * A Swing form for converting one contract parameter into another: the user picks a source and a
 * target parameter and chooses whether an existing target value is replaced or appended to. jbInit
 * creates the two parameter panels and stacks all rows in one column. doUtil reads the selections
 * and the mode from those fields, so it depends on jbInit having run first. It sends them as a
 * JSON config to a server-side utility through the loader service and shows the text it returns in
 * the result area.
 */
package ru.seltevo.bgbilling.kernel.contract.loader.client.utils;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.json.JSONObject;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.contract.loader.client.UtilPanel;
import ru.seltevo.common.client.AbstractBGUPanel;
import ru.seltevo.common.model.IdTitle;

/**
 * Утилита изменения типа параметра
 */
public class ContractParameterConvertPanel
    extends UtilPanel
{
    public static final String TITLE = "Конвертирование параметров договора"; // Название утилиты
    public static final String CARD_NAME = "convertParameter"; // Идентификатор утилиты

    /**
     * Only one of these two options can be selected at a time, because getModePanel puts both into
     * one ButtonGroup.
     */
    private JRadioButton replaceCheckBox = new JRadioButton( "заменять исходным значением" ); // Опция замены значения целевого параметра исходным значением
    private JRadioButton appendCheckBox  = new JRadioButton( "добавлять исходное значение" ); // Опция добавления целевому параметру исходного значения

    /**
     * Null until jbInit runs; doUtil reads its list selection.
     */
    private PanelContractParameter sourceContractParameter = null; // Панель выбора исходного параметра
    private PanelContractParameter targetContractParameter = null; // Панель выбора целевого параметра

    /**
     * Receives the string returned by the server utility; each successful run overwrites the
     * previous text.
     */
    private JTextArea result = new JTextArea();

    @Override
    protected void jbInit() throws Exception
    {
        this.result.setMargin( new Insets( 3, 3, 3, 3 ) );

        this.sourceContractParameter = getContractParameterPanel( "Исходный параметр договора:" );
        this.targetContractParameter = getContractParameterPanel( "Целевой параметр договора:" );

        // Each add uses gridy++ and then moves to the next row, so the seven components fill rows
        // 0 to 6 of a single column in the order they are added.
        int gridy = 0;
        this.setLayout( new GridBagLayout() );

        // редактор параметров договоров
        this.add( new PanelTitleLabel( TITLE ),
            new GridBagConstraints( 0, gridy++, 1, 1, 0.0D, 0.0D
            , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 5, 5, 2, 5 ), 0, 0 ) );
        this.add( this.sourceContractParameter,
            new GridBagConstraints( 0, gridy++, 1, 1, 1.0D, 0.0D
            , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 5, 0, 2, 0 ), 0, 0 ) );
        this.add( this.targetContractParameter,
            new GridBagConstraints( 0, gridy++, 1, 1, 1.0D, 0.0D
            , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 5, 0, 2, 0 ), 0, 0 ) );
        this.add( getModePanel(),
            new GridBagConstraints( 0, gridy++, 1, 1, 1.0D, 0.0D
            , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 5, 5, 2, 5 ), 0, 0 ) );

        this.add( new JLabel( "Результат:" ),
            new GridBagConstraints( 0, gridy++, 1, 1, 0.0D, 0.0D
            , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 5, 10, 0, 5 ), 0, 0 ) );
        // Only this row has weighty 1.0, so the result scroll pane takes all extra vertical space
        // when the panel grows.
        this.add( new JScrollPane( this.result ),
            new GridBagConstraints( 0, gridy++, 1, 1, 1.0D, 1.0D
            , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 2, 5, 2, 5 ), 0, 0 ) );

        this.add( getButtonPanel(),
            new GridBagConstraints( 0, gridy++, 1, 1, 1.0D, 0.0D
            , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 5, 5, 5, 5 ), 0, 0 ) );
    }

    /**
     * Панель выбора режима копирования параметра
     */
    private JPanel getModePanel()
    {
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add( this.appendCheckBox );
        buttonGroup.add( this.replaceCheckBox );
        // Replace is the default mode; selecting append clears it through the button group.
        this.replaceCheckBox.setSelected( true );

        int gridx = 0;
        JPanel panel = new JPanel( new GridBagLayout() );
        panel.add( new JLabel( "При наличие целевого параметра: " ),
            new GridBagConstraints( gridx++, 0, 1, 1, 0.0D, 0.0D
            , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 5, 5, 2, 5 ), 0, 0 ) );
        panel.add( this.replaceCheckBox,
            new GridBagConstraints( gridx++, 0, 1, 1, 0.0D, 0.0D
            , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 5, 5, 2, 5 ), 0, 0 ) );
        panel.add( this.appendCheckBox,
            new GridBagConstraints( gridx++, 0, 1, 1, 0.0D, 0.0D
            , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 5, 5, 2, 5 ), 0, 0 ) );
        // The glue is the only cell with weightx 1.0, so it absorbs the extra width and keeps the
        // label and the two options packed to the left.
        panel.add( Box.createHorizontalGlue(),
            new GridBagConstraints( gridx++, 0, 1, 1, 1.0D, 0.0D
            , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 5, 5, 2, 5 ), 0, 0 ) );

        return panel;
    }

    @Override
    protected void doUtil()
    {
        IdTitle sourceParameterId = this.sourceContractParameter.getList().getSelectedValue();
        if( sourceParameterId == null )
        {
            ClientUtils.showErrorMessageDialog( "Выберите исходный параметр" );
            return;
        }
        IdTitle targetParameterId = this.targetContractParameter.getList().getSelectedValue();
        if( targetParameterId == null )
        {
            ClientUtils.showErrorMessageDialog( "Выберите целевой параметр" );
            return;
        }

        // Short-circuit order matters: in append mode no confirmation is asked, while in replace
        // mode the user must accept the warning that the parameter is removed from all contracts
        // first; if the user declines, nothing is sent.
        if( this.appendCheckBox.isSelected()
            || ClientUtils.confirm( "Перед конвертированием будет удален параметр у ВСЕХ договоров!", "Сообщение" ) )
        {
            JSONObject config = new JSONObject();
            config.put( "sourceParameterId", sourceParameterId.getId() );
            config.put( "targetParameterId", targetParameterId.getId() );
            // The mode string comes from the append option alone: when append is not selected the
            // value is "replace", so the default state sends "replace".
            config.put( "mode", this.appendCheckBox.isSelected() ? "append" : "replace" );

            try
            {
                // The server utility is named by its fully qualified class name string, and the
                // second argument is passed as null.
                result.setText( getLoaderService().doUtil( "ru.seltevo.bgbilling.kernel.contract.loader.server.utils.LoaderParameterConvertUtil", null, config.toString() ) );
            }
            catch( Exception e )
            {
                // Any failure is shown in an error dialog, and the result area keeps its previous
                // text.
                ClientUtils.showErrorMessageDialog( e );
            }
        }
    }

    @Override
    protected void initActions()
    {
        // действие обновления, без обработчика
        new AbstractBGUPanel.BGActionRefresh( e -> {
        } );
    }
}
