/*
 * Hosts forms as cards in a CardLayout and tracks whether the editor is in edit mode. Forms with
 * ok, close or left.* actions are wrapped in a container that adds a row of buttons. show,
 * setVisible and the close action update current and fire "show" and "edit" property changes. The
 * "edit" listeners registered in the constructor move keyboard focus into the editor and back, and
 * switch other child actions off while editing. Wrapped ok, close and delete actions run first and
 * then notify the listeners added with addActionListener. performAction finds an action by name,
 * preferring the current form and showing components over hidden ones.
 */
package ru.seltevo.bgbilling.client.common;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class BGEditor extends BGUPanel
{
	private final CardLayout cardLayout;
	private final ActionListener actionListenerClose;
	/**
	 * Name of the card that counts as "not editing"; when null, edit mode simply follows
	 * visibility.
	 */
	private final String defaultCard;
	/**
	 * Name of the card last shown, or null before any show call; isEdit compares it with
	 * defaultCard.
	 */
	private String current = null;
	/**
	 * Listeners called by DelegateAction after a wrapped ok, close or delete action has run, with
	 * the event source replaced by the form panel.
	 */
	private List<ActionListener> actionListeners = new ArrayList<ActionListener>(5);

	/**
	 * Fallback "close" action for forms without their own; it forwards to actionListenerClose,
	 * which was chosen in the constructor.
	 */
	final DefaultAction actionClose = new DefaultAction("close", "Отмена")
	{
		public void actionPerformedImpl(ActionEvent actionEvent) throws Exception
		{
			actionListenerClose.actionPerformed(actionEvent);
		}
	};

	/**
	 * Shows the card whose name equals the name of the event's source component and makes the
	 * editor visible, so a button named after a card opens that form.
	 */
	final DefaultAction actionOpen = new DefaultAction("open", "")
	{
		public void actionPerformedImpl(ActionEvent actionEvent) throws Exception
		{
			show(((Component) actionEvent.getSource()).getName());
			setVisible(true);
		}
	};

	public BGEditor()
	{
		this(null);
	}

	public BGEditor(final String defaultCard)
	{
		super(new CardLayout()
		{
			// Unlike the stock CardLayout, this sizes the editor from the visible card only (the
			// last visible child wins), not from the largest card, so hidden forms do not enlarge
			// it.
			public Dimension preferredLayoutSize(Container parent)
			{
				synchronized (parent.getTreeLock())
				{
					Insets insets = parent.getInsets();
					int ncomponents = parent.getComponentCount();
					int w = 0;
					int h = 0;

					for (int i = 0; i < ncomponents; i++)
					{
						Component comp = parent.getComponent(i);
						if (comp.isVisible())
						{
							Dimension d = comp.getPreferredSize();
							w = d.width;
							h = d.height;
						}
					}

					return new Dimension(insets.left + insets.right + w + 0,
							insets.top + insets.bottom + h + 0);
				}
			}

			// Same rule as preferredLayoutSize, using the visible card's minimum size.
			public Dimension minimumLayoutSize(Container parent)
			{
				synchronized (parent.getTreeLock())
				{
					Insets insets = parent.getInsets();
					int ncomponents = parent.getComponentCount();
					int w = 0;
					int h = 0;

					for (int i = 0; i < ncomponents; i++)
					{
						Component comp = parent.getComponent(i);
						if (comp.isVisible())
						{
							Dimension d = comp.getMinimumSize();
							w = d.width;
							h = d.height;
						}
					}

					return new Dimension(insets.left + insets.right + w + 0,
							insets.top + insets.bottom + h + 0);
				}
			}
		});
		this.defaultCard = defaultCard;
		// The anonymous layout passed to super is read back here so show can switch cards.
		cardLayout = (CardLayout) getLayout();
		if (defaultCard != null)
		{
			// With a default card, closing returns to it and fires "edit" true→false; this leaves
			// the editor visible.
			actionListenerClose = (e -> {
				cardLayout.show(BGEditor.this, defaultCard);
				String current = BGEditor.this.current;
				BGEditor.this.current = defaultCard;
				firePropertyChange("show", current, defaultCard);
				firePropertyChange("edit", true, false);
			});
		}
		else
		{
			// Without a default card, closing hides the editor, and the overridden setVisible
			// fires the "show" and "edit" events.
			actionListenerClose = (e -> setVisible(false));
		}
		build();
		addPropertyChangeListener("edit", new PropertyChangeListener()
		{
			// Component that had focus before edit mode began, restored when editing ends; held
			// softly so this listener does not keep it in memory.
			SoftReference<Component> focused = new SoftReference<>(null);

			@Override
			public void propertyChange(PropertyChangeEvent evt)
			{
				// Ignores "edit" events that disagree with isEdit(). show fires "edit" on every
				// call, so this check keeps focus from being moved for an event that does not
				// match the current state.
				if (evt.getNewValue() == Boolean.TRUE != isEdit())
				{
					return;
				}
				if (evt.getNewValue() == Boolean.TRUE)
				{
					KeyboardFocusManager kfm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
					Component focused = kfm.getPermanentFocusOwner();
					// The saved focus owner is replaced only if none is saved or focus is outside
					// the editor, so moving between fields inside the editor keeps the original
					// outside component.
					if (this.focused.get() == null || focused == null
							|| !SwingUtilities.isDescendingFrom(focused,
									BGEditor.this))
					{
						this.focused = new SoftReference<Component>(kfm.getPermanentFocusOwner());
					}
					kfm.focusNextComponent(BGEditor.this);
				}
				else
				{
					Component comp = focused.get();
					if (comp != null)
					{
						comp.requestFocus();
					}
				}
			}
		});
		// Entering edit mode (old value false) disables the matching child actions; leaving it
		// (old value true) enables them again.
		addPropertyChangeListener("edit", evt -> setActionsEnabled(BGEditor.this,
				Boolean.TRUE.equals(evt.getOldValue())));
	}

	/**
	 * Action keys such as "ok", "ok.save" or "left.print" match and are never toggled by
	 * setActionsEnabled; "okay" or "delete" do not match.
	 */
	private final static Pattern actionsPattern = Pattern.compile("left(?:\\..*)?|ok(?:\\..*)?|close(?:\\..*)?|find(?:\\..*)?|clear(?:\\..*)?|item(?:\\..*)?");

	/**
	 * Walks the child tree depth-first and sets enabled on every action in each child's own action
	 * map (keys(), not parent keys) whose key does not match actionsPattern. Nested BGEditors and
	 * their subtrees are skipped so they manage their own state.
	 */
	private static void setActionsEnabled(JComponent parent, boolean enabled)
	{
		int size = parent.getComponentCount();
		for (int i = 0; i < size; i++)
		{
			Component comp = parent.getComponent(i);
			if (comp instanceof JComponent && !(comp instanceof BGEditor))
			{
				JComponent c = (JComponent) comp;
				ActionMap map = c.getActionMap();
				if (map.keys() != null)
				{
					for (Object key : c.getActionMap().keys())
					{
						if (!actionsPattern.matcher(key.toString()).matches())
						{
							c.getActionMap().get(key).setEnabled(enabled);
						}
					}
				}
				setActionsEnabled((JComponent) comp, enabled);
			}
		}
	}

	protected void jbInit()
	{
	}

	public void addActionListener(ActionListener actionListener)
	{
		actionListeners.add(actionListener);
	}

	/**
	 * Wraps the listener so it only receives events whose action command starts with
	 * commandPrefix, e.g. prefix "ok" passes "ok" and "ok.save".
	 */
	public void addActionListener(final String commandPrefix, final ActionListener actionListener)
	{
		actionListeners.add((ActionListener) actionEvent -> {
			if (actionEvent.getActionCommand().startsWith(commandPrefix))
				actionListener.actionPerformed(actionEvent);
		});
	}

	/**
	 * Switches to the named card, then fires "show" with the old and new names and "edit" with
	 * edit mode derived from the name.
	 */
	public void show(String name)
	{
		cardLayout.show(BGEditor.this, name);
		String current = this.current;
		this.current = name;
		firePropertyChange("show", current, name);
		// With defaultCard "list", show("form") gives edit=true and fires false→true; show("list")
		// gives edit=false and fires true→false.
		boolean edit = defaultCard == null || !defaultCard.equals(name);
		firePropertyChange("edit", !edit, edit);
	}

	/**
	 * With a default card, edit mode means "current card is not the default"; it is also true
	 * before any show call, because current is still null.
	 */
	public boolean isEdit()
	{
		if (defaultCard == null)
		{
			return isVisible();
		}
		return !defaultCard.equals(current);
	}

	/**
	 * Wraps a form's action so that editor listeners are notified after the action runs; every
	 * other Action method goes straight to the wrapped action.
	 */
	private class DelegateAction
			extends
				ru.seltevo.common.client.DelegateAction
	{
		final Action action;
		final JPanel editor;

		DelegateAction(Action action, JPanel editor)
		{
			super(action);
			this.action = action;
			this.editor = editor;
			// Stores the form panel in the wrapped action under "Action.Editor", so the action can
			// reach its form.
			action.putValue("Action.Editor", editor);
		}

		public void actionPerformed(ActionEvent actionEvent)
		{
			action.actionPerformed(actionEvent);
			// The source is replaced only after the wrapped action has run, so that action still
			// sees the original source and the listeners see the form panel.
			actionEvent.setSource(editor);

			for (ActionListener l : actionListeners)
			{
				l.actionPerformed(actionEvent);
			}
		}

		public void addPropertyChangeListener(PropertyChangeListener listener)
		{
			action.addPropertyChangeListener(listener);
		}

		public Object getValue(String key)
		{
			return action.getValue(key);
		}

		public boolean isEnabled()
		{
			return action.isEnabled();
		}

		public void putValue(String key, Object value)
		{
			action.putValue(key, value);
		}

		public void removePropertyChangeListener(PropertyChangeListener listener)
		{
			action.removePropertyChangeListener(listener);
		}

		public void setEnabled(boolean b)
		{
			action.setEnabled(b);
		}
	}

	/**
	 * Holds a form together with its button row; comp keeps the inner form so getCurrentForm and
	 * performAction can unwrap it.
	 */
	class BGEditorContainer extends JPanel
	{
		private final JComponent comp;

		public BGEditorContainer(LayoutManager layout, JComponent comp)
		{
			super(layout);
			this.comp = comp;
		}
	}

	private boolean containsKey(ActionMap map, String pattern)
	{
		Object[] keys = map.allKeys();
		if (keys == null)
		{
			return false;
		}
		else
		{
			for (Object key : map.allKeys())
			{
				if (((String) key).matches(pattern))
				{
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Non-JPanel components are returned unchanged. For a JPanel it calls init() on a BGUPanel,
	 * wraps the panel in a button-row container when needed and chains the panel's action map to
	 * the editor's. It returns the component to add as the card, which may be the container.
	 */
	private JComponent prepare(JComponent component, Object constrains)
	{
		if (component instanceof JPanel)
		{
			JPanel panel = (JPanel) component;
			if (panel.getActionMap() == null)
			{
				return null;
			}

			if (component instanceof BGUPanel)
			{
				((BGUPanel) component).init();
			}
			Action actionOk;
			// actionOk is assigned inside the condition; when "ok" exists the "close" check is
			// skipped, and when "ok" is missing actionOk stays null.
			boolean okCanel = (actionOk = panel.getActionMap().get("ok")) != null
					|| panel.getActionMap().get("close") != null;
			// A panel whose action map has a key matching left(?:\..*)? (for example "left.print")
			// also gets a button row, even without ok or close.
			if (okCanel || containsKey(panel.getActionMap(), "left(?:\\..*)?"))
			{
				// Выстраиваем контейнер кнопок
				BGEditorContainer container = new BGEditorContainer(new GridBagLayout(), component);
				container.add(component, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0,
						0, 0, 0), 0, 0));
				JPanel bottom = new JPanel(new GridBagLayout());

				if (actionOk != null)
				{
					// Ctrl+Enter triggers "ok" while focus is anywhere within the panel.
					panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.CTRL_DOWN_MASK),
							"ok");
				}

				Object[] allKeys = panel.getActionMap().allKeys();
				if (allKeys != null)
				{
					for (Object key : allKeys)
					{
						// Buttons for "left."-prefixed actions come first, then a glue with
						// weightx 1 pushes the remaining buttons to the right edge.
						if (key instanceof String && ((String) key).startsWith("left."))
						{
							BGButton button = new BGButton(panel.getActionMap().get(key));
							bottom.add(button, new GridBagConstraints(
									GridBagConstraints.RELATIVE, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
									GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
						}
					}
				}

				// Выстраиваем кнопки
				bottom.add(Box.createHorizontalGlue(), new GridBagConstraints(
						GridBagConstraints.RELATIVE, 0, 1, 1, 1, 0, GridBagConstraints.CENTER,
						GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

				if (okCanel)
				{
					if (actionOk != null)
					{
						// Only "ok", "close" and "delete" are replaced by DelegateAction; "ok.*"
						// keys get buttons but their actions are not wrapped, so editor listeners
						// do not hear them.
						panel.getActionMap().put("ok", actionOk = new DelegateAction(actionOk, panel));
					}

					Action actionClose = panel.getActionMap().get("close");
					if (actionClose != null)
					{
						panel.getActionMap().put("close", actionClose = new DelegateAction(actionClose,
								panel));
						panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ESCAPE"), "close");
					}
					else
					{
						// Without a form-level close, Cancel uses the editor's actionClose and
						// Escape is bound on the editor's own input map instead of the panel's.
						actionClose = this.actionClose;
						getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("ESCAPE"), "close");
					}
					BGButton buttonCancel = new BGButton(actionClose);

					// Adds buttons for "ok" and "ok.*" keys in map order. Because "ok" was already
					// replaced, its button uses the delegate.
					for (Object key : panel.getActionMap().allKeys())
					{
						if ("ok".equals(key) || (key instanceof String && ((String) key).startsWith("ok.")))
						{
							BGButton button = new BGButton(panel.getActionMap().get(key));
							bottom.add(button, new GridBagConstraints(
									GridBagConstraints.RELATIVE, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
									GridBagConstraints.HORIZONTAL, new Insets(0, 5, 0, 0), 0, 0));
						}
						else if ("delete".equals(key))
						{
							panel.getActionMap().put("delete", new DelegateAction(panel.getActionMap().get(
									"delete"), panel));
						}
					}

					// Cancel is added last so it sits rightmost, after the ok buttons.
					bottom.add(buttonCancel, new GridBagConstraints(GridBagConstraints.RELATIVE, 0, 1,
							1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 5,
									0, 0), 0, 0));
				}

				bottom.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
				container.add(bottom, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0,
						0, 0), 0, 0));

				component = container;
			}
			// Lookups in the panel's action map fall back to the editor's map, so keys the form
			// lacks can resolve to editor-level actions.
			panel.getActionMap().setParent(getActionMap());
		}
		return component;
	}

	protected BGEditorContainer newEditorContainer(JComponent comp)
	{
		return new BGEditorContainer(new GridBagLayout(), comp);
	}

	protected void initBottomPanel(JPanel bottom)
	{

	}

	/**
	 * The constraints object is also the card name used by show; null becomes "". The form is
	 * prepared (and possibly wrapped) before adding, and build() runs after it is in the editor.
	 * The original component is returned, not the wrapper.
	 */
	public JComponent addForm(JComponent component, Object constraints)
	{
		component.putClientProperty(BGEditor.class, Boolean.TRUE);
		super.add(prepare(component, constraints), constraints != null ? constraints : "");
		if (component instanceof BGUPanel)
		{
			((BGUPanel) component).build();
		}
		return component;
	}

	/**
	 * Uses the component's name as the card name, or "" when it has none, which is the name
	 * actionOpen passes to show.
	 */
	public JComponent addForm(JComponent component)
	{
		component.putClientProperty(BGEditor.class, Boolean.TRUE);
		super.add(prepare(component, component.getName() != null ? component.getName() : ""),
				component.getName() != null ? component.getName() : "");
		if (component instanceof BGUPanel)
		{
			((BGUPanel) component).build();
		}
		return component;
	}

	/**
	 * Events fire only when visibility really changes; showing fires "show" null→current and
	 * "edit" false→true, hiding fires the reverse.
	 */
	public void setVisible(boolean flag)
	{
		boolean needFirePropertChange = isVisible() != flag;
		super.setVisible(flag);
		if (needFirePropertChange)
		{
			if (flag)
			{
				firePropertyChange("show", null, current);
				firePropertyChange("edit", false, true);
			}
			else
			{
				firePropertyChange("show", current, null);
				firePropertyChange("edit", true, false);
			}
		}
	}

	/**
	 * CardLayout keeps only the shown card visible, so the first visible child is the current
	 * card; a button-row wrapper is unwrapped to its form.
	 */
	public JComponent getCurrentForm()
	{
		int size = getComponentCount();
		for (int i = 0; i < size; i++)
		{
			Component comp = getComponent(i);
			if (comp.isVisible())
			{
				if (comp instanceof BGEditorContainer)
				{
					return ((BGEditorContainer) comp).comp;
				}
				return (JComponent) comp;
			}
		}
		return null;
	}

	public boolean performAction(String action, String command)
	{
		return super.performAction(action, command);
	}

	/**
	 * Looks in the current form first, then in the editor's direct children (wrappers unwrapped).
	 * A child counts only if it is showing or its wrapper's editor is showing. The first hidden
	 * match is kept in a2 as a fallback for when the loop leaves a null. The action runs with
	 * source, or with the editor when source is null, and the result tells whether any action was
	 * found.
	 */
	public boolean performAction(Object source, String action, String command)
	{
		Action a = null;
		JComponent comp = getCurrentForm();
		if (comp != null)
		{
			a = findAction(comp, action);
		}
		Action a2 = null;
		if (a == null)
		{
			comp = this;
			for (int i = 0, size = comp.getComponentCount(); i < size; i++)
			{
				Component c = comp.getComponent(i);
				if (!(c instanceof JComponent))
				{
					continue;
				}
				if (c instanceof BGEditorContainer)
				{
					c = ((BGEditorContainer) c).comp;
				}
				a = ((JComponent) c).getActionMap().get(action);
				if (a == null)
				{
					continue;
				}
				else if (!c.isShowing())
				{
					// c.getParent().getParent() is the editor holding the wrapper, so a form on a
					// non-current card counts as available while the editor itself is showing.
					if (c.getParent() instanceof BGEditorContainer
							&& c.getParent().getParent().getParent().isShowing())
						;
					else
					{
						if (a2 == null)
						{
							a2 = a;
						}
						continue;
					}
				}
				break;
			}
			if (a == null)
			{
				if (a2 == null)
				{
					a = findAction(comp, action);
					if (a == null)
					{
						a = findAction(this, action);
					}
				}
				else
				{
					a = a2;
				}
			}
		}
		if (a != null)
		{
			a.actionPerformed(new ActionEvent(source != null ? source : this, ActionEvent.ACTION_PERFORMED, command));
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Checks comp's own action map, including its parent maps, and then searches children
	 * depth-first. A match from a showing child is returned at once, while the first match from a
	 * hidden child is held back. Nested BGEditors are searched only after all other children, and
	 * only when nothing, not even a hidden match, was found there. When nothing at all matches, it
	 * returns null.
	 */
	protected Action findAction(JComponent comp, String action)
	{
		Action result = comp.getActionMap().get(action);
		if (result == null)
		{
			List<JComponent> last = null;
			Action notShowingAction = null;
			for (int i = 0, size = comp.getComponentCount(); i < size; i++)
			{
				Component c = comp.getComponent(i);
				if (!(c instanceof JComponent))
				{
					continue;
				}
				if (c instanceof BGEditor)
				{
					if (last == null)
					{
						last = new ArrayList<JComponent>(4);
					}
					last.add((JComponent) c);
				}
				else
				{
					result = findAction((JComponent) c, action);
					if (result != null)
					{
						if (c.isShowing())
						{
						}
						else if (c.getParent() instanceof BGEditorContainer
								&& c.getParent().getParent().getParent().isShowing())
						{
						}
						else
						{
							if (notShowingAction == null)
							{
								notShowingAction = result;
							}
							continue;
						}
						return result;
					}
				}
			}
			// A hidden match among ordinary children takes precedence over searching nested
			// editors.
			if (notShowingAction != null)
			{
				return notShowingAction;
			}
			if (last != null)
			{
				for (int i = 0, size = last.size(); i < size; i++)
				{
					JComponent c = last.get(i);
					result = findAction(c, action);
					if (result != null)
					{
						if (c.isShowing())
						{
						}
						else if (c.getParent() instanceof BGEditorContainer
								&& c.getParent().getParent().getParent().isShowing())
						{
						}
						else
						{
							if (notShowingAction == null)
							{
								notShowingAction = result;
							}
							continue;
						}
						return result;
					}
				}
			}
			return notShowingAction;
		}
		return result;
	}

	/**
	 * Unlike getCurrentForm, this returns the visible child as is, including a button-row wrapper.
	 */
	public Component getVisibleComponent()
	{
		for (Component comp : getComponents())
		{
			if (comp.isVisible())
			{
				return comp;
			}
		}
		return null;
	}
}
