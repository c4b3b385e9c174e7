/*
 * Shows a contract's web-password tools in two columns: on the left, a form that e-mails the
 * password to checked or typed addresses; on the right, a form that sets a new password above a
 * paged, sortable log table from the "WebPassword" data source. setData first rebuilds the e-mail
 * list and then loads the current page of the table, so the two halves refresh together. An
 * UpdateContractEmailEvent for the shown contract refreshes only the e-mail list. Changing the
 * sort order or paging through the page panel reloads the table, and a successful password save
 * reloads the whole panel with no sort.
 */
package ru.seltevo.bgbilling.kernel.contract.base.client;

import seltevo.billing.module.common.BGControlPanelListSelect;
import seltevo.billing.module.common.CheckListCellRenderer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.RowSorterEvent;
import javax.swing.event.RowSorterListener;

import org.bushe.swing.event.EventBus;
import org.bushe.swing.event.EventSubscriber;
import org.json.JSONObject;

import ru.seltevo.bgbilling.client.common.BGButton;
import ru.seltevo.bgbilling.client.common.BGControlPanelPages;
import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.event.UpdateContractEmailEvent;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.bgbilling.common.model.BGUListItem;
import ru.seltevo.bgbilling.kernel.contract.api.common.service.ContractService;
import ru.seltevo.bgbilling.kernel.contract.api.common.util.CustomerUtils;
import ru.seltevo.bgbilling.kernel.table.client.BGDataSourceTableModel;
import ru.seltevo.bgbilling.kernel.table.common.bean.BGUTableParams;
import ru.seltevo.oss.kernel.entity.common.bean.EntityAttrEmail;
import ru.seltevo.oss.kernel.entity.common.bean.enums.EntitySpecAttrType;

