/*
 * Status strip that draws either JVM heap bars or per-state thread counts, redrawn every second by
 * a background thread that begins only once start() is called. A left click runs garbage
 * collection in memory mode or opens a dialog with every thread's stack in thread mode, and a
 * middle click switches the mode. The mode is written by mouse clicks on the event thread and read
 * by paints driven from the repaint thread.
 */
package ru.seltevo.common.client;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Map;

import javax.swing.JPanel;

import ru.seltevo.common.Utils;

/**
 * Панель, показывающая используемую, выделенную и максимальную память JVM либо статистику потоков
 */
public class BGMemoryPanel extends JPanel {

	private Thread th;

	private static final Color COLOR_MAX = new Color(192, 192, 192);
	private static final Color COLOR_TOT = new Color(160, 160, 160);
	private static final Color COLOR_USE = new Color(245, 245, 181);

	private static final int TIMEOUT = 1000;
	
	/**
	 * Flipped on every paint to draw a one-pixel dot at the top right on alternate frames, so the
	 * dot blinks while repainting runs.
	 */
	private boolean s = false;

	enum DrawMode {MEMORY, THREADS}
	/**
	 * Volatile because clicks write it and paints from the repaint thread read it.
	 */
	private volatile DrawMode mode = DrawMode.MEMORY;



