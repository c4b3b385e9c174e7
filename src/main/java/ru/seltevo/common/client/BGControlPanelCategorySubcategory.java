/*
 * Lets the user pick a category and subcategory pair through a button that opens a two-column
 * popup. setData turns the id/title lists into string arrays and marks the current pair. In the
 * popup, hovering a category highlights it and shows only the subcategories listed for it.
 * Hovering a subcategory marks it, and clicking it makes the popup fire a change event if the pair
 * differs from the one it opened with; the panel then stores the pair, closes the popup, relabels
 * the button and fires its own event.
 */
package ru.seltevo.common.client;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.UIManager;

import ru.seltevo.common.Utils;
import ru.seltevo.common.model.IdTitle;

public class BGControlPanelCategorySubcategory extends JPanel {
	/**
	 * Property name used both for the popup's change event and for the event this panel fires when
	 * a new pair is accepted.
	 */
	public static final String PROPERTY_NAME_CHANGE_DATA = "changeData";

	/*
	 * Данные - [0] - код, [1] - текстовое представление, [2] для категории список идентификаторов подкатегорий, разделённых ',' 
	 * */
	List<String[]> categoryList;
	List<String[]> subcategoryList;

	String[] selectedCategory;
	String[] selectedSubcategory;
	
	Popup popup;
	JButton button = new JButton(){{addActionListener(new ActionListener(){public void actionPerformed(ActionEvent e) {setPopupVisible(true);}});}};

	public BGControlPanelCategorySubcategory() {
		setLayout(new GridBagLayout());
		add(button, new GridBagConstraints(0, 0, 1, 1, 1., 0., GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
	}

	/**
	 * A fresh popup is built on each call, so hovers that were never accepted are dropped.
	 */
	public void setPopupVisible(boolean visible) {
		popup = new Popup();
		popup.addPropertyChangeListener(new PropertyChangeListener(){
			public void propertyChange(PropertyChangeEvent event) {
				if( event.getPropertyName().equals( PROPERTY_NAME_CHANGE_DATA ) ){
					selectedCategory = popup.newCategory; 
					selectedSubcategory = popup.newSubcategory;
					popup.setVisible(false);
					popup = null;
					// The popup is closed in every case, but the button is relabelled and
					// listeners notified only when both parts are set.
					if( selectedCategory!= null && selectedSubcategory!= null ){
						button.setText( selectedCategory[1] + " / " + selectedSubcategory[1] );
						// The old and new values differ, so PropertyChangeSupport does not
						// suppress the event.
						firePropertyChange( PROPERTY_NAME_CHANGE_DATA, false, true );
					}
				}
			}
		});
		// Categories must be loaded first, because the subcategory pass reads oldCategory, which
		// this call sets, to decide which subcategories start visible.
		popup.setData(categoryList, selectedCategory, true);
		popup.setData(subcategoryList, selectedSubcategory, false);		
		popup.show(button, 0, button.getHeight()+1);
	}
	
	public void setData(List<String> categorySubcategoryIds, List<IdTitle> categoryList, List<IdTitle> subcategoryList, String currentCategoryId, String currentSubcategoryId) {
		selectedCategory = null;
		selectedSubcategory = null;
		this.categoryList = new ArrayList<>();		
		for( IdTitle idTitle : categoryList  ){
			String id = String.valueOf( idTitle.getId() );
			
			// Splits each entry with Utils.toList and takes the first one whose first element
			// equals this category's id; its remaining elements are the subcategory ids, and no
			// match gives an empty list.
			List<String> ids = categorySubcategoryIds.stream().map(a->Utils.toList(a)).filter( a->a.get(0).equals(id) ).findFirst().orElse( new ArrayList<String>() );
			
			if( !ids.isEmpty() )
				ids.remove(0);
			
			String[] data = new String[]{ id, idTitle.getTitle(), Utils.toString(ids) };
			
			// The selection stays null when no id matches, because these fields are reset
			// above.
			if( data[0].equals( currentCategoryId ) )
				selectedCategory = data;
			this.categoryList.add( data );
		}
		
		this.subcategoryList = new ArrayList<>();
		for( IdTitle idTitle : subcategoryList ){
			String[] data = new String[]{ String.valueOf( idTitle.getId() ), idTitle.getTitle() };
			if( data[0].equals( currentSubcategoryId ) )
				selectedSubcategory = data;
			this.subcategoryList.add( data );
		}
		
		// If either id was not found, the button shows a placeholder for both parts.
		if( selectedCategory != null && selectedSubcategory != null ){
			button.setText( selectedCategory[1] + " / " + selectedSubcategory[1] );
		}else{
			button.setText( "не установлена" + " / " + "не установлена" );
		}
	}
	
	public String[] getSelectedCategory(){
		return selectedCategory;
	}
	public String[] getSelectedSubcategory(){
		return selectedSubcategory;
	}

	/**
	 * Label that shows data[1] and keeps the whole row, so the hover handlers can read its id and
	 * its subcategory list.
	 */
	class ItemLabel extends JLabel {
		String[] data = null;
		public ItemLabel(String[] data) {
			super(data[1]);
			this.data = data;
			setBackground( Color.WHITE );
			setOpaque(true);
			setBorder( BorderFactory.createEmptyBorder(2, 10, 2, 10) );
		}
	}

	private class Popup extends JPopupMenu {
		JPanel categoryPanel = new JPanel();
 		JPanel subcategoryPanel = new JPanel();

 		/**
 		 * These stay empty arrays when setData gets a null list; otherwise setData sets them to
 		 * the passed selection, which may be null.
 		 */
 		String[] oldCategory = new String[0];
 		String[] oldSubcategory = new String[0];
 		
 		String[] newCategory = new String[0];
		String[] newSubcategory = new String[0];

		Color color = UIManager.getColor("List.selectionBackground");
		
		/**
		 * Category choice follows hover, not click: entering a label makes it the only highlighted
		 * one, records it as newCategory and hides every subcategory whose id is not in its
		 * comma-separated list.
		 */
		MouseListener categoryMouseListener = new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent event) {
				Object source = event.getSource();
				if( source instanceof ItemLabel ) {
					ItemLabel label = (ItemLabel)source;
					for( Component component : label.getParent().getComponents() )
						component.setBackground( Color.WHITE );
					label.setBackground( color );
					
					newCategory = label.data;

					String[] subcategoryIds = label.data[2].split(",");

					for( Component component : subcategoryPanel.getComponents() )
						if( component instanceof ItemLabel ){
							label = (ItemLabel)component;
							
							String labelId = label.data[0];
							
							boolean visible = false;
							for( String id : subcategoryIds )
								if( id.equals(labelId) ) {
									visible = true;
									break;
								}

							label.setVisible( visible );
						}
				}
			}
		};

		MouseListener subcategoryMouseListener = new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent event) {
				Object source = event.getSource();
				if( source instanceof ItemLabel ) {
					ItemLabel label = (ItemLabel)source;
					for( Component component : label.getParent().getComponents() )
						component.setBackground( Color.WHITE );
					label.setBackground( color );
					newSubcategory = label.data;
				}
			}
			