public class ContractSubPanel_Password
    extends ContractSubPanel
    implements EventSubscriber<UpdateContractEmailEvent>
{
    /**
     * Filled by loadData, which also updates pagePanel and recordCountLabel for the loaded page.
     */
    private BGDataSourceTableModel tableModel = new BGDataSourceTableModel("WebPassword");
    /**
     * When checked, the save request carries set_pswd=1; otherwise that attribute is null.
     */
    private JCheckBox generate = new JCheckBox("авто");
    private JPasswordField password = new JPasswordField();
    /**
     * Holds the current page index; setData reads it, so anything that needs a particular page
     * must set it before calling setData.
     */
    private BGControlPanelPages pagePanel = new BGControlPanelPages();
    /**
     * Rebuilt from scratch by setEmailData; the titles of checked items become recipient
     * addresses.
     */
    private BGControlPanelListSelect emailList = new BGControlPanelListSelect();
    /**
     * Free text appended as-is after the checked addresses when sending; setEmailData clears it on
     * every successful rebuild.
     */
    private JTextArea customEmails = new JTextArea(5, 10);
    private JLabel recordCountLabel = new JLabel();

    /**
     * A jbInit failure is only printed, so construction still completes and the panel still
     * subscribes to the bus.
     */
    public ContractSubPanel_Password()
    {
        try
        {
            jbInit();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        // The subscription receives events for every contract; onEvent does the filtering.
        EventBus.subscribe(UpdateContractEmailEvent.class, this);
    }

    @Override
    public void onEvent(UpdateContractEmailEvent event)
    {
        // Only the e-mail list is reloaded here; the log table and the custom address text area
        // are left as they are.
        if(event.getContractId() == getContractId())
        {
            setEmailData();
        }
    }

    /**
     * The send panel has zero horizontal weight, so it keeps its fixed width and the log column
     * takes all extra width.
     */
    private void jbInit()
        throws Exception
    {
        this.setLayout(new GridBagLayout());

        this.add(getSendPasswordPanel(), new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));

        this.add(getLogPanel(), new GridBagConstraints(1, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 5, 0), 0, 0));
    }

    private JPanel getSendPasswordPanel()
    {
        customEmails.setMargin(new Insets(3, 3, 3, 3));

        // Renders each item as two-line HTML: a large italic name and a smaller grey address.
        // Example: "A <b>" becomes a name div with "A " followed by a grey div with "&lt;b>".
        final CheckListCellRenderer<BGUListItem> cellRenderer = new CheckListCellRenderer<BGUListItem>()
        {
            @Override
            public void setText(String text)
            {
                StringBuilder str = new StringBuilder(
                        "<html><div style='font-size: 15pt; font-style: italic; margin-top: 3px; margin-left: 3px;'>");

                // When the text begins with "<", there is no name part, so the first div gets a
                // fixed prefix instead of being empty.
                str.append(text.startsWith("<") ? "?????" : "");

                // Only the first "<" is replaced: it closes the name div, opens the address div
                // and is re-added as an escaped "&lt;" so HTML shows it as text.
                str.append(text.replaceFirst("<", "</div><div style='font-size: 11pt; color: #a0a0a0;'>&lt;"));
                // Closes whichever div is open: the address div if a "<" was found, otherwise the
                // single name div.
                str.append("</div></html>");

                super.setText(str.toString());
            }
        };
        emailList.getList().setCellRenderer(cellRenderer);

        BGButton sendButton = new BGButton("Отправить");
        sendButton.addActionListener(this::sendButton_actionPerformed);

        JPanel customEmailPanel = new JPanel(new GridBagLayout());
        // The width is read before any children are added; the height is fixed at 200 for both the
        // minimum and the preferred size.
        Dimension dimension = customEmailPanel.getPreferredSize();
        dimension.setSize(dimension.width, 200);
        customEmailPanel.setMinimumSize(dimension);
        customEmailPanel.setPreferredSize(dimension);
        customEmailPanel.setBorder(new BGTitleBorder(" Другие e-mail адреса  "));
        customEmailPanel.add(new JScrollPane(customEmails), new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        customEmailPanel.add(new CommentLabel("( каждый адрес на новой строке )"), new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));

        // A fixed width of 350 for both the minimum and the preferred size keeps the left column
        // from shrinking, since jbInit gives it no horizontal weight.
        JPanel panel = new TitlePanel(" Выслать пароль на e-mail ");
        dimension = panel.getPreferredSize();
        dimension.setSize(350, dimension.height);
        panel.setMinimumSize(dimension);
        panel.setPreferredSize(dimension);
        panel.add(emailList, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        panel.add(customEmailPanel, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        panel.add(sendButton, new GridBagConstraints(0, 2, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
        return panel;
    }

    private JPanel getLogPanel()
    {
        final BGUTable table = new BGUTable(tableModel);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // The page is reset to 1 before setData, because setData reads the page from pagePanel;
        // without the reset, a new sort would open on the old page number.
        table.getRowSorter().addRowSorterListener(new RowSorterListener()
        {
            @Override
            public void sorterChanged(RowSorterEvent event)
            {
                if(event.getType() == RowSorterEvent.Type.SORT_ORDER_CHANGED)
                {
                    pagePanel.setPageIndex(1);
                    setData(table.getSort());
                }
            }
        });

        // The field starts empty each time the panel is built; nothing here fills it with the
        // stored password.
        password.setText("");
        password.setMinimumSize(new Dimension(110, 24));
        password.setPreferredSize(new Dimension(114, 24));
        password.setColumns(20);
        password.setHorizontalAlignment(SwingConstants.CENTER);

        BGButton buttonOK = new BGButton("OK");
        buttonOK.addActionListener( e->{ saveButton_actionPerformed(e); });

        JPanel editPasswordPanel=new JPanel(new GridBagLayout());
        editPasswordPanel.add(new JLabel("Пароль:"), new GridBagConstraints(0, 0, 1, 1, 0.0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 5), 0, 0));
        editPasswordPanel.add(password, new GridBagConstraints(1, 0, 1, 1, 1.0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 5), 0, 0));
        editPasswordPanel.add(generate, new GridBagConstraints(2, 0, 1, 1, 0.0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 5), 0, 0));
        editPasswordPanel.add(buttonOK, new GridBagConstraints(3, 0, 1, 1, 0.0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 5), 0, 0));

        // Only property names starting with "to" trigger a reload with the table's current sort;
        // other page panel property changes and null names are ignored.
        pagePanel.addPropertyChangeListener(new PropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent event)
            {
                String propertyName = event.getPropertyName();
                if(propertyName != null && propertyName.startsWith("to"))
                {
                    setData(table.getSort());
                }
            }
        });

        JPanel topPanel = new JPanel(new GridBagLayout());
        topPanel.add(editPasswordPanel, new GridBagConstraints(0, 0, 1, 1, .0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        // The count label takes all spare width and sits at its east edge, which pushes pagePanel
        // to the right end of the row.
        topPanel.add(recordCountLabel, new GridBagConstraints(1, 0, 1, 1, 1.0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
        topPanel.add(pagePanel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));

        JPanel panel = new JPanel(new GridBagLayout());
        panel.add(topPanel, new GridBagConstraints(0, 0, 1, 1, .0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        panel.add(new JScrollPane(table), new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 0, 5), 0, 0));
        return panel;
    }

    /**
     * A null sort lets the table model load with no explicit ordering.
     */
    @Override
    public void setData()
    {
        setData(null);
    }

    /**
     * setEmailData catches its own errors, so a failure loading e-mails never stops the table from
     * loading.
     */
    @SuppressWarnings("unchecked")
    protected void setData(String[] sort)
    {
        setEmailData();

        try
        {
            // The page comes from pagePanel and the sort comes from the caller, usually the
            // table's current sort.
            BGUTableParams tableParams = new BGUTableParams()
                    .setContractId(getContractId())
                    .setPage(pagePanel.getPage())
                    .setSort(sort);
            tableModel.loadData(getKernelContext(), tableParams, pagePanel, recordCountLabel);
        }
        catch(Exception ex)
        {
            ClientUtils.showErrorMessageDialog(ex);
        }
    }

    /**
     * Rebuilds the list in order: the customer's contact e-mails first, if a customer is present,
     * then the contacts of each e-mail-type contract parameter. Every item gets id 0 and
     * duplicates are added again. If the service call throws, the items already added stay and the
     * custom text is not cleared.
     */
    public void setEmailData()
    {
        try
        {
            DefaultListModel<BGUListItem> model = emailList.getListModel();
            model.clear();

            JSONObject customer = getContext().getCustomer();
            if(customer != null)
            {
                CustomerUtils.getContactEmails(customer)
                        .forEach(c -> model.addElement(new BGUListItem(0, c.toString())));
            }

            getContext()
                .getWebService(ContractService.class, 0)
                .contractParameterMapByType(getContractId(), EntitySpecAttrType.EMAIL.getCode())
                .getMap()
                .forEach((pid, emailParameter) ->{
                        // Null parameter values are skipped; each non-null value is cast to
                        // EntityAttrEmail.
                        if(emailParameter != null)
                            {
                                ((EntityAttrEmail) emailParameter).getContactList()
                                    .forEach(c -> model.addElement(new BGUListItem(0, c.toString())));
                        }
                });

            customEmails.setText("");
        }
        catch(Exception ex)
        {
            ClientUtils.showErrorMessageDialog(ex);
        }
    }

    /**
     * Builds one newline-separated string: the title of each checked item followed by "\n", then
     * the raw custom text. Example: with "a" and "b" checked and custom text "c", it sends
     * "a\nb\nc".
     */
    private void sendButton_actionPerformed(ActionEvent e)
    {
        StringBuffer list = new StringBuffer();
        DefaultListModel<BGUListItem> model = (DefaultListModel<BGUListItem>)emailList.getList().getModel();
        for(int i = 0; i < model.getSize(); i++)
        {
            BGUListItem item = model.elementAt(i);
            if(item.isSelected())
            {
                list.append(item.getTitle());
                list.append("\n");
            }
        }
        list.append(customEmails.getText());

        // The check is on length only, so it fails only when nothing is checked and the text area
        // is empty.
        if(list.length() == 0)
        {
            ClientUtils.showErrorMessageDialog("Не указан не один адрес!");
        }
        else
        {
            try
            {
                getContext()
                    .getPort(ContractService.class)
                    .sendWebPasswordOfContractToEmail(list.toString(), getContractId());
                ClientUtils.showMessageDialog("Отправлено");
            }
            catch(BGException ex)
            {
                ClientUtils.showErrorMessageDialog(ex);
            }
        }
    }


    /**
     * Sends the typed characters as "value", plus set_pswd=1 when "авто" is checked. Only a
     * successful status reloads the panel, and that reload uses no sort.
     */
    private void saveButton_actionPerformed(ActionEvent e)
    {
        char[] passwordChars = password.getPassword();
        Request request = new Request()
            .setModule(module)
            .setAction("UpdateContractPassword")
            .setContractId(getContractId())
            .setAttribute("value", new String(passwordChars))
            .setAttribute("set_pswd", generate.isSelected() ? "1" : null);
        if(ClientUtils.checkStatus(getDocument(request)))
        {
            setData();
        }
    }

    /**
     * A small italic dark-grey hint label placed under the custom address area.
     */
    class CommentLabel extends JLabel
    {
        public CommentLabel(String text)
        {
            super(text);
            setFont(new Font("SansSerif", Font.ITALIC, 10));
            setForeground(Color.DARK_GRAY);
        }
    }

    /**
     * A GridBag panel with a titled border; callers add children with their own constraints.
     */
    class TitlePanel extends JPanel
    {
        TitlePanel(String borderTitle)
        {
            setLayout(new GridBagLayout());
            setBorder(new BGTitleBorder(borderTitle));
        }
    }
}
