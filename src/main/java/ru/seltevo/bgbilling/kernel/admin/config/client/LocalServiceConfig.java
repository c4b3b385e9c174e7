/*
 * Lists, edits, deletes and activates numbered config files kept in one folder, with a card panel
 * that switches between a table of the files and an editor. The table shows each file's id and, as
 * its title, the file's first line. actionPerformed picks an action by the prefix of the command;
 * for "new" or "edit" it sets editedId and opens the editor, whose save button writes the file of
 * that id and relists the folder. The active config is the id stored in the user config under
 * local.config.id. That value is read anew for each cell of the active column, and setActive and
 * delete work against the same value.
 */
package ru.seltevo.bgbilling.kernel.admin.config.client;

import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.util.ClientSetup;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.table.BGTableModel;
import ru.seltevo.common.model.IdTitle;

/**
 * The client's local configs: files local_NNN.config (a title line, then the config) in the folder of
 * local.config.path; the one of local.config.id is merged into the client's setup at start.
 */
public class LocalServiceConfig
    extends JPanel
{
    /**
     * Matches whole file names only, so a file such as local_7.config.bak is skipped; any number
     * of digits matches, including names that getFile writes for ids above 999.
     */
    private static final Pattern FILE_NAME = Pattern.compile( "local_(\\d+)\\.config" );
    private static final String KEY_ID = "local.config.id";

    private String module;
    private int moduleId;
    private String clientPackage;

    private CardLayout cards = new CardLayout();
    private JPanel cardPanel = new JPanel( cards );
    private LocalConfigTableModel model = new LocalConfigTableModel();
    private JTextField title = new JTextField();
    private JTextArea text = new JTextArea();
    /**
     * Id of the file the editor writes to; actionPerformed sets it before the editor opens and
     * save reads it, so save writes to whichever id was opened last.
     */
    private int editedId = 0;

    public LocalServiceConfig()
    {
        super( new GridBagLayout() );
        BGUTable table = new BGUTable( model );
        table.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        // The card names "table" and "editor" are the keys that every cards.show call uses.
        cardPanel.add( new JScrollPane( table ), "table" );

        JPanel editor = new JPanel( new GridBagLayout() );
        editor.add( new JLabel( "Наименование: " ), new GridBagConstraints( 0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 5, 5, 5 ), 0, 0 ) );
        editor.add( title, new GridBagConstraints( 1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets( 0, 0, 5, 5 ), 0, 0 ) );
        editor.add( new JScrollPane( text ), new GridBagConstraints( 0, 1, 2, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 5, 5, 5 ), 0, 0 ) );
        JButton save = new JButton( "Сохранить" );
        save.addActionListener( e -> save() );
        JButton cancel = new JButton( "Отменить" );
        // Cancel only switches cards; the typed title and text stay in the fields until the next
        // open overwrites them.
        cancel.addActionListener( e -> cards.show( cardPanel, "table" ) );
        editor.add( save, new GridBagConstraints( 0, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 5, 5, 5 ), 0, 0 ) );
        editor.add( cancel, new GridBagConstraints( 1, 2, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 0, 0, 5, 5 ), 0, 0 ) );
        cardPanel.add( editor, "editor" );

        // The set button sits outside the card panel, so it acts on the table selection whichever
        // card is showing.
        JButton set = new JButton( "Установить" );
        set.addActionListener( e -> setActive() );
        JPanel panel = new JPanel( new GridBagLayout() );
        panel.setBorder( new BGTitleBorder( " Конфигурация " ) );
        panel.add( set, new GridBagConstraints( 0, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets( 5, 5, 0, 5 ), 0, 0 ) );
        panel.add( cardPanel, new GridBagConstraints( 0, 1, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 10, 5, 5, 5 ), 0, 0 ) );
        add( panel, new GridBagConstraints( 0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 5, 5, 5 ), 0, 0 ) );
    }

    public void init( String module, int moduleId )
    {
        this.module = module;
        this.moduleId = moduleId;
    }

    public void setClientPackage( String clientPackage )
    {
        this.clientPackage = clientPackage;
    }

    private File getFolder()
    {
        // The folder comes from the user config setting local.config.path, or is the client's
        // local settings folder when that setting is unset.
        return new File( ClientSetup.getInstance().getUserConfig().get( "local.config.path", ClientUtils.getLocalSettingFolder().getAbsolutePath() ) );
    }

    private File getFile( int id )
    {
        // Ids are zero-padded to three digits: 7 gives local_007.config, while 1234 gives
        // local_1234.config.
        return new File( getFolder(), String.format( "local_%03d.config", id ) );
    }

    /**
     * Lists the local configs of the folder.
     */
    public void setData()
    {
        List<IdTitle> list = new ArrayList<>();
        // listFiles returns null when the folder is missing or cannot be listed; the loop then
        // runs over an empty array and the table ends up empty.
        File[] files = getFolder().listFiles();
        for( File file : files != null ? files : new File[0] )
        {
            Matcher matcher = FILE_NAME.matcher( file.getName() );
            if( matcher.matches() )
            {
                try
                {
                    List<String> lines = Files.readAllLines( file.toPath(), StandardCharsets.UTF_8 );
                    // The title is the first line, or empty for an empty file; a file that fails
                    // to read is reported and left out of the list, and the loop goes on.
                    list.add( new IdTitle( Integer.parseInt( matcher.group( 1 ) ), lines.isEmpty() ? "" : lines.get( 0 ) ) );
                }
                catch( IOException e )
                {
                    ClientUtils.showErrorMessageDialog( e );
                }
            }
        }
        // Sorted by id, because listFiles returns files in no set order.
        list.sort( ( a, b ) -> Integer.compare( a.getId(), b.getId() ) );
        model.setData( list );
        // Showing the table here also closes the editor after a save or a delete.
        cards.show( cardPanel, "table" );
    }

    public void actionPerformed( ActionEvent e )
    {
        String command = e.getActionCommand();
        IdTitle selected = model.getSelectedRow();
        if( command.startsWith( "new" ) )
        {
            // A new id is one above the largest listed id, or 1 for an empty table: ids 1 and 3
            // give 4. Gaps are never reused.
            editedId = model.getRows().stream().mapToInt( IdTitle::getId ).max().orElse( 0 ) + 1;
            open( "", "" );
        }
        else if( command.startsWith( "edit" ) && selected != null )
        {
            try
            {
                List<String> lines = Files.readAllLines( getFile( selected.getId() ).toPath(), StandardCharsets.UTF_8 );
                // editedId changes only after the read succeeds, so a failed read leaves the
                // editor's target as it was.
                editedId = selected.getId();
                // The title comes from the table row, and the text is every line after the first,
                // joined with "\n"; Math.min keeps subList in range for an empty file, which gives
                // subList(0, 0).
                open( selected.getTitle(), Utils.toString( lines.subList( Math.min( 1, lines.size() ), lines.size() ), "\n" ) );
            }
            catch( IOException ex )
            {
                ClientUtils.showErrorMessageDialog( ex );
            }
        }
        else if( command.startsWith( "delete" ) && selected != null )
        {
            // getActiveId returns 0 when local.config.id is unset, so in that case a file with id
            // 0 counts as active here.
            if( selected.getId() == getActiveId() )
            {
                ClientUtils.showErrorMessageDialog( "Нельзя удалить активный конфиг" );
            }
            else if( JOptionPane.showConfirmDialog( this, "Удалить конфиг?", "Удаление", JOptionPane.YES_NO_OPTION ) == JOptionPane.YES_OPTION )
            {
                getFile( selected.getId() ).delete();
                // Relisting reloads from the folder rather than just removing the row, so the
                // table matches the files on disk.
                setData();
            }
        }
    }

    private void open( String configTitle, String config )
    {
        title.setText( configTitle );
        text.setText( config );
        cards.show( cardPanel, "editor" );
    }

    private void save()
    {
        // A title is required because it becomes the first line, which setData reads back as the
        // table title.
        if( Utils.isBlankString( title.getText() ) )
        {
            ClientUtils.showErrorMessageDialog( "Введите название" );
            return;
        }
        try
        {
            // Creates the folder when it is missing, so the write does not fail on a first save.
            getFolder().mkdirs();
            // Writes the trimmed title, a newline, then the text as typed, replacing any file with
            // that id; for a new id this creates the file.
            Files.writeString( getFile( editedId ).toPath(), title.getText().trim() + "\n" + text.getText(), StandardCharsets.UTF_8 );
            setData();
        }
        catch( IOException e )
        {
            ClientUtils.showErrorMessageDialog( e );
        }
    }

    private int getActiveId()
    {
        // Read from the user config on each call, so a change made by setActive shows at once.
        return ClientSetup.getInstance().getUserConfig().getInt( KEY_ID, 0 );
    }

    /**
     * Makes the selected config the one the client loads at its next start.
     */
    private void setActive()
    {
        IdTitle selected = model.getSelectedRow();
        if( selected == null )
        {
            ClientUtils.showErrorMessageDialog( "Выберите конфиг" );
            return;
        }
        // The id is stored as a string in the user config and saved at once; the active column is
        // then redrawn from it.
        ClientSetup.getInstance().getUserConfig().set( KEY_ID, String.valueOf( selected.getId() ) );
        ClientSetup.getInstance().saveUserConfig();
        model.fireTableDataChanged();
    }

    class LocalConfigTableModel
        extends BGTableModel<IdTitle>
    {
        public LocalConfigTableModel()
        {
            super( LocalConfigTableModel.class.getName(), IdTitle.class );
        }

        @Override
        protected void initColumns()
        {
            addColumnId();
            // The "active" identifier marks the column whose value getValue computes rather than
            // takes from the row.
            addColumn( "Активная", 80, 80, 80, "active", true );
            addColumn( "Название", -1, -1, -1, "title", true, HorizontalAlignmentTableCellRenderer.LEFT() );
        }

        @Override
        public Object getValue( IdTitle item, int column )
            throws ru.seltevo.bgbilling.common.BGException
        {
            // The active column compares each row's id with the stored active id; every other
            // column goes to the base model by its identifier.
            return "active".equals( getIdentifier( column ) ) ? item.getId() == getActiveId() : super.getValue( item, column );
        }
    }
}
