package seltevo.billing.module.common;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import ru.seltevo.bgbilling.client.util.ClientUtils;

public class BGListToggleButton extends JPanel {
	
	/**
	 * List order sets the popup order. When modes repeat, the first item with the mode wins.
	 */
	List<ButtonListItemList> items = new ArrayList<ButtonListItemList>(); 
	
	JToggleButton mainButton = new JToggleButton() {
		{
			setFont(new Font(Font.DIALOG, Font.BOLD, 14));
		}
	};
	
	class ButtonListItemList {
		final String text;
		final String mode;

		ButtonListItemList(String text, String mode) {
			this.text = text;
			this.mode = mode;
		}

	}
	
	//Кнопка-стрелка раскрытия списка
	JButton switchButton = new JButton() {
		{
			setIcon(ClientUtils.getIcon("item_down.png"));
			setMargin(new Insets(0, 2, 0, 2));
			addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					setPopupVisible(true);
				}
			});
		}
	};
	
	Popup popup;
	
	private PropertyChangeListener lookAndFeelListener;
	
	public BGListToggleButton() {
		Popup cp = null;
		try {
			cp = new Popup();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		popup = cp;
		
		
		// Registered globally so the popup, which is not in the component tree while hidden,
		// follows look-and-feel changes. UIManager keeps this listener only while this panel is displayable.
		lookAndFeelListener = new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				if("lookAndFeel".equals(evt.getPropertyName()))
					SwingUtilities.updateComponentTreeUI(popup);
				
			}

		};
		
		popup.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent event) {
				// A popup choice relabels the main button and clicks it, so listeners added
				// through addActionListener react as to a press.
				if(event.getPropertyName().equals("changeMode"))
					loop:
					for(ButtonListItemList item : items)
						if(event.getNewValue().equals(item.mode))
						{
							mainButton.setText(item.text);
							mainButton.setActionCommand(item.mode);
							mainButton.setSelected(true);
							mainButton.doClick();
							break loop;
						}
						
			}
			
		});
		
		setLayout(new GridBagLayout());
		
		add(mainButton, new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		add(switchButton, new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	
	}
	
	public void setPopupVisible(boolean visible)
	{
		// Opens the popup one pixel below the arrow button's bottom edge.
		popup.show(switchButton, 0, switchButton.getHeight() + 1 );
	}
	
	@Override
	public void addNotify() {
		super.addNotify();
		UIManager.addPropertyChangeListener(lookAndFeelListener);
	}
	
	@Override
	public void removeNotify() {
		UIManager.removePropertyChangeListener(lookAndFeelListener);
		super.removeNotify();
	}
	
	/**
	 * Добавление нового пункта в список кнопок
	 * @param text - отображаемое на панели название пункта
	 * @param mode - уникальное значение пункта
	 */
	public void addItem(String text, String mode) {
		items.add(new ButtonListItemList(text, mode));
		popup.reinit(items);
		// Only the first added item sets the main button's label. Later items appear only in the
		// popup.
		if(items.size() == 1)
		{
			mainButton.setText(text);
			mainButton.setActionCommand(mode);
		}
	}
	
	/**
	 * Добавление основной кнопки в группу кнопок
	 * @param buttonGroup - группа кнопок
	 */
	public void setButtonGroup(ButtonGroup buttonGroup)
	{
		buttonGroup.add(mainButton);
	}
	
	/**
	 * Выбор в списке записи с указанным режимом
	 * @param mode - уникальное значение требуемого пункта
	 */
	public void setSelected(String mode) {
		
		// If no item has the mode, the button stays deselected and keeps its previous text.
		mainButton.setSelected(false);      
		
		loop:
		for(ButtonListItemList item : items)
			if(mode.equals(item.mode))
			{
				mainButton.setText(item.text);
				mainButton.setActionCommand(item.mode);
				mainButton.setSelected(true);
				break loop;
			}
			
	}
	
	/**
	 * Добавление обработчика событий на основную кнопку
	 * @param actionListener - обработчик событий
	 */
	public void addActionListener(ActionListener actionListener)
	{
		mainButton.addActionListener(actionListener);
	}
	
	private class Popup extends JPopupMenu{
		
		/** Последний выбранный режим **/
		String oldMode = "";
				
		public Popup()
		{
			
		}
		
		ActionListener actionListener = new ActionListener() 
		{
			@Override
			public void actionPerformed(ActionEvent event) 
			{
				setVisible(false); // первым делом выключаем всплывающее окно
				selectMode(event.getActionCommand());
			}
		};
		
		/**
		 * Переинициализация панели кнопок
		 * @param items - набор записей в виде массива объектов кнопок 
		 */
		public void reinit(List<ButtonListItemList> items)
		{			
			removeAll();
			// One column with one row per item. It is rebuilt from scratch on every addItem.
			setLayout(new GridLayout(items.size(),1));
			for(int i=0; i<items.size(); i++){
				ButtonListItemList item = items.get(i);
				JButton state = new JButton(item.text);
				state.setActionCommand(item.mode);
				state.addActionListener(actionListener);
				add(state);
			}
		}
		
		/**
		 * Посылает событие если режим изменился
		 * @param newMode
		 */
		public void selectMode(String newMode){
			// oldMode tracks only popup choices, not setSelected. Picking the last popup choice
			// again fires nothing, even if the button now shows another mode.
			if(!oldMode.equals(newMode)){
				firePropertyChange("changeMode", oldMode, newMode);
				oldMode = newMode;
			}
		}
	}


}
