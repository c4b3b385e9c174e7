/*
 * Combo box of titled items that filters its own list as the user types. Each typed key updates a
 * lowercase pattern kept by BGUComboBoxKeySelectionManager, and selectWithKeyChar rebuilds the
 * model from the list last given to setData. It keeps items that pass the optional content filter
 * and whose GUI title contains the pattern. The pattern is shown in a tooltip-style popup above
 * the combo while it has focus or its list is open, and ESC clears it and restores the filtered
 * list. An optional empty value is put back at index 0 after every model rebuild and is read back
 * as null, as is the not-found placeholder.
 */
package ru.seltevo.common.client;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.Optional;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JToolTip;
import javax.swing.ListCellRenderer;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.basic.BasicComboPopup;

import ru.seltevo.bgbilling.common.model.KeyValue;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.GuiTitlable;
import ru.seltevo.common.model.Idable;
import ru.seltevo.common.util.Matcher;

/**
 * Позволяет осуществлять поиск по подстрокам.
 *
 * Реализован механизм сброса индекса для быстрого поиска при нажатии ESC.
 */
public class BGUComboBox<I extends GuiTitlable> extends JComboBox<I>
{
	// статическое поле чтобы при проходе по всем комбобоксам - UI обновлялся только раз для всех
	private static final JSeparator separatorUI = new JSeparator(SwingConstants.HORIZONTAL);

	/**
	 * One manager instance is kept for the combo's lifetime so the typed pattern survives model
	 * rebuilds; selectWithKeyChar reads it directly rather than through keySelectionManager.
	 */
	private BGUComboBoxKeySelectionManager ksm = new BGUComboBoxKeySelectionManager();

	/**
	 * Tooltip-style window showing the current pattern; at most one exists, as showPatternPopup
	 * hides the old one before making a new one.
	 */
	private Popup popup = null;

	/**
	 * Width of 'm' in the current font, measured once on first use by getColumnWidth.
	 */
	private int columnWidth = 0;
	private int columns = 0;

	/**
	 * Widest item text, never less than the combo's own width; recomputed on the next popup
	 * opening after setData or a pattern change clears the flag.
	 */
	private boolean prefferedPopupWidthCalculated = false;
	private int prefferedPopupWidth = 0;

	/**
	 * Optional content filter applied on top of unfilteredData in both setData and
	 * selectWithKeyChar; null lets every item through.
	 */
	private Matcher<I> currentCondition = null;

	/**
	 * The list given to setData, kept as passed; each pattern change refilters from it, so items
	 * hidden by an earlier pattern come back.
	 */
	private List<I> unfilteredData = null;

	/**
	 * Marker item rendered as a horizontal separator and refused by setSelectedItem; any item
	 * whose toString is "-----" is treated the same way.
	 */
	public final static GuiTitlable SEPARATOR = new GuiTitlable()
	{
		@Override
		public String getGuiTitle()
		{
			return "-----";
		}
	};

	/**
	 * Разделитель на базе KeyValue.
	 */
	public final static KeyValue SEPARATOR2 = new KeyValue()
	{
		@Override
		public String getGuiTitle()
		{
			return "-----";
		}
	};

	/**
	 * Placeholder put in the model when a pattern matches nothing; getSelectedItem reports it as
	 * null.
	 */
	private final GuiTitlable notFoundItem = new GuiTitlable()
	{
		@Override
		public String getGuiTitle()
		{
			return "=== Совпадений не найдено ===";
		}
	};

	/**
	 * Item shown at index 0 standing for no selection; set once by assignEmptyValue and read back
	 * as null by getSelectedItem.
	 */
	private I assignedEmptyValue = null;

	// если нужно фиксить дефек с лишними действиями в методе fireActionEvent
	private final boolean asyncFix;

	public BGUComboBox()
	{
		this(true);
	}

	/**
	 * asyncFix chooses between ordinary action dispatch and the deferred dispatch in
	 * fireActionEvent that drops events raised while a listener runs.
	 */
	public BGUComboBox(boolean asyncFix)
	{
		super(new DefaultComboBoxModel<>());

		init();

		// Shows the pattern tooltip together with the list and hides it when the list closes or is
		// cancelled.
		addPopupMenuListener(new PopupMenuListener()
		{
			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e)
			{
				showPatternPopup();
			}

			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
			{
				hidePatternPopup();
			}

			@Override
			public void popupMenuCanceled(PopupMenuEvent e)
			{
				hidePatternPopup();
			}
		});

