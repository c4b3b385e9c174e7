/*
 * Tree node that picks one call destination from the "destinations" directory and shows it as a
 * labelled icon. init builds the view and looks up the directory. The first loadData builds the
 * property panel with a destination combo and OK/Cancel buttons, then selects the stored "dest"
 * id. OK writes the selection to the hash, saves it, refreshes the view and ends editing. Cancel
 * reloads the controls from the hash. setData also refreshes the view, so the label follows every
 * change to the data.
 */
package ru.seltevo.bgbilling.kernel.base.phone.tariff.client;

import seltevo.billing.module.common.BGComboBox;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.directory.tariff.common.Directory;
import ru.seltevo.bgbilling.kernel.tariff.client.ModuleTariffConfig;
import ru.seltevo.bgbilling.kernel.tariff.client.tree.DefaultTariffTreeNode;
import ru.seltevo.bgbilling.kernel.tariff.client.tree.TariffTree;
import ru.seltevo.bgbilling.kernel.tariff.client.tree.TariffTreeNode;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.IdTitle;

/**
 * Узел дерева тарификации: направление.
 */
public class DestinationTariffTreeNode
    extends DefaultTariffTreeNode
{
    /**
     * Loaded once in the static block and shared by every node of this type.
     */
    private static Icon icon;
    static
    {
        // иконка узла
        icon = ClientUtils.getIcon("destination");
    }

    // вью
    private JLabel view;
    // правая панель - настройка свойств
    private JPanel propsPanel;
    // панель с выбором Да/Отмена
    private JPanel yesNoPanel;
    // комбо направлений
    private BGComboBox<IdTitle> destCombo;

    // справочники
    private Directory destDir;

    /**
     * The view and directory are created here and not in a constructor. getView, updateView and
     * setData all rely on them, so they need init to have run first.
     */
    @Override
    public void init( int id, int mtree, String type, TariffTree tree, ModuleTariffConfig moduleConfig,
                      TariffTreeNode parentNode, Map<Integer, List<Element>> dataMap)
    {
        super.init( id, mtree, type, tree, moduleConfig, parentNode, dataMap);
        // создаем вью
        view = new JLabel( icon, JLabel.LEFT);
        // The same directory feeds the combo items and the title lookup in updateView.
        destDir = getDirManager().getDirectory( "destinations");
    }

    @Override
    public Component getView()
    {
        return view;
    }

    /**
     * Returns the panel built by createPropsPanel, not the one from getEditorPanel. loadData runs
     * first so the controls show the stored value every time editing starts.
     */
    @Override
    public JPanel getEditor()
    {
        // Builds the panel on first use, which is why propsPanel is not null when it is returned.
        loadData();
        return propsPanel;
    }

    /**
     * Проинициализировать контролы на основе данных из хэша.
     */
    @Override
    protected void loadData()
    {
        // на всякий случай проинициализировать 
        if( propsPanel == null)
        {
            // Panel creation is lazy, so it happens the first time the editor is requested or data
            // is loaded.
            createPropsPanel();
        }
        // извлечь данные из хэша
        Map<String,String> data = getDataInHash();
        // настроить значения контролов

        setDirectoryItemSelection( destCombo, Utils.parseInt( data.get( "dest"), 0));
    }

    /**
     * Создать панель свойств.
     */
    private void createPropsPanel()
    {
        // Layout uses two grid rows. Row 0 holds the caption, the combo and the directory add
        // panel. Row 1 holds the OK/Cancel panel spanning the columns.
        propsPanel = new JPanel();
        yesNoPanel = new JPanel();

        // лэйаут
        propsPanel.setLayout( new GridBagLayout());
        destCombo = new BGComboBox<IdTitle>();
        // The directory entries are loaded first, and then the placeholder is put in front of
        // them.
        buildDirectoryCombo( destDir, destCombo);
        // нулевой пункт
        IdTitle di = new IdTitle();
        // Id 0 is the same default that loadData and updateView use when "dest" is missing, so a
        // node without a destination shows this item.
        di.setId( 0 );
        di.setTitle( "-- нет --" );
        destCombo.insertItemAt( di, 0);
        // Starts on the placeholder until loadData selects the stored destination.
        destCombo.setSelectedIndex( 0 );

        // лэйаут
        propsPanel.add( new JLabel("Направление:" )
                      , new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 0, 0), 0, 0));
        propsPanel.add( destCombo
                      , new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 0, 0), 0, 0));
        // The directory add panel is given the same directory and combo, so it is tied to this
        // combo.
        propsPanel.add( getDirectoryAddPanel( destDir, destCombo, true)
                      , new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));

        // (да-отмена)
        yesNoPanel.setLayout( new GridBagLayout());
        // кнопка ok
        JButton okButton = new JButton( "ОК");
        // Listeners just forward to okPressed and cancelPressed, which hold the logic.
        okButton.addActionListener( new java.awt.event.ActionListener()
        {
            public void actionPerformed( java.awt.event.ActionEvent e)
            {
                okPressed();
            }
        });

        // отмена
        JButton canceButton = new JButton( "Отмена" );
        canceButton.addActionListener( new java.awt.event.ActionListener()
        {
            public void actionPerformed( java.awt.event.ActionEvent e)
            {
                cancelPressed();
            }
        });

        // распорка сдвигает кнопки вправо
        yesNoPanel.add( Box.createHorizontalStrut( 4)
                      , new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        // The strut in column 0 has weightx 1.0 and takes up the spare width, which pushes OK and
        // Cancel to the right edge.
        yesNoPanel.add( okButton
                     , new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));
        yesNoPanel.add( canceButton
                      , new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 5, 0, 5), 0, 0));
        // добавить
        propsPanel.add( yesNoPanel
                      , new GridBagConstraints(0, 1, 4, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 0, 5, 0), 0, 0));
    }

    /**
     * Обработчик для кнопки выбора.
     * Редактируем узел.
     */

    private void okPressed()
    {
        // сохранить данные в объекте
        serializeData();
        // сохранить данные в XML
        saveData();
        // обновить вьюху
        updateView();
        // проапдейтить модель
        tree.updateTree();
        // отключить редактор
        tree.getViewableTree().stopEditing();
    }

    /**
     * Обработчик для кнопки отмены.
     * Возвращаем все к начальному состоянию.
     */
    private void cancelPressed()
    {
        // Restores the combo from the hash, dropping any selection made since editing began;
        // nothing is written back.
        loadData();
        // Editing ends without saving, unlike okPressed, which serializes first.
        tree.getViewableTree().stopEditing();
    }

    /**
     * Обновить вид узла
     */
    private void updateView()
    {
        // хэш параметров
        Map<String,String> data = getDataInHash();

        // Reads the hash, not the combo, so this must follow serializeData in okPressed to show
        // the new choice.
        String dest = data.get( "dest");
        // A missing or unparsable "dest" is looked up as id 0.
        String destTitle = destDir.getValue( Utils.parseInt( dest, 0));
        // There is no space between the caption and the title.
        view.setText( "Направление:" + destTitle);
    }

    /**
     * Editing goes through getEditor and createPropsPanel instead of this panel.
     */
    @Override
    protected JPanel getEditorPanel()
    {
        return new JPanel();
    }

    /**
     * Сохранение данных из полей в хэш.
     */
    @Override
    protected void serializeData()
    {
        // A new map is built each time, so the hash gets only what is put here.
        Map<String, String> data = new HashMap<String, String>();
        IdTitle di = destCombo.getSelectedItem();
        // With no selection the "dest" key is left out, and readers then treat the destination as
        // 0.
        if( di != null)
        {
            data.put( "dest", String.valueOf( di.getId()));
        }
        // записать в хэш
        setDataInHash( data);
    }

    @Override
    public void setData( String data)
    {
        // The view is refreshed right after the parent stores the data, so the label matches the
        // new hash.
        super.setData( data);
        updateView();
    }
}