			// The pointer enters a label before clicking it, so newSubcategory already holds the
			// clicked item when changeData runs.
			@Override
			public void mouseClicked(MouseEvent event) {
				changeData();
			}
		};
		
		public Popup() {
			categoryPanel. setLayout(new GridBagLayout());
			categoryPanel. setBackground(Color.WHITE);
			categoryPanel. setOpaque(true);

			subcategoryPanel. setLayout(new GridBagLayout());
			subcategoryPanel. setBackground(Color.WHITE);
			subcategoryPanel. setOpaque(true);

			setLayout( new GridLayout(1, 2) );
			setPopupSize(500, 300);
			add( getPanel("Категория:", categoryPanel) );
			add( getPanel("Подкатегория:", subcategoryPanel) );
		}

		private JPanel getPanel(String title, JPanel scrollPanel){
			JPanel panel = new JPanel(new GridBagLayout());
			panel.add( new JLabel(title), new GridBagConstraints(0, 0, 1, 1, 1., 0., GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 5, 0, 0), 0, 0));
			panel.add( new JScrollPane(scrollPanel), new GridBagConstraints(0, 1, 1, 1, 1., 1., GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
			return panel;			
		}
		
		private void setData(List<String[]> list, String[] selected, boolean isCategory ){
			JPanel panel = isCategory ? categoryPanel : subcategoryPanel; 
			panel.removeAll();

			int y=0;
			if( list != null ){
				List<String> ids = new ArrayList<>(); 
				if( isCategory ){
					newCategory = selected;  
					oldCategory = selected; 
				}else{
					newSubcategory = selected; 
					oldSubcategory = selected;
					if( oldCategory != null )
						ids = Utils.toList( oldCategory[2] );
				}
					
				for( String[] item : list ){
					ItemLabel label = new ItemLabel( item );
					
					// This is an identity comparison, which works because the selected array is
					// the same object taken from the panel's list.
					if( item.equals( selected ) )
						label.setBackground( color );

					// A category is listed only if its subcategory-id string is non-empty; a
					// subcategory starts visible only if it belongs to the category that was
					// selected when the popup opened.
					boolean visible = isCategory ? !item[2].isEmpty() : ids.contains( item[0] ); 

					label.setVisible( visible );
					label.addMouseListener( isCategory ? categoryMouseListener : subcategoryMouseListener );
					
					panel.add(label, new GridBagConstraints(0, y++, 1, 1, 1., 0., GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
				}
			}
			// Glue with vertical weight 1 fills the leftover height, so the labels stay packed at
			// the top.
			panel.add( Box.createGlue(), new GridBagConstraints(0, y++, 1, 1, 1., 1., GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		}
		
		/**
		 * The arrays are compared by identity, so choosing the pair that was already selected
		 * fires nothing and leaves the popup open.
		 */
		private void changeData(){
			if( !newCategory.equals(oldCategory) || !newSubcategory.equals(oldSubcategory) )
				firePropertyChange( PROPERTY_NAME_CHANGE_DATA, false, true );
		}
	}
}
