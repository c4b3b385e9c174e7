/*
 * Shows a pager bar: four navigation buttons around a read-only field that reads "index из count
 * [size]". Buttons and the Alt/Ctrl+Alt+PageUp/PageDown shortcuts both go through toPage, which
 * moves the index within 1..pageCount and fires a property change named after the action. Clicking
 * the field opens one static popup with size presets and a numeric keypad. Its Ok fires "pageSet",
 * which this panel turns into "toSize" and "toPage" events. The page size is stored in the user
 * config under a key, which is derived from the parent chain when none is given.
 */
package ru.seltevo.bgbilling.client.common;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.json.JSONObject;
import org.w3c.dom.Element;

import ru.seltevo.bgbilling.client.util.ClientSetup;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.Preferences;
import ru.seltevo.common.Utils;
import ru.seltevo.common.model.Page;

public class BGControlPanelPages
	extends JPanel
	implements PropertyChangeListener, PopupMenuListener
{
	private int pageIndex = 1;
	private int pageIndexOld = 1;
	private int pageCount = 1;
	private int pageSize = 25;
	private int pageSizeOld = 25;
	/**
	 * Preference key for the page size; null or empty makes getKey derive one from the container
	 * hierarchy.
	 */
	private String key = null;
	// true, пока размер страницы не прочитан из настроек setupData
	private boolean readConfig = true;
	
	/**
	 * Starts from the singleton; the hierarchy listener fills it from a BGPanel only when this is
	 * null.
	 */
	private ClientSetup setupData = ClientSetup.getInstance();
	private BGTextField textField = new BGTextField(10);

	private PageButton toFirstButton;
	private PageButton toPrevButton;
	private PageButton toNextButton;
	private PageButton toLastButton;

	/**
	 * One popup is shared by every instance. A panel attaches itself as listener only while it has
	 * the popup open, so just that panel receives "pageSet". If construction throws, the error is
	 * printed and this stays null.
	 */
	private static final Popup popup;

	static
	{
		Popup cp = null;
		try
		{
			cp = new Popup();
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
		popup = cp;
	}

	/**
	 * Создание панели управления страницами, с автоматическим созданием ключа
	 */
	public BGControlPanelPages()
	{
		this(null);
	}

	/**
	 * Создание панели управления страницами
	 * @param key ключ для хранения размера страницы в настройках
	 */
	public BGControlPanelPages(String key)
	{
		this.key = key;
		try
		{
			jbInit();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// The field never takes focus; a mouse click is its only interaction and opens the popup.
		textField.setFocusable(false);
		textField.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				setPopupVisible(true);
			}
		});
		init();
		addHierarchyListener(new HierarchyListener()
		{
			@Override
			public void hierarchyChanged(HierarchyEvent event)
			{
				// Reacts when a BGPanel somewhere in the hierarchy gets a new parent. The setup is
				// taken from it only if none is known yet, and the text is redrawn because the
				// page size can now be read from config.
				if(event.getID() == HierarchyEvent.HIERARCHY_CHANGED &&
					(event.getChangeFlags() & HierarchyEvent.PARENT_CHANGED) > 0 &&
					event.getChanged() instanceof BGPanel)
				{
					if(setupData == null)
					{
						setupData = ((BGPanel)event.getChanged()).getSetup();
						setText();
					}
				}
			}
		});
	}

	private void jbInit()
		throws Exception
	{
		textField.setEditable(false);
		textField.setHorizontalAlignment(JTextField.CENTER);
		// The last argument is the action name later given to toPage and used as the event name.
		toFirstButton = new PageButton("to_first.gif", "На первую страницу (Ctrl+Alt+PageUp)", "toFirst");
		toPrevButton = new PageButton("to_prev.gif", "На предыдущую страницу (Alt+PageUp)", "toPrev");
		toNextButton = new PageButton("to_next.gif", "На следующую страницу (Alt+PageDown)", "toNext");
		toLastButton = new PageButton("to_last.gif", "На последнюю страницу (Ctrl+Alt+PageDown)", "toLast");
		
		setLayout(new GridBagLayout());
		add(toFirstButton,
			new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 0, 0, 0), 0, 0));
		add(toPrevButton,
			new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));
		// Only the text field has horizontal weight, so it takes the spare width and the buttons
		// keep their natural size.
		add(textField,
			new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));
		add(toNextButton,
			new GridBagConstraints(3, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));
		add(toLastButton,
			new GridBagConstraints(4, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));
	}

	private void setText()
	{
		// Example: index 3, count 10, size 25 gives "3 из 10 [25]". Calling getPageSize here may
		// load the stored size the first time.
		textField.setText(getPageIndex() + " из " + getPageCount() + " [" + getPageSize() + "]");
	}

	public int getPageIndex()
	{
		return pageIndex;
	}

	public void setPageIndex(int pageIndex)
	{
		this.pageIndex = pageIndex;
		setText();
	}

	public int getPageCount()
	{
		return pageCount;
	}

	public void setPageCount(int pageCount)
	{
		this.pageCount = pageCount;
		setText();
	}

	public void setPageCount(Element element)
	{
		setPageCount(Page.getPageCount(element));
	}

	void toPage(String name)
	{
		// The old value is captured before moving. Component.firePropertyChange delivers nothing
		// when old and new are equal, so a move blocked at a boundary (e.g. toNext on page 3 of 3)
		// raises no event.
		int oldValue = getPageIndex();
		switch(name)
		{
			// First and last are set unconditionally; previous and next are kept within
			// 1..pageCount. Any other name leaves the index unchanged.
			case "toFirst":
				setPageIndex(1);
				break;

			case "toPrev":
				if(getPageIndex() > 1)
				{
					setPageIndex(getPageIndex() - 1);
				}
				break;

			case "toNext":

				if(getPageIndex() < getPageCount())
				{
					setPageIndex(getPageIndex() + 1);
				}
				break;

			case "toLast":
				setPageIndex(getPageCount());
				break;
		}
		firePropertyChange(name, oldValue, getPageIndex());
	}

	public int getPageSize()
	{
		// Reads the stored size at most once per instance, and only after both the setup and a key
		// exist, with 25 as the default. Later edits to the config are not reread; setPageSize
		// keeps the field and the config in step itself.
		if(setupData != null && readConfig && getKey() != null)
		{
			Preferences prefs = setupData.getUserConfig();
			pageSize = prefs.getInt("page.size." + getKey(), 25);
			readConfig = false;
		}
		return pageSize;
	}

	public void setPageSize(int pageSize)
	{
		// A different size starts over at page 1, because old page numbers no longer map to the
		// same rows.
		if(this.pageSize != pageSize)
		{
			pageIndex = 1;
		}
		this.pageSize = pageSize;
		// Writes and saves the config on every call, even when the size is unchanged, as long as a
		// setup and a key exist.
		if(setupData != null && getKey() != null)
		{
			Preferences prefs = setupData.getUserConfig();
			prefs.set("page.size." + getKey(), String.valueOf(pageSize));
			setupData.saveUserConfig();
		}
		setText();
	}

	public void reset()
	{
		// Back to "1 из 1"; the size is kept.
		setPageIndex(1);
		setPageCount(1);
	}

	@SuppressWarnings("serial")
	public void init()
	{
		reset();
		ActionMap actionMap = getActionMap();
		actionMap.put("toFirstPage", new PageAction("toFirst"));
		actionMap.put("toPrevPage", new PageAction("toPrev"));
		actionMap.put("toNextPage", new PageAction("toNext"));
		actionMap.put("toLastPage", new PageAction("toLast"));
		// WHEN_IN_FOCUSED_WINDOW makes the shortcuts work from any component in the window, not
		// just this panel. Repeated calls simply overwrite the same bindings.
		InputMap inputMap = getInputMap(WHEN_IN_FOCUSED_WINDOW);
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP,
			InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK), "toFirstPage");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP,
			InputEvent.ALT_DOWN_MASK), "toPrevPage");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN,
			InputEvent.ALT_DOWN_MASK), "toNextPage");
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN,
			InputEvent.CTRL_DOWN_MASK | InputEvent.ALT_DOWN_MASK), "toLastPage");
	}

	public void setPopupVisible(boolean visible)
	{
		if(visible)
		{
			// Snapshots taken here are what propertyChange compares against to decide whether to
			// fire "toSize" and "toPage".
			pageIndexOld = getPageIndex();
			pageSizeOld = getPageSize();
			popup.pageSetPanel.setPageIndex(pageIndexOld);
			popup.pageSetPanel.setPageSize(pageSizeOld);
			// Listeners are added on every show and removed in popupMenuWillBecomeInvisible, so
			// they do not pile up across openings.
			popup.pageSetPanel.addPropertyChangeListener(this);
			popup.addPopupMenuListener(this);
			// Opens just below this panel's bottom edge.
			popup.show(this, 0, getHeight() + 1);
		}
		else
		{
			popup.setVisible(false);
		}
	}

	public String getKey()
	{
		// The derived key is cached in the field. With no parent yet, the key stays null and is
		// recomputed on a later call.
		if(key == null || key.isEmpty())
		{
			boolean flag = false;
			StringBuffer buf = new StringBuffer();
			Container container = getParent();
			while(container != null)
			{
				if(buf.length() > 0)
				{
					buf.append("_");
				}
				// Joins the class names from the direct parent up to the root with "_", e.g.
				// "p.Inner_p.Outer". Utils.getDigest then condenses that into the key, so each
				// placement in a window layout gets its own stored size.
				buf.append(container.getClass().getName());
				container = container.getParent();
				flag = true;
			}
			if(flag)
			{
				key = Utils.getDigest(buf.toString(), "UTF-8");
			}
		}

		return key;
	}

	public void setKey(String key)
	{
		this.key = key;
	}

	public void setPageInfo(JSONObject page)
	{
		// Missing fields default to 1, and non-positive values are ignored. The index is set
		// before the count and is not clamped against it.
		int serverPageIndex = page.optInt("pageIndex", 1);
		int serverPageCount = page.optInt("pageCount", 1);
		if(serverPageIndex > 0)
		{
			setPageIndex(serverPageIndex);
		}
		if(serverPageCount > 0)
		{
			setPageCount(serverPageCount);
		}
	}

	public void setPageInfo(Element element)
	{
		if(element != null)
		{
			// A null element changes nothing; as with JSON, only positive values are applied.
			int serverPageIndex = Page.getPageIndex(element);
			int serverPageCount = Page.getPageCount(element);
			if(serverPageIndex > 0)
			{
				setPageIndex(serverPageIndex);
			}
			if(serverPageCount > 0)
			{
				setPageCount(serverPageCount);
			}
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		String propertyName = evt.getPropertyName();
		if("pageSet".equals(propertyName))
		{
			// Hiding the popup also detaches this panel through popupMenuWillBecomeInvisible.
			setPopupVisible(false);
			// Caps the typed index at the page count, e.g. 50 with 12 pages becomes 12.
			setPageIndex(Math.min(popup.pageSetPanel.getPageIndex(), getPageCount()));
			// A changed size resets the index to 1 after it was just set. For example, old 5 @ 25
			// changed to 5 @ 50 ends on page 1 and fires both "toSize" and "toPage" 5→1.
			setPageSize(popup.pageSetPanel.getPageSize());
			if(getPageSize() != pageSizeOld)
			{
				firePropertyChange("toSize", pageSizeOld, getPageSize());
			}
			if(getPageIndex() != pageIndexOld)
			{
				firePropertyChange("toPage", pageIndexOld, getPageIndex());
			}
		}
	}

	@Override
	public void addPropertyChangeListener(final PropertyChangeListener listener)
	{
		// Each outside listener is wrapped so it only sees events whose names start with "to":
		// toFirst, toPrev, toNext, toLast, toPage and toSize. Swing's own property events never
		// reach it.
		super.addPropertyChangeListener(new PropertyChangeListener()
		{
			@Override
			public void propertyChange(PropertyChangeEvent evt)
			{
				String name = evt.getPropertyName();
				if(name != null && name.startsWith("to"))
				{
					listener.propertyChange(evt);
				}
			}
		});
	}

	@Override
	public void popupMenuCanceled(PopupMenuEvent e)
	{

	}

	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
	{
		// Without this, the next panel that opens the shared popup would also notify this one.
		popup.pageSetPanel.removePropertyChangeListener(this);
		popup.removePopupMenuListener(this);
	}

	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent e)
	{

	}

	public Page getPage()
	{
		// Carries only the index and size; the count is not included.
		return new Page(getPageIndex(), getPageSize());
	}

	public void setPage(Page page)
	{
		// Order matters: if the size differs from the current one, setPageSize resets the index
		// just set to 1.
		setPageIndex(page.getPageIndex());
		setPageSize(page.getPageSize());
		setPageCount(page.getPageCount());
	}

	/**
	 * Each button sends its action name to toPage, the same path the keyboard shortcuts take.
	 */
	class PageButton
		extends BGButton
	{
		
		@SuppressWarnings("serial")
		public PageButton(String icon, String toolTipText, final String name)
		{
			setIcon(ClientUtils.getIcon(icon));
			setMargin(new Insets(0, 2, 0, 2));
			setToolTipText(toolTipText);
			addActionListener(new ActionListener()
			{
				
				@Override
				public void actionPerformed(ActionEvent e)
				{
					toPage(name);
				}
			});
		}
	}

	@SuppressWarnings("serial")
	class PageAction
		extends AbstractAction
	{
		private final String name;

		public PageAction(String name)
		{
			this.name = name;
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			toPage(name);
		}
	}

	private static class Popup
		extends JPopupMenu
	{
		
		private PageSetPanel pageSetPanel = new PageSetPanel();

		public Popup()
		{
			try
			{
				setLayout(new BorderLayout());
				// The keypad panel fills the popup.
				add("Center", pageSetPanel);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void setBorder(Border border)
	{
		if( border instanceof TitledBorder )
		{
			// A titled border gets 5 px of inner padding on the left, bottom and right, so the
			// contents do not touch the frame.
			super.setBorder(
					BorderFactory.createCompoundBorder(
						border,
						BorderFactory.createEmptyBorder( 0, 5, 5, 5 )
					)
				);
		}
		else
		{
			super.setBorder(border);
		}
	}

	private static class PageSetPanel
		extends JPanel
	{
		/**
		 * Last values given through the setters, passed as the second argument when the field text
		 * is parsed.
		 */
		private int pageIndex = 1;
		private int pageSize = 25;
		/**
		 * While true, the next digit replaces the field text instead of appending. Typing into one
		 * field re-arms the other.
		 */
		private boolean newSize = true;
		private boolean newIndex = true;

		private JTextField pageSizeField = new JTextField(5);
		private JTextField pageIndexField = new JTextField(5);

		private JButton okButton = new BGButton("Ok");

		private JToggleButton modeButton = new JToggleButton(ClientUtils.getIcon("numpad.png"));

		public PageSetPanel()
		{
			try
			{
				jbInit();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			okButton.addActionListener((e) ->
			{
				// false→true always differs, so the event is always delivered.
				firePropertyChange("pageSet", false, true);
			});
		}

		private void jbInit()
			throws Exception
		{
			setLayout(new GridBagLayout());
			add(getSizePanel(),
				new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.NONE,
					new Insets(5, 5, 5, 5), 0, 0));
			add(getIndexPanel(),
				new GridBagConstraints(1, 0, 2, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.NONE,
					new Insets(5, 5, 5, 5), 0, 0));
		}

		private JPanel getSizePanel()
		{
			JPanel panel = new JPanel();
			JLabel pageSizeLabel = new JLabel("Размер");
			// Seven presets laid out as x = index % 2, y = 2 + index / 2, which puts "100" at
			// (0,5) next to the mode toggle at (1,5).
			String[] pageSizes =
				{
					"10", "15", "20", "25", "30", "50", "100"
			};
			ActionListener actionListener = (actionEvent) ->
			{
				String actionCommand = actionEvent.getActionCommand();
				pageSizeField.setText(actionCommand);
				newSize = true;
				// A preset marks both fields so the next keypad digit starts fresh.
				newIndex = true;
			};
			panel.setLayout(new GridBagLayout());
			panel.add(pageSizeLabel,
				new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.NONE,
					new Insets(0, 0, 5, 0), 0, 0));
			// Disabled so it cannot be typed into directly; a black foreground keeps the text
			// readable.
			pageSizeField.setEnabled(false);
			pageSizeField.setForeground(Color.black);
			pageSizeField.setHorizontalAlignment(JTextField.CENTER);
			// Matches the Ok button's size so the two display fields line up.
			pageSizeField.setPreferredSize(okButton.getPreferredSize());
			panel.add(pageSizeField,
				new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(0, 0, 0, 0), 0, 0));
			for(int index = 0; index < pageSizes.length; index++)
			{
				int x = index % 2;
				int y = 2 + index / 2;
				BGButton button = new BGButton(pageSizes[index], pageSizes[index], actionListener);
				panel.add(button,
					new GridBagConstraints(x, y, 1, 1, 0.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(0, 0, 0, 0), 0, 0));
			}
			panel.add(modeButton,
				new GridBagConstraints(1, 5, 1, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(0, 0, 0, 0), 0, 0));
			return panel;
		}

		private JPanel getIndexPanel()
		{
			BGButton button = null;
			JPanel panel = new JPanel(new GridBagLayout());
			JLabel pageIndexLabel = new JLabel("Страница");
			// Phone-style order: 7-8-9 on the top row and 1-2-3 on the bottom (x = index % 3, y =
			// 2..4).
			String[] pageIndexes =
				{
					"7", "8", "9", "4", "5", "6", "1", "2", "3"
			};
			ActionListener actionListener = new ActionListener()
			{
				
				@Override
				public void actionPerformed(ActionEvent actionEvent)
				{
					String actionCommand = actionEvent.getActionCommand();
					JTextField pageField = null;
					// With the toggle selected, the keypad edits the size field; otherwise it
					// edits the index field.
					if(modeButton.isSelected())
					{
						pageField = pageSizeField;
					}
					else
					{
						pageField = pageIndexField;
					}
					// Checks for a substring of the digit string, so "C" (-1) goes to the clearing
					// branch.
					if("0123456789".indexOf(actionCommand) > -1)
					{
						String value = pageField.getText();
						if(modeButton.isSelected())
						{
							if(newSize)
							{
								// The first size digit replaces the field, and "0" clears it
								// instead of starting with zero. Later digits append up to 3
								// characters: 5, 0, 0 gives "500", and a fourth digit beeps. A
								// leading 0 on an empty field also beeps.
								pageField.setText("0".equals(actionCommand) ? "" : actionCommand);
								newIndex = true;
								newSize = false;
							}
							else
								if(value == null || value.length() > 2 || (value.length() == 0 && "0".equals(actionCommand)))
								{
									Toolkit.getDefaultToolkit().beep();
								}
								else
								{
									pageField.setText(value + actionCommand);
								}
						}
						else
						{
							if(newIndex)
							{
								// The first index digit replaces the field text, even "0". Later
								// digits append up to 5 characters, and a leading 0 on an empty
								// field beeps.
								pageField.setText(actionCommand);
								newIndex = false;
								newSize = true;
							}
							else
								if(value == null || value.length() > 4 || (value.length() == 0 && "0".equals(actionCommand)))
								{
									Toolkit.getDefaultToolkit().beep();
								}
								else
								{
									pageField.setText(value + actionCommand);
								}
						}
					}
					else
					{
						pageField.setText("");
					}
				}
			};
			panel.add(pageIndexLabel,
				new GridBagConstraints(0, 0, 3, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.NONE,
					new Insets(0, 0, 5, 0), 0, 0));
			pageIndexField.setEnabled(false);
			pageIndexField.setForeground(Color.black);
			pageIndexField.setHorizontalAlignment(JTextField.CENTER);
			panel.add(pageIndexField,
				new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(0, 0, 0, 0), 0, 0));
			panel.add(okButton,
				new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(0, 0, 0, 0), 0, 0));
			for(int index = 0; index < pageIndexes.length; index++)
			{
				int x = index % 3;
				int y = 2 + index / 3;
				button = new BGButton(pageIndexes[index], pageIndexes[index], actionListener);
				panel.add(button,
					new GridBagConstraints(x, y, 1, 1, 0.0, 0.0,
						GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(0, 0, 0, 0), 0, 0));
			}
			// "0" spans two columns on row 5, and "C" takes the third.
			button = new BGButton("0", "0", actionListener);
			panel.add(button,
				new GridBagConstraints(0, 5, 2, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(0, 0, 0, 0), 0, 0));
			button = new BGButton("C", "C", actionListener);
			panel.add(button,
				new GridBagConstraints(2, 5, 1, 1, 0.0, 0.0,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(0, 0, 0, 0), 0, 0));
			return panel;
		}

		public int getPageIndex()
		{
			// Reads whatever the keypad left in the field; the value last set through the setter
			// is the second argument.
			return Utils.parseInt(pageIndexField.getText(), pageIndex);
		}

		public void setPageIndex(int pageIndex)
		{
			this.pageIndex = pageIndex;
			pageIndexField.setText(String.valueOf(pageIndex));
		}

		public int getPageSize()
		{
			return Utils.parseInt(pageSizeField.getText(), pageSize);
		}

		public void setPageSize(int pageSize)
		{
			this.pageSize = pageSize;
			pageSizeField.setText(String.valueOf(pageSize));
		}

	}
}
