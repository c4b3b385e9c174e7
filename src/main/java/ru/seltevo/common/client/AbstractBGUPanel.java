/*
 * Base Swing panel that builds its own UI lazily and routes its actions through itself. When the
 * panel first gets a parent, the hierarchy listener calls build(), which runs init() (actions,
 * once), jbInit() and afterJbInit() on the calling thread, or waits for a pending background
 * Worker. Actions are inner DefaultAction subclasses bound to this panel; their actionPerformed
 * goes through the panel's actionPerformed, which passes failures to processException.
 * performAction finds an action by key in the action map, falls back from INIT to REFRESH, and
 * then searches nested panels. The context C is found lazily from ancestors and cached in the
 * context field.
 */
package ru.seltevo.common.client;

import java.awt.Component;
import java.awt.Container;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingWorker;

import ru.seltevo.bgbilling.client.common.BGEditor;
import ru.seltevo.bgbilling.client.common.BGThrowingConsumer;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.client.util.ClientUtils;
import ru.seltevo.common.function.TryCall;
import ru.seltevo.common.function.TryCallBoolean;

/**
 * P is the concrete subclass, so Worker and the Futures from buildAsync1 can return this panel
 * through an unchecked (P) cast.
 */
public abstract class AbstractBGUPanel<C, P extends AbstractBGUPanel<C, P>> extends JPanel
{
	// базовые действия
	public static final String NEW = "new";
	public static final String EDIT = "edit";
	public static final String DELETE = "delete";
	public static final String INIT = "init";
	public static final String REFRESH = "refresh";
	public static final String MOVE_UP = "move_up";
	public static final String MOVE_DOWN = "move_down";

	// базовые финальные действия в модальных окнах
	public static final String OK = "ok";
	/**
	 * performActionClose looks up this key in the action map.
	 */
	public static final String CLOSE = "close";
	public static final String CANCEL = "cancel";

	// базовые функции ввода/вывода
	public static final String RESET = "reset";
	public static final String IMPORT = "import";
	public static final String EXPORT = "export";

	// базовые иконки
	public static final Icon ICON_NEW = ClientUtils.getIcon("item_add");
	public static final Icon ICON_EDIT = ClientUtils.getIcon("item_edit");
	public static final Icon ICON_DELETE = ClientUtils.getIcon("item_delete");
	public static final Icon ICON_REFRESH = ClientUtils.getIcon("refresh");

	/**
	 * Контекст виджета для конкретной сущности (c)
	 */
	private C context;

	/**
	 * Hook run by DefaultAction.init for every action of this panel, after BGUAction's own init;
	 * the default does nothing.
	 */
	protected void initAction(DefaultAction action, String command, KeyStroke stroke)
	{
	}

	/**
	 * Runs the callback directly on the calling thread; subclasses may override it to wrap the
	 * call.
	 */
	protected void tryCall(TryCall tryCall)
	{
		tryCall.call();
	}

	protected boolean tryCallBoolean(TryCallBoolean tryCall)
	{
		return tryCall.call();
	}

	/**
	 * Every DefaultAction dispatch ends here, so an exception from actionPerformedImpl reaches
	 * processException instead of propagating into the Swing event code.
	 */
	protected void actionPerformed(DefaultAction action, ActionEvent e)
	{
		try
		{
			action.actionPerformedImpl(e);
		}
		catch(Exception ex)
		{
			processException(ex);
		}
	}

	/**
	 * Default handling only prints the stack trace; AsyncAction also sends background failures
	 * here, unwrapped from ExecutionException.
	 */
	protected void processException(Throwable e)
	{
		e.printStackTrace();
	}

	// -------------------------------------------------------------------------

	public class BGActionRefresh extends BGDefaultAction
	{
		/**
		 * Command and name are both REFRESH; the same pattern holds for the other BG actions
		 * below.
		 */
		public BGActionRefresh(BGThrowingConsumer consumer)
		{
			super(REFRESH, REFRESH, consumer);
		}
	}
	/**
	 * Because the name is INIT, BGDefaultAction skips the consumer once initData is true.
	 */
	public class BGActionInit extends BGDefaultAction
	{
		public BGActionInit(BGThrowingConsumer consumer)
		{
			super(INIT, INIT, consumer);
		}
	}
	public class BGActionNew extends BGDefaultAction
	{
		public BGActionNew(BGThrowingConsumer consumer)
		{
			super(NEW, NEW, consumer);
		}
	}
	public class BGActionEdit extends BGDefaultAction
	{
		public BGActionEdit(BGThrowingConsumer consumer)
		{
			super(EDIT, EDIT, consumer);
		}
	}
	public class BGActionDelete extends BGDefaultAction
	{
		public BGActionDelete(BGThrowingConsumer consumer)
		{
			super(DELETE, DELETE, consumer);
		}
	}

