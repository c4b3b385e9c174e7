/*
 * Manages geographic codes as a tree. setData fetches all codes as text lines through export(""),
 * builds a tree of GeographicCode by prefix, and loads it into the model, collecting every
 * destination seen. Saving a code, and importing, go through loadFromFile, which sends
 * GeographicCodeImport. updateCode builds a single line for it. Deleting sends
 * GeographicCodeDelete and then reloads everything with setData. The code, import and export
 * editors start hidden and receive this panel so they can call back into these methods.
 */
package seltevo.billing.module.tariff.voice;

import java.awt.BorderLayout;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.tree.TreePath;

import org.w3c.dom.Document;

import seltevo.billing.module.common.BGComboBox;
import seltevo.billing.module.common.ComboBoxItem;
import seltevo.billing.module.services.ServiceConfigTabbedPanel;
import seltevo.billing.module.tariff.voice.table.CodeModel;
import seltevo.billing.module.tariff.voice.table.CodeNode;

import ru.seltevo.bgbilling.client.common.table.tree.JTreeTable;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.bgbilling.kernel.base.phone.common.bean.GeographicCode;

/**
 * Вкладка географических кодов модуля (действия "tariff.voice"): дерево кодов с направлениями
 * и уровнями, правка кода (CodeEditor), импорт и экспорт в файл. Коды передаются строками
 * "код\tнаправление\tнач. уровень\tкон. уровень"; направление создаётся сервером по названию.
 */
