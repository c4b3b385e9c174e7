/*
 * Displays the mail configuration as a table of key/value pairs and lets an administrator change
 * one value at a time. The refresh action loads the list from MailService.configList into
 * ConfigTableModel, which shows each KeyValue's key and value in two left-aligned columns. The
 * edit action opens ConfigParamEditor for a row. The editor shows the key as read-only, lets the
 * value be changed, and on apply sends the updated KeyValue back through configParamUpdate.
 */
package ru.seltevo.bgbilling.kernel.admin.mail.client;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import ru.seltevo.bgbilling.client.common.BGEditorDialog;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.common.model.KeyValue;
import ru.seltevo.bgbilling.kernel.admin.mail.common.service.MailService;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.common.client.table.BGTableModel;

public class MailConfigPanel
    extends BGUPanel
{
    private ConfigTableModel configTableModel = new ConfigTableModel();

    @Override
    protected void jbInit()
        throws Exception
    {
        BGUTable configTable;

        configTable = new BGUTable(configTableModel);
        // Single selection means the edit action works on one row at a time.
        configTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        setLayout( new GridBagLayout() );
        add( new JScrollPane(configTable), new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets( 5, 5, 5, 5 ), 0, 0 ) );

        BGSwingUtilites.handleEdit( configTable, this );
    }

    @Override
    protected void initActions()
    {
        new BGActionRefresh(e -> {
                    // Each refresh replaces the whole model contents with a fresh server list, so
                    // values changed elsewhere appear only after the next refresh.
                    configTableModel.setData(getContext().getWebService(MailService.class, 0).configList());
                }
        );

        new BGActionEdit(e -> {
                    // The editor class is passed rather than an instance; its constructor takes
                    // the dialog title and the row's KeyValue.
                    showEditDialog(configTableModel, ConfigParamEditor.class, "Редактор параметра");
                }
        );
    }

    class ConfigTableModel
        extends BGTableModel<KeyValue>
    {
        public ConfigTableModel()
        {
            super( ConfigTableModel.class.getName() );
        }

        @Override
        protected void initColumns()
        {
            addColumn( "Параметр", 400, 500, 600, "key", true, HorizontalAlignmentTableCellRenderer.LEFT() );
            addColumn( "Значение", -1, -1, -1, "value", true, HorizontalAlignmentTableCellRenderer.LEFT() );
        }
    }

    public class ConfigParamEditor
        extends BGEditorDialog<KeyValue>
    {
        private JTextField key = new JTextField(20);
        private JTextField value = new JTextField(20);

        public ConfigParamEditor( String title, KeyValue data )
        {
            super( title, data );
        }

        @Override
        public void doDialogPanel()
        {
            Font font = key.getFont();
            // The font is made bold and scaled by 1.5, so a 12-point field font becomes 18-point
            // bold for both fields.
            font = font.deriveFont( Font.BOLD ).deriveFont( font.getSize2D() * 1.5f );

            // The background is captured before setEditable(false) and set again afterwards, so
            // the read-only key field keeps the same look as the editable value field.
            Color bgColor = key.getBackground();

            key.setHorizontalAlignment( JTextField.CENTER );
            key.setEditable( false );
            key.setFont( font );
            key.setBackground( bgColor );
            // Here data is the KeyValue handed to the constructor and passed up to BGEditorDialog.
            key.setText(data.getKey());

            value.setHorizontalAlignment( JTextField.CENTER );
            value.setFont( font );
            value.setText(data.getValue());

            // Using RELATIVE for gridy stacks each label and field below the previous one in a
            // single column. Labels sit at the left with a 10-pixel indent, and the fields stretch
            // across the width.
            panel.add( new JLabel( "Параметр:" ), new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 10, 0, 0 ), 0, 0 ) );
            panel.add( key, new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 2, 0, 0, 0 ), 0, 0 ) );

            panel.add( new JLabel( "Значение:" ), new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 10, 0, 0 ), 0, 0 ) );
            panel.add( value, new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets( 2, 0, 0, 0 ), 0, 0 ) );
        }

        @Override
        public boolean doApply()
            throws Exception
        {
            // Only the value is copied back; the key is sent unchanged in the same object.
            data.setValue(value.getText());
            MailConfigPanel.this.getContext().getWebService(MailService.class, 0).configParamUpdate(data);
            return true;
        }
    }
}
