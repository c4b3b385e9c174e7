/*
 * Base monitoring panel that shows a table over the model field, with Close and Open contract
 * buttons sharing the bottom row. A left double click or the Open contract button opens the
 * selected row's contract in an editor tab when that row is Contractable. The panel also keeps a
 * copy-on-write list of ActionListeners, which fireActionPerformed notifies in order.
 */
package ru.seltevo.bgbilling.client.common;

import seltevo.billing.module.common.ActionPerformer;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JScrollPane;

import ru.seltevo.bgbilling.client.BGClientBase;
import ru.seltevo.common.client.table.BGTableModel;
import ru.seltevo.common.model.Contractable;

/**
 * Класс базовой реализации панели мониторинга BG. 
 */
public class AbstractMonitorPanel extends BGUPanel implements ActionPerformer
{
	/**
	 * Must be assigned before jbInit runs, because the table is built from it there and
	 * openSelectedContract reads its selected row.
	 */
	protected BGTableModel<?> model;
	/**
	 * Контрол для отображения табличных данных в клиенте.
	 */
	protected BGUTable table;

	/**
	 * addActionListener replaces this vector and never mutates it in place. Being transient, it is
	 * left out of default serialization.
	 */
	private transient Vector<ActionListener> actionListeners;

	@Override
	protected void jbInit()
	{
		setLayout(new GridBagLayout());
		table = new BGUTable(model);
		table.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				// Single clicks and buttons other than the left one are ignored here.
				if (e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1)
                    openSelectedContract();
			}
		});
        
		JScrollPane jScrollPanel = new JScrollPane();
        jScrollPanel.setViewportView(table);
        // Row 0 holds the scroll pane, which fills both directions and takes all extra vertical
        // space.
        add(jScrollPanel, new GridBagConstraints(0, 0, 1, 1, 2.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

		final JButton close = new JButton();
		close.setText("Закрыть");
		close.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// The button's parent is this panel, so this hides the panel's own parent
				// container.
				close.getParent().getParent().setVisible(false);
			}
		});
		this.add(close, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

		final JButton openContract = new JButton();
		openContract.setText("Открыть договор");
		openContract.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				openSelectedContract();
			}
		});
		// Occupies the same cell as Close (column 0, row 1); the WEST and EAST anchors put the two
		// buttons at opposite ends of that row.
		this.add(openContract, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
	}

    /**
     * Открывает выделенный в таблице контракт
     */
    private void openSelectedContract()
    {
		// Nothing happens when no row is selected or the selected row is not Contractable.
		model.optSelectedRow().ifPresent(row -> {
			if (row instanceof Contractable selected)
				BGClientBase.getFrame().getTabbedPane().addContractEditorTab(selected.getContractId());
		});
    }

    /**
     * Run all attached {@link ActionListener}.
     *
     * @param actionEvent {@link ActionEvent} for pass to all {@link ActionListener}.
     */
    @Override
    public void fireActionPerformed(ActionEvent actionEvent)
    {
        if (actionListeners != null)
        {
            // Iterates over a snapshot, so listeners added during dispatch do not take part in
            // this round.
            Vector<ActionListener> listeners = new Vector<>(actionListeners);
            int count = listeners.size();
            for (int i = 0; i < count; i++)
                listeners.elementAt(i).actionPerformed(actionEvent);
        }
    }

    /**
     * Attach {@link ActionListener} for run on {@link AbstractMonitorPanel#fireActionPerformed(java.awt.event.ActionEvent)}.
     *
     * @param actionListener attaching {@link ActionListener}.
     */
    public synchronized void addActionListener(ActionListener actionListener)
    {
        // Builds a new vector and swaps it in, so a dispatch already in progress keeps its own
        // list. A listener that is already present is not added again.
        Vector<ActionListener> v = new Vector<ActionListener>();

        if (actionListeners != null)
            v.addAll(actionListeners);

        if (!v.contains(actionListener))
        {
            v.addElement(actionListener);
            actionListeners = v;
        }
    }
}
