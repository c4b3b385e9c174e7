/*
 * Type-ahead for combo boxes. A lower-cased pattern builds up across key presses; Escape (27)
 * clears it and backspace (8) trims it. selectionForKey updates the pattern and searches forward
 * from the current item, wrapping round. findNext steps to the next or previous match of the same
 * pattern without wrapping.
 */
package seltevo.billing.module.common;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

public class BGKeySelectionManager implements JComboBox.KeySelectionManager
{
	private String pattern = null;

	public int selectionForKey(char ch, ComboBoxModel model)
	{
		// The selected item is located by identity, not equals. With no match it defaults to index
		// 0.
		int currentSelection = 0;

		Object selectedItem = model.getSelectedItem();

		if (selectedItem != null)
		{
			int count = model.getSize();
			for (int i = 0; i < count; i++)
			{
				if (selectedItem == model.getElementAt(i))
				{
					currentSelection = i;
					break;
				}
			}
		}

		if (ch == 27)
		{
			pattern = null;
			return -1;
		}

		if (!Character.isDefined(ch))
		{
			return -1;
		}

		// Backspace on a pattern of two or more characters trims one and searches again. On a
		// single character it clears the pattern and returns -1 without searching.
		if (ch == 8)
		{
			if (pattern != null)
			{
				if (pattern.length() > 1)
				{
					pattern = pattern.substring(0, pattern.length() - 1);
				}
				else if (pattern.length() == 1)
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
				return -1;
			}
		}
		else
		{
			if (pattern == null)
			{
				// For example, pattern "ab" plus typed 'C' becomes "abc".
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
	 * The scan runs from currentSelection to the end, then from 0 up to currentSelection
	 * inclusive, so the current item can be returned. With 5 items and current 3, indices are
	 * checked in the order 3,4,0,1,2,3. A match is a substring anywhere, and empty strings are
	 * skipped.
	 */
	public final int find(ComboBoxModel<?> model, int currentSelection)
	{
		int count = model.getSize();
		for (int i = currentSelection; i < count; i++)
		{
			Object elem = model.getElementAt(i);
			if (elem != null && elem.toString() != null)
			{
				String v = elem.toString().toLowerCase();
				if (v.length() > 0)
				{
					if (v.indexOf(pattern) >= 0)
					{
						return i;
					}
				}
			}
		}
		for (int i = 0; i <= currentSelection; i++)
		{
			Object elem = model.getElementAt(i);
			if (elem != null && elem.toString() != null)
			{
				String v = elem.toString().toLowerCase();
				if (v.length() > 0)
				{
					if (v.indexOf(pattern) >= 0)
					{
						return i;
					}
				}
			}
		}
		return -1;
	}

	/**
	 * With no selection the start is -1. Moving down then begins at 0, while moving up starts at
	 * -2 and returns -1. Neither direction wraps.
	 */
	public final int findNext(ComboBoxModel<?> model, boolean down)
	{
		int currentSelection = -1;

		Object selectedItem = model.getSelectedItem();

		if (selectedItem != null)
		{
			int count = model.getSize();
			for (int i = 0; i < count; i++)
			{
				if (selectedItem == model.getElementAt(i))
				{
					currentSelection = i;
					break;
				}
			}
		}

		int count;
		Object elem;

		if (down)
		{
			currentSelection++;
			count = model.getSize();
			for (int i = currentSelection; i < count; i++)
			{
				elem = model.getElementAt(i);
				if (elem != null && elem.toString() != null)
				{
					String v = elem.toString().toLowerCase();
					if (v.length() > 0)
					{
						if (v.indexOf(pattern) >= 0)
						{
							return i;
						}
					}
				}
			}
		}
		else
		{
			currentSelection--;
			for (int i = currentSelection; i >= 0; i--)
			{
				elem = model.getElementAt(i);
				if (elem != null && elem.toString() != null)
				{
					String v = elem.toString().toLowerCase();
					if (v.length() > 0)
					{
						if (v.indexOf(pattern) >= 0)
						{
							return i;
						}
					}
				}
			}
		}

		return -1;
	}

	public String getPattern()
	{
		return pattern;
	}
}
