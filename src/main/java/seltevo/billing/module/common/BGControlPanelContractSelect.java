/*
 * Panel with a button that picks contracts and an X button that clears them. The chosen IDs are
 * kept as a string and their titles shown on the button. On pressing, the open contract tabs are
 * checked first; if a single eligible contract results, it is taken directly. Otherwise a
 * DialogContractSelect is shown, and its result is stored once setVisible returns. Registered
 * window listeners get windowClosed with a null event after a direct pick or after clearing a
 * non-empty selection, and are attached to the dialog when one is used.
 */
package seltevo.billing.module.common;

import seltevo.billing.module.admin.DialogContractSelect;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.SwingConstants;

import ru.seltevo.bgbilling.client.BGClientBase;
import ru.seltevo.bgbilling.client.common.BGPanel;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.bgbilling.kernel.contract.api.common.bean.ContractIdTitleComment;

/**
 * Кнопка для выбора одного или нескольких договоров. 
 * Можно в DialogTitled подключить подключить WindowListerner по нажатию на X и OK и обработать выбранный договор.
 * Можно конструктор создать с ok и cancel
 */
public class BGControlPanelContractSelect extends BGPanel
{
	/**
	 * singleSelect changes the labels and is passed to the dialog; okCancel is passed to the
	 * dialog only.
	 */
	private boolean singleSelect;
	private boolean okCancel;
	/**
	 * Contract ID left out of the tab shortcut and passed to the dialog; 0 when unset.
	 */
	private int ignoredCid;	
	
    /**
     * ID string as given to setContracts, or null; the getters treat blank as nothing selected.
     */
    private String contracts = null;
    
    private JButton selectButton;
    
    /**
     * Created by the first addWindowListenerForDialog call; null means nobody is notified.
     */
    private List<WindowListener> windowListeners;
    private DialogContractSelect dialog;
    
    public BGControlPanelContractSelect()
    {
    	this(true, false);
    }
    
    public BGControlPanelContractSelect(boolean border)
    {
    	this(border, false);
    }
    
    public BGControlPanelContractSelect(boolean border, boolean singleSelect)
    {
    	this(border, singleSelect, false);
    }
    
    /**
     * border =false $okCancel=true - используется для подключения в диалоги не по одному
     * @param singleSelect 
     * @param okCancel 
     * @param border 
     */
    public BGControlPanelContractSelect(boolean border, boolean singleSelect, boolean okCancel)
    {
		this.singleSelect = singleSelect;
    	this.okCancel = okCancel;
    	jbInit(border);
    }
    
    /**
     * ignoredCid is set after the components are built, which do not use it.
     */
    public BGControlPanelContractSelect(boolean border, boolean singleSelect, boolean okCancel, int ignoredCid)
    {
    	this(border, singleSelect, okCancel);
		this.ignoredCid = ignoredCid;
    }  
    
    /**
     * Для игнорирования одного договора не из дочернего объекта
     * @param ignoredCid
     */
    public void setIgnoredCid(int ignoredCid)
    {
    	this.ignoredCid = ignoredCid;
    }

