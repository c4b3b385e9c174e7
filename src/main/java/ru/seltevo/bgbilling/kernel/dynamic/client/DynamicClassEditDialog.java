/*
 * Collects the inputs for a new dynamic class or resource and turns them into GeneratorOptions.
 * The template box holds a plain-class entry, two built-in templates and any templates the server
 * returns. Picking a template fills the superclass and interface fields, which the user may still
 * edit. showDialog returns "ok" only after ok() accepts the name, and the caller then reads
 * getGeneratorOptions and getSelectedTemplate.
 */
package ru.seltevo.bgbilling.kernel.dynamic.client;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashSet;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.dynamic.common.bean.GeneratorOptions;
import ru.seltevo.bgbilling.kernel.dynamic.common.service.DynamicCodeService;
import ru.seltevo.bgbilling.kernel.dynamic.common.templates.CustomContractSearchTemplate;
import ru.seltevo.bgbilling.kernel.dynamic.common.templates.CustomTemplate;
import ru.seltevo.bgbilling.kernel.dynamic.common.templates.GeneratorTemplate;
import ru.seltevo.bgbilling.kernel.dynamic.common.templates.GlobalScriptClassTemplate;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.Page;

/**
 * Asks for a new dynamic class or resource: its package and name, and a template (or none) that sets its superclass
 * and interfaces or its starting text. The user templates come from the server.
 */
