/*
 * Swing panel that lists script backups for one script and script type and opens a chosen backup
 * in a second view. The panel keeps its own CardLayout with a "table" card and a "viewer" card; a
 * double click in the table loads that backup into the viewer and switches to it. setData fetches
 * the user directory and the backup list from ScriptService, and the table model reads that
 * directory to show user names. deleteItem deletes in whichever card is visible, then returns to
 * the table and reloads the list. The return button hands control back by showing the first card
 * of the parent panel given to the constructor.
 */
package seltevo.billing.module.script;

import seltevo.billing.module.common.BSHEditor;

import java.awt.CardLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import ru.seltevo.bgbilling.client.common.BGPanel;
import ru.seltevo.bgbilling.client.common.BGTextField;
import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.UserInfo;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.bgbilling.kernel.script.common.bean.ScriptBackup;
import ru.seltevo.bgbilling.kernel.script.common.service.ScriptService;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.client.BGSwingUtilites;
import ru.seltevo.common.client.table.BGTableModel;

public class BackupHistoryBGPanel extends BGPanel
{
    /**
     * Id of the script whose backups are listed; setData reads it, so the caller must set it
     * before calling setData.
     */
    protected int currentId;
    private int scriptType;
    /**
     * Switches this panel between the "table" and "viewer" cards; the inner viewer also uses it to
     * return to the table.
     */
    protected CardLayout cardLayout = new CardLayout();
    private BGPanel parentPanel;
    private CardLayout parentCardLayout;
    private ViewBackupPanel viewer;
    private BGUTable table;
    private Directory<UserInfo> userDirectory;
    /**
     * Column 0 is the id column; columns 1 and 2 are computed in getValue, and the other columns
     * are left to the base model.
     */
    private BGTableModel<ScriptBackup> model = new BGTableModel<ScriptBackup>("script_backup")
    {
        protected void initColumns()
        {
            addColumnId();
            addColumn("Время", 150, 150, 220, "time", true);
            addColumn("Пользователь", 150, 150, 220, "userName", true);
            addColumn("Название функции", 300, 300, 400, "title", false);
            addColumn("Комментарий", 140, 140, -1, "comment", false);
        }

        public Object getValue(ScriptBackup val, int column) throws
            BGException
        {
            switch (column)
            {
                case 1:
                    // Renders the revision time with day first and seconds shown, for example
                    // 05.03.2021 14:07:09.
                    return TimeUtils.format(val.getTimeRevision(),"dd.MM.yyyy HH:mm:ss");

                case 2:
                {
                    // Reads the directory loaded by setData; a user id not found there gives an
                    // empty cell instead of an error.
                    UserInfo user = userDirectory.get(val.getUserId());
                    return user == null ? null : user.getName();
                }
                default:
                    return super.getValue(val, column);
            }
        }
    };

