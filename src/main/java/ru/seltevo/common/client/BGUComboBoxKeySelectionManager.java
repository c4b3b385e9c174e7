/*
 * Keeps the substring typed into a BGUComboBox and finds model rows whose lowercased toString
 * contains it. selectionForKey grows, trims or clears the pattern from one key; find searches from
 * the current row with wrap-around, and findNext moves strictly up or down without wrapping. The
 * pattern is the only state and lasts until ESC, a backspace on its last character or
 * resetPattern.
 */
package ru.seltevo.common.client;

import java.awt.event.KeyEvent;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

class BGUComboBoxKeySelectionManager implements JComboBox.KeySelectionManager
{
	private String pattern = null;

	@Override
	public  int selectionForKey(char ch, ComboBoxModel model)
	{
		// The current row is found by identity; when nothing is selected or the item is absent the
		// search starts at 0.
		int currentSelection = 0;

		// Эмуляция изменения выделения в списке, не зависит от resetPattern()
		Object selectedItem = model.getSelectedItem();
		if(selectedItem != null)
		{
			for(int i = 0, c = model.getSize(); i < c; i++)
			{
				if(selectedItem == model.getElementAt(i))
				{
					currentSelection = i;
					break;
				}
			}
		}

		// ESC clears the pattern before any other check.
		if(ch == KeyEvent.VK_ESCAPE)
		{
			pattern = null;
			return -1;
		}

		if(!Character.isDefined(ch))
		{
			return -1;
		}

		// Backspace trims one character; trimming a one-character pattern clears it, and with no
		// pattern nothing changes; both of those cases return -1.
		if(ch == KeyEvent.VK_BACK_SPACE)
		{
			if(pattern != null && pattern.length() > 1)
			{
				pattern = pattern.substring(0, pattern.length() - 1);
			}
			else if(pattern != null && pattern.length() == 1)
			{
				pattern = null;
				return -1;
			}
			else
			{
				return -1;
			}
		}
		else
		{
			// Other keys append in lower case; example: pattern "ab" and key 'C' give "abc".
			if(pattern == null)
			{
				pattern = ("" + ch).toLowerCase();
			}
			else
			{
				pattern = (pattern + ch).toLowerCase();
			}
		}

		return find(model, currentSelection);
	}

	/**
	 * Searches from currentSelection to the end, then from 0 back to currentSelection, returning
	 * the first row whose non-empty lowercased text contains the pattern, or -1; a pattern must
	 * already be set.
	 */
	final public int find(ComboBoxModel model, int currentSelection)
	{
		// поиск ниже по списку
		for(int i = currentSelection, c = model.getSize(); i < c; i++)
		{
			Object e = model.getElementAt(i);
			if(e != null && e.toString() != null)
			{
				String v = e.toString().toLowerCase();

				if(v.length() > 0 && v.indexOf(pattern) >= 0)
				{
					return i;
				}
			}
		}

		// поиск выше по списку
		for(int i = 0; i <= currentSelection; i++)
		{
			Object e = model.getElementAt(i);
			if(e != null && e.toString() != null)
			{
				String v = e.toString().toLowerCase();

				if(v.length() > 0 && v.indexOf(pattern) >= 0)
				{
					return i;
				}
			}
		}

		return -1;
	}

	/**
	 * Ищет следующее значение вниз/вверх от текущего, не затирая значение pattern.
	 */
	final public int findNext(ComboBoxModel model, boolean down)
	{
		// Starts one row past the current one in the chosen direction and stops at the list end
		// without wrapping, so -1 leaves the selection in place; with nothing selected, down
		// starts at 0 and up finds nothing.
		int currentSelection = -1;

		// Эмуляция изменения выделения в списке
		Object selectedItem = model.getSelectedItem();
		if(selectedItem != null)
		{
			for(int i = 0, c = model.getSize(); i < c; i++)
			{
				if(selectedItem == model.getElementAt(i))
				{
					currentSelection = i;
					break;
				}
			}
		}

		if(down)
		{
			currentSelection++;
			// поиск ниже по списку
			for(int i = currentSelection, c = model.getSize(); i < c; i++)
			{
				Object e = model.getElementAt(i);
				if(e != null && e.toString() != null)
				{
					String v = e.toString().toLowerCase();

					if(v.length() > 0 && v.indexOf(pattern) >= 0)
					{
						return i;
					}
				}
			}
		}
		else
		{
			currentSelection--;
			// поиск выше по списку
			for(int i = currentSelection; i >= 0; i--)
			{
				Object e = model.getElementAt(i);
				if(e != null && e.toString() != null)
				{
					String v = e.toString().toLowerCase();

					if(v.length() > 0 && v.indexOf(pattern) >= 0)
					{
						return i;
					}
				}
			}
		}

		return -1;
	}


	/**
	 * @return the pattern
	 */
	public String getPattern()
	{
		return pattern;
	}

	/**
	 * Восстанавливаем в исходное состояние.
	 */
	public void resetPattern()
	{
		pattern = null;
	}
}
