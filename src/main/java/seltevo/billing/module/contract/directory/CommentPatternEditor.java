/*
 * A panel that lists comment patterns (id, title, pattern text) in a table and lets the user
 * create, edit, delete and refresh them through server requests. Every request carries the module
 * and mode 17. setData sends ListDirectory and passes a successful reply to setDocument, which
 * rebuilds the table model. Action commands arrive in actionPerformed, and double-clicks open the
 * Editor dialog. After a successful delete or save, the list is reloaded with setData.
 */
package seltevo.billing.module.contract.directory;

import seltevo.billing.module.admin.TransferManager;
import seltevo.billing.module.common.BGBorderFactory;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.common.BGEditorDialog;
import ru.seltevo.bgbilling.client.common.BGPanel;
import ru.seltevo.bgbilling.client.common.BGTitleBorder;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.client.table.BGTableModel;
import ru.seltevo.common.model.IdTitle;

public class CommentPatternEditor
	extends BGPanel
{
	/**
	 * Directory mode sent with every list, delete and update request.
	 */
	private int mode;
	private String nameEditor;
	private PatternTableModel patternTableModel = new PatternTableModel(PatternTableModel.class.getName());
	/**
	 * Table bound to patternTableModel; the selected row is read back through the model rather
	 * than the table.
	 */
	private BGUTable table = new BGUTable(patternTableModel);
	
	@Override
	public void init(String module, int moduleId)
	{
		super.init(module, moduleId);
	}
	
	public CommentPatternEditor()
	{
		nameEditor = "Справочник шаблонов комментариев";
		mode = 17;
		
		// Layout errors are only printed, so the panel is still constructed.
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Single selection, so edit and delete always act on one row.
		table.getSelectionModel().setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
	}

	private void jbInit() throws Exception
	{	
		table.setBorder( BGBorderFactory.createEmptyBorder() );
		table.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				// Ignores clicks made without the left button, so only a left double-click opens
				// the editor on the selected row.
				if( (e.getModifiers() & MouseEvent.BUTTON1_MASK) == 0 )
					return;
						
				if( e.getClickCount() == 2 )
					editItem();
			}
		});
		
		setLayout(new GridBagLayout());
		setBorder(new BGTitleBorder(nameEditor));
			
		add( new JScrollPane( table ),
				new GridBagConstraints( 0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets( 0, 5, 5, 5 ), 0, 0) );	
	}
	
	@Override
	public void setData()
	{
		Request request = new Request();
		request.setModule( module );
		request.setAction( "ListDirectory" );
			
		request.setAttribute( "mode", mode );
			
		// The table is left unchanged when the reply's status check fails.
		Document doc = TransferManager.getDocument( request );
		if( ClientUtils.checkStatus( doc ) ){
			setDocument( doc );
		}
	}
		
	@Override
	public void setDocument(Document doc)
	{
		List<ContractPatternItem> patterns = new ArrayList<ContractPatternItem>();
		// Each data row's attributes f0, f1 and f2 give the pattern's id, title and pattern text.
		for (Element element : XMLUtils.selectElements(doc, "//table/data/row"))
		{		
				ContractPatternItem contractPattern = new ContractPatternItem();
				contractPattern.setId(Utils.parseInt(element.getAttribute("f0")));
				contractPattern.setTitle(element.getAttribute("f1"));
				contractPattern.setPattern(element.getAttribute("f2"));
					
				patterns.add(contractPattern);
		}
		
		// Replaces the whole table content, so rows removed on the server disappear from the list.
		patternTableModel.setData(patterns);
	}
	
	@Override
	public void actionPerformed(ActionEvent actionEvent)
	{
		String actionCommand = actionEvent.getActionCommand();
		if ("newItem".equals(actionCommand))
		{
			newItem();
		} else
		if ("editItem".equals(actionCommand))
		{
			editItem();
		} else
		if ("deleteItem".equals(actionCommand))
		{
			// Deletion needs a selected row, then a confirmation showing its title, before any
			// request is sent.
			ContractPatternItem contractPattern = patternTableModel.getSelectedRow();
			if ( contractPattern == null )
			{
				ClientUtils.showErrorMessageDialog( "Выберите строку для удаления!" );
				return;
			}
			
			if (!ClientUtils.confirmDelete( patternTableModel.getSelectedRow().getTitle() ) )
			{
				return;
			}
			
			Request request = new Request();
			request.setModule( module );
			request.setAction( "DeleteDirectoryItem" );
			
			request.setAttribute( "mode", mode );
			request.setAttribute( "id", patternTableModel.getSelectedRow().getId() );
			// Stops without reloading when the server reports an error.
			if( !ClientUtils.checkStatus( TransferManager.getDocument(request ) ) ){
				return;
			}
			setData();
		} else
		if ("refresh".equals(actionCommand))
		{
			setData();
		}
	}
	
	@Override
	public void newItem(){
		 // A new item starts with id -1 and an empty pattern, and the same Editor saves it with
		 // UpdateDirectoryItem.
		 new Editor("Создание шаблона комментария", new ContractPatternItem()).open();
	}
	
	@Override
	public void editItem(){
		// Opens the editor on the selected pattern, or reports that no row is selected.
		patternTableModel.optSelectedRow().ifPresentOrElse (
			contractPattern -> new Editor( "Редактирование шаблона комментария", contractPattern ).open(),
			() -> ClientUtils.showErrorMessageDialog( "Выберите строку для редактирования!" )
		);
	}
	
	class PatternTableModel extends BGTableModel<ContractPatternItem>
	{
		public PatternTableModel(String name)
		{
			super(name);
		}
		
		@Override
		protected void initColumns()
		{
			// Columns after the id bind to the title and pattern properties of
			// ContractPatternItem.
			addColumnId();
			addColumn("Название", 150, 250, 500, "title", true, HorizontalAlignmentTableCellRenderer.LEFT());
			addColumn("Шаблон", 150, 150, -1, "pattern", true, HorizontalAlignmentTableCellRenderer.LEFT());
		}
	}
	
	public class ContractPatternItem
		extends IdTitle
	{
		/**
		 * Empty by default, so the pattern field of a new item shows no text.
		 */
		private String pattern = "";
		
		public ContractPatternItem()
		{
			// -1 is the id that newItem's items carry into the update request.
			setId(-1);
		}
		
		public String getPattern()
		{
			return pattern;
		}
	
		public void setPattern(String pattern)
		{
			this.pattern = pattern;
		}
	}
	
	/**
	 * Диалог редактирования шаблона комментария
	 */
	class Editor
		extends BGEditorDialog<ContractPatternItem>
	{
		private JTextField title = new JTextField(50);
		private JTextField pattern = new JTextField();
		
		public Editor(String title, ContractPatternItem data)
		{
			super(title, data);
		}
	
		@Override
		public void doDialogPanel()
		{
			
			// Fixes the title field's height at 24 pixels and keeps its preferred width of 50
			// columns.
			title.setPreferredSize(new Dimension(title.getPreferredSize().width, 24));
			
			// With GridBagConstraints.RELATIVE rows, the labels and fields stack vertically in one
			// column: label, field, label, field.
			panel.add(new JLabel("Название:"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 5), 0, 0));
			panel.add(title, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			
			panel.add(new JLabel("Шаблон:"), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
			panel.add(pattern, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		
			// Loads the item's current title and pattern into the fields.
			title.setText(data.getTitle());
			pattern.setText(data.getPattern());
		}
		
		@Override
		public boolean doApply() throws Exception
		{
			// A blank or whitespace-only title is rejected: the method returns false without
			// sending anything.
			if (title.getText().trim().length() == 0)
			{
				ClientUtils.showErrorMessageDialog( "Введите наименование" );
				return false;
			}
			
			Request request = new Request();
			request.setModule( CommentPatternEditor.this.module );
			request.setAction( "UpdateDirectoryItem" );
			
			request.setAttribute( "mode", CommentPatternEditor.this.mode );
			// The id is -1 for new items, and the title and pattern are sent trimmed.
			request.setAttribute( "id", data.getId() );
			request.setAttribute( "title", title.getText().trim() );
			request.setAttribute( "pattern", pattern.getText().trim() );
			// The list is reloaded only after a successful reply.
			if( ClientUtils.checkStatus( TransferManager.getDocument( request ) ) ){
				CommentPatternEditor.this.setData();
			}
			return true;
		}
	}
}
