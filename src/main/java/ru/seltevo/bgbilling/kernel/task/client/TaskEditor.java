/*
 * Shows one LightweightTaskData in a dialog and writes the form back into that same object when
 * applied. doDialogPanel loads the module list from the panel's scheduler service and selects the
 * task's module. Through loadClasses it shows the task classes of that module, then fills the
 * schedule, period and other fields from the task. Picking another module reloads the class list.
 * doApply copies the fields back, sends the task with updateTask and asks the owning panel to
 * refresh. Module keys are the module id, or "p" followed by the plugin id, and both methods
 * convert them to and from moduleId and isPlugin.
 */
package ru.seltevo.bgbilling.kernel.task.client;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.bgbilling.common.model.KeyValue;
import ru.seltevo.bgbilling.client.common.BGEditorDialog;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.bgbilling.kernel.task.common.bean.LightweightTaskData;
import ru.seltevo.bgbilling.kernel.task.common.bean.TaskStatus;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.BGUComboBox;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.Period;

/**
 * Editor of a scheduler task: its module and task class, when it runs (comma-separated months, days, days of week
 * from 1 = Monday, hours and minutes; "*" for every value), its period, status, priority, comment and parameters.
 * A batch keeps its module and dependent tasks. Saving sends the task to the scheduler service and refreshes
 * the task list.
 */