	/**
	 * The item.* actions use their own command strings and set an icon after construction.
	 */
	public class BGActionItemAdd extends BGDefaultAction
	{
		public BGActionItemAdd(BGThrowingConsumer consumer)
		{
			super("item.add", "item.add", consumer);
			setIcon(ClientUtils.getIcon("item_add.png"));
		}
	}
	public class BGActionItemEdit extends BGDefaultAction
	{
		public BGActionItemEdit(BGThrowingConsumer consumer)
		{
			super("item.edit", "item.edit", consumer);
			setIcon(ClientUtils.getIcon("item_edit.png"));
		}
	}
	public class BGActionItemDelete extends BGDefaultAction
	{
		public BGActionItemDelete(BGThrowingConsumer consumer)
		{
			super("item.delete", "item.delete", consumer);
			setIcon(ClientUtils.getIcon("item_delete.png"));
		}
	}

	/**
	 * Passes the enclosing panel to BGUAction, so each action is tied to the panel that created
	 * it.
	 */
	public abstract class DefaultAction extends BGUAction
	{
		public DefaultAction(String command, String name)
		{
			super(AbstractBGUPanel.this, command, name);
		}

		public DefaultAction(String command, String name, KeyStroke stroke)
		{
			super(AbstractBGUPanel.this, command, name, stroke);
		}

		public DefaultAction(String command, String name, Icon icon)
		{
			super(AbstractBGUPanel.this, command, name, icon);
		}

		public DefaultAction(String command, String name, KeyStroke stroke, Icon icon)
		{
			super(AbstractBGUPanel.this, command, name, stroke, icon);
		}

		public Action getParentAction()
		{
			return getParentAction(AbstractBGUPanel.this);
		}

		/**
		 * The base init runs first, then the panel's initAction hook, so the hook sees an action
		 * that is already set up.
		 */
		@Override
		protected void init(JComponent panel, String command, KeyStroke stroke)
		{
			super.init(panel, command, stroke);
			initAction(this, command, stroke);
		}

		public DefaultAction setIcon(Icon icon)
		{
			putValue(Action.SMALL_ICON, icon);
			return this;
		}

		/**
		 * Sends the event through the panel so that exceptions are handled in one place.
		 */
		@Override
		public void actionPerformed(ActionEvent e)
		{
			AbstractBGUPanel.this.actionPerformed(this, e);
		}

		public abstract void actionPerformedImpl(ActionEvent e) throws Exception;

		public void perform()
		{
			perform(null, null);
		}

		public void perform(Object source)
		{
			perform(source, null);
		}