	public BGMemoryPanel() {
		// Поток периодической перерисовки панели
		th = new Thread(new Runnable() {
			public void run() {
				while (!Thread.interrupted()) {
					try {
						Thread.sleep(TIMEOUT);
						// Paints the whole panel synchronously instead of queuing a repaint.
						paintImmediately(new Rectangle(0, 0, getWidth(), getHeight()));
					} catch (InterruptedException e) {
						// Restores the interrupt flag that sleep cleared, so the loop test sees it
						// and the thread ends.
						Thread.currentThread().interrupt();
					}
				}
			}
		}, "BGMemoryPanel");
		// Левая кнопка: сборка мусора или список потоков; средняя: смена режима
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getButton() == MouseEvent.BUTTON1 && mode == DrawMode.MEMORY) {
					// Each call is only a request to the JVM.
					System.gc(); System.gc(); System.gc();
				} else if (e.getButton() == MouseEvent.BUTTON1 && mode == DrawMode.THREADS) {

					BGTextDialog dialog = new BGTextDialog();
					dialog.setPreferredSize(new Dimension(1024, 768));
					dialog.pack();
					dialog.setLocationRelativeTo(null);
					// The content type is set before setText so the thread dump is parsed as HTML
					// and not shown as raw tags.
					dialog.getTextArea().setContentType("text/html");

					dialog.getTextArea().setText(getThreadsInfo());

					dialog.setModal(true);
					dialog.setVisible(true);
				} else if (e.getButton() == MouseEvent.BUTTON2) {
					// The new mode appears at the next timed paint.
					mode = mode == DrawMode.MEMORY ? DrawMode.THREADS : DrawMode.MEMORY;
				}
			}
		});
	}

	public void paintComponent(Graphics g) {
		if (mode == DrawMode.MEMORY)
			render_memory(g);
		else
			render_threads(g);
	}


	private void render_memory(Graphics g) {
		String str = Utils.memoryStatusShort();

		long useMemory = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
		long totalMemory = Runtime.getRuntime().totalMemory();
		long maxMemory = Runtime.getRuntime().maxMemory();
		// maxMemory returns Long.MAX_VALUE when the heap has no limit; the current heap size then
		// serves as the scale, so the total bar fills the width.
		if (maxMemory == Long.MAX_VALUE) {
			maxMemory = totalMemory;
		}

		setToolTipText("use / total / max");

		int maxMemoryW = getWidth();
		int totalMemoryW = (int) (maxMemoryW * ((double) totalMemory / maxMemory));
		// Example: width 200, max 1000 MB, total 500 MB and used 250 MB give bars of 200, 100 and
		// 50 pixels, drawn largest first so each smaller bar lies on top.
		int useMemoryW = (int) (maxMemoryW * ((double) useMemory / maxMemory));

		g.setColor(COLOR_MAX);
		g.fillRect(0, 0, maxMemoryW, getHeight());

		g.setColor(COLOR_TOT);
		g.fillRect(0, 0, totalMemoryW, getHeight());

		g.setColor(COLOR_USE);
		g.fillRect(0, 0, useMemoryW, getHeight());

		g.setColor(Color.BLACK);
		int strW = g.getFontMetrics().stringWidth(str);
		// The width of '0' is used as the text height to centre the string vertically.
		int strH = g.getFontMetrics().charWidth('0');
		g.drawString(str, (getWidth() - strW) / 2, (getHeight() + strH) / 2);

		if (s = !s)
			g.drawLine(getWidth() - 1, 0, getWidth() - 1, 0);
	}


    private void render_threads(Graphics g) {
        Map<Thread, StackTraceElement[]> threads = Thread.getAllStackTraces();
        int NEW_count = 0;
        int RUNNABLE_count = 0;
        int BLOCKED_count = 0;
        int WAITING_count = 0;
        int TIMED_WAITING_count = 0;
        int TERMINATED_count = 0;

        // Counts cover the threads alive at this moment, and the result reads like 0/5/0/3/4/0 in
        // the tooltip's order.
        for (Thread thread: threads.keySet()) {
            switch (thread.getState()) {
                case NEW:
                    NEW_count++;
                    break;
                case RUNNABLE:
                    RUNNABLE_count++;
                    break;
                case BLOCKED:
                    BLOCKED_count++;
                    break;
                case WAITING:
                    WAITING_count++;
                    break;
                case TIMED_WAITING:
                    TIMED_WAITING_count++;
                    break;
                case TERMINATED:
                    TERMINATED_count++;
                    break;
            }
        }

        setToolTipText("NEW / RUNNABLE / BLOCKED / WAITING / TIMED_WAITING / TERMINATED");

        String str = NEW_count+"/"+RUNNABLE_count+"/"+BLOCKED_count+"/"+WAITING_count+"/"+TIMED_WAITING_count+"/"+TERMINATED_count;

        int maxCountW = getWidth();

        g.setColor(COLOR_MAX);
        g.fillRect(0, 0, maxCountW, getHeight());

        g.setColor(Color.BLACK);
        int strW = g.getFontMetrics().stringWidth(str);
        int strH = g.getFontMetrics().charWidth('0');
        g.drawString(str, (getWidth() - strW) / 2, (getHeight() + strH) / 2);

        if (s = !s)
            g.drawLine(getWidth() - 1, 0, getWidth() - 1, 0);
    }


    /**
     * Builds an HTML table: for each thread, one bold row with its name (marked as daemon where it
     * is one), priority and state, then a row spanning all three columns with one stack frame per
     * line.
     */
    private static String getThreadsInfo() {
        Map<Thread, StackTraceElement[]> threads = Thread.getAllStackTraces();
	    StringBuilder tooltip = new StringBuilder();
	    tooltip.append("<html><table>");
        for (Map.Entry<Thread, StackTraceElement[]> entry : threads.entrySet()) {
            Thread thread = entry.getKey();
            StackTraceElement[] stes = entry.getValue();
	        tooltip.append("<tr><td><b>").append(thread.getName());
            if (thread.isDaemon()) {
                tooltip.append(" (daemon)");
            }
	        tooltip.append("</b></td><td><b>").append(thread.getPriority()).append("</b></td><td><b>").
					append(thread.getState()).append("</b></td></tr>");
	        tooltip.append("<tr><td colspan='3'>");
            for (StackTraceElement ste : stes) {
	            tooltip.append(ste).append("<br>");
            }
	        tooltip.append("</td></tr>");
        }
	    tooltip.append("</table></html>");
        return tooltip.toString();
    }


	/**
	 * Starts the repaint thread; a Thread can be started only once, so a second call throws.
	 */
	public void start() {
		th.start();
	}
}
