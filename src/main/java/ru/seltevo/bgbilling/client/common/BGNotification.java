/*
 * Shows short colored messages above a component, one at a time, through one shared popup.
 * showPopup queues a PopupState, dropping the oldest when MAXIMUM are waiting, and releases one
 * queue permit. A single background thread, started on the first call, waits for a free display
 * slot and then for a permit. It positions the popup centered above the parent, tints the parent
 * and starts a 3-second one-shot timer. The timer's listener, or a double click on the popup,
 * hides the popup, restores the parent's color and frees the slot.
 */
package ru.seltevo.bgbilling.client.common;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.LinkedList;
import java.util.concurrent.Semaphore;

import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.Timer;

public class BGNotification extends JPopupMenu {
	
	
	
	/**
	 * Отображает сообщение в заданном месте
	 * @param parent Компонент, где должно высветиться сообщение
	 * @param head Заголовок сообщения
	 * @param body Текст сообщения
	 * @param error Если true - сообщение красное, иначе - желтое
	 */
	public static void showPopup(Component parent, String head, String body, boolean error)
	{
		PopupState state = new PopupState();
		state.head = head;
		state.body = body;
		// Both colors have alpha 150, so they are semi-transparent.
		state.background = error ? new Color(255, 0, 0, 150) : new Color(255, 255, 0, 150);
		state.parent = parent;

		state.parent = parent;
		
		synchronized (messageQueue) {
			// Example: with 6 messages waiting, a seventh drops the oldest. The permit is still
			// released, so permits can outnumber queued messages.
			if (messageQueue.size() == MAXIMUM)
				messageQueue.poll();
			messageQueue.add(state);

			queueSemaphore.release();
		}
		// The thread starts only on the first message; later calls find it alive.
		if(!showThread.isAlive())
			showThread.start();

	}

	private static final int MAXIMUM = 6;
	private static Timer timer = null;
	private static final Semaphore timerSemaphore = new Semaphore(1);
	private static ActionListener disappear = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			// The popup is hidden and the parent's color restored before the slot is released, so
			// the next message starts from a clean state. A double click also calls this, with a
			// null event.
			popup.setVisible(false);
			if(popup.getState()!=null)
				popup.getState().parent.setBackground(popup.getState().oldBackground);
			timerSemaphore.release();
		}
	};

	private static class PopupState {
		String head;
		String body;
		Color background;
		Component parent;
		Color oldBackground;
	}
	
	private static final LinkedList<PopupState> messageQueue = new LinkedList<PopupState>();
	private static final Semaphore queueSemaphore = new Semaphore(0);

	private static final BGNotification popup = new BGNotification();
	private static final Thread showThread = new Thread(new Runnable() {

		@Override
		public void run() {
			if(timer==null) {
				timer = new Timer(3000, disappear); //3000-3sec
				timer.setRepeats(false);
			}

			while(true) {
				try {
					// A display slot is taken before a message, so a second popup never replaces
					// one that is still showing.
					timerSemaphore.acquire();
					queueSemaphore.acquire();
				} catch (InterruptedException e) {
				}

				PopupState state = null;
				synchronized (messageQueue) {
					if(!messageQueue.isEmpty())
						state = messageQueue.poll();
				}
				// An empty queue, caused by surplus permits from dropped messages, or a parent
				// that is off screen, skips the message and gives the slot back.
				if(state==null || !state.parent.isShowing()) {
					timerSemaphore.release();
					continue;
				}

				popup.headLabel.setText(state.head);
				popup.bodyLabel.setText(state.body);

				// Showing and hiding once gives the popup a laid-out size before getWidth and
				// getHeight are used to place it.
				popup.setVisible(true);
				popup.setVisible(false);
				// Example: a parent at x 100 and 200 wide, with a popup 220 wide, gives x = 100 +
				// 100 - 110 = 90. The popup's bottom edge ends 10 pixels above the parent's top.
				Point loc = state.parent.getLocationOnScreen();
				loc.x += state.parent.getWidth()/2;
				loc.x -= popup.getWidth()/2;
				loc.y -= popup.getHeight()+10;

				popup.setLocation(loc);
				popup.setBackground(state.background);
				// The parent's own color is saved so that disappear can restore it.
				state.oldBackground = state.parent.getBackground();
				state.parent.setBackground(state.background);

				popup.setVisible(true);
				// The state is stored for disappear, which reads the parent and its saved color
				// from it.
				popup.setState(state);
				timer.start();
			}
		}
	});

	private PopupState state;

	private void setState(PopupState state) {
		this.state = state;
	}

	private PopupState getState() {
		return state;
	}

	private JLabel headLabel = new JLabel();
	private JLabel bodyLabel = new JLabel();

	private BGNotification()
	{
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// A left double click stops the timer and runs its listeners at once, closing the
				// message early.
				if(e.getButton()==MouseEvent.BUTTON1 && e.getClickCount() >= 2)
				{
					timer.stop();
					for (ActionListener al : timer.getActionListeners())
						al.actionPerformed(null);
				}
			}
		});
		setToolTipText("Double-click to close");

		setMinimumSize(new Dimension(200, 80));
		setLayout(new GridBagLayout());
		// The head is centered in row 0, and the body fills row 1 and any spare space.
		add(headLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 5, 5, 5), 0, 0));
		add(bodyLabel, new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 5, 5, 5), 0, 0));
	}
}
