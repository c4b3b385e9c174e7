/*
 * Contract tab item with two linked toggle buttons that allow or forbid autopayment for one
 * module, keeping the state in an XML element named after the module. setData finds
 * data/modules/<moduleName> with a matching mid, defaults to "off" when that element is absent,
 * and selects the button whose command equals the enabled attribute. serialise writes a new
 * element carrying the mid and the command of the selected button. Because both buttons share one
 * ButtonGroup, selecting one deselects the other.
 */
package ru.seltevo.bgbilling.kernel.contract.autopayment.client;

import seltevo.billing.module.common.BGToggleButton;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.ButtonGroup;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.kernel.contract.pattern.client.PatternModuleTabPanel;
import ru.seltevo.common.XMLUtils;

/**
 * Вкладка "Автоплатеж" для разрешения или запрета автоплатежей
 *
 */
public class ContractAutopaymentEnabled
    extends PatternModuleTabPanel.PatternModuleTabPanelItem
{
    /**
     * The module name is used as the element name both when reading in setData and when writing in
     * serialise.
     */
    private String moduleName = null;

    private ButtonGroup buttonGroup = new ButtonGroup();
    /**
     * "on" starts selected, so the group has a selection from the start, and serialise reads that
     * selection.
     */
    private Button onButton = new Button( "РАЗРЕШЕН", "on", true, buttonGroup );
    private Button offButton = new Button( "ЗАПРЕЩЕН", "off", false, buttonGroup );

    public ContractAutopaymentEnabled( String moduleName, int moduleId )
    {
        super( new GridBagLayout(), moduleId );

        this.moduleName = moduleName;

        add( onButton, new GridBagConstraints( 0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
            GridBagConstraints.BOTH, new Insets( 10, 10, 0, 0 ), 0, 0 ) );

        add( offButton, new GridBagConstraints( 1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER,
            GridBagConstraints.BOTH, new Insets( 10, 10, 0, 0 ), 0, 0 ) );

        // The horizontal glue takes the spare width and the full-row glue below takes the spare
        // height, keeping both buttons in the top-left corner.
        add( Box.createHorizontalGlue(), new GridBagConstraints( 2, 0, 1, 1, 1.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );

        add( Box.createGlue(), new GridBagConstraints( 0, 1, 3, 1, 1.0, 1.0, GridBagConstraints.CENTER,
            GridBagConstraints.BOTH, new Insets( 0, 0, 0, 0 ), 0, 0 ) );
    }

    @Override
    protected void init()
    {
    }

    @Override
    protected boolean isItemEnabled()
    {
        // The tab is enabled for every contract.
        return true;
    }

    @Override
    protected void setData( Element element )
    {
        Element paymasterElement =
            XMLUtils.selectElement( element, "data/modules/" + moduleName + "[@mid=" + getModuleId() + "]" );

        // With no module element found, the tab shows autopayment as forbidden.
        String enabled = "off";
        if( paymasterElement != null )
        {
            enabled = paymasterElement.getAttribute( "enabled" );
        }

        // Each button is selected only when the attribute equals its own action command, "on" or
        // "off".
        onButton.setSelected( "on".equals( enabled ) );
        offButton.setSelected( "off".equals( enabled ) );
    }

    @Override
    protected void reset()
    {
    }

    @Override
    protected void serialise( Element element )
    {
        Element module = XMLUtils.createElement( element, moduleName );
        module.setAttribute( "mid", String.valueOf( getModuleId() ) );
        // The attribute value is the action command of the selected button, so it reads back
        // through setData.
        module.setAttribute( "enabled", String.valueOf( buttonGroup.getSelection().getActionCommand() ) );
    }

    @Override
    public String getTitle()
    {
        return "Автоплатеж";
    }

    class Button
        extends BGToggleButton
    {
        public Button( String text, String actionCommand, boolean isSelected, ButtonGroup buttonGroup )
        {
            setText( text );
            setActionCommand( actionCommand );
            setSelected( isSelected );

            // Each button adds itself to the shared group, which makes the two buttons mutually
            // exclusive.
            buttonGroup.add( this );
        }
    }
}