		/**
		 * With a null source the action itself becomes the event source; the command may stay
		 * null.
		 */
		public void perform(Object source, String command)
		{
			if(source == null)
				source = this;
			actionPerformed(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, command));
		}
	}

	/**
	 * Actions of this kind carry the "Action.MenuAction" flag.
	 */
	public abstract class MenuAction extends DefaultAction
	{
		public MenuAction(String command, String name)
		{
			super(command, name);
		}

		public MenuAction(String command, String name, KeyStroke stroke)
		{
			super(command, name, stroke);
		}

		public MenuAction(String command, String name, Icon icon)
		{
			super(command, name, icon);
		}

		public MenuAction(String command, String name, KeyStroke stroke, Icon icon)
		{
			super(command, name, stroke, icon);
		}

		@Override
		protected void init(JComponent panel, String command, KeyStroke stroke)
		{
			// The flag is set before super.init, so BGUAction.init and the panel's initAction
			// already see it.
			putValue("Action.MenuAction", Boolean.TRUE);
			super.init(panel, command, stroke);
		}
	}

	/**
	 * Action backed by a BGThrowingConsumer; it keeps its name so that it can recognise the INIT
	 * action.
	 */
	public class BGDefaultAction extends DefaultAction
	{
		private String name;
		private BGThrowingConsumer consumer;

		public BGDefaultAction(String command, String name, BGThrowingConsumer consumer)
		{
			super(command, name);

			this.name = name;
			this.consumer = consumer;
		}

		@Override
		public void actionPerformedImpl(ActionEvent e) throws Exception
		{
			// initData is a protected flag that only subclasses set; once it is true, repeated
			// INIT actions do nothing.
			if(INIT.equals(name) && initData)
				return;

			consumer.accept(e);
		}

		@Override
		public void setEnabled(boolean newValue)
		{
			super.setEnabled(newValue);
		} 
	}

	/**
	 * Действие, выполняемое в фоновом потоке, с передачей результата в {@link #done(Object)}
	 *
	 * @param <B> - возвращаемый тип данных
	 */
	public abstract class AsyncAction<B> extends DefaultAction
	{
		public AsyncAction(String command, String name)
		{
			super(command, name);
		}

		public AsyncAction(String command, String name, KeyStroke stroke)
		{
			super(command, name, stroke);
		}

		public AsyncAction(String command, String name, Icon icon)
		{
			super(command, name, icon);
		}

		public AsyncAction(String command, String name, KeyStroke stroke, Icon icon)
		{
			super(command, name, stroke, icon);
		}

		/**
		 * Async actions are marked as menu actions too, before the base init runs.
		 */
		@Override
		protected void init(JComponent panel, String command, KeyStroke stroke)
		{
			putValue("Action.MenuAction", Boolean.TRUE);
			super.init(panel, command, stroke);
		}

		protected abstract B doInBackground() throws Exception;

		protected abstract void done(B result) throws Exception;

		/**
		 * Starts a SwingWorker and returns at once: doInBackground runs off the event thread, and
		 * done() gets the result on the event thread. The panel's catch in actionPerformed
		 * therefore only sees errors raised while the worker starts.
		 */
		public void actionPerformedImpl(ActionEvent e) throws Exception
		{
			new SwingWorker<B, Void>()
			{
				@Override
				protected B doInBackground() throws Exception
				{
					return AsyncAction.this.doInBackground();
				}

				@Override
				protected void done()
				{
					try
					{
						// get() does not block here because done() runs after the background step
						// has finished; an exception thrown by done(B) falls to the last catch.
						AsyncAction.this.done(get());
					}
					catch(InterruptedException e)
					{
						e.printStackTrace();
					}
					catch(ExecutionException e)
					{
						// The background exception is wrapped in ExecutionException, so its cause
						// is passed on.
						processException(e.getCause());
					}
					catch(Exception e)
					{
						processException(e);
					}
				}
			}.execute();
		}
	}

	// -------------------------------------------------------------------------

	protected volatile boolean initData = false;

	// -------------------------------------------------------------------------

	/**
	 * Если true то на данном этапе уже инициализован jbInit
	 */
	private volatile boolean jbInited = false;

	/**
	 * Если true то действия уже инициализированы
	 */
	private volatile boolean inited = false;

	/**
	 * True once the UI is built, or once a build attempt has ended.
	 */
	protected boolean isJbInited()
	{
		return jbInited;
	}

	/**
	 * Вызывается до jbInit в асинхронном режиме
	 * (в момент когда не доступен UI поток)
	 */
	protected void beforeAsyncJbInit(C initContext)
	{

	}

	/**
	 * Вызывается после jbInit в асинхронном режиме
	 * (в момент когда не доступен UI поток)
	 */
	protected void afterAsyncJbInit()
	{

	}

	/**
	 * Вызывается после построения графики
	 * (в момент когда доступен UI поток)
	 */
	protected void afterJbInit()
	{
		// события, которые были добавлены до завершения инициализации
		new ArrayList<>(afterJbInitTasks).forEach(a -> a.run());
	}
	
	/**
	 * Tasks queued before the build; afterJbInit iterates over a copy, so a task that adds another
	 * task does not break the iteration.
	 */
	private List<Runnable> afterJbInitTasks = new ArrayList<>();

	/**
	 * Добавление события, которое стартует после полного построения виджета.
	 * Если виджет уже построен, событие выполняется сразу.
	 */
	public void addAfterJbInitTask(Runnable runnable)
	{
		// Once the panel is built, the task runs at once on the calling thread.
		if(jbInited)
		{
			runnable.run();
		}
		else
		{
			afterJbInitTasks.add(runnable);
		}
	}
	// -------------------------------------------------------------------------

	/**
	 * Контекст, полученный перед асинхронным построением виджета
	 */
	private volatile C initContext;

	// -------------------------------------------------------------------------

	class Worker extends SwingWorker<P, Object>
	{
		/**
		 * Runs the build steps on a background thread. Exceptions are printed and swallowed, so
		 * done() always marks the panel as built.
		 */
		@Override
		protected P doInBackground() throws Exception
		{
			try
			{
				beforeAsyncJbInit(initContext);
				jbInit();
				afterAsyncJbInit();
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}

			return (P)AbstractBGUPanel.this;
		}

		/**
		 * Runs on the event thread: it marks the panel built and clears worker so that build()
		 * stops waiting on it, then lays out the new components.
		 */
		@Override
		protected void done()
		{
			jbInited = true;
			worker = null;

			validate();
		}
	}

	// -------------------------------------------------------------------------

	private Future<P> worker = null;

	// -------------------------------------------------------------------------

	public AbstractBGUPanel()
	{
		// Every constructor ends in init0, so the name and the hierarchy listener are set whatever
		// the constructor.
		init0();
	}

	public AbstractBGUPanel(LayoutManager layout)
	{
		super(layout);

		init0();
	}

	public AbstractBGUPanel(C context)
	{
		this.context = context;

		init0();
	}

	public AbstractBGUPanel(LayoutManager layout, C context)
	{
		super(layout);

		this.context = context;

		init0();
	}

	/**
	 * Names the component after its class with the first letter lowercased, e.g. "ContractPanel"
	 * becomes "contractPanel". An anonymous class has an empty simple name, so the name stays
	 * empty.
	 */
	private void init0()
	{
		String name = getClass().getSimpleName();
		if(name != null && name.length() != 0)
		{
			name = name.substring(0, 1).toLowerCase() + name.substring(1);
		}
		setName(name);

		addHierarchyListener(new HierarchyListener()
		{
			@Override
			public void hierarchyChanged(HierarchyEvent e)
			{
				// Fires on hierarchy changes; the first parent change of an unbuilt panel triggers
				// a synchronous build.
				if(e.getID() == HierarchyEvent.HIERARCHY_CHANGED)
				{
					if((e.getChangeFlags() & HierarchyEvent.PARENT_CHANGED) != 0)
					{
						// A panel carrying the BGEditor.class client property set to TRUE is not
						// built automatically.
						if(!jbInited
							&& !Boolean.TRUE.equals(getClientProperty(BGEditor.class)))
						{
							build();
							// A panel added to a shown window gets its show event before the
							// build, so it is notified here.
							if(isShowing())
							{
								shownNotify();
							}
						}
					}
					// Reports that the panel became visible either once it is built, or when the
					// event carries only SHOWING_CHANGED, and only if the changed component is now
					// showing.
					if((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0
							&& (jbInited || e.getChangeFlags() == HierarchyEvent.SHOWING_CHANGED)
							&& e.getChanged().isShowing())
					{
						// изменилось состояние отображения
						if(!jbInited)
						{
							// Before the build the listener removes itself, so later parent
							// changes no longer trigger build().
							removeHierarchyListener(this);
						}
						shownNotify();
					}
				}
			}
		});
	}

	protected void shownNotify()
	{
	}

	/**
	 * The inited flag makes this idempotent, so initActions runs once whichever build path calls
	 * it first.
	 */
	protected void init()
	{
		if(!inited)
		{
			inited = true;
			initActions();
		}
	}

	protected void initActions()
	{

	}

	/**
	 * A context given to the constructor wins. Otherwise the first ancestor that is an
	 * AbstractBGUPanel supplies its context (which may walk further up), or innerGetContext
	 * supplies one for a non-panel ancestor. A non-null result is cached; a null result repeats
	 * the walk on the next call.
	 */
	public C getContext()
	{
		if(context != null)
			return context;

		Container parent = this;
		while((parent = parent.getParent()) != null)
		{
			if(parent instanceof AbstractBGUPanel)
				return context = (C)((AbstractBGUPanel)parent).getContext();

			if((context = innerGetContext(parent)) != null)
				return context;
		}

		return context = innerGetContext(null);
	}

	/**
	 * Subclass hook for getting a context from a container, or from nowhere when the argument is
	 * null; the default finds none.
	 */
	protected C innerGetContext(Container parent)
	{
		return null;
	}
	
	/**
	 * Возвращает контекст ядра, даже если внутр. контекст(C) задан
	 * Необходим для взаимодействия с ядром не смотря на существование внутр. контекста
	 */
	public ClientContext getKernelContext()
	{
		// A new kernel ClientContext with fixed arguments on each call, independent of C.
		return new ClientContext("kernel", 0, -1, null);
	}

	/**
	 * Without a pending worker, it builds on the calling thread and sets jbInited even after an
	 * exception, so a failed build is not retried. With a pending worker, it blocks until the
	 * background build completes.
	 */
	protected void build()
	{
		if(!jbInited)
		{
			if(worker == null)
			{
				try
				{
					init();

					// построение графики
					jbInit();
					afterJbInit();
					validate();
				}
				catch(Exception ex)
				{
					ClientUtils.showErrorMessageDialog(ex);
				}
				jbInited = true;
			}
			else
			{
				try
				{
					worker.get();
				}
				catch(Exception ex)
				{
					ClientUtils.showErrorMessageDialog(ex);
				}
			}
		}
	}

	/**
	 * Calls build() first; whichever path follows, the returned Future yields this panel from
	 * get().
	 */
	protected Future<P> buildAsync1()
	{
		build();

		if(!jbInited)
		{
			if(worker == null)
			{
				init();

				// контекст получаем до запуска фонового построения
				initContext = getContext();

				Worker w = new Worker();
				w.execute();

				return worker = w;
			}
			else
			{
				return worker;
			}
		}
		else
		{
			// An already completed Future: it cannot be cancelled and returns this panel without
			// waiting.
			return worker = new Future<P>()
			{
				public boolean cancel(boolean mayInterruptIfRunning)
				{
					return false;
				}

				public P get() throws InterruptedException, ExecutionException
				{
					return (P)AbstractBGUPanel.this;
				}

				public P get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException
				{
					return (P)AbstractBGUPanel.this;
				}

				public boolean isCancelled()
				{
					return false;
				}

				public boolean isDone()
				{
					return true;
				}
			};
		}
	}

	/**
	 * Creates the panel's components; it runs on the calling thread in build() or on the
	 * background thread in Worker.
	 */
	protected abstract void jbInit() throws Exception;

	public void performActionClose()
	{
		// Needs an action registered under CLOSE; otherwise get returns null and the call throws
		// NullPointerException.
		getActionMap().get(CLOSE).actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, CLOSE));
	}

	public void performActionOpen()
	{
		getActionMap().get("open").actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "open"));
	}

	/**
	 * The action key doubles as the command string of the event.
	 */
	public boolean performAction(String action)
	{
		return performAction(action, action);
	}

	protected boolean performAction(String action, String command)
	{
		// When no action is found here or in nested panels, it shows an "operation unavailable"
		// error dialog and returns false.
		if(!performAction(null, action, command))
		{
			ClientUtils.showErrorMessageDialog("Операция недоступна");
			return false;
		}

		return true;
	}

	public boolean performAction(Object source, String action, String command)
	{
		Action instance = getActionMap().get(action);
		// A panel with only a refresh action handles performAction(INIT) with it, e.g.
		// performAction("init") runs the REFRESH action.
		if(instance == null && INIT.equals(action))
			instance = getActionMap().get(REFRESH);

		if(instance != null)
		{
			if(source == null)
				source = this;

			instance.actionPerformed(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, command));

			return true;
		}

		// поиск действия во вложенных компонентах
		if(performActionDeep(this, action, command))
			return true;

		// False only when neither this panel's map nor the nested search found the action.
		return false;
	}

	/**
	 * Depth-first search over the children in component order; the first match wins. A nested
	 * AbstractBGUPanel is asked through its own performAction, which checks its map and then
	 * searches its own children.
	 */
	private boolean performActionDeep(JComponent comp, String action, String command)
	{
		for(Component c : comp.getComponents())
		{
			// GroupParent components and everything below them are left out of the search.
			if(c instanceof GroupParent)
				continue;

			// выявляем любой AbstractBGUPanel с искомым действием
			if(c instanceof AbstractBGUPanel)
			{
				if(((AbstractBGUPanel)c).performAction(null, action, command))
					return true;
			}
			// ищем вглубь
			else if(c instanceof JComponent)
			{
				if(performActionDeep((JComponent)c, action, command))
					return true;
			}
		}

		return false;
	}
}
