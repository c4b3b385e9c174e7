/*
 * A dialog that edits one address entity. It reloads the entity from AddressService when its panel
 * is built, shows the title split into prefix, main title and suffix fields above a table of
 * config parameters, and on apply writes the fields back and sends an update. Apply is refused
 * unless the reload succeeded and the main title is not blank. The parent id and the prefix and
 * suffix visibility setters only affect the result if they are called before apply.
 */
package ru.seltevo.bgbilling.client.directory.address;

import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

import ru.seltevo.bgbilling.client.common.BGEditorDialog;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.oss.kernel.directories.address.common.bean.AddressEntityData;
import ru.seltevo.oss.kernel.directories.address.common.service.AddressService;

public class AddressEntityEditor extends BGEditorDialog<AddressEntityData> {

    /**
     * This value is written into the data on every apply and stays 0 unless setParentId is called.
     */
    private int parentId = 0;

    /**
     * Set only after a successful reload; doApply checks it first.
     */
    private boolean dataLoaded = false;

    private JLabel titleLabel = new JLabel( "Наименование:" );

    private TitleTextField entityTitlePrefix = new TitleTextField(10);

    private TitleTextField entityTitle = new TitleTextField(50);

    private TitleTextField entityTitleSuffix = new TitleTextField(10);

    private AddressParamTableModel paramTableModel = new AddressParamTableModel();

    private BGUTable paramTable = new BGUTable( paramTableModel );

    public AddressEntityEditor( String title, AddressEntityData data, ClientContext clientContext )
    {
        super( title, data, clientContext );
    }

    @Override
    public void doDialogPanel(){
        panel.add( getTitlePanel(), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0) );
        panel.add( getParamPanel(), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0) );

        try{
            // The dialog's data is replaced by a fresh copy from the server. If that fails, the
            // fields stay empty, the passed data is kept and apply is refused.
            data = clientContext.getWebService( AddressService.class, 0 ).addressEntityDataGet( data.getAddressEntityType(), data.getRecordId() );
            entityTitlePrefix.setText( data.getTitlePrefix() );
            entityTitle.setText( data.getTitle() );
            entityTitleSuffix.setText( data.getTitleSuffix() );
            // doApply later sends back whatever rows the table holds at that time.
            paramTableModel.setData( data.getConfigParams() );
            dataLoaded = true;
        }catch( Exception ex ){
            ClientUtils.showErrorMessageDialog( ex );
        }

        entityTitlePrefix.setPlaceholder("префикс");
        entityTitle.setPlaceholder("наименование");
        entityTitleSuffix.setPlaceholder("суффикс");
    }

    @Override
    public boolean doApply() throws Exception {
        if(!dataLoaded){
            ClientUtils.showErrorMessageDialog( "Данные не загружены" );
            return false;
        }
        if(entityTitle.getText().trim().length() == 0){
            ClientUtils.showErrorMessageDialog( "Введите наименование" );
            return false;
        }
        try{
            data.setParentId( parentId );

            // The title is saved as typed, untrimmed, although the blank check above and getTitle
            // both trim it.
            data.setTitle( entityTitle.getText() );

            // Hidden prefix and suffix fields are not copied, so the values loaded from the server
            // are sent unchanged.
            if(entityTitlePrefix.isVisible())
                data.setTitlePrefix( entityTitlePrefix.getText() );

            if(entityTitleSuffix.isVisible())
                data.setTitleSuffix( entityTitleSuffix.getText() );

            data.setConfigParams( paramTableModel.getRows() );
            clientContext.getWebService( AddressService.class, 0 ).addressEntityDataUpdate( data );
            return true;
        }catch( Exception ex ){
            ClientUtils.showErrorMessageDialog( ex );
        }
        // Reached when building or sending the update fails, after the error has been shown.
        return false;
    }

    private JPanel getTitlePanel()
    {
        JPanel panel = new JPanel( new GridBagLayout() );
        // The label spans all three columns on row 0, and the three fields follow left to right on
        // row 1. Only the main title field has weightx 1, so it takes any extra width.
        panel.add( titleLabel, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 3, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0) );
        panel.add( entityTitlePrefix, new GridBagConstraints(GridBagConstraints.RELATIVE, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 0), 0, 0) );
        panel.add( entityTitle, new GridBagConstraints(GridBagConstraints.RELATIVE, 1, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 0), 0, 0) );
        panel.add( entityTitleSuffix, new GridBagConstraints(GridBagConstraints.RELATIVE, 1, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 0, 0, 0), 0, 0) );
        return panel;
    }

    private JPanel getParamPanel(){
        paramTable.setRowHeight( 18 );
        paramTable.setFont( new Font( "Dialog", Font.PLAIN, 13 ) );
        paramTable.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        // With this property the table stops editing when it loses focus, so a cell still being
        // typed into ends its edit before doApply reads the rows.
        paramTable.putClientProperty( "terminateEditOnFocusLost", Boolean.TRUE );
        JPanel panel = new JPanel( new GridBagLayout() );
        panel.add( new JLabel( "Параметры:" ), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 0), 0, 0) );
        panel.add( BGSwingUtilites.wrapScrollPane( paramTable, 800, 300 ), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(2, 0, 0, 0), 0, 0) );
        return panel;
    }

    /**
     * Returns only the trimmed main field, without the prefix or suffix.
     */
    public String getTitle(){
        return entityTitle.getText().trim();
    }

    public void setTitleLabelText(String text){
        titleLabel.setText( text );
    }

    public void setParentId(int parentId){
        this.parentId = parentId;
    }

    public void setTitlePrefixEnable(boolean value){
        entityTitlePrefix.setVisible( value );
    }

    public void setTitleSuffixEnable(boolean value){
        entityTitleSuffix.setVisible( value );
    }


    /**
     * A text field with centred text that paints a hint in the disabled text colour while it is
     * empty.
     */
    class TitleTextField extends JTextField {

        private String placeholder;

        public TitleTextField( int col )
        {
            super( col );
            setHorizontalAlignment( SwingConstants.CENTER );
        }

        public String getPlaceholder()
        {
            return placeholder;
        }

        @Override
        protected void paintComponent( final Graphics graphics )
        {
            super.paintComponent(graphics);

            // The hint is drawn on top of the normal painting, and only when a hint is set and the
            // field holds no text.
            if (placeholder == null || placeholder.length() == 0 || getText().length() > 0) {
                return;
            }

            final Graphics2D g = (Graphics2D) graphics;
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setColor(getDisabledTextColor());
            Rectangle2D r = g.getFont().getStringBounds(placeholder, g.getFontRenderContext());
            // x centres the hint in the full width: with a left inset of 2, a width of 100 and a
            // hint 40 wide, x = 2 + 50 - 20 = 32. y puts the baseline one maximum ascent below the
            // top inset, so the tallest glyph touches the inset.
            g.drawString(placeholder, getInsets().left + getSize().width / 2 - (int) (r.getWidth() / 2),
                    graphics.getFontMetrics().getMaxAscent() + getInsets().top);
        }

        public void setPlaceholder( final String text )
        {
            placeholder = text;
        }
    }
}
