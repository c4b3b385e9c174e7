package seltevo.billing.module.common;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.text.JTextComponent;

/**
 * Бокс с автоматическим подбором значений из списка по введённому тексту.
 */
public class BGComboBoxWithSearch extends BGComboBox<ComboBoxItem>
{
	/**
	 * Texts of this length or shorter reset the list; only longer texts raise "fillText".
	 */
	private int lengthOfEnteredText = -1;
	
	public BGComboBoxWithSearch(int lengthOfEnteredText)
	{
		this.lengthOfEnteredText = lengthOfEnteredText;
		init();
	}

	private void init()
	{   	
    	final JTextComponent editor = (JTextComponent) getEditor().getEditorComponent();
    	editor.addKeyListener(new KeyAdapter()
    	{
    		private String previousEnteredText = "";
    		@Override
    		public void keyReleased(KeyEvent e)
    		{
    			//Сброс данных из формы
    			firePropertyChange("resetAllText", false, true);
    			
    			//Если нажали Enter, то сообщаем о завершении ввода
    			if (e.getKeyChar() == KeyEvent.VK_ENTER)
    			{
    				firePropertyChange("textEntered", false, true);
    				return;
    			}
    			//Если нажали ESC, то сбрасываем окно и ничего не делаем
    			else if (e.getKeyChar() == KeyEvent.VK_ESCAPE)
    			{
    				editor.setText("");
    				hidePopup();
    				return;
    			}	
    			//Если нажали выпадающий список стрелками вверх-вниз 
    			else if (e.getKeyCode() == KeyEvent.VK_DOWN || e.getKeyCode() == KeyEvent.VK_UP)
    			{
    				return;
    			}
    			//Иначе обрабатываем изменение текста в поле поиска
    			else
    			{
    				int caretPosition = editor.getCaretPosition();
	    			String enteredText = editor.getText();
	    			// Keys that leave the text unchanged, such as cursor moves, start no search.
	    			if (!enteredText.equals(previousEnteredText))
	    			{
	    				//Если в поле введено больше символов, чем lengthOfEnteredText,
	    				//тогда вызываем событие изменения текста
	    				if (enteredText.length() > lengthOfEnteredText)
	    				{
	    					firePropertyChange("fillText", "", enteredText);
	    					hidePopup();
	    					// Hide then show makes the popup reopen with its size fitted to the
	    					// items loaded by "fillText" listeners.
	    					showPopup();
	    					// Caret is clamped because listeners may have changed the editor text
	    					// to a shorter one.
	    					editor.setCaretPosition(caretPosition < editor.getText().length() ? caretPosition : editor.getText().length());
	    				}
	    				
	    				//Сбрасываем состояние combobox при помощи initPopup
	    				if (enteredText.length() <= lengthOfEnteredText)
		    			{
		    				// The list is cut to one item holding the typed text, with id 0.
		    				initPopup(enteredText);
		    				hidePopup();
		    			}	
	    			}
    				previousEnteredText = enteredText;
    			}    			
    		}
    	});
	}
	
	public void initPopup(String enteredText)
	{
		initPopup(0, enteredText);
	}
	
	public void initPopup(int id, String enteredText)
	{
		removeAllItems();
		addItem(new ComboBoxItem(id, enteredText));
	}
	
	public void resetTextFromEditor()
	{
		final JTextComponent editor = (JTextComponent) getEditor().getEditorComponent();
		editor.setText("");
	}
}
