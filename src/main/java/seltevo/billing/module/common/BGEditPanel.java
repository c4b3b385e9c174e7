/*
 * A panel that turns Ctrl+Enter into the OK command and plain Escape into the CANCEL command of a
 * button panel added to it. Every add overload first runs prepare, which remembers the button
 * panel. On the first componentShown the panel walks its children and attaches one shared weak
 * listener to text inputs. That listener forwards presses to keyPressed here, so prepare must have
 * seen the button panel before keys can act.
 */
package seltevo.billing.module.common;

import java.awt.Component;
import java.awt.Container;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.lang.ref.WeakReference;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import ru.seltevo.common.client.BGButtonPanel;
import ru.seltevo.common.client.BGButtonPanelOkCancel;
import ru.seltevo.common.client.BGButtonPanelRestoreOkCancelHelp;

/**
 * Класс панели ввода данных, 
 * при нажатии CTRL+ENTER происходит нажатие соответствиющей 
 * кнопки интерфейса ActionPerformer
 * ( компоненты {@link BGButtonPanelOkCancel}, {@link BGButtonPanel}, {@link BGButtonPanelRestoreOkCancelHelp}),
 * если таковой является дочерним компонентом объекта.
 */
public final class BGEditPanel extends JPanel
	implements KeyListener, ComponentListener
{
	/**
	 * Only the most recently added qualifying component is kept; a later one replaces an earlier
	 * one. It stays null when none is added directly to this panel.
	 */
	private ActionPerformer okCancel = null;
	
	/**
	 * The child listeners are attached once only. Components added after the first show never get
	 * the listener.
	 */
	private boolean keyListenerSet = false;
	
	/**
	 * The adapter holds this panel only weakly, so listeners on child fields do not keep the panel
	 * reachable.
	 */
	private final WeakKeyListener keyListener = new WeakKeyListener( this );

	private static final class WeakKeyListener extends KeyAdapter
	{
		private final WeakReference<KeyListener> ref;
		
		private WeakKeyListener( KeyListener listener )
		{
			ref = new WeakReference<>( listener );
		}
		
		@Override
		public void keyPressed( final KeyEvent e )
		{
			final KeyListener keyListener = ref.get();
			if( keyListener != null )
			{
				keyListener.keyPressed( e );
			}
			else
			{
				// Once the panel has been collected, the adapter detaches itself from the
				// component on that component's next key press.
				e.getComponent().removeKeyListener( this );
			}
		}
	}
	
	/**
	 * Recursion only descends into JPanel. Other containers are not searched, and a JScrollPane
	 * contributes only its viewport view, skipped when null.
	 */
	private void addKeyListenerRecursively(Component comp)
	{
		if (comp instanceof JPanel)
		{
			Component components[] = ((Container)comp).getComponents();
			for (Component component : components)
			{
				addKeyListenerRecursively(component);
			}
		}
		else
		{
			if (comp instanceof JTextField || comp instanceof JComboBox || comp instanceof JTextArea)
			{
				comp.addKeyListener(keyListener);
			}
			else
			{
				if (comp instanceof JScrollPane)
				{
					JScrollPane scrollPane = (JScrollPane)comp;
					comp = scrollPane.getViewport().getView();
					if (comp != null)
					{
						comp.addKeyListener(keyListener);
					}
				}
			}
		}
	}

	/**
	 * @see JPanel#JPanel(java.awt.LayoutManager)
	 */
	public BGEditPanel(LayoutManager layout) {
		super(layout);
		// The panel itself also listens, for key presses while it has focus.
		addKeyListener(keyListener);
		addComponentListener(this);
		// Being a focus cycle root keeps Tab traversal inside this panel.
		setFocusCycleRoot(true);
	}

	/**
	 * @see JPanel#JPanel()
	 */
	public BGEditPanel()
	{
		addKeyListener(keyListener);
		addComponentListener(this);
		setFocusCycleRoot(true);
	}

	@Override
	public Component add(Component comp, int index) {
		prepare(comp);
		return super.add(comp, index);
	}

	@Override
	public void add(Component comp, Object constraints, int index) {
		prepare(comp);
		super.add(comp, constraints, index);
	}

	@Override
	public void add(Component comp, Object constraints) {
		prepare(comp);
		super.add(comp, constraints);
	}

	@Override
	public Component add(Component comp) {
		prepare(comp);
		return super.add(comp);
	}
	
	/**
	 * Попытка найти кнопку подтверждения ввода в дочерних компонентах 
	 * контейнера, при удачном поиске используется при нажатии CTRL+ENTER
	 * @param comp - добавляемый компонент.
	 */
	public void prepare(Component comp)
	{
		// A component qualifies only if it is an ActionPerformer and also one of the three listed
		// button panel types.
		if (comp instanceof ActionPerformer)
		{
			if (comp instanceof BGButtonPanelOkCancel ||
				comp instanceof BGButtonPanel ||
				comp instanceof BGButtonPanelRestoreOkCancelHelp)
			{
				okCancel = (ActionPerformer) comp;
			}
		}
	}
	
	/**
	 * Не используется.
	 */
	public void keyTyped(KeyEvent e)
	{
	}

	/**
	 * Вызов метода {@link ActionPerformer#fireActionPerformed(ActionEvent)} 
	 * по событию нажания сочетания клавиш CTRL+ENTER
	 */
	public void keyPressed(KeyEvent e)
	{
		// With no button panel, keys are ignored. Ctrl+Escape matches neither branch, so it does
		// nothing.
		if (okCancel != null)
		{
			if (e.isControlDown())
			{
				if ((e.getKeyCode() == KeyEvent.VK_ENTER))
				{
					// The OK command string comes from BGButtonPanelOkCancel whatever the concrete
					// panel type is.
					okCancel.fireActionPerformed(new ActionEvent(okCancel, 0, BGButtonPanelOkCancel.OK.command));
				}
			}
			else
			{
				if (e.getKeyCode() == KeyEvent.VK_ESCAPE)
				{
					okCancel.fireActionPerformed(new ActionEvent(okCancel, 0, BGButtonPanelOkCancel.CANCEL.command));
				}
			}
		}
	}

	/**
	 * Не используется.
	 */
	public void keyReleased(KeyEvent e)
	{
	}

	public void componentResized(ComponentEvent e)
	{
	}

	public void componentMoved(ComponentEvent e)
	{
	}

	/**
	 * При появлении компонента проходим по всем его дочерним компонентам 
	 *  и добавляем на них обработчики нажатия CTRL+ENTER
	 */
	public void componentShown(ComponentEvent e)
	{
		// The flag is set before walking, so later show events skip the walk even if the panel is
		// hidden and shown again.
		if (!keyListenerSet)
		{
			keyListenerSet = true;
			addKeyListenerRecursively(this);
		}
	}

	public void componentHidden(ComponentEvent e)
	{
	}
}