public class TaskEditor
    extends BGEditorDialog<LightweightTaskData>
{
    /**
     * Pattern of both period fields, used to show the dates and to parse them back on apply, so
     * the two agree.
     */
    private static final String DATE = "dd.MM.yyyy";

    /**
     * Owning panel: supplies the client context, the scheduler service and the priority items, and
     * is told to refresh after a save.
     */
    private final SchedulerTaskPanel taskPanel;

    private final BGUComboBox<KeyValue> module = new BGUComboBox<>();
    private final BGUComboBox<KeyValue> taskClass = new BGUComboBox<>();
    private final JTextField month = new JTextField();
    private final JTextField day = new JTextField();
    private final JTextField dayOfWeek = new JTextField();
    private final JTextField hour = new JTextField();
    private final JTextField min = new JTextField();
    private final JTextField dateFrom = new JTextField( 10 );
    private final JTextField dateTo = new JTextField( 10 );
    private final JCheckBox enabled = new JCheckBox( "включена" );
    /**
     * Filled with the panel's priority items; the task's priority is matched to an item by its id.
     */
    private final BGUComboBox<IdTitle> priority = new BGUComboBox<>();
    private final JTextField comment = new JTextField( 40 );
    /**
     * Free-text parameters, copied to and from the task as they are.
     */
    private final JTextArea params = new JTextArea( 8, 40 );

    public TaskEditor( String title, LightweightTaskData data, SchedulerTaskPanel taskPanel )
    {
        super( title, data, taskPanel.getContext() );
        this.taskPanel = taskPanel;
    }

    @Override
    public void doDialogPanel()
    {
        try
        {
            List<KeyValue> modules = new ArrayList<>();
            for( KeyValue item : taskPanel.getSchedulerService().getModuleAndPluginList() )
            {
                // Entries keyed "-1" and "-2" are left out, so a batch task (module -2) finds no
                // module in the list to select.
                if( !"-1".equals( item.getKey() ) && !"-2".equals( item.getKey() ) )
                {
                    modules.add( item );
                }
            }
            module.setData( modules );
        }
        catch( Exception e )
        {
            // A failed load is shown and the dialog is still built, without the module list being
            // set.
            ClientUtils.showErrorMessageDialog( e );
        }
        // The listener is added before the task's module is selected, and loadClasses is also
        // called directly below, so the class list is filled even when no module matches the task.
        module.addActionListener( e -> loadClasses() );
        // Builds the key the way the list uses it: plugin 12 gives "p12", module 7 gives "7".
        String moduleKey = (data.isPlugin() ? "p" : "") + data.getModuleId();
        module.getData().stream().filter( item -> item.getKey().equals( moduleKey ) ).findFirst().ifPresent( module::setSelectedItem );
        loadClasses();

        // The second argument is the value the field counts from: 1 for months and days, 0 for
        // hours and minutes. doApply packs with the same bases.
        month.setText( Utils.unpackValues( data.getMonth(), 1 ) );
        day.setText( Utils.unpackValues( data.getDay(), 1 ) );
        dayOfWeek.setText( Utils.unpackValues( data.getDayOfWeek(), 1 ) );
        hour.setText( Utils.unpackValues( data.getHour(), 0 ) );
        min.setText( Utils.unpackValues( data.getMin(), 0 ) );
        // A task without a period leaves both date fields empty.
        Period period = data.getPeriod();
        dateFrom.setText( period != null ? TimeUtils.format( period.getDateFrom(), DATE ) : "" );
        dateTo.setText( period != null ? TimeUtils.format( period.getDateTo(), DATE ) : "" );
        // Any status other than ENABLE clears the check box, and saving then stores DISABLE.
        enabled.setSelected( data.getTaskStatus() == TaskStatus.ENABLE );
        priority.setData( taskPanel.priorityItems );
        taskPanel.priorityItems.stream().filter( item -> item.getId() == data.getPriority() ).findFirst().ifPresent( priority::setSelectedItem );
        comment.setText( data.getComment() );
        params.setText( data.getParams() );

        addFieldH( "Модуль:", module );
        addFieldH( "Задача:", taskClass );
        addFieldH( "Месяцы:", month );
        addFieldH( "Дни месяца:", day );
        addFieldH( "Дни недели:", dayOfWeek );
        addFieldH( "Часы:", hour );
        addFieldH( "Минуты:", min );
        addFieldH( "С даты:", dateFrom );
        addFieldH( "По дату:", dateTo );
        addFieldH( "Статус:", enabled );
        addFieldH( "Приоритет:", priority );
        addFieldH( "Комментарий:", comment );
        addFieldH( "Параметры:", new JScrollPane( params ) );
    }

    /**
     * Lists the tasks of the module chosen, the task's own class selected.
     */
    private void loadClasses()
    {
        KeyValue selected = module.getSelectedItem();
        List<KeyValue> classes = new ArrayList<>();
        try
        {
            // With no module selected, or after a failed lookup, the class list ends up empty.
            if( selected != null )
            {
                classes.addAll( taskPanel.getSchedulerService().getAvailableSchedulerTasks( selected.getKey() ) );
            }
        }
        catch( Exception e )
        {
            ClientUtils.showErrorMessageDialog( e );
        }
        // The list is replaced each time, so classes of a previously chosen module don't remain.
        taskClass.setData( classes );
        // If the task's class isn't among the module's classes, nothing is selected, and doApply
        // then rejects a non-batch task.
        classes.stream().filter( item -> item.getKey().equals( data.getClassName() ) ).findFirst().ifPresent( taskClass::setSelectedItem );
    }

    @Override
    public boolean doApply()
        throws Exception
    {
        // a batch (module -2) keeps its module and runs only its dependent tasks
        if( data.getModuleId() != -2 )
        {
            KeyValue selectedModule = module.getSelectedItem();
            KeyValue selectedClass = taskClass.getSelectedItem();
            // Both must be chosen; otherwise the message is shown and nothing is saved.
            if( selectedModule == null || selectedClass == null )
            {
                throw new BGMessageException( "Выберите модуль и задачу." );
            }
            String moduleKey = selectedModule.getKey();
            // Reverses the key made in doDialogPanel: "p12" sets plugin and module id 12, while
            // "7" clears plugin and sets 7.
            data.setPlugin( moduleKey.startsWith( "p" ) );
            data.setModuleId( Utils.parseInt( data.isPlugin() ? moduleKey.substring( 1 ) : moduleKey ) );
            data.setClassName( selectedClass.getKey() );
        }
        // Each text field is split into values and packed into the task's mask; all masks except
        // minutes are cast to int.
        data.setMonth( (int)Utils.packValues( Utils.toList( month.getText() ), 1 ) );
        data.setDay( (int)Utils.packValues( Utils.toList( day.getText() ), 1 ) );
        data.setDayOfWeek( (int)Utils.packValues( Utils.toList( dayOfWeek.getText() ), 1 ) );
        data.setHour( (int)Utils.packValues( Utils.toList( hour.getText() ), 0 ) );
        // Minutes stay long because 60 values, 0 to 59, need more bits than an int's 32.
        data.setMin( Utils.packValues( Utils.toList( min.getText() ), 0 ) );
        data.setPeriod( new Period( TimeUtils.parseDate( dateFrom.getText(), DATE ), TimeUtils.parseDate( dateTo.getText(), DATE ) ) );
        data.setTaskStatus( enabled.isSelected() ? TaskStatus.ENABLE : TaskStatus.DISABLE );
        // With no priority chosen, 5 is stored, the same as a new task's default.
        data.setPriority( priority.getSelectedItem() != null ? priority.getSelectedItem().getId() : 5 );
        data.setComment( comment.getText() );
        data.setParams( params.getText() );

        // The service gets the edited object itself. The list refresh and the base apply run only
        // if this call returns without an exception.
        taskPanel.getSchedulerService().updateTask( data );
        taskPanel.performAction( "refresh" );
        return super.doApply();
    }
}
