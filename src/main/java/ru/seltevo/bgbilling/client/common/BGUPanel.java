/*
 * Base panel for dialogs that plugs the client's ClientContext into AbstractBGUPanel. It pushes
 * the init context before asynchronous jbInit and pops it afterwards. It takes the context from a
 * parent BGPanel or BGDialog, shows errors in a dialog and gives standard commands their icons. It
 * also offers helpers for stored user emails, combo-box selection listeners, and opening
 * BGEditorDialog subclasses by reflection for a given object or the selected table row.
 */
package ru.seltevo.bgbilling.client.common;

import seltevo.billing.module.common.BGDialog;

import java.awt.Container;
import java.awt.LayoutManager;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.Action;
import javax.swing.KeyStroke;

import ru.seltevo.bgbilling.client.util.ClientSetup;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.client.AbstractBGUPanel;
import ru.seltevo.common.client.table.BGTableModel;

/**
 * Основной класс для панелей, размещаемых в диалоговых окнах системы.<br>
 * <br>
 * Используйте класс согласно правилам {@link AbstractBGUPanel}.
 */
public abstract class BGUPanel extends AbstractBGUPanel<ClientContext, BGUPanel>
{
    public BGUPanel()
    {
        super();
    }

    public BGUPanel( ClientContext context)
    {
        super( context);
    }

    public BGUPanel( LayoutManager layout, ClientContext context)
    {
        super( layout, context);
    }

    public BGUPanel( LayoutManager layout)
    {
        super( layout);
    }

    /**
     * Declared final so subclasses cannot alter the init and build steps inherited from
     * AbstractBGUPanel.
     */
    @Override
    protected final void init()
    {
        super.init();
    }
    
    @Override
    public final void build()
    {
        super.build();
    }

    @Override
    protected final void beforeAsyncJbInit( ClientContext initContext)
    {
        // Pushed before jbInit and popped by afterAsyncJbInit, so the two calls must stay paired.
        ClientContext.push( initContext);
    }

    @Override
    protected final void afterAsyncJbInit()
    {
        ClientContext.pop();
    }

    @Override
    protected final ClientContext innerGetContext( Container parent)
    {
        if( parent instanceof BGPanel )
        {
            return ((BGPanel)parent).getContext();
        }
        if( parent instanceof BGDialog )
        {
            return ((BGDialog)parent).getContext();
        }
        // With no parent, the context comes from ClientContext.get(); any other parent type yields
        // null.
        if( parent == null )
        {
            return ClientContext.get();
        }

        return null;
    }

    @Override
    protected void processException( Throwable ex)
    {
        ClientUtils.showErrorMessageDialog( ex);
    }

    @Override
    protected void initAction( DefaultAction result, String command, KeyStroke stroke)
    {
        // Only these five commands get an icon; any other command's action is left unchanged.
        if( "new".equals( command))
        {
            result.putValue( Action.SMALL_ICON, ClientUtils.getIcon( "item_add"));
        }
        else if( "edit".equals( command))
        {
            result.putValue( Action.SMALL_ICON, ClientUtils.getIcon( "item_edit"));
        }
        else if( "delete".equals( command))
        {
            result.putValue( Action.SMALL_ICON, ClientUtils.getIcon( "item_delete"));
        }
        else if( "move_up".equals( command))
        {
            result.putValue( Action.SMALL_ICON, ClientUtils.getIcon( "item_up"));
        }
        else if( "move_down".equals( command))
        {
            result.putValue( Action.SMALL_ICON, ClientUtils.getIcon( "item_down"));
        }
    }

    /**
     * Передаёт панели параметр. По умолчанию ничего не делает.
     */
    public void setParameter( Object parameter)
    {
    }
    
    protected String getUserEmail( String key){
    	List<String> email = ClientSetup.getInstance().getUserEmail( key);
    	// Joins the stored list with commas; for example, a list of a and b gives a,b.
    	return Utils.toString( email, ",");
    }
    
    /**
     * The listener calls consumer only on ItemEvent.SELECTED, so one combo box change runs it once
     * even though a DESELECTED event also fires for the old item.
     */
    protected ItemListener comboBoxSelect(Consumer<ItemEvent> consumer)
	{
		return e ->
		{
			if (e.getStateChange() == ItemEvent.SELECTED)
			{
				consumer.accept(e);
			}
		};
	}
    
    protected void saveUserEmail( String key, String email){
    	ClientSetup.getInstance().saveUserEmail( key, Utils.toList( email));
    }

    protected <T, K extends BGEditorDialog<T>> void showEditDialog(BGTableModel<T> tableModel, Class<K> dialogClass, String dialogTitle){
        showEditDialog(tableModel, dialogClass, ShowEditDialogParams.builder().setDialogTitle(dialogTitle).build());
    }

    protected <T, K extends BGEditorDialog<T>> void showEditDialog(T a, Class<K> dialogClass, String dialogTitle){
        showEditDialog(a, dialogClass, ShowEditDialogParams.builder().setDialogTitle(dialogTitle).build());
    }

    protected <T, K extends BGEditorDialog<T>> void showEditDialog(BGTableModel<T> tableModel, Class<K> dialogClass, ShowEditDialogParams params){
        // When no row is selected, shows the error message from params instead of opening a
        // dialog.
        tableModel
                .optSelectedRow()
                .ifPresentOrElse(a -> showEditDialog(a, dialogClass, params), () -> ClientUtils.showErrorMessageDialog(params.getErrorMessage()));
    }

    protected <T, K extends BGEditorDialog<T>> void showEditDialog(T a, Class<K> dialogClass, ShowEditDialogParams params){
        // The dialog class needs a public constructor taking this panel's runtime class, a String
        // title and the object's exact runtime class, because getConstructor matches types
        // exactly; any exception from the lookup, creation or open goes to tryCall.
        tryCall(() -> dialogClass
                .getConstructor(getClass(), String.class, a.getClass())
                .newInstance(this, params.getDialogTitle(), a)
                .open()
        );
    }

    /**
     * Looks up a web service of type clazz on the first get() and caches it; a moduleId of -1
     * means the context's module id is used.
     */
    protected class WebServiceHolder<T> {
        private T t;
        private Class<?> clazz;
        private int moduleId = -1;

        public WebServiceHolder(Class<?> clazz) {
            this.clazz = clazz;
        }

        public WebServiceHolder(Class<?> clazz, int moduleId) {
            this.clazz = clazz;
            this.moduleId = moduleId;
        }

        public T get() {
            // If getWebService returns null, the lookup is repeated on the next get().
            if (t == null) {
                t = (T) getContext().getWebService(clazz, moduleId > -1 ? moduleId : getContext().getModuleId());
            }
            return t;
        }
    }

    /**
     * Options for showEditDialog, holding a default dialog title and a default no-selection
     * message.
     */
    protected static class ShowEditDialogParams {
        private String dialogTitle = "Редактор";
        private String errorMessage = "Выберите строку для редактирования";

        public String getDialogTitle() {
            return dialogTitle;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        public static Builder builder(){
            return new Builder();
        }

        public static class Builder {
            private ShowEditDialogParams params = new ShowEditDialogParams();

            private Builder() {}

            public Builder setDialogTitle(String title){
                params.dialogTitle = title;
                return this;
            }

            public Builder setErrorMessage(String text){
                params.errorMessage = text;
                return this;
            }

            /**
             * Clears its reference after returning params, so a second build() returns null and
             * setters called after build throw NullPointerException; each Builder yields one
             * object.
             */
            public ShowEditDialogParams build(){
                try {
                    return params;
                } finally {
                    params = null;
                }
            }
        }
    }
}
