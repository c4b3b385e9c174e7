/*
 * Builds a tabbed panel for editing list and multi-list parameters. Each kind gets one tab that
 * pairs its parameter list with a value editor and a second tab holding a NewValuesPanel. setData
 * fetches both parameter sets from the server and gives each set to its list and its
 * NewValuesPanel, then resets that kind's editor. Selecting a parameter points the matching editor
 * at it and loads its values. init should come before setData so that the requests and the
 * NewValuesPanels know the module.
 */
package seltevo.billing.module.contract.directory;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;

import org.w3c.dom.Document;

import ru.seltevo.bgbilling.client.common.BGPanel;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.bgbilling.common.model.BGUListItem;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.common.client.list.BGUList;

public class ListParamsEditor extends BGPanel {

    /**
     * Parameter selectors for the two kinds. Each uses single selection, so its listener loads
     * exactly one parameter into its editor.
     */
    private BGUList<BGUListItem> paramsList = new BGUList<>();
    private BGUList<BGUListItem> paramsMultiList = new BGUList<>();

    private JTabbedPane tabbedPane = new JTabbedPane();

    /**
     * Value editors shown beside each list. Each is re-initialised on every selection, so it uses
     * the module and id current at that moment.
     */
    private ListParamValuesEditor listParamEditor = new ListParamValuesEditor();
    private MultiListParamValuesEditor multiListParamEditor = new MultiListParamValuesEditor();

    /**
     * Created in jbInit rather than here because they take moduleDoc when constructed; they stay
     * null until then.
     */
    private NewValuesPanel listNewValue = null;
    private NewValuesPanel multiListNewValue = null;

    public ListParamsEditor() {
        try {
            // The layout is built before the selection listeners below are attached. An exception
            // is only printed, which leaves a partly built panel.
            jbInit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        paramsList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        paramsList.addListSelectionListener(e -> {
            // The editor loads once the selection has settled, however it was made.
            if (!e.getValueIsAdjusting()) {
                BGUListItem li = paramsList.getSelectedValue();
                if ( li != null) {
                    // init, setId and setData run in this order on each selection, so the editor
                    // queries with the current module and the selected parameter id. An emptied
                    // selection resets the editor instead.
                    listParamEditor.init( module, getModuleId());
                    listParamEditor.setId(String.valueOf( li.getId()));
                    listParamEditor.setData();
                    listParamEditor.setVisible( true);
                } else {
                    listParamEditor.reset();
                }
            }
        });

        paramsMultiList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Same flow as the single-list listener, but for the multi-list editor.
        paramsMultiList.addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting()) {
                BGUListItem li = paramsMultiList.getSelectedValue();
                if ( li != null) {
                    multiListParamEditor.init( module, getModuleId());
                    multiListParamEditor.setId(String.valueOf( li.getId()));
                    multiListParamEditor.setData();
                    multiListParamEditor.setVisible( true);
                } else {
                    multiListParamEditor.reset();
                }
            }
        });
    }

    private void jbInit() throws Exception {
        // сбор данных из различных компонентов в одно целое для List и MultiList полей
        JPanel listValue = new JPanel( new GridLayout( 1, 2));
        listValue.add(BGSwingUtilites.wrapBorder(new JScrollPane( paramsList), "Списковые параметры"));
        listValue.add( listParamEditor);

        JPanel multilistValue = new JPanel( new GridLayout( 1, 2));
        multilistValue.add(BGSwingUtilites.wrapBorder( new JScrollPane( paramsMultiList), "мультисписковые параметры"));
        multilistValue.add( multiListParamEditor);

        // Constructed with false here and with true for the multi-list panel. The tab order is
        // list values, list custom values, multi-list values, then multi-list custom values.
        listNewValue = new NewValuesPanel(moduleDoc, false);
        tabbedPane.add(BGSwingUtilites.wrapEmptyBorder(listValue), "Значения списков");
        tabbedPane.add(listNewValue, "Пользовательские значения списков");

        multiListNewValue = new NewValuesPanel(moduleDoc, true);
        tabbedPane.add(BGSwingUtilites.wrapEmptyBorder(multilistValue), "Значения мультисписков");
        tabbedPane.add(multiListNewValue, "Пользовательские значения мультисписков");

        // Ctrl+I показывает код выбранного параметра
        KeyAdapter keyAdapter = new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Requires Ctrl plus I; other modifiers may also be held. The source must be a
                // JList so the cast below cannot fail. One adapter serves both lists because it
                // reads the list from the event.
                if ((e.getModifiersEx() & KeyEvent.CTRL_DOWN_MASK)>0 && e.getKeyCode()==KeyEvent.VK_I
                        && e.getSource() instanceof JList) {
                    BGUListItem li = (BGUListItem) ((JList)e.getSource()).getSelectedValue();
                    if ( li != null) {
                        ClientUtils.showMessageDialog("Код = " + li.getAttribute("id"), "Код значения");
                    }
                }
            }
        };
        paramsList.addKeyListener(keyAdapter);
        paramsMultiList.addKeyListener(keyAdapter);

        this.setLayout(new GridBagLayout());
        // The tab pane fills the whole panel in a single grid cell with 5-pixel margins.
        add(tabbedPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
    }

    @Override
    public void setData() {
        // обновление поля для List значений
        Request request = new Request();
        request.setModule( module);
        request.setAction("ListParamsInfo");
        Document doc = getDocument( request);

        // Each //params/item becomes a list item built from its parsed id and its title. If the
        // status check fails, the lists and the editor keep their current contents.
        if (ClientUtils.checkStatus( doc)) {
            List<BGUListItem> items = new ArrayList<>();
            XMLUtils.selectElements(doc, "//params/item").forEach(element -> {
                items.add(new BGUListItem(Utils.parseInt(element.getAttribute("id")), element.getAttribute("title")));
            });
            // The same item list feeds both the selector and the custom-values panel, so after
            // this load they show the same parameters.
            paramsList.setData( items);
            listNewValue.setData(items);
            // The editor is reset after every successful reload, whatever was selected before.
            listParamEditor.reset();
        }

        // Runs whether or not the single-list request succeeded, so the multi-list half is
        // refreshed on its own.
        setDataMulti();
    }

    /**
     * Обновляет список мультисписковых параметров
     */
    private void setDataMulti() {
        // обновление поля для MultiList значений
        Request request = new Request();
        request.setModule( module);
        request.setAction("MultiListParamsInfo");
        Document doc = getDocument( request);

        if (ClientUtils.checkStatus( doc)) {
            List<BGUListItem> items = new ArrayList<>();
            // Same parsing as in setData, but under //multiParams/item.
            XMLUtils.selectElements(doc, "//multiParams/item").forEach(element -> {
                items.add(new BGUListItem(Utils.parseInt(element.getAttribute("id")), element.getAttribute("title")));
            });
            paramsMultiList.setData( items);
            multiListNewValue.setData(items);
            multiListParamEditor.reset();
        }
    }

    @Override
    public void init(String module, int mid) {
        // The parent is initialised first, then both custom-value panels get the same module and
        // id. The value editors are initialised later, on selection.
        super.init( module, mid);
        listNewValue.init(module, mid);
        multiListNewValue.init(module, mid);
    }
}