public class ServiceConfigGeographicCode
    extends ServiceConfigTabbedPanel
{
    /**
     * export replaces this sequence with a real tab character in each line of the server's answer
     * before the line is split into fields.
     */
    private static final String TAB = " x000A ";

    private final CodeModel model = new CodeModel();
    private final JTreeTable tree = new JTreeTable( model );
    /**
     * Each editor gets this panel so it can call updateCode, loadFromFile, saveToFile, loadDest or
     * createDest.
     */
    private final CodeEditor codeEditor = new CodeEditor( this );
    private final ImportEditor importEditor = new ImportEditor( this );
    private final ExportEditor exportEditor = new ExportEditor( this );

    /** Направления кодов, загруженных последними. */
    private final Set<String> destinations = new LinkedHashSet<>();

    public ServiceConfigGeographicCode()
    {
        // Binds the model to the tree of the table before any load.
        model.init( tree.getTree() );
        setLayout( new BorderLayout() );
        JButton importButton = new JButton( "Импорт" );
        importButton.addActionListener( e -> importEditor.startEdit() );
        JButton exportButton = new JButton( "Экспорт" );
        exportButton.addActionListener( e -> exportEditor.startEdit() );
        JPanel buttons = new JPanel();
        buttons.add( importButton );
        buttons.add( exportButton );
        JPanel editors = new JPanel( new BorderLayout() );
        editors.add( buttons, BorderLayout.NORTH );
        editors.add( codeEditor, BorderLayout.CENTER );
        JPanel files = new JPanel( new BorderLayout() );
        files.add( importEditor, BorderLayout.NORTH );
        files.add( exportEditor, BorderLayout.SOUTH );
        editors.add( files, BorderLayout.SOUTH );
        // The editors stay hidden until their startEdit is called from the buttons or from newItem
        // and editItem.
        codeEditor.setVisible( false );
        importEditor.setVisible( false );
        exportEditor.setVisible( false );
        add( new JScrollPane( tree ), BorderLayout.CENTER );
        add( editors, BorderLayout.SOUTH );
    }

    public JTreeTable getTree()
    {
        return tree;
    }

    @Override
    public void setData()
    {
        // The root code "" is a prefix of every code, and the loop keeps at least the root on the
        // path, so every code gets a parent.
        GeographicCode root = new GeographicCode();
        root.setCode( "" );
        destinations.clear();
        List<GeographicCode> path = new ArrayList<>();
        path.add( root );
        // Tracing the sorted lines "7", "71", "712", "8": 7 goes under the root (path root,7); 71
        // starts with 7 and becomes its child; 712 becomes a child of 71; for 8 the path pops 712,
        // 71 and 7, so 8 goes under the root.
        for( String line : export( "" ) )
        {
            // The -1 limit keeps trailing empty fields: "495\tX\t\t" gives four parts, and the two
            // empty levels become 0.
            String[] parts = line.split( "\t", -1 );
            GeographicCode code = new GeographicCode();
            code.setCode( parts[0] );
            code.setDestination( part( parts, 1 ) );
            code.setStartLevel( level( part( parts, 2 ) ) );
            code.setEndLevel( level( part( parts, 3 ) ) );
            // A LinkedHashSet keeps the order in which destinations were first seen and drops
            // duplicates; loadDest fills combos in this order.
            destinations.add( code.getDestination() );
            // коды идут по возрастанию, предок - ближайший код пути, который является префиксом
            while( path.size() > 1 && !code.getCode().startsWith( path.get( path.size() - 1 ).getCode() ) )
            {
                path.remove( path.size() - 1 );
            }
            GeographicCode parent = path.get( path.size() - 1 );
            // A child list is created only when a node gets its first child, so leaves keep null
            // children.
            if( parent.getChildren() == null )
            {
                parent.setChildren( new ArrayList<>() );
            }
            parent.getChildren().add( code );
            path.add( code );
        }
        model.load( root );
    }

    /**
     * Строки экспорта кодов, начинающихся с prefix (пустой - все коды).
     */
    private List<String> export( String prefix )
    {
        Request request = new Request();
        request.setModule( "tariff.voice" );
        request.setModuleId( getModuleId() );
        request.setAction( "GeographicCodeExport" );
        request.setAttribute( "from_prefix", prefix );
        Document doc = getDocument( request );
        List<String> result = new ArrayList<>();
        if( ClientUtils.checkStatus( doc ) )
        {
            // Blank lines are dropped, so an empty answer or a trailing newline adds no empty
            // code.
            for( String line : ClientUtils.linesToString( doc.getDocumentElement() ).split( "\n" ) )
            {
                if( line.length() > 0 )
                {
                    result.add( line.replace( TAB, "\t" ) );
                }
            }
        }
        return result;
    }

    public void loadDest( BGComboBox<ComboBoxItem> combo )
    {
        // Every item gets id "0", so destinations are told apart only by their title.
        combo.removeAllItems();
        for( String dest : destinations )
        {
            combo.addItem( new ComboBoxItem( "0", dest ) );
        }
    }

    public void createDest( String title, BGComboBox<ComboBoxItem> combo )
    {
        // The new destination exists only in the combo until a code using it is saved through
        // updateCode.
        ComboBoxItem item = new ComboBoxItem( "0", title );
        combo.addItem( item );
        combo.setSelectedItem( item );
    }

    /**
     * Сохраняет код узла (новый или изменённый).
     */
    public boolean updateCode( CodeNode node )
    {
        // For example, prefix "7495", destination "X" and levels 1 and 3 give "7495\tX\t1\t3",
        // sent with an empty prefix and with both the add and update flags set.
        String line = node.prefix + "\t" + node.dest + "\t" + node.levelStart + "\t" + node.levelEnd;
        boolean result = loadFromFile( line, "", true, true );
        if( result )
        {
            // The destination is remembered only after a successful save; the tree itself is not
            // reloaded here.
            destinations.add( node.dest );
        }
        return result;
    }

    public boolean saveToFile( File file, String prefix )
    {
        try
        {
            // Writes the lines joined by "\n" plus a final newline in UTF-8, and treats a null
            // prefix as "". Any failure is shown in a dialog and returns false.
            Files.writeString( file.toPath(), String.join( "\n", export( prefix == null ? "" : prefix ) ) + "\n", StandardCharsets.UTF_8 );
            return true;
        }
        catch( Exception e )
        {
            ClientUtils.showErrorMessageDialog( e );
            return false;
        }
    }

    public boolean loadFromFile( String data, String prefix, boolean addNew, boolean updateExist )
    {
        Request request = new Request();
        request.setModule( "tariff.voice" );
        request.setModuleId( getModuleId() );
        request.setAction( "GeographicCodeImport" );
        request.setAttribute( "data", data );
        request.setAttribute( "prefix", prefix );
        // The flags are sent as "1" or "0".
        request.setAttribute( "add", addNew ? "1" : "0" );
        request.setAttribute( "update", updateExist ? "1" : "0" );
        return ClientUtils.checkStatus( getDocument( request ) );
    }

    @Override
    public void newItem()
    {
        // A null node tells the code editor to start a new code.
        codeEditor.startEdit( null );
    }

    @Override
    public void editItem()
    {
        // With nothing selected, editing does nothing.
        CodeNode node = selected();
        if( node != null )
        {
            codeEditor.startEdit( node );
        }
    }

    @Override
    public void deleteItem()
    {
        CodeNode node = selected();
        // Asks for confirmation first; after a successful delete the whole tree is reloaded from
        // the server.
        if( node != null && JOptionPane.showConfirmDialog( this, "Удалить код " + node.prefix + "?", "Удаление",
                                                           JOptionPane.YES_NO_OPTION ) == JOptionPane.YES_OPTION )
        {
            Request request = new Request();
            request.setModule( "tariff.voice" );
            request.setModuleId( getModuleId() );
            request.setAction( "GeographicCodeDelete" );
            request.setAttribute( "code", node.prefix );
            if( ClientUtils.checkStatus( getDocument( request ) ) )
            {
                setData();
            }
        }
    }

    private CodeNode selected()
    {
        TreePath path = tree.getTree().getSelectionPath();
        // Expects every tree node to be a CodeNode.
        return path == null ? null : (CodeNode)path.getLastPathComponent();
    }

    private static String part( String[] parts, int index )
    {
        // A missing field and the literal text "null" both become "".
        return index < parts.length && !"null".equals( parts[index] ) ? parts[index] : "";
    }

    private static int level( String value )
    {
        // An empty value becomes 0. The value is trimmed before parsing; non-numeric text throws
        // NumberFormatException out of setData.
        return value.isEmpty() ? 0 : Integer.parseInt( value.trim() );
    }
}