public class DynamicClassEditDialog
    extends JDialog
{
    /**
     * A plain string rather than a template, so getSelectedTemplate returns null while it is
     * chosen.
     */
    private static final String NO_TEMPLATE = "Класс";

    private final JTextField packageField = new JTextField( 30 );
    private final JTextField nameField = new JTextField( 30 );
    private final JTextField superclassField = new JTextField( 30 );
    private final JTextField interfacesField = new JTextField( 30 );
    private final JComboBox<Object> templateBox = new JComboBox<>();

    /**
     * Becomes "ok" only in ok(). Cancel or closing the window leaves "cancel".
     */
    private String result = "cancel";

    public DynamicClassEditDialog( Frame owner, String packageName, boolean modal )
    {
        super( owner, "Новый класс", modal );

        DefaultComboBoxModel<Object> templates = new DefaultComboBoxModel<>();
        templates.addElement( NO_TEMPLATE );
        templates.addElement( new GlobalScriptClassTemplate() );
        templates.addElement( new CustomContractSearchTemplate() );
        try
        {
            // Server templates come after the three fixed entries. If loading fails, the error is
            // shown and only the fixed entries remain.
            templates.addAll( ClientContext.get().getPort( DynamicCodeService.class ).getTemplateList( new Page() ).getList() );
        }
        catch( Exception e )
        {
            ClientUtils.showErrorMessageDialog( e );
        }
        templateBox.setModel( templates );
        // The listener is attached after setModel, so the first entry's initial selection does not
        // run templateSelected, and the superclass and interface fields start empty.
        templateBox.addActionListener( e -> templateSelected() );

        packageField.setText( packageName );

        JPanel fields = new JPanel( new GridBagLayout() );
        addField( fields, "Шаблон:", templateBox );
        addField( fields, "Пакет:", packageField );
        addField( fields, "Имя:", nameField );
        addField( fields, "Суперкласс:", superclassField );
        addField( fields, "Интерфейсы (через запятую):", interfacesField );
        fields.setBorder( BorderFactory.createEmptyBorder( 5, 5, 5, 5 ) );

        JButton ok = new JButton( "OK" );
        ok.addActionListener( e -> ok() );
        JButton cancel = new JButton( "Отмена" );
        cancel.addActionListener( e -> setVisible( false ) );
        JPanel buttons = new JPanel( new FlowLayout( FlowLayout.RIGHT ) );
        buttons.add( ok );
        buttons.add( cancel );

        getContentPane().add( fields, BorderLayout.CENTER );
        getContentPane().add( buttons, BorderLayout.SOUTH );
        getRootPane().setDefaultButton( ok );
        pack();
        setLocationRelativeTo( owner );
    }

    private static void addField( JPanel panel, String label, JComponent field )
    {
        // A gridy of RELATIVE puts each label below the last component in column 0 and each field
        // below the last in column 1. Each call therefore adds one row in call order, and only the
        // field column takes extra width.
        panel.add( new JLabel( label ), new GridBagConstraints( 0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets( 3, 0, 0, 5 ), 0, 0 ) );
        panel.add( field, new GridBagConstraints( 1, GridBagConstraints.RELATIVE, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 3, 0, 0, 0 ), 0, 0 ) );
    }

    /**
     * Fills superclass and interfaces from the template chosen.
     */
    private void templateSelected()
    {
        GeneratorTemplate template = getSelectedTemplate();
        // The plain entry and CustomTemplate entries are read from a new GeneratorOptions rather
        // than the template, so the fields no longer show values from a previously chosen
        // template.
        GeneratorOptions options = template != null && !(template instanceof CustomTemplate) ? template.getGeneratorOptions() : new GeneratorOptions();
        superclassField.setText( Utils.maskNull( options.getSuperclassName() ) );
        // Interface names are joined with commas, the same form the field label asks the user to
        // type.
        interfacesField.setText( Utils.toString( options.getInterfaceNames(), "," ) );
    }

    private void ok()
    {
        GeneratorTemplate template = getSelectedTemplate();
        String name = nameField.getText().trim();
        if( Utils.isBlankString( name ) )
        {
            ClientUtils.showErrorMessageDialog( "Укажите имя." );
            return;
        }
        // CustomTemplate entries skip the template's name check. Other templates can reject a name
        // through checkResourceName.
        if( template != null && !(template instanceof CustomTemplate) && !template.checkResourceName( name ) )
        {
            ClientUtils.showErrorMessageDialog( "Имя не подходит к шаблону." );
            return;
        }
        // Set only after both checks pass. The dialog stays open on either error message.
        result = "ok";
        setVisible( false );
    }

    /**
     * Shows the dialog until it is closed.
     *
     * @return "ok" or "cancel"
     */
    public String showDialog()
    {
        // Reset so a dialog shown again does not report an earlier "ok". setVisible(true) waits
        // for closing only when the dialog is modal; otherwise "cancel" is returned at once.
        result = "cancel";
        setVisible( true );
        return result;
    }

    /**
     * @return the template chosen, null for a class without one
     */
    public GeneratorTemplate getSelectedTemplate()
    {
        Object item = templateBox.getSelectedItem();
        return item instanceof GeneratorTemplate ? (GeneratorTemplate)item : null;
    }

    /**
     * @return what the new class or resource is made from: its full name, superclass and interfaces, and the
     *         template's text
     */
    public GeneratorOptions getGeneratorOptions()
    {
        GeneratorTemplate template = getSelectedTemplate();
        GeneratorOptions options = new GeneratorOptions();
        if( template != null )
        {
            // The raw text is taken from any chosen template, CustomTemplate included, while the
            // superclass and interfaces always come from the fields.
            options.setRawResourceData( template.getGeneratorOptions().getRawResourceData() );
        }

        String packageName = packageField.getText().trim();
        String name = nameField.getText().trim();
        // Package "a.b" and name "X" give "a.b.X". A blank package gives just "X".
        options.setFullClassName( Utils.isBlankString( packageName ) ? name : packageName + "." + name );
        // A blank superclass field becomes null rather than an empty name.
        options.setSuperclassName( Utils.isBlankString( superclassField.getText() ) ? null : superclassField.getText().trim() );
        // Spaces are removed first, so "A, B" becomes "A,B" before Utils.toList. The HashSet drops
        // duplicate names.
        options.setInterfaceNames( new HashSet<>( Utils.toList( interfacesField.getText().replace( " ", "" ) ) ) );
        return options;
    }
}
