package ru.seltevo.common.client;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * Swing action keyed by its action command; the constructors that take a component register it in
 * that component's ActionMap under the command and bind the accelerator in the focused-window
 * InputMap.
 */
public abstract class BGUAction extends AbstractAction
{

	/**
	 * Совместимое имя действия - создать.
	 */
	public static final String NEW = "new";

	/**
	 * Совместимое имя действия - редактировать.
	 */
	public static final String EDIT = "edit";

	/**
	 * Совместимое имя действия - удалить.
	 */
	public static final String DELETE = "delete";

	/**
	 * Совместимое имя действия - инициалиизация.
	 */
	public static final String INIT = "init";

	/**
	 * Совместимое имя действия - обновить.
	 */
	public static final String REFRESH = "refresh";

	/**
	 * Совместимое имя действия - переместить вверх.
	 */
	public static final String MOVE_UP = "move_up";

	/**
	 * Совместимое имя действия - переместить вниз.
	 */
	public static final String MOVE_DOWN = "move_down";

	/**
	 * Совместимое имя действия - подтвердить (применить).
	 */
	public static final String OK = "ok";

	/**
	 * Совместимое имя действия - закрыть (отменить).
	 */
	public static final String CLOSE = "close";

	/**
	 * Совместимое имя действия - сбросить.
	 */
	public static final String RESET = "reset";

	/**
	 * Совместимое имя действия - отменить.
	 */
	public static final String CANCEL = "cancel";

	/**
	 * Совместимое имя действия - импорт.
	 */
	public static final String IMPORT = "import";

	/**
	 * Совместимое имя действия - экспорт.
	 */
	public static final String EXPORT = "export";

	/**
	 * Параметр для избежания повторной регистрации действия. Если значение - true, то действие будет добавлено только в меню.
	 */
	public static final String MENU_ACTION = "Action.MenuAction";

	/**
	 * Параметр для идентификации действий, связанных с формой.
	 */
	public static final String ACTION_EDITOR = "Action.Editor";

	/**
	 * Параметр для идентификации действий, перекрывающих другие действия.
	 */
	public static final String ACTION_OVERRIDEN = "Action.Overriden";

	/**
	 * Property key, not referenced inside this class; callers read and write it through putValue
	 * and getValue.
	 */
	public static final String PARENT_COMPONENT = "Action.ParentComponent";

	// action command
	public BGUAction(String actionCommand, String title)
	{
		super(title);
		// ACTION_COMMAND_KEY is stored before init so the command is already set when the action
		// is registered.
		putValue(Action.ACTION_COMMAND_KEY, actionCommand);

		// No component is given here, so init registers nothing and the action is only a plain
		// Action.
		init(null, actionCommand, null);
	}

	// action command
	// accelerator
	public BGUAction(String actionCommand, String title, KeyStroke accelerator)
	{
		super(title);
		putValue(Action.ACTION_COMMAND_KEY, actionCommand);
		putValue(Action.ACCELERATOR_KEY, accelerator);

		init(null, actionCommand, accelerator);
	}

	// action command
	// small icon
	public BGUAction(String actionCommand, String title, Icon icon)
	{
		super(title, icon);
		putValue(Action.ACTION_COMMAND_KEY, actionCommand);

		init(null, actionCommand, null);
	}

	// action command
	// accelerator
	// small icon
	public BGUAction(String actionCommand, String title, KeyStroke accelerator, Icon icon)
	{
		super(title, icon);
		putValue(Action.ACTION_COMMAND_KEY, actionCommand);
		putValue(Action.ACCELERATOR_KEY, accelerator);

		init(null, actionCommand, accelerator);
	}

	public BGUAction(JComponent component, String actionCommand, String title, String ... parameters)
	{
		super(title);
		putValue(Action.ACTION_COMMAND_KEY, actionCommand);
		// Each extra string becomes a Boolean.TRUE flag under that key, for example MENU_ACTION or
		// ACTION_EDITOR; an empty varargs list adds no flags.
		for(String param : parameters)
		{
			putValue(param, Boolean.TRUE);
		}

		init(component, actionCommand, null);
	}

	public BGUAction(JComponent component, String actionCommand, String title, KeyStroke accelerator, String ... parameters)
	{
		super(title);
		putValue(Action.ACTION_COMMAND_KEY, actionCommand);
		putValue(Action.ACCELERATOR_KEY, accelerator);
		for(String param : parameters)
		{
			putValue(param, Boolean.TRUE);
		}

		init(component, actionCommand, accelerator);
	}

	public BGUAction(JComponent component, String actionCommand, String title, Icon icon, String ... parameters)
	{
		super(title, icon);
		putValue(Action.ACTION_COMMAND_KEY, actionCommand);
		for(String param : parameters)
		{
			putValue(param, Boolean.TRUE);
		}

		init(component, actionCommand, null);
	}

	public BGUAction(JComponent component, String actionCommand, String title, KeyStroke accelerator, Icon icon, String ... parameters)
	{
		super(title, icon);
		putValue(Action.ACTION_COMMAND_KEY, actionCommand);
		putValue(Action.ACCELERATOR_KEY, accelerator);
		for(String param : parameters)
		{
			putValue(param, Boolean.TRUE);
		}

		init(component, actionCommand, accelerator);
	}

	@Override
	public void setEnabled(boolean newValue)
	{
		super.setEnabled(newValue);
	}

	/**
	 * Does nothing when component is null. Any existing action under the same command is kept in
	 * ACTION_OVERRIDEN before this one replaces it, so it can still be reached afterwards.
	 */
	protected void init(JComponent component, String actionCommand, KeyStroke accelerator)
	{
		if(component != null)
		{
			// overriden action
			final Action overriden = component.getActionMap().get(actionCommand);
			if(overriden != null)
			{
				putValue(ACTION_OVERRIDEN, overriden);
			}

			component.getActionMap().put(actionCommand, this);

			// input
			if(accelerator != null)
			{
				// WHEN_IN_FOCUSED_WINDOW fires the accelerator while anything in the window has
				// focus, not only the component itself.
				component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(accelerator, actionCommand);
			}
		}
	}

	protected Action getParentAction(JComponent component)
	{
		// Throws NullPointerException if the component's ActionMap has no parent map.
		return component.getActionMap().getParent().get(getValue(Action.ACTION_COMMAND_KEY));
	}

	@Override
	public abstract void actionPerformed(ActionEvent e);

	/**
	 * Builds an anonymous action that passes every event to l; l is not checked for null, so a
	 * null l fails only on the first event.
	 */
	public static BGUAction newAction(JComponent comp, String actionCommand, String key, final ActionListener l, String ... params)
	{
		return new BGUAction(comp, actionCommand, key, params)
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				l.actionPerformed(e);
			}
		};
	}

	/*
	 * При сравнении делегатность игнорируется: делегирующее действие сравнивается по вложенному действию.
	 */
	@Override
	public boolean equals(Object obj) {
		// A DelegateAction compares equal when it wraps this action, while the reverse comparison,
		// made from the wrapper's side, depends on the wrapper's own equals.
		if(obj instanceof DelegateAction ) {
			return super.equals(((DelegateAction)obj).getAction());
		}
		return super.equals(obj);
	}

}
