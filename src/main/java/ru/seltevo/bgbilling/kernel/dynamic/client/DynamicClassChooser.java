/*
 * Lets the user pick one dynamic class from those DynamicCodeService lists for an interface, shown
 * in a combo box or a list over one shared model, and tells a SelectDynamicClass handler of each
 * pick. refresh reloads the entries and keeps the previous choice, adding a bare entry for a name
 * the server no longer returns. setSelectedItem and setSelectedIndex drive the selection from
 * code. The new-class action asks for a name, generates source from the stored superclass and
 * interfaces, saves and compiles it, then refreshes and selects it. setIfaceName must be called
 * before refresh, or the list stays empty.
 */
package ru.seltevo.bgbilling.kernel.dynamic.client;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.kernel.dynamic.common.bean.CompilationResult;
import ru.seltevo.bgbilling.kernel.dynamic.common.bean.DynamicClass;
import ru.seltevo.bgbilling.kernel.dynamic.common.bean.GeneratorOptions;
import ru.seltevo.bgbilling.kernel.dynamic.common.service.DynamicCodeService;
import ru.seltevo.common.Utils;

/**
 * Chooses a dynamic class that implements the interface set with {@link #setIfaceName(String)}: from a combo box, or
 * from a list. The "New class" button creates, saves and compiles a class with the given superclass and interfaces.
 */
