/*
 * Displays request-recording log entries in a single-selection Swing table whose model is the
 * nested BGTableModel subclass. Callers push rows in with setData and read the chosen row back
 * with getSelectedRequest; both cast the table's model to that nested class. Most cells come from
 * the base model by property name. The user column instead shows a user's name, looked up in a
 * user directory that the model loads from the client context on first use and then keeps.
 */
package ru.seltevo.bgbilling.kernel.bgsecure.client;

import java.util.List;

import javax.swing.ListSelectionModel;

import ru.seltevo.bgbilling.client.common.BGUTable;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.common.table.renderer.DatetimeTableCellRenderer;
import ru.seltevo.bgbilling.client.common.table.renderer.HorizontalAlignmentTableCellRenderer;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.RequestRecordLog;
import ru.seltevo.bgbilling.kernel.bgsecure.common.bean.UserInfo;
import ru.seltevo.bgbilling.kernel.directory.api.common.bean.Directory;
import ru.seltevo.common.client.table.BGTableModel;

public class RequestRecordLogTable
    extends BGUTable
{
    public RequestRecordLogTable( ClientContext clientContext )
    {
        // The model gets the context so it can fetch the user directory later, when cells are
        // rendered.
        super( new RequestRecordLogTableModel( clientContext ) );

        setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
    }

    public RequestRecordLog getSelectedRequest()
    {
        // The cast holds because the constructor always installs this model type.
        return ( (RequestRecordLogTableModel) getModel() ).getSelectedRow();
    }

    public void setData( List<RequestRecordLog> data )
    {
        ( (RequestRecordLogTableModel) getModel() ).setData( data );
    }

    private static final class RequestRecordLogTableModel
        extends BGTableModel<RequestRecordLog>
    {
        /**
         * Loaded lazily by getUserDirectory and then reused for every later cell.
         */
        private Directory<UserInfo> userDirectory;

        /**
         * Once set, the load is never retried, so a failing directory gives one error dialog
         * instead of one for each rendered cell.
         */
        private boolean userDirectoryFailed;

        private final ClientContext clientContext;

        public RequestRecordLogTableModel( ClientContext clientContext )
        {
            super( RequestRecordLogTableModel.class.getName() );
            this.clientContext = clientContext;
        }

        @Override
        protected void initColumns()
        {
            addColumnId();
            addColumn( "Название", 200, 250, -1, "title", true, HorizontalAlignmentTableCellRenderer.LEFT() );
            addColumn( "Запись для пользователя", 180, 190, -1, "userId", true, HorizontalAlignmentTableCellRenderer.LEFT() );
            addColumn( "Начало записи", 180, 190, 200, "startRecordingTime", true, DatetimeTableCellRenderer.DEFAULT_DDMMYYYY_HHMMSS() );
            addColumn( "Окончание записи", 180, 190, 200, "endRecordingTime", true, DatetimeTableCellRenderer.DEFAULT_DDMMYYYY_HHMMSS() );
            addColumn( "Количество действий", 180, 190, 200, "allActionsCount", true, HorizontalAlignmentTableCellRenderer.LEFT() );
        }

        @Override
        public Object getValueAt( RequestRecordLog val, int column ) throws BGException
        {
            // Index 2 is the userId column when the id column added by addColumnId counts as 0. A
            // missing directory or an unknown id both give the placeholder text instead of an
            // exception.
            if (column == 2) //Если пользователь - вытаскиваем его название
            {
                Directory<UserInfo> directory = getUserDirectory();
                UserInfo user = directory != null ? directory.get( val.getUserId() ) : null;
                return user != null ? user.getName() : "<Пользователь неизвестен>";
            }

            return super.getValueAt( val, column );
        }

        private Directory<UserInfo> getUserDirectory()
        {
            // Returns null on failure; getValueAt treats that the same as an unknown user.
            if (userDirectory == null && !userDirectoryFailed) {
                try {
                    userDirectory = clientContext.getDirectory( UserInfo.class, 0 );
                } catch (BGException ex) {
                    userDirectoryFailed = true;
                    ClientUtils.showErrorMessageDialog( ex );
                }
            }

            return userDirectory;
        }
    }
}
