/*
 * Abstract panel that pairs a resource category tree with a table of the resources in the selected
 * category. The constructor calls init(), where a subclass sets categoriesTree, historyPanel and
 * actionPrefix, then places the tree and calls initManager for the rest of the layout.
 * showForCategory streams rows for the selected category from the server action
 * actionPrefix+"Table" into the table, with extra filters from the addFilterParams hook. The sync
 * button asks the server to synchronize used resources and then reloads the table.
 */
package seltevo.billing.module.admin.resource;

import seltevo.billing.common.XMLStreamResolver;
import seltevo.billing.module.common.table.BGTable;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.JOptionPane;
import javax.xml.stream.XMLStreamReader;

import ru.seltevo.bgbilling.client.common.BGButton;
import ru.seltevo.bgbilling.client.common.BGPanel;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.common.bean.Request;

/**
 * Абстрактный класс менеджера набора ресурсов.
 */
public abstract class ResourceManager extends BGPanel
{
	//компоненты
	//таблица вывода данных о ресурсах, принадлежащих конкретной категории	
	protected BGTable table = new BGTable();
	//панель выбора категории
	protected ResourceCategoriesTreePanel categoriesTree;
	//панель менеджера использования ресурсов
	protected ResourceUseHistory historyPanel;
	
	//внутренний идентификатор (action) модуля
	protected String actionPrefix;
	
    /**
     * Rows added in the current load; the resolver counts it up and startDocument sets it back to
     * zero.
     */
    protected int count = 0;
    
    //----------------------------------------------------------------------------
    //конструктор
    public ResourceManager()
    {
    	// init has to run before jbInit, because jbInit adds categoriesTree and init(module, mid)
    	// later uses historyPanel.
    	init();
    	jbInit();
    }
    //инициализация переменных
    protected abstract void init();
    //дополнительно инициализация менеджера
    protected abstract void initManager();
    //расположение компонентов
    private void jbInit() 
    {
    	//расположение компонентов
        setLayout(new GridBagLayout());
        // The tree column has weightx 0 and a fixed 300-pixel width, so extra width goes to what
        // initManager adds.
        add(categoriesTree, new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0
            , GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));
        categoriesTree.setMinimumSize(new Dimension(300, 100));
        categoriesTree.setPreferredSize(new Dimension(300, 100));
        initManager();
    }
    //----------------------------------------------------------------------------

    //инициализация для работы с сервером
    @Override
    public void init(String module, int mid)
    {
    	super.init(module, mid);
    	categoriesTree.init(module, mid);
    	historyPanel.init(module, mid);
    }
   
    @Override
    public void setData()
    {
    	// Only the tree is reloaded here; the table is filled by showForCategory.
    	categoriesTree.setData();
    }
    protected void showForCategory()
    {
        Request req = new Request();
        req.setModule(module);
        req.setAction(actionPrefix+"Table");
        req.setModuleId(getModuleId());
        req.setAttribute("category_id", categoriesTree.getSelectedId());

        // A subclass can return false to cancel the request, for example when a filter value is
        // invalid.
        if(addFilterParams(req) == true)
        {
	        InputStream is = getInputStream(req);
	        // Each element matching /data/table/data/row becomes one table row.
	        XMLStreamResolver.XMLStreamResolverParam tableRes = new XMLStreamResolver.XMLStreamResolverParam("/data/table/data/row", new XMLStreamResolver() 
	        {
	            @Override
	            public void resolveElement(XMLStreamReader r) throws BGException
	            {
	            	table.addRow(r);
	            	count++;

	                // Because count is compared for equality, the question is asked once per load,
	                // when row 10000 arrives; answering No throws BGException from the resolver.
	                if (count == 10000)
	                {
	                    if (JOptionPane.showConfirmDialog(JOptionPane.getRootFrame(), "Количество строк достигло 10000. Продолжить?",
	                        "Подтверждение", JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION)
	                        throw new BGException("break");
	                }
	            }
	        })
	        {
	            @Override
	            protected void startDocument()
	            {
	                // Clearing at the start of the document makes each load replace the previous
	                // rows instead of adding to them.
	                count = 0;
	                table.removeRows();
	            }
	        };
	
	        XMLStreamResolver.XMLStreamResolverReader.processAndCheckStatus(is, this, tableRes);
	
	        // Errors while closing the stream are ignored, since the data has already been read.
	        try
	        {
	            is.close();
	        }
	        catch (IOException ignored)
	        {
	
	        }
        }
    }
    protected boolean addFilterParams(Request req)
    {
    	// Default: no extra filters and the request always goes ahead.
    	return true;
    }
    protected BGButton createSyncButton()
    {
    	BGButton syncButton = new BGButton("Синхронизировать занятые");

        syncButton.addActionListener(
	            new ActionListener() 
	            {
	                public void actionPerformed(ActionEvent actionEvent) 
	                {
                        if (JOptionPane.showConfirmDialog(JOptionPane.getRootFrame(), "Синхронизовать занятые ресурсы?",
                            "Синхронизация", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
                        {  
		                    Request request = new Request();
		                    request.setModule(module);
		                    request.setAction("SynchronizeResources");
		                    request.setModuleId(getModuleId());
		                    // After a successful synchronization the table for the current
		                    // category is loaded again.
		                    if (ClientUtils.checkStatus(getDocument(request)))
		                    	showForCategory();
                        }
	                }
	            });
	        return syncButton;
    }
}
