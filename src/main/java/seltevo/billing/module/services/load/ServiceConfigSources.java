/*
 * Swing panel that lists the data sources of the "load" module and lets the user add, edit or
 * delete them. setData sends a "SourceInfo" request for the current module id, and setDocument
 * turns each returned row into a SourceData for the table model. The editor below the table stays
 * hidden until newItem or editItem sets it up with the module, the module id and a source id, then
 * shows it. Whenever the editor is hidden again, the list is fetched anew. deleteItem and editItem
 * first store the selected row's id in the inherited id field, which the request or editor then
 * reads.
 */
package seltevo.billing.module.services.load;

import seltevo.billing.module.services.ServiceConfigTabbedPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.client.table.BGTableModel;

public class ServiceConfigSources extends ServiceConfigTabbedPanel {
    private SourceEditor sourceEditor = new SourceEditor();
    private SourceTableModel sourceTableModel = new SourceTableModel();

    public ServiceConfigSources() {
        // If building the layout throws, the stack trace is printed and the panel is still
        // constructed, possibly without its table or editor.
        try {
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void jbInit() throws Exception {

        BGUTable table = new BGUTable(sourceTableModel);
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Only a double click with the primary button opens the editor, so single clicks
                // just select a row.
                if (((e.getModifiers() & InputEvent.BUTTON1_MASK) != 0) && e.getClickCount() > 1) {
                    editItem();
                }
            }
        });

        // The editor starts hidden and is shown only by newItem or editItem.
        sourceEditor.setVisible(false);
        // Hiding the editor triggers a reload, so rows added or changed there appear in the table.
        sourceEditor.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentHidden(ComponentEvent e) {
                editor_componentHidden(e);
            }
        });

        setLayout(new GridBagLayout());
        // The table gets weighty 1 and takes all extra height; the editor below has weighty 0 and
        // keeps its preferred height.
        add(new JScrollPane(table), new GridBagConstraints(0, 0, 1, 1, 1, 1,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        add(sourceEditor, new GridBagConstraints(0, 1, 1, 1, 1, 0,
                GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
    }

    @Override
    public void setData() {
        Request request = new Request();
        request.setModule("load");
        request.setModuleId(getModuleId());
        request.setAction("SourceInfo");
        setDocument(getDocument(request));
    }

    @Override
    public void setDocument(Document doc) {
        // If the reply's status check fails, the table keeps its previous rows.
        if (ClientUtils.checkStatus(doc)) {
            List<SourceData> list = new ArrayList<>();
            // Attributes f0 to f3 map to id, title, period and comment. For example, a row with
            // f0="7" and f1="Main" becomes SourceData id 7 titled "Main".
            for (Element item : XMLUtils.selectElements(doc, "//table/data/row")) {
                SourceData sourceData = new SourceData();
                sourceData.setId(Utils.parseInt(item.getAttribute("f0")));
                sourceData.setSourceTitle(item.getAttribute("f1"));
                sourceData.setPeriod(item.getAttribute("f2"));
                sourceData.setComment(item.getAttribute("f3"));
                list.add(sourceData);
            }
            sourceTableModel.setData(list);
        }
    }

    @Override
    public void newItem() {
        sourceEditor.init(module, getModuleId());
        // The id "new" is passed instead of a numeric row id when creating a source.
        sourceEditor.setId("new");
        sourceEditor.setData();
        sourceEditor.setVisible(true);
    }

    @Override
    public void editItem() {
        SourceData sourceData = sourceTableModel.getSelectedRow();

        // With no row selected, the method does nothing and the editor stays as it was.
        if (sourceData == null) {
            return;
        }

        // The id is kept in the inherited field as a string, since the editor takes it in that
        // form.
        this.id = String.valueOf(sourceData.getId());

        sourceEditor.init(module, getModuleId());
        sourceEditor.setId(id);
        sourceEditor.setData();
        sourceEditor.setVisible(true);
    }

    @Override
    public void deleteItem() {
        SourceData sourceData = sourceTableModel.getSelectedRow();
        if (sourceData == null) {
            return;
        }

        this.id = String.valueOf(sourceData.getId());

        // The request is sent only if the user answers Yes; No or closing the dialog leaves the
        // source in place.
        int action = JOptionPane.showConfirmDialog(JOptionPane.getRootFrame(), "Удалить источник?", "Удаление", JOptionPane.YES_NO_OPTION);

        if (action == JOptionPane.YES_OPTION) {
            Request request = new Request();
            request.setModule("load");
            request.setAction("DeleteSource");
            request.setAttribute("id", id);
            request.setModuleId(getModuleId());
            // The table is reloaded after the request whether or not the status check passed.
            ClientUtils.checkStatus(getDocument(request));
            setData();
        }
    }

    private void editor_componentHidden(ComponentEvent e) {
        setData();
    }

    /**
     * The columns are the id column followed by the title, period and comment columns, in the same
     * order as the f1 to f3 attributes.
     */
    class SourceTableModel extends BGTableModel<SourceData> {

        public SourceTableModel() {
            super(SourceTableModel.class.getName());
        }

        @Override
        protected void initColumns() {
            addColumnId();
            addColumn("Название источника", 200, 200, 200, "sourceTitle", false, HorizontalAlignmentTableCellRenderer.LEFT());
            addColumn("Период", 200, 200, 200, "period", false, HorizontalAlignmentTableCellRenderer.CENTER());
            addColumn("Комментарий", -1, -1, -1, "comment", false, HorizontalAlignmentTableCellRenderer.LEFT());
        }
    }

    /**
     * Holds one table row, filled by setDocument from the attributes of a reply row.
     */
    public static class SourceData {
        private int id;
        private String sourceTitle;
        private String period;
        private String comment;

        public int getId() {
            return id;
        }

        public String getSourceTitle() {
            return sourceTitle;
        }

        public String getPeriod() {
            return period;
        }

        public String getComment() {
            return comment;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setSourceTitle(String sourceTitle) {
            this.sourceTitle = sourceTitle;
        }

        public void setPeriod(String period) {
            this.period = period;
        }

        public void setComment(String comment) {
            this.comment = comment;
        }
    }
}
