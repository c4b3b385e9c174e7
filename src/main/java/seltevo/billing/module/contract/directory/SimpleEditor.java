package seltevo.billing.module.contract.directory;

import seltevo.billing.module.common.BGBorderFactory;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.w3c.dom.Document;

import ru.seltevo.bgbilling.client.common.BGEditorDialog;
import ru.seltevo.bgbilling.client.common.BGPanel;
import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.bgbilling.common.model.BGUListItem;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.client.list.BGUList;

/**
 * Простой редактор id<->value
 *
 */
public class SimpleEditor extends BGPanel {
    /**
     * Directory selector sent as the "mode" attribute on every request; the subclasses pass 11 or
     * 15.
     */
    private int mode;
    /**
     * Caption drawn in the titled border around the list.
     */
    private String nameEditor;
    /**
     * Tail of the dialog title, appended to "Создание " for new entries and to "Редактирование "
     * for edited ones.
     */
    private String editor_name;

    /**
     * Holds the current entries; setDocument replaces its whole contents on each reload.
     */
    private BGUList<BGUListItem> list = new BGUList<BGUListItem>();

    /**
     * The panel is built here but holds no data until setData is called.
     */
    public SimpleEditor(String nameEditor, String editor_name, int mode) {
        this.nameEditor = nameEditor;
        this.editor_name = editor_name;
        this.mode = mode;
        try {
            jbInit();
        } catch (Exception e) {
            // A failed layout build is only printed, so the panel still exists, possibly empty.
            e.printStackTrace();
        }

        list.addKeyListener(new KeyAdapter(){
            public void keyPressed(KeyEvent e){
                if ((e.getModifiersEx() & KeyEvent.CTRL_DOWN_MASK)>0){
                    if (e.getKeyCode()==KeyEvent.VK_I) {
                        BGUListItem li = list.getSelectedValue();
                        // With nothing selected the key press is ignored.
                        if (li!=null){
                            ClientUtils.showMessageDialog("Код = "+li.getId(), "Код значения");
                        }
                    }
                }
            }
        });
    }

    private void jbInit() throws Exception {
        list.setBorder(BGBorderFactory.createEmptyBorder());
        list.addMouseListener(new MouseAdapter(){
            public void mouseClicked(MouseEvent e){
                list_mouseClicked(e);
            }
        });

        JPanel tablePanel = new JPanel(new GridBagLayout());
        // The border caption is nameEditor, the first constructor argument.
        tablePanel.setBorder(new BGTitleBorder(nameEditor));
        // The list fills the titled panel, with a 5-pixel margin on the left, right and bottom.
        tablePanel.add(new JScrollPane(list), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

        setLayout(new GridBagLayout());
        add(tablePanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0
            ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }

    /**
     * Reloads the list from the server; if the status check fails the old entries stay shown.
     */
    public void setData() {
        Request request = new Request();
        request.setModule(module);
        request.setAction("ListDirectory");
        request.setAttribute("mode", mode);
        Document doc = getDocument(request);
        if(ClientUtils.checkStatus(doc)) {
            setDocument(doc);
        }
    }

    public void setDocument(Document doc) {
        // Clears the inherited id before the entries are rebuilt.
        id = null;

        List<BGUListItem> items = new ArrayList<BGUListItem>();

        // Each matching element becomes one item, using its numeric id attribute and its title
        // attribute; a document with no items yields an empty list.
        XMLUtils.selectElements(doc, "//directory/item")
            .forEach(element -> items.add(new BGUListItem(Utils.parseInt(element.getAttribute("id")), element.getAttribute("title"))));

        list.setData(items);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        String actionCommand = e.getActionCommand();
        if ("newItem".equals(actionCommand)) {            // добавить элемент в справочник
            newItem();
        } else if ("editItem".equals(actionCommand)) {    // изменить элемент справочника
            editItem();
        } else if ("deleteItem".equals(actionCommand)) {  // удалить элемент справочника
            // Deletion needs a selected entry; otherwise an error dialog is shown and nothing is
            // sent.
            BGUListItem item = list.getSelectedValue();
            if(item == null) {
                ClientUtils.showErrorMessageDialog("Выберите строку для удаления!");
                return;
            }

            // If the user declines the confirmation, nothing is sent.
            if (!ClientUtils.confirmDelete(item)) {
                return;
            }

            Request request = new Request();
            request.setModule(module);
            request.setAction("DeleteDirectoryItem");
            request.setAttribute("mode", mode);
            request.setAttribute("id", item.getId());
            // A failed request leaves the list as it was; only a successful delete triggers the
            // reload.
            if(!ClientUtils.checkStatus(getDocument(request))) {
                return;
            }
            setData();
        } else if ("refresh".equals(actionCommand)) {
            setData();
        }
    }

    void list_mouseClicked(MouseEvent e) {
    // Only double clicks open the editor; single clicks just select.
    if (e.getClickCount()!=2) return;
        editItem();
    }

    @Override
    public void newItem() {
        BGUListItem listItem = new BGUListItem();
        // The marker "new" is sent as the id in the UpdateDirectoryItem request when this dialog
        // is applied.
        listItem.setAttribute("id", "new");

        (new Editor("Создание " + editor_name, listItem)).open();
    }

    @Override
    public void editItem() {
        // With no selection an error dialog is shown instead of the editor.
        Optional.ofNullable(list.getSelectedValue())
                    .ifPresentOrElse(item -> new Editor("Редактирование " + editor_name, item).open(),
                                    () -> ClientUtils.showErrorMessageDialog("Выберите строку для редактирования!"));
    }

    /* ------------------------------- dialog ------------------------------ */
    class Editor extends BGEditorDialog<BGUListItem> {

        private JTextField title = new JTextField(50);

        public Editor(String title, BGUListItem data) {
            super(title, data);
        }

        public void doDialogPanel() {
            panel.add(new JLabel("Название:"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0
                ,GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
            panel.add(title, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0
                ,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

            // Fills the field from the item's GUI title, so an edit starts from the shown text.
            title.setText(data.getGuiTitle());
        }

        public boolean doApply() throws Exception {
            // maskNull turns a null text into an empty one, so null, empty and blank names all
            // fail this check, and returning false keeps the dialog open.
            if (Utils.maskNull(title.getText()).trim().length() == 0) {
                ClientUtils.showErrorMessageDialog("Введите наименование");
                return false;
            }

            Request request = new Request();
            request.setModule(module);
            request.setAction("UpdateDirectoryItem");
            request.setAttribute("mode", mode); // MODE_SERVICE_CONTRACT = 11; MODE_SCRIPT = 15;
            request.setAttribute("id", data.getAttribute("id"));
            request.setAttribute("title", title.getText().trim());
            // Sends the item's own title, trimmed, or an empty string when it is null.
            request.setAttribute("list", Utils.maskNull(data.getTitle()).trim());

            // The list is reloaded only if the server reports success, but the dialog still
            // finishes through super.doApply either way.
            if(ClientUtils.checkStatus(getDocument(request)))
                setData();

            return super.doApply();
        }
    }
}