    private void jbInit(boolean border)
    {
    	selectButton = new JButton();
    	selectButton.setHorizontalAlignment(SwingConstants.LEFT);
    	selectButton.setMargin(new Insets(2, 2, 2, 2));
    	selectButton.addActionListener(e -> select());
    	setText("");
    	
    	JButton resetButton = new JButton("X");
    	resetButton.setMargin(new Insets(2, 2, 2, 2));
    	// Calls setContractId(0), then clears the IDs and restores the prompt; listeners hear of
    	// it only if something was selected before, so X on an empty control is silent.
    	resetButton.addActionListener(e -> {
    		setContractId(0);
    		String oldContracts = contracts;
    		
    		contracts = null;
    		setText("");
    		
    		//событие для диалога из X
    		if(windowListeners != null && Utils.notBlankString(oldContracts))
			{
    			windowListeners.forEach(n -> n.windowClosed(null));
    		}
    	});
    	

		setLayout(new GridBagLayout());

		// Both branches place the same two buttons the same way; border only adds the frame,
		// titled for one or several contracts.
		if (border)
		{
			BGSwingUtilites.wrapBorder(this, singleSelect ? "Договор" : "Договоры");
			add(selectButton, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
					, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			add(resetButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
					, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
		} else
		{
			add(selectButton, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0
					, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			add(resetButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0
					, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
		}
	}

    /**
     * Blank text shows the prompt, worded by singleSelect, on both label and tooltip; otherwise
     * the titles go to both, and the tooltip shows a long list in full.
     */
    private void setText(String text) 
    {
    	if(Utils.isBlankString(text))
    	{
    		selectButton.setText(singleSelect ? "Выберите договор..." : "Выберите договор(ы)...");
    		selectButton.setToolTipText(singleSelect ? "Выберите договор..." : "Выберите договор(ы)...");
    	}
    	else
    	{
    		selectButton.setText(text);
    		selectButton.setToolTipText(text);
    	}
    }
    
    /**
     * Поиск единственного для выбора договора (при наличии только одного)
     * @return null если договоров больше одного либо не найден
     */
    private String[] getSelectSingle()
    {
    	// One tab yields that contract unless it is the ignored one; two tabs yield the one that
    	// is not ignored; more than two tabs, or two without the ignored ID among them, give null.
    	// The result is {id, title}.
    	String[] selected = null;
    	    	
    	List<ContractIdTitleComment> contracts = BGClientBase.getFrame().getTabbedPane().getContracts();
    	for(ContractIdTitleComment contract : contracts)
    	{
    		if (ignoredCid != contract.getId())  
    		{
    			if ((contracts.size() == 2 && (ignoredCid == 0 || contracts.get(0).getId() !=ignoredCid
						&& contracts.get(1).getId() !=ignoredCid))
						|| contracts.size() > 2)
					break;
				
    			selected = new String [] {String.valueOf(contract.getId()), contract.getTitle()};
    		}
    	}
    	return selected;
    }
    
    private void select()
    {
    	// Null sends the user to the dialog, which receives the same ignored ID and selection
    	// mode.
    	String[] selected = getSelectSingle();
    	
    	if (selected == null)		//Несколько договоров в контейнере
    	{
    		dialog = new DialogContractSelect(okCancel, singleSelect, ignoredCid);
    		
    		if(windowListeners != null) {
    			windowListeners.forEach(n -> dialog.addWindowListener(n));
    		}
    		dialog.setVisible(true);

    		// Element 0 holds the ID string and element 1 the titles, the same layout
    		// getSelectSingle returns.
    		selected = dialog.getSelected();
    		setContracts(selected[0], selected[1]);
    		dialog.dispose();
    	}
    	else
    	{
    		// Notifies listeners directly, since no dialog exists here to fire windowClosed.
    		setContracts(selected[0], selected[1]);
    		if (windowListeners!=null)
    			windowListeners.forEach(n -> n.windowClosed(null));
    	}
    }
    
    /**
     * 
     * @return Возвращает список выбранных договоров в виде 1,2,3
     */
    public String getContracts()
    {
    	// Blank is reported as null, so callers test a single case.
    	return Utils.notBlankString(contracts) ? contracts : null;
    } 
    
    /**
     * Возвращает список выбранных договоров
     */
    public Set<Integer> getContractSet()
    {
    	// Utils.toSet turns the stored string into a set of strings, each parsed with
    	// Integer.parseInt; a non-numeric part throws NumberFormatException.
    	return Utils.notBlankString(contracts) 
				? Utils.toSet(contracts).stream()
				.map(s -> Integer.parseInt(s))
				.collect(Collectors.toSet()) 
				: null;
    }
    
    /**
     * Возвращает список выбранных договоров
     */
    public List<Integer> getContractList()
    {
    	// Built from the same set as getContractSet, so duplicates are gone and the order is the
    	// set's.
    	return Utils.notBlankString(contracts) 
    			? Utils.toSet(contracts).stream()
    			.map(s -> Integer.parseInt(s))
    			.collect(Collectors.toList()) 
    			: null;
    }
    
    /**
     * Stores the IDs unparsed and shows the titles; blank titles bring the prompt back.
     */
    public void setContracts(String cids, String titles)
    {
    	this.contracts = cids;
    	setText(titles);
    }

    /**
     * Добавляем лиснер на нажатие на X и OK
     */
	public void addWindowListenerForDialog(WindowListener listener) {
		// Listeners are attached to a dialog only when select builds it, so ones added while it is
		// open do not reach it.
		if (windowListeners == null)
			windowListeners = new ArrayList<WindowListener>();
		windowListeners.add(listener);	
	}
}