		this.asyncFix = asyncFix;
	}

	/**
	 * Sets up key handling and popup widening as init does, with asyncFix on, but without the
	 * listener that shows the pattern together with the list.
	 */
	@SuppressWarnings("rawtypes")
	public <K extends Comparable<K>, V> BGUComboBox(Class<? extends KeyValue> itemType, Class<? extends K> keyType, Class<? extends V> valueType)
	{
		super(new DefaultComboBoxModel<>());

		init();

		asyncFix = true;
	}

	private void init()
	{
		setKeySelectionManager(ksm);
		// The pattern tooltip follows focus: shown again when focus returns with a pattern still
		// set, removed when focus leaves.
		addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e)
			{
				showPatternPopup();
			}

			@Override
			public void focusLost(FocusEvent e)
			{
				hidePatternPopup();
			}
		});

		addPopupMenuListener(new PopupMenuListener()
		{
			@Override
			public void popupMenuCanceled(PopupMenuEvent e)
			{
			}

			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
			{
			}

			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent e)
			{
				// Expects the look and feel's popup as the first accessible child with its scroll
				// pane as first component; any other first component leaves the size unchanged.
				BasicComboPopup popup = (BasicComboPopup) BGUComboBox.this.getUI().getAccessibleChild(BGUComboBox.this, 0);
				Component comp = popup.getComponent(0);
				if(comp instanceof JScrollPane)
				{
					JScrollPane scrollpane = (JScrollPane) comp;
					if(!prefferedPopupWidthCalculated)
					{
						calcComboPopupWidth();
					}
					Dimension dim = scrollpane.getPreferredSize();
					// Only widens: a list already wider than the measured width keeps its size.
					// Example: scroll pane 120 px, widest item 200 px, so its minimum, preferred
					// and maximum sizes all become 200 wide at the original height.
					if(dim.width < prefferedPopupWidth)
					{
						dim.width = prefferedPopupWidth;
						scrollpane.setMaximumSize(dim);
						scrollpane.setPreferredSize(dim);
						scrollpane.setMinimumSize(dim);
					}
				}
			}
		});
	}

	/**
	 * Starts from the combo's preferred width and raises it to the widest item's toString width in
	 * the combo font, so the list is never narrower than the combo; with no popup in the UI it
	 * returns without marking the width as calculated.
	 */
	private void calcComboPopupWidth()
	{
		FontMetrics fm = getFontMetrics(getFont());

		BasicComboPopup popup = (BasicComboPopup) getUI().getAccessibleChild(this, 0);
		if(popup == null)
			return;

		int size = (int) getPreferredSize().getWidth();

		for(int i = 0; i < getItemCount(); ++i)
		{
			Object str = getItemAt(i);
			if(str != null && str.toString() != null)
			{
				if(size < fm.stringWidth(str.toString()))
					size =  fm.stringWidth(str.toString());
			}
		}

		prefferedPopupWidth = size;
		prefferedPopupWidthCalculated = true;
	}

	/**
	 * Replaces any shown pattern popup with a tooltip holding the current pattern, placed so its
	 * bottom edge meets the combo's top-left corner; with no pattern nothing is shown.
	 * getLocationOnScreen needs the combo to be showing on screen.
	 */
	private void showPatternPopup()
	{
		if(popup != null)
		{
			popup.hide();
			popup = null;
		}

		String s = ksm.getPattern();
		if(s != null)
		{
			Point p = getLocationOnScreen();

			JToolTip toolTip = new JToolTip();
			toolTip.setTipText(s);
			PopupFactory popupFactory = PopupFactory.getSharedInstance();
			popup = popupFactory.getPopup(this, toolTip, p.x, p.y - toolTip.getPreferredSize().height);
			popup.show();
		}
	}

	private void hidePatternPopup()
	{
		if(popup != null)
		{
			popup.hide();
			popup = null;
		}
	}

	/**
	 * Rebuilds the whole model on every key: the manager first updates the pattern, then items are
	 * refiltered from unfilteredData by content filter and case-insensitive title substring.
	 * Example: pattern "ab" over titles "Abc", "xAB", "cd" leaves "Abc" and "xAB". The first row
	 * is then selected and the list opened.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public boolean selectWithKeyChar(char keyChar)
	{
		boolean result = true;

		if(keySelectionManager == null)
			keySelectionManager = createDefaultKeySelectionManager();

		// BGUComboBoxKeySelectionManager всё время один и тот же объект, поэтому setKeySelectionManager не вызываю.

		ksm.selectionForKey(keyChar, getModel());
		showPatternPopup();

		Vector<I> data = new Vector<>();
		String pattern = ksm.getPattern();

		// если pattern  = null  - выводит все  данные
		if(pattern == null)
		{
			// With no pattern the list passing the content filter is restored; if setData was
			// never called the combo becomes empty.
			data = new Vector<>();
			if(unfilteredData != null)
			{
				for(I item : unfilteredData)
				{
					if(currentCondition == null || currentCondition.matched(item))
						data.add(item);
				}
			}
			result = true;
		}
		else
		{
			if(unfilteredData != null)
			{
				for(I item : unfilteredData)
				{
					if((currentCondition == null || currentCondition.matched(item))
						&& item.getGuiTitle().toLowerCase().contains(pattern.toLowerCase()))
						data.add(item);
				}
			}

			// ширина выпадающего списка будет пересчитана заново
			prefferedPopupWidthCalculated = false;

			// A placeholder row keeps the open list from being empty and is read back as null.
			if(data.isEmpty())
			{
				data.add((I) notFoundItem);
			}
			result = true;
		}

		DefaultComboBoxModel<I> defaultComboBoxModel = new DefaultComboBoxModel<>(data);
		setModel(defaultComboBoxModel);

		// Inserted after the model is built so the empty value is always first; because
		// setSelectedIndex(0) follows, it then becomes the selection.
		if(assignedEmptyValue != null)
		{
			defaultComboBoxModel.insertElementAt(assignedEmptyValue, 0);
		}

		if(this.getItemCount() > 0)
		{
			setSelectedIndex(0);
			showPopup();
		}

		return result;
	}

	@Override
	public void processKeyEvent(KeyEvent e)
	{
		switch(e.getKeyCode())
		{
			case KeyEvent.VK_ENTER:
			{
				hidePatternPopup();
				super.processKeyEvent(e);
				break;
			}
			case KeyEvent.VK_ESCAPE:
			{
				if(e.getID() == KeyEvent.KEY_PRESSED)
				{
					// The pattern is cleared here and the list rebuilt by selectWithKeyChar, whose
					// own ESC pass finds the pattern already null.
					ksm.selectionForKey((char) KeyEvent.VK_ESCAPE, dataModel);
					selectWithKeyChar((char) KeyEvent.VK_ESCAPE);
				}
				super.processKeyEvent(e);
				break;
			}
			case KeyEvent.VK_UP:
			{
				// With a pattern active, arrows jump to the previous or next row whose text
				// contains it, leaving the pattern intact; without one, or on key release, the
				// default arrow handling runs.
				if(ksm.getPattern() != null && e.getID() == KeyEvent.KEY_PRESSED)
				{
					int index = ksm.findNext(dataModel, false);
					if(index >= 0)
					{
						setSelectedIndex(index);
					}
				}
				else
					super.processKeyEvent(e);
				break;
			}
			case KeyEvent.VK_DOWN:
			{
				if(ksm.getPattern() != null && e.getID() == KeyEvent.KEY_PRESSED)
				{
					int index = ksm.findNext(dataModel, true);
					if(index >= 0)
					{
						setSelectedIndex(index);
					}
				}
				else
					super.processKeyEvent(e);
				break;
			}
			default:
			{
				super.processKeyEvent(e);
				break;
			}
		}
	}

	@Override
	public void updateUI()
	{
		super.updateUI();

		// One separator component is shared by all instances, so every combo's UI refresh also
		// refreshes it.
		BGUComboBox.separatorUI.updateUI();

		// Wraps the renderer the look and feel provides, so its colours and borders stay while the
		// text comes from getGuiTitle.
		final ListCellRenderer<? super I> oldRenderer = getRenderer();
		setRenderer(new ListCellRenderer<I>()
		{
			@Override
			public Component getListCellRendererComponent(JList<? extends I> list, I value, int index, boolean isSelected, boolean cellHasFocus)
			{
				Component c = oldRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				// A null row is shown with the empty value's title when one is assigned.
				if(assignedEmptyValue != null && value == null)
				{
					((JLabel) c).setText(assignedEmptyValue.getGuiTitle());
				}

				// Separators are matched by identity or by toString "-----" and replaced by the
				// shared JSeparator.
				if(value == SEPARATOR || value == SEPARATOR2 || (value != null && "-----".equals(value.toString())))
				{
					return BGUComboBox.separatorUI;
				}
				else if(value instanceof GuiTitlable && c instanceof JLabel)
				{
					((JLabel) c).setText(value.getGuiTitle());
				}
				return c;
			}
		});
	}

	@Override
	public Dimension getPreferredSize()
	{
		Dimension size = super.getPreferredSize();

		if(columns != 0)
		{
			Insets insets = getInsets();
			size.width = columns * getColumnWidth() + insets.left + insets.right;
		}

		// Height is fixed to the shared button height whatever the font or look and feel.
		size.height = LookAndFeelUtils.BUTTON_HEIGHT.get();

		return size;
	}

	private int getColumnWidth()
	{
		if(columnWidth == 0)
		{
			FontMetrics metrics = getFontMetrics(getFont());
			columnWidth = metrics.charWidth('m');
		}
		return columnWidth;
	}


	@SuppressWarnings("unchecked")
	@Override
	public I getSelectedItem()
	{
		// Both the empty value and the not-found placeholder are matched by identity and reported
		// as null; otherwise the item is read by index from the model.
		Object si = super.getSelectedItem();
		if(assignedEmptyValue == si)
		{
			return null;
		}
		if(notFoundItem == si)
		{
			return null;
		}
		else
		{
			return getItemAt(getSelectedIndex());
		}
	}

	public Optional<I> optSelectedItem()
	{
		return Optional.ofNullable(getSelectedItem());
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setSelectedItem(Object anObject)
	{
		// null goes straight to the superclass to clear the selection.
		if(anObject == null)
		{
			super.setSelectedItem(anObject);
			return;
		}

		// A separator is ignored and the previous selection stays.
		if(anObject == SEPARATOR || anObject == SEPARATOR2 || "-----".equals(anObject.toString()))
		{
			// разделитель не выбирается
			return;
		}
		else if(anObject instanceof Idable)
		{
			// An Idable matches the first Idable item with the same id, even when it is a
			// different object.
			int id = ((Idable) anObject).getId();
			for(int i = 0, size = getItemCount(); i < size; i++)
			{
				// Items that are not Idable are skipped.
				Object o = getItemAt(i);
				if(o instanceof Idable && ((Idable) o).getId() == id)
				{
					super.setSelectedItem(o);
					return;
				}
			}
		}
		else if(anObject instanceof Integer)
		{
			// An Integer is matched against item ids, Integer items, String items equal to its
			// text and KeyValue keys; example: 5 selects a String item "5".
			for(int i = 0, size = getItemCount(); i < size; i++)
			{
				Object o = getItemAt(i);
				if(o instanceof Idable)
				{
					if(anObject.equals(((Idable) o).getId()))
					{
						super.setSelectedItem(o);
						return;
					}
				}
				else if(o instanceof Integer)
				{
					if(o.equals(anObject))
					{
						super.setSelectedItem(o);
						return;
					}
				}
				else if(o instanceof String)
				{
					if(o.equals(anObject.toString()))
					{
						super.setSelectedItem(o);
						return;
					}
				}
				else if(o instanceof KeyValue)
				{
					if(((KeyValue) o).getKey().equals(anObject))
					{
						super.setSelectedItem(o);
						return;
					}
				}
			}
		}
		else if(anObject instanceof KeyValue)
		{
			for(int i = 0, size = getItemCount(); i < size; i++)
			{
				Object o = getItemAt(i);
				if(anObject.equals(o))
				{
					super.setSelectedItem(o);
					return;
				}
			}
		}
		else if(anObject instanceof String)
		{
			// A String is compared through Utils.parseInt with Idable ids, and directly with the
			// text form of Integer items, with String items and with KeyValue keys; example: "7"
			// selects Integer item 7.
			for(int i = 0, size = getItemCount(); i < size; i++)
			{
				Object o = getItemAt(i);
				if(o instanceof Idable)
				{
					if(Utils.parseInt((String) anObject) == ((Idable) o).getId())
					{
						super.setSelectedItem(o);
						return;
					}
				}
				else if(o instanceof Integer)
				{
					if(anObject.equals(String.valueOf(o)))
					{
						super.setSelectedItem(o);
						return;
					}
				}
				else if(o instanceof String)
				{
					if(o.equals(anObject))
					{
						super.setSelectedItem(o);
						return;
					}
				}
				else if(o instanceof KeyValue)
				{
					if(((KeyValue) o).getKey().equals(anObject))
					{
						super.setSelectedItem(o);
						return;
					}
				}
			}
		}
		// When no item matched, the value is passed to the superclass unchanged.
		super.setSelectedItem(anObject);
	}

	/**
	 * Stores the list as the unfiltered source, clears the typed pattern, rebuilds the model from
	 * the items passing the content filter, puts the empty value first and selects row 0, which is
	 * the empty value when one is assigned.
	 */
	public void setData(List<I> items)
	{
		unfilteredData = items;
		ksm.resetPattern();

		Vector<I> data = null;

		if(currentCondition != null)
		{
			data = new Vector<>();
			for(I item: items)
			{
				if(currentCondition.matched(item))
				{
					data.add(item);
				}
			}
		}
		else
		{
			data = new Vector<>(items);
		}

		DefaultComboBoxModel<I> defaultComboBoxModel = new DefaultComboBoxModel<>(data);
		setModel(defaultComboBoxModel);

		if(assignedEmptyValue != null)
		{
			defaultComboBoxModel.insertElementAt(assignedEmptyValue, 0);
		}

		if(this.getItemCount() > 0)
		{
			this.setSelectedIndex(0);
		}

		prefferedPopupWidthCalculated = false;
	}

	/**
	 * Returns the list given to setData, including items hidden by the filter or pattern, or null
	 * before the first call.
	 */
	public List<I> getData()
	{
		return unfilteredData;
	}

	/**
	 * Takes effect at once when data is already set, and clears the typed pattern too; a null
	 * filter shows every item.
	 */
	public void setContentFilter(Matcher<I> filter)
	{
		this.currentCondition = filter;
		refreshFilter();
	}

	/**
	 * Does nothing before setData has been called.
	 */
	public void refreshFilter()
	{
		if(unfilteredData != null)
			setData(unfilteredData);
	}

	/**
	 * Count of listener calls now running from the deferred tasks queued by fireActionEvent.
	 */
	private AtomicInteger eventsWorking = new AtomicInteger(0);

	@Override
	protected void fireActionEvent()
	{
		// если не требуется отключаться от проблемы асинхронности, выполняем событие, как обычно
		if(!asyncFix)
		{
			super.fireActionEvent();
			return;
		}
		else
		{
			// Action events raised while a deferred listener runs, for instance when it changes
			// the selection, are dropped rather than fired again.
			if(eventsWorking.intValue() == 0)
			{
				// The listener array holds class and listener in pairs, so stepping back by two
				// visits the listeners from the last registered to the first.
				Object[] listeners = listenerList.getListenerList();
				final long mostRecentEventTime = EventQueue.getMostRecentEventTime();
				int modifiers = 0;
				AWTEvent currentEvent = EventQueue.getCurrentEvent();
				if(currentEvent instanceof InputEvent)
				{
					modifiers = ((InputEvent) currentEvent).getModifiers();
				}
				else if(currentEvent instanceof ActionEvent)
				{
					modifiers = ((ActionEvent) currentEvent).getModifiers();
				}
				// The event is built now with the current time and modifiers, since by the time
				// the deferred tasks run another event may be current.
				final ActionEvent e = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getActionCommand(), mostRecentEventTime, modifiers);

				for(int i = listeners.length - 2; i >= 0; i -= 2)
				{
					if(listeners[i] == ActionListener.class)
					{
						final ActionListener al = (ActionListener) listeners[i + 1];
						// Each listener runs in its own later task on the event thread, not inside
						// the selection change that fired it.
						SwingUtilities.invokeLater(new Runnable()
						{
							@Override
							public void run()
							{
								eventsWorking.incrementAndGet();
								try
								{
									al.actionPerformed(e);
								}
								finally
								{
									eventsWorking.decrementAndGet();
								}
							}
						});
					}
				}
			}
		}
	}

	/**
	 * Only the first call has effect; the value is put at index 0 of the current model, and
	 * setData and selectWithKeyChar add it back after each rebuild.
	 */
	@SuppressWarnings("unchecked")
	public void assignEmptyValue(I titleEmptyValue)
	{
		if(assignedEmptyValue == null)
		{
			assignedEmptyValue = titleEmptyValue;
			((DefaultComboBoxModel<I>) getModel()).insertElementAt(assignedEmptyValue, 0);
		}
	}
}
