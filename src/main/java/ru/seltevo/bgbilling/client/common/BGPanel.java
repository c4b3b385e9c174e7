package ru.seltevo.bgbilling.client.common;

import seltevo.billing.module.admin.DialogContractSelect;

import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.InputStream;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import org.w3c.dom.Document;

import ru.seltevo.bgbilling.client.BGClientBase;
import ru.seltevo.bgbilling.client.help.HelpViewer;
import ru.seltevo.bgbilling.client.util.ClientSetup;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.bean.Request;
import ru.seltevo.common.client.table.BGTableModel;

/**
 * Основной класс панелей старого образца: модуль, договор, данные по запросам к серверу
 * и команды панели инструментов (newItem, editItem, deleteItem, copyItem, refresh).
 */
public class BGPanel extends JPanel implements ActionListener
{
	/** Модуль (ключ модуля запросов к серверу). */
	protected String module = null;
	/** Идентификатор редактируемой записи. */
	protected String id = null;
	/** Имя ресурсного файла модуля. */
	protected String rb_name = null;
	/** XML-описание модуля. */
	protected Document moduleDoc = null;
	protected ClientSetup setup = ClientSetup.getInstance();
	protected boolean fl = false;
	protected boolean init = false;
	protected JDialog parentDialog = null;

	private int moduleId = 0;
	private int contractId = 0;
	private ClientContext context = null;

	public BGPanel()
	{
		super();
		// rb_name and moduleDoc are derived from the panel's own class at construction.
		initModuleDoc();
	}

	public BGPanel( LayoutManager layout )
	{
		super( layout );
		initModuleDoc();
	}

	/**
	 * The resource name (&lt;package&gt;.setup) and the module description (its tables) of the panel's package.
	 */
	private void initModuleDoc()
	{
		rb_name = ClientUtils.getRBName( this );
		moduleDoc = ClientUtils.getModuleDoc( rb_name );
	}

	public void init( String module, int mid )
	{
		this.module = module;
		// module is assigned before setModuleId, which clears the cached context, so the next
		// getContext sees both values.
		setModuleId( mid );
	}

	/**
	 * Контекст панели; строится по модулю и договору панели, данные клиента берутся из окружающего контекста.
	 */
	public ClientContext getContext()
	{
		// The context is built once and cached. setModuleId and setContractId drop it, so the next
		// call rebuilds it with the new ids.
		if( context == null )
		{
			ClientContext parent = ClientContext.get();
			// a panel built under a module's context (a tab of the module's config) has that module until init gives its own
			boolean inModule = getModuleId() <= 0 && parent != null && parent.getModuleId() > 0;
			context = new ClientContext( inModule ? parent.getModule() : module, inModule ? parent.getModuleId() : getModuleId(), getContractId(), rb_name, moduleDoc );
			if( parent != null )
			{
				// Customer data is copied from the surrounding context when this context is built.
				// Later changes there are not followed.
				context.setObjectId( parent.getObjectId() );
				context.setCustomer( parent.getCustomer() );
				context.setCustomerId( parent.getCustomerId() );
				context.setCustomerAccount( parent.getCustomerAccount() );
			}
		}
		return context;
	}

	public void setContext( ClientContext context )
	{
		// A context set here is used until setModuleId or setContractId clears it.
		this.context = context;
	}

	public ClientContext getKernelContext()
	{
		return ClientContext.getKernelContext();
	}

	public Document getDocument( Request request )
	{
		return getContext().getDocument( request );
	}

	public InputStream getInputStream( Request request )
	{
		return getContext().getInputStream( request );
	}

	public ClientSetup getSetup()
	{
		return setup;
	}

	public String getRbName()
	{
		return rb_name;
	}

	protected void getModuleDoc( Class<?> clazz )
	{
		moduleDoc = ClientUtils.getModuleDoc( clazz );
	}

	public String getModule()
	{
		return module;
	}

	public int getModuleId()
	{
		return moduleId;
	}

	public void setModuleId( int moduleId )
	{
		this.moduleId = moduleId;
		context = null;
	}

	public int getContractId()
	{
		return contractId;
	}

	public void setContractId( int contractId )
	{
		this.contractId = contractId;
		context = null;
	}

	public String getId()
	{
		return id;
	}

	public void setId( String id )
	{
		this.id = id;
	}

	/**
	 * Загрузка данных панели.
	 */
	public void setData()
		throws Exception
	{
	}

	public void setDocument( Document doc )
	{
	}

	/**
	 * Загрузка данных с выводом ошибки в диалог.
	 */
	public void trySetData()
	{
		try
		{
			setData();
		}
		catch( Exception e )
		{
			ClientUtils.showErrorMessageDialog( e );
		}
	}

	public void trySetDocument( Document doc )
	{
		try
		{
			setDocument( doc );
		}
		catch( Exception e )
		{
			ClientUtils.showErrorMessageDialog( e );
		}
	}

	public void newItem()
	{
	}

	public void editItem()
	{
	}

	public void deleteItem()
	{
	}

	public void copyItem()
	{
	}

	/**
	 * Команды панели инструментов (BGDialogToolBar.ButtonData).
	 */
	@Override
	public void actionPerformed( ActionEvent e )
	{
		String command = e.getActionCommand();
		// The names match the commands the main window sends (newItem, editItem, deleteItem,
		// refresh). Unknown commands are ignored. "refresh" goes through trySetData, so errors
		// appear in a dialog.
		if( "newItem".equals( command ) )
			newItem();
		else if( "editItem".equals( command ) )
			editItem();
		else if( "deleteItem".equals( command ) )
			deleteItem();
		else if( "copyItem".equals( command ) )
			copyItem();
		else if( "refresh".equals( command ) )
			trySetData();
	}

	protected void openHelp( String id )
	{
		new HelpViewer( BGClientBase.getFrame(), id ).setVisible( true );
	}

	/**
	 * Пункт контекстного меню "перенести в другой договор": значение колонки column выбранной строки
	 * уходит параметром param вместе с cid_to выбранного договора в действие action модуля панели.
	 */
	public void initTransferContractPopup( JPopupMenu popupMenu, BGUTable table, String action, String column, String param )
	{
		JMenuItem item = new JMenuItem( "Перенести в другой договор" );
		item.addActionListener( e -> {
			// value is null when the model is not a BGTableModel or returns nothing for the
			// selected row. In that case the user is asked to pick a row.
			String value = table.getModel() instanceof BGTableModel ? ((BGTableModel<?>)table.getModel()).getValueFromSelectedRow( column ) : null;
			if( value == null )
			{
				ClientUtils.showErrorMessageDialog( "Выберите строку" );
				return;
			}
			DialogContractSelect dialog = new DialogContractSelect( true, true, getContractId() );
			// Nothing is sent unless the dialog is confirmed and the first selected id is
			// non-empty.
			if( "ok".equals( dialog.showDialog() ) && dialog.getSelected()[0].length() > 0 )
			{
				Request request = getContext().newRequest( action );
				request.setAttribute( param, value );
				request.setAttribute( "cid_to", dialog.getSelected()[0] );
				// The panel reloads only when checkStatus accepts the server's reply.
				if( ClientUtils.checkStatus( getDocument( request ) ) )
					trySetData();
			}
		} );
		popupMenu.add( item );
	}
}