    /**
     * jbInit runs before the fields below are set, which works because its listeners read
     * scriptType and the parent fields only when events fire.
     */
    public BackupHistoryBGPanel(int type, CardLayout cardLayout, BGPanel panel)
    {
        try
        {
            jbInit();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        scriptType = type;
        parentCardLayout = cardLayout;
        parentPanel = panel;
    }

    protected void jbInit()
    {
        table = new BGUTable(model);
        table.addMouseListener(new MouseAdapter()
        {
            // double click opens the selected backup in the viewer card
            public void mouseClicked(MouseEvent e)
            {
                if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(
                    e))
                {
                    ScriptBackup selectedRow = model.getSelectedRow();
                    if (selectedRow == null)
                        return;

                    int selectedBackupId = selectedRow.getId();

                    // Only rows with a positive id open the viewer; other rows are ignored.
                    if (selectedBackupId > 0)
                    {
                        // The id is stored before the viewer's setData so that it loads this
                        // backup, and the card is switched only after the data is loaded.
                        viewer.currentBackupId = selectedBackupId;
                        viewer.setData();
                        cardLayout.show(BackupHistoryBGPanel.this, "viewer");
                    }
                }
            }
        });
        JButton b = new JButton();
        b.setText("Вернуться в редактор");
        b.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Leaves this panel by showing the parent's first card; this panel's own card
                // stays as it is.
                parentCardLayout.first(parentPanel);
            }
        });
        JPanel panel = new JPanel(new GridBagLayout());
        panel.setName("table");
        panel.add(BGSwingUtilites.wrapBorder(new JScrollPane(table),
                                             " Резервные копии "), new GridBagConstraints(0,
            0,
            1,
            1,
            1,
            1,
            GridBagConstraints.CENTER,
            GridBagConstraints.BOTH,
            new Insets(0, 0, 0, 0),
            0,
            0));
        panel.add(b, new GridBagConstraints(0,
                                            1,
                                            1,
                                            1,
                                            0,
                                            0,
                                            GridBagConstraints.EAST,
                                            GridBagConstraints.NONE,
                                            new Insets(5, 5, 5, 5),
                                            0,
                                            0));
        setLayout(cardLayout);
        add(panel, "table");
        // The viewer field is assigned here, after the table listener is created; the listener
        // only reads it at click time.
        add(viewer = new ViewBackupPanel(), "viewer");
        // The table is the first card added, so first(this) elsewhere also returns to it.
        cardLayout.show(this, "table");
    }

    public void setData()
    {
        try
        {
            // The directory must be loaded before the model gets rows, because rendering the user
            // column reads it.
            userDirectory = getContext().getDirectory(UserInfo.class, 0);
            model.setData(getContext().getPort(ScriptService.class).listBackup(
                currentId, scriptType));
        }
        catch (BGException ex)
        {
            ClientUtils.showErrorMessageDialog(ex);
        }
    }

    public void deleteItem()
    {
        // When the viewer card is visible, the open backup is deleted instead of the table
        // selection.
        if (viewer.isShowing())
        {
            viewer.deleteItem();
            return;
        }

        ScriptBackup selectedBackup = model.getSelectedRow();
        if(selectedBackup == null)
            return;

        if (JOptionPane.showConfirmDialog(JOptionPane.getRootFrame(),
                                          "Вы действительно хотите удалить бэкап?",
                                          "Удаление",
                                          JOptionPane.YES_NO_OPTION)
            == JOptionPane.YES_OPTION)
        {
            try
            {
                getContext().getPort(ScriptService.class).deleteBackup(
                    selectedBackup.getId());
                // Reloads the list so the deleted row disappears; a failure in the reload shows
                // its own error dialog.
                setData();
            }
            catch (BGException ex)
            {
                ClientUtils.showErrorMessageDialog(ex);
            }
        }
    }

    /**
     * Shows one backup's title and script code, loaded by id through ScriptService.
     */
    class ViewBackupPanel extends BGPanel
	{
		/**
		 * Set by the outer table's double click before setData is called.
		 */
		protected int currentBackupId;

		private BGTextField title;
		private BSHEditor script;

		public ViewBackupPanel()
		{
			try
			{
				jbInit();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}

		private void jbInit()
		{
			title = new BGTextField();
			script = new BSHEditor();

			setLayout(new GridBagLayout());

			JButton b = new JButton();
			b.setText("Закрыть");
			b.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Returns to the table card, which is the first card added to the outer panel.
					cardLayout.first(BackupHistoryBGPanel.this);
				}
			});

			add(BGSwingUtilites.wrapBorder(title, " Описание "),
					new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
			add(BGSwingUtilites.wrapBorder(script, " Код "),
					new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
			add(b, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
		}

		public void setData()
		{
			try
			{
				// Loads the backup fresh from the service each time, so the viewer shows the
				// stored title and code, not the table row's copy.
				ScriptBackup backup = getContext().getPort(ScriptService.class).getBackup(currentBackupId);
				title.setText(backup.getTitle());
				script.setText(backup.getScript());
			}
			catch (BGException ex)
			{
				ClientUtils.showErrorMessageDialog(ex);
			}
		}

		public void deleteItem()
		{
			if (JOptionPane.showConfirmDialog(JOptionPane.getRootFrame(),
											  "Вы действительно хотите удалить бэкап?",
											  "Удаление",
											  JOptionPane.YES_NO_OPTION)
				== JOptionPane.YES_OPTION)
			{
				try
				{
					getContext().getPort(ScriptService.class).deleteBackup(currentBackupId);
					// After deleting, goes back to the table and reloads the outer list, so the
					// deleted backup no longer shows in either card.
					cardLayout.first(BackupHistoryBGPanel.this);
					BackupHistoryBGPanel.this.setData();
				}
				catch (BGException ex)
				{
					ClientUtils.showErrorMessageDialog(ex);
				}
			}
		}
	}
}
