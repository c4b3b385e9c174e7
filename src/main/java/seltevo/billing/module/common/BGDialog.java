/*
 * A base dialog owned by the client's main frame. The string in result is what showDialog hands
 * back: it starts as CANCEL, the Escape binding resets it to CANCEL, and subclasses may set it
 * before hiding. getContext resolves a ClientContext lazily and caches it.
 */
package seltevo.billing.module.common;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

import ru.seltevo.bgbilling.client.BGClientBase;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.help.HelpViewer;
import ru.seltevo.bgbilling.client.util.ClientSetup;

public class BGDialog extends JDialog {
	
	public final static String OK = "ok";
	public final static String CANCEL = "cancel";	
	private ClientContext context;
	protected String result = CANCEL;

	protected ClientSetup setup = null;
	
	public BGDialog()
	{
		this(null);
	}

	public BGDialog(ClientContext context)
	{
		this(context, null, null);
	}

	public BGDialog(ClientContext context, String title, Dialog.ModalityType modalityType)
	{
		super(BGClientBase.getFrame(), title, modalityType);
		
		setup = ClientSetup.getInstance();

		// The binding is on the root pane with WHEN_IN_FOCUSED_WINDOW, so Escape works whichever
		// child has focus. The action sets CANCEL, then hides and disposes the dialog.
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).
		put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "ESCAPE");
		getRootPane().getActionMap().put("ESCAPE", new AbstractAction() {
			public void actionPerformed(ActionEvent e)
			{
				result = CANCEL;
				BGDialog.this.setVisible(false);
				BGDialog.this.dispose();
			}
		});
		
		this.context = context;
	}

	public ClientContext getContext()
	{
		if (context != null)
		{
			return context;
		}

		// This falls back first to ClientContext.get() and then to a context built from null and
		// zero arguments. The field caches whichever is found, so later calls return the same
		// object.
		if ((context = ClientContext.get()) == null)
		{
			context = new ClientContext(null, 0, 0, null, null);
		}

		return context;
	}

	/**
	 * Перезагрузить данные в форме.
	 */
	public void setData()
	{
	}

	public void moveWindowToCenterScreen()
	{
		setLocationRelativeTo(BGClientBase.getFrame());
	}

	protected void moveWindowRelative(Window window, int shiftX, int shiftY)
	{
		Dimension currentSize = getSize();

		Point location = window.getLocation();
		Dimension size = window.getSize();

		// This aligns the dialog's bottom-right corner with the window's, then offsets it by the
		// shifts. For example, a window at (100,50) of size 400x300 and a 200x100 dialog with zero
		// shifts gives (300,250).
		setLocation(location.x + size.width + shiftX -currentSize.width, location.y + size.height + shiftY -currentSize.height );
	}
	
	protected void openHelp(String id) {
		new HelpViewer(this, id).setVisible(true);
	}
	
	public String showDialog()
	{
		// This blocks only for a modal dialog. The two shorter constructors pass a null modality
		// type, which Dialog treats as modeless, so those dialogs return result at once.
		setVisible(true);
		return result;
	}
}
