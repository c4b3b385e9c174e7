/*
 * Swing panel that lists billing users in a paged table, with a filter bar above it and an editor
 * that opens in the lower half of a split pane. Every filter change goes back to page one and runs
 * the "refresh" action, which asks UserService for users by field, text, status, page and role,
 * then fills the table, the page control and the record count. The role list is cached in
 * roleItems and shared by the role filter, the table's role column and the editor. The cache is
 * reloaded after the new and edit actions or a RoleUpdateEvent from the event bus empty it. The
 * actions use tableModel and splitPane, which exist only after jbInit has run.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.client;

import seltevo.billing.module.common.BGComboBox;
import seltevo.billing.module.common.ComboBoxItem;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.bushe.swing.event.EventBus;
import org.bushe.swing.event.EventSubscriber;

import ru.seltevo.bgbilling.client.common.BGControlPanelPages;
import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.RoleItem;
import ru.seltevo.bgbilling.kernel.bgsecure.common.service.RoleService;
import ru.seltevo.bgbilling.kernel.bgsecure.common.service.UserService;
import ru.seltevo.bgbilling.kernel.module.common.bean.User;
import ru.seltevo.bgbilling.kernel.module.common.event.RoleUpdateEvent;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.BGUComboBox;
import ru.seltevo.common.client.table.BGTableModel;
import ru.seltevo.common.model.GuiTitlable;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.Page;
import ru.seltevo.common.model.SearchResult;

public class UserManager extends BGUPanel implements EventSubscriber<RoleUpdateEvent>
{
	/**
	 * Divider width the split pane had when it was created. startEdit restores it, because the
	 * divider is kept at 0 while no editor is shown.
	 */
	private int dividerSize;
    private JSplitPane splitPane;
    private JLabel recordCountLabel = new JLabel();
    private UserEditor editor;
    /**
     * Cache of roles filled by getRoleItems. Clearing it makes the next getRoleItems call fetch
     * the list from roleService again.
     */
    private List<RoleItem> roleItems = null;
    private JTextField filterValue = new JTextField();
    /**
     * Picks the user attribute that the text in filterValue is matched against. The selected
     * item's field key is sent to findUsers.
     */
    private BGComboBox<FilterField> filterField = new BGComboBox<FilterField>();
    /**
     * Status filter. The refresh action parses each item's id with Integer.parseInt, so the ids
     * must stay numeric.
     */
    private BGComboBox<ComboBoxItem> typeBox = new BGComboBox<ComboBoxItem>();
    private BGUComboBox<IdTitle> roleFilter = new BGUComboBox<IdTitle>();
    private BGControlPanelPages pagePanel = new BGControlPanelPages();
    private UserTableModel tableModel;
    private RoleService roleService = null;

	public UserManager(RoleService roleService)
	{			
		this.roleService = roleService;
		// The first argument is the key sent to findUsers as the search field. The second is the
		// label shown in the combo box.
		filterField.addItem( new FilterField("name", "Имя пользователя"));
		filterField.addItem( new FilterField("login", "Логин пользователя"));
		filterField.addItem( new FilterField("email", "E-mail"));
		filterField.addItem( new FilterField("descr", "Описание"));
	}

	@Override
	protected void jbInit() throws BGException
	{
		tableModel = new UserTableModel();
        BGUTable table = new BGUTable( tableModel );
        // A double click on a row runs the same "edit" action, which opens the editor for the
        // selected row.
        table.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent mouseEvent)
            {
                if (mouseEvent.getClickCount() == 2) {
                	performAction("edit");
                }
            }
        });

        // The table sits on top as the left component. startEdit later places the editor below it
        // as the right component.
        splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        splitPane.setLeftComponent( new JScrollPane( table ) );
        // Resize weight 1.0 gives all extra height to the table rather than the editor.
        splitPane.setResizeWeight(1.0);
        dividerSize = splitPane.getDividerSize();
        // With the divider hidden, the split pane looks like a plain table until an editor is
        // opened.
        splitPane.setDividerSize(0);

        setLayout( new GridBagLayout() );
        // The top panel gets weight y 0 and the split pane weight y 1, so only the table area
        // grows vertically.
        add( getTopPanel(), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0) );
        add( splitPane, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0) );
        
        // Registers onEvent for role changes, so the cached roles, the role filter and the editor
        // get fresh data.
        EventBus.subscribe(RoleUpdateEvent.class, this);
    }

	private JPanel getTopPanel() throws BGException
    {
        JPanel panel = new JPanel(new GridBagLayout());
        panel.add(getFilterPanel(), new GridBagConstraints( GridBagConstraints.RELATIVE, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        panel.add(getPagePanel(), new GridBagConstraints( GridBagConstraints.RELATIVE, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
        return panel;
    }

    private JPanel getPagePanel()
    {
        // Only property changes whose name begins with "to" reload data. The refresh action reads
        // the page to load from pagePanel.
        pagePanel.addPropertyChangeListener( e -> {
        	String name = e.getPropertyName();
        	if (  name != null && name.startsWith("to") )
        		performAction("refresh");
        });
        JPanel panel = new JPanel(new GridBagLayout());
        panel.add(recordCountLabel, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
        panel.add(pagePanel, new GridBagConstraints(1, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 15, 0, 5), 0, 0));
        return panel;
    }

    private void doFilter()
    {
        // Goes back to page 1 before reloading, so a narrower filter does not request a page past
        // the end of the new result.
        pagePanel.setPageIndex(1);
        performAction( "refresh");
    }

    private JPanel getFilterPanel() throws BGException
    {
    	// Every insert or removal in the text field reruns the search, so each keystroke sends one
    	// query.
    	filterValue.getDocument().addDocumentListener(new DocumentListener()
        {
            public void removeUpdate(DocumentEvent e)
            {
            	doFilter();
            }

            public void insertUpdate(DocumentEvent e)
            {
            	doFilter();
            }

            public void changedUpdate(DocumentEvent e)
            {
            	doFilter();
            }
        });

    	// These ids are the status codes passed to findUsers. -1 is the entry for all statuses.
    	typeBox.addItem(new ComboBoxItem("-1", "Все"));
        typeBox.addItem(new ComboBoxItem("0", "Работает"));
        typeBox.addItem(new ComboBoxItem("1", "Заблокирован"));
        typeBox.addActionListener((e) -> doFilter());
        // The roles are loaded before the item listener is attached, so filling the combo box
        // cannot start a search.
        setDataRoleFilter();
        // Only SELECTED events search. A change of selection also fires DESELECTED for the old
        // item, which would otherwise cause a second query.
        roleFilter.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                doFilter();
            }
        });

        JPanel constrPanel = new JPanel(new GridBagLayout());
        constrPanel.setBorder(new BGTitleBorder("Фильтр"));
        constrPanel.add( filterField, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0) );
        constrPanel.add( filterValue, new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0) );
        constrPanel.add( new JLabel("Статус"), new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0) );
        constrPanel.add( typeBox, new GridBagConstraints(3, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0) );
        constrPanel.add( new JLabel("Роль"), new GridBagConstraints(4, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0) );
        constrPanel.add( roleFilter, new GridBagConstraints(5, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0) );

		JPanel panel = new JPanel(new GridBagLayout());
		panel.add( constrPanel, new GridBagConstraints(0, 0, 3, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0) );
		
		return panel;
    }    

	private void setDataRoleFilter() throws BGException
	{
		List<IdTitle> roles = new ArrayList<>();
        // The placeholder entry comes first with id 0. When it is selected, refresh sends 0 as the
        // role id.
        roles.add(new IdTitle(0, "----------------"));
        roles.addAll(getRoleItems());
        roleFilter.setData(roles);
	}

	@Override
    protected void initActions()
    {
		// doInBackground fetches one page of users, and done applies that result to the table, the
		// page control and the count label.
		new AsyncAction<SearchResult<User>>( "refresh", "Обновить" )
        {
			@Override
	        protected SearchResult<User> doInBackground() throws Exception
	        {
                int selectedRoleItem;
                // When nothing is selected in the role filter, -1 is sent.
                selectedRoleItem = roleFilter.getSelectedItem() != null ? roleFilter.getSelectedItem().getId() : -1;
		        // Arguments in order: search field key, search text, status code from typeBox, -1,
		        // current page from pagePanel, role id.
		        return getContext().getWebService( UserService.class ).findUsers(filterField.getSelectedItem().getField(), filterValue.getText(), Integer.parseInt(typeBox.getSelectedId()), -1, pagePanel.getPage(), selectedRoleItem);
	        }
			
			@Override
            protected void done(SearchResult<User> result) throws Exception
            {
				// A null result clears the table, resets the page control with a new Page and
				// shows a count of 0.
				tableModel.setData( result != null ? result.getList() : new ArrayList<User>() );
	            pagePanel.setPage( result != null ? result.getPage() : new Page() );
	            recordCountLabel.setText("Всего записей: " + (result != null ? result.getPage().getRecordCount() : 0) );
            }
        };
        new BGActionNew( (e) -> {
        	// Emptying the cache makes the next getRoleItems call, for example from the table's
        	// role column, reload roles from roleService.
        	roleItems.clear();
        	User user = new User();
        	user.setRoleId(-1);
        	startEdit(user);      	
        });
        new BGActionEdit( (e) -> { 
    		User user = tableModel.getSelectedRow();
    		if( user == null )
    		{
                JOptionPane.showMessageDialog( JOptionPane.getRootFrame(), "Выберите пользователя для редактирования" );
                return;
    		}
    		roleItems.clear();
    		startEdit(user);
        });
		new BGActionDelete( (e) -> {
	    	User user = tableModel.getSelectedRow();
	    	if (user == null)
	    	{
	            JOptionPane.showMessageDialog( JOptionPane.getRootFrame(), "Выберите пользователя для удаления" );
	            return;
	    	}
	        // The user is deleted only after a Yes answer. The current page is then reloaded so
	        // the removed row disappears.
	        if (JOptionPane.showConfirmDialog(JOptionPane.getRootFrame(), "Удалить пользователя?", "Удаление", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
	        	getContext().getWebService( UserService.class ).deleteUser( user.getId() );
	        	performAction("refresh");
	        }
		});
    }
	
	private UserEditor getUserEditor() throws BGException
    {
        // The editor is built once and reused for every later new or edit. Its role list and hide
        // listener are set up only here.
        if (editor == null) {
        	editor = new UserEditor(getContext());
        	editor.performAction("refresh");
            editor.setRoleItems(getRoleItems());
            editor.setBorder(new BGTitleBorder("Редактор"));
            editor.addComponentListener(new ComponentAdapter()
            {
                @Override
                public void componentHidden(ComponentEvent e)
                {
                    splitPane.setDividerSize(0);
                    String lastActionCommand = editor.getLastActionCommand();
                    if (Utils.notBlankString(lastActionCommand) && lastActionCommand.equals("ok")) {
                        performAction( "refresh" );
                    }
                }
            });
        }
        return editor;
    }
	
	private void startEdit( User user ) throws BGException
    {
		// getUserEditor returns the same cached instance on both calls and creates it on the
		// first.
		getUserEditor().setUser( user );
		splitPane.setDividerSize(dividerSize);
		splitPane.setRightComponent(getUserEditor());
    }
	
	private List<RoleItem> getRoleItems() throws BGException
    {
        // Fetches roles only when the cache is empty, so one call serves the filter, the table and
        // the editor until something clears the cache.
        if (Utils.isEmptyCollection(roleItems)) {
            roleItems = roleService.getRoleItems(false, true);
        }
        return roleItems;
    }
	
	/**
	 * Pairs a server-side search field key with its display title. toString and getGuiTitle both
	 * return the title, so combo boxes show the label.
	 */
	class FilterField implements GuiTitlable
    {
		private String field;
		private String title;
		
		public FilterField(String field, String title)
		{
			this.field = field;
			this.title = title;
		}
		
        public String getField()
		{
			return field;
		}
        
        public void setField( String field )
        {
        	this.field = field;
        }
		
        public String getTitle()
        {
        	return title;
        }
        
        public void setTitle( String title )
        {
        	this.title = title;
        }
		
		@Override
		public String toString()
		{
			return title;
		}
		
		@Override
        public String getGuiTitle()
        {
	        return title;
        }
    }
	
	private class UserTableModel extends BGTableModel<User>
    {
        public UserTableModel() throws BGException
        {
            super( UserTableModel.class.getName() );
        }

        @Override
        protected void initColumns()
        {
            addColumnId();
            addColumn( "Полное имя", -1, 90, -1, "name", true, HorizontalAlignmentTableCellRenderer.LEFT() );
            addColumn( "Логин", 150, 150, 150, "login", true, HorizontalAlignmentTableCellRenderer.LEFT() );
            addColumn( "E-mail", 100, 150, 180, "email", false, HorizontalAlignmentTableCellRenderer.LEFT() );
            addColumn( "Статус", 120, 120, 120, "status", true, HorizontalAlignmentTableCellRenderer.CENTER() );
            addColumn( "Роль", -1, 120, -1, "roleId", true, HorizontalAlignmentTableCellRenderer.LEFT() );
            addColumn( "Описание", -1, 400, -1, "description", false, HorizontalAlignmentTableCellRenderer.LEFT() );
        }

        @Override
        public Object getValue( User user, int column ) throws BGException
        {
        	Object result = "";

        	String identifier = getIdentifier( column );
    		if ("status".equals(identifier))
			{
    			result = user.getStatusString();
			} else if ("roleId".equals(identifier) && Utils.notEmptyCollection(getRoleItems()))
			{
				// Maps the user's role id to that role's title by a linear search of the cached
				// roles. An id with no match shows "<не установлена>". When the role list is
				// empty, the base model's value is shown instead.
				result = getRoleItems().stream().filter(r -> r.getId() == user.getRoleId()).findFirst().map(IdTitle::getTitle).orElse("<не установлена>");
			} else
			{
            	result = super.getValue(user, column);
			}
    		return result;
        }
    }

	@Override
	public void onEvent(RoleUpdateEvent event) {
		try {
			roleItems.clear();
			setDataRoleFilter();
			if (editor != null) {
				editor.setRoleItems(getRoleItems());
			}
		} catch (BGException ex) {
			ClientUtils.showErrorMessageDialog(ex);
		}
	}
}