public class DynamicClassChooser
    extends BGUPanel
{
    /**
     * Told of each class the user selects, with the interface the chooser lists.
     */
    public interface SelectDynamicClass
    {
        /**
         * ifaceName is the value set at the moment of selection and may be null if setIfaceName
         * was never called.
         */
        void select( DynamicClass dynamicClass, String ifaceName );
    }

    /**
     * Backs both widgets. Its selected item, not the widget's own state, is what getSelectedClass
     * and selected() read.
     */
    private final DefaultComboBoxModel<DynamicClass> model = new DefaultComboBoxModel<>();
    private final JComponent classNameField;
    /**
     * Holds the classes of the last refresh only. Unlike the model, it never holds the bare
     * entries that setSelectedItem adds.
     */
    private final List<DynamicClass> classes = new ArrayList<>();

    private String ifaceName;
    private String superclassName;
    /**
     * Empty by default, so the new-class action can call addAll on it even if setDerivingIfaces
     * was never called.
     */
    private Set<String> derivingIfaces = Collections.emptySet();
    private SelectDynamicClass selectHandler;
    /**
     * Set by refresh. The new-class action prefers it to getContext().
     */
    private ClientContext context;

    /**
     * @param comboBox true for a combo box, false for a list
     */
    public DynamicClassChooser( boolean comboBox )
    {
        // Defaults to single selection, so a list has at most one chosen class.
        this( comboBox, ListSelectionModel.SINGLE_SELECTION );
    }

    /**
     * @param selectionMode the list's selection mode (ListSelectionModel)
     */
    public DynamicClassChooser( boolean comboBox, int selectionMode )
    {
        super( new BorderLayout() );

        // Shared by both widgets. It shows the class name with a deprecated mark, and empty text
        // for null, as for a combo box with nothing selected.
        DefaultListCellRenderer renderer = new DefaultListCellRenderer()
        {
            @Override
            public Component getListCellRendererComponent( JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus )
            {
                DynamicClass dynamicClass = (DynamicClass)value;
                String text = dynamicClass == null ? "" : dynamicClass.getClassName() + (dynamicClass.isDeprecated() ? " (deprecated)" : "");
                return super.getListCellRendererComponent( list, text, index, isSelected, cellHasFocus );
            }
        };

        if( comboBox )
        {
            JComboBox<DynamicClass> combo = new JComboBox<>( model );
            combo.setRenderer( renderer );
            // Each action event of the combo box goes to selected(), which reads the model's
            // selected item.
            combo.addActionListener( e -> selected() );
            classNameField = combo;
        }
        else
        {
            JList<DynamicClass> list = new JList<>( model );
            list.setCellRenderer( renderer );
            list.setSelectionMode( selectionMode );
            list.addListSelectionListener( e -> {
                // Skips the intermediate events of a selection that is still changing, so the
                // handler runs once per settled selection.
                if( !e.getValueIsAdjusting() )
                {
                    // Copies the list choice into the model because selected() and
                    // getSelectedClass read the model. With several items selected,
                    // getSelectedValue gives the first one.
                    model.setSelectedItem( list.getSelectedValue() );
                    selected();
                }
            } );
            classNameField = list;
        }
    }

    @Override
    protected void jbInit()
    {
        JButton newButton = new JButton( "Новый класс" );
        newButton.addActionListener( e -> performAction( NEW ) );

        // A list is wrapped in a scroll pane with the button below it. A combo box has the button
        // to its right.
        add( classNameField instanceof JList ? new JScrollPane( classNameField ) : classNameField, BorderLayout.CENTER );
        add( newButton, classNameField instanceof JList ? BorderLayout.SOUTH : BorderLayout.EAST );
    }

    @Override
    protected void initActions()
    {
        new BGActionRefresh( e -> refresh( getContext() ) );

        new BGActionNew( e -> {
            // A blank answer ends the action without creating anything.
            String className = JOptionPane.showInputDialog( this, "Полное имя нового класса:", "Новый класс", JOptionPane.QUESTION_MESSAGE );
            if( Utils.isBlankString( className ) )
            {
                return;
            }
            className = className.trim();

            // Falls back to getContext() when refresh has not yet stored a context.
            ClientContext context = this.context != null ? this.context : getContext();
            DynamicCodeService service = context.getPort( DynamicCodeService.class );
            // An existing name stops the action before any source is written.
            if( service.isClassExists( className ) )
            {
                throw new BGMessageException( "Такой класс уже существует!" );
            }

            GeneratorOptions options = new GeneratorOptions();
            options.setFullClassName( className );
            options.setSuperclassName( superclassName );
            // Without an interface, the class is generated only with the superclass and the
            // deriving interfaces.
            if( ifaceName != null )
            {
                options.getInterfaceNames().add( ifaceName );
            }
            options.getDerivingInterfaceNames().addAll( derivingIfaces );

            // The source is saved before compiling, so a class that fails to compile is still
            // stored. In that case only the first error's message is shown, and the refresh and
            // selection below are skipped.
            service.updateSource( className, service.generateCode( options ) );
            CompilationResult result = service.compile( className );
            if( !result.getErrors().isEmpty() )
            {
                throw new BGMessageException( "Класс создан, но не компилируется: " + result.getErrors().get( 0 ).getMessage() );
            }

            refresh( context );
            // If the server does not list the new name for the interface, setSelectedItem adds it
            // as a bare entry so it is still selected.
            setSelectedItem( className );
        } );
    }

    /**
     * Reloads the classes that implement the interface through the context (kept for the "New class" button); the
     * selected class stays selected.
     */
    public void refresh( ClientContext context )
    {
        this.context = context;
        // Read before the model is emptied, because removeAllElements drops the model's selection.
        String selected = getSelectedClass();
        classes.clear();
        try
        {
            if( ifaceName != null )
            {
                classes.addAll( context.getPort( DynamicCodeService.class ).getDynamicClassesByInterface( ifaceName ) );
            }
        }
        catch( Exception e )
        {
            // On failure the error is shown, classes stays empty, and the model ends up holding
            // only the previous choice as a bare entry.
            ClientUtils.showErrorMessageDialog( e );
        }
        model.removeAllElements();
        model.addAll( classes );
        setSelectedItem( selected );
    }

    /**
     * Selects the class of this name; a class that the list lacks is added to it, so a stored choice is kept.
     */
    public void setSelectedItem( String className )
    {
        // A blank name clears the selection instead of adding an empty entry.
        if( Utils.isBlankString( className ) )
        {
            setSelectedIndex( -1 );
            return;
        }

        // Compares full class names and selects the first match.
        for( int i = 0; i < model.getSize(); i++ )
        {
            if( className.equals( model.getElementAt( i ).getClassName() ) )
            {
                setSelectedIndex( i );
                return;
            }
        }

        // For example, if the model holds 3 entries and none matches, a DynamicClass with only its
        // name set is added at index 3 and selected. It has no lastModified and does not appear in
        // getClasses.
        DynamicClass dynamicClass = new DynamicClass();
        dynamicClass.setClassName( className );
        model.addElement( dynamicClass );
        setSelectedIndex( model.getSize() - 1 );
    }

    /**
     * An index outside the list clears the selection.
     */
    public void setSelectedIndex( int index )
    {
        // An index outside 0..size-1, for example 5 with 3 entries or -1, gives null and clears
        // the selection.
        DynamicClass item = index >= 0 && index < model.getSize() ? model.getElementAt( index ) : null;
        model.setSelectedItem( item );
        // The list's own selection is set too so the widget shows it. For a valid index, its
        // listener then copies the value back to the model and runs selected().
        if( classNameField instanceof JList )
        {
            ((JList<?>)classNameField).setSelectedIndex( item != null ? index : -1 );
        }
    }

    /**
     * @return the name of the selected class, null if none
     */
    public String getSelectedClass()
    {
        DynamicClass item = (DynamicClass)model.getSelectedItem();
        return item != null ? item.getClassName() : null;
    }

    private void selected()
    {
        DynamicClass item = (DynamicClass)model.getSelectedItem();
        // A cleared or emptied selection reaches no handler, and nothing happens when no handler
        // is set.
        if( item != null && selectHandler != null )
        {
            selectHandler.select( item, ifaceName );
        }
    }

    /**
     * @return the classes of the last refresh
     */
    public List<DynamicClass> getClasses()
    {
        // Returns the live list, which the next refresh clears and refills.
        return classes;
    }

    /**
     * @return the combo box or the list
     */
    public JComponent getClassNameField()
    {
        return classNameField;
    }

    public void setIfaceName( String ifaceName )
    {
        this.ifaceName = ifaceName;
    }

    public void setSuperclassName( String superclassName )
    {
        this.superclassName = superclassName;
    }

    /**
     * The interfaces that a new class names in its implements clause besides its superclass.
     */
    public void setDerivingIfaces( Set<String> derivingIfaces )
    {
        // Stored as given and read by the new-class action each time it runs.
        this.derivingIfaces = derivingIfaces;
    }

    public void setSelectHandler( SelectDynamicClass selectHandler )
    {
        this.selectHandler = selectHandler;
    }
}
