package ru.seltevo.common.worker;

import ru.seltevo.bgbilling.kernel.container.managed.ServerContext;

/**
 * Базовый класс контекста выполнения задач, привязанного к текущему потоку.
 *
 * <p>Для получения контекста текущего потока следует использовать следующую конструкцию
 * в случае наличия нескольких контекстов подклассов:</p>
 *
 * <pre>
 * public void foo() {
 *     ThreadContext tc = ThreadContext.get();
 *     if(tc instanceof BilingContext) {
 *         // BilingContext
 *     } else if(tc instanceof InvoiceUtilsContext) {
 *         // InvoiceUtilsContext
 *     }
 * }
 * </pre>
 *
 * <p>Поскольку каждый поток использует своб копию переменной-контекста, то
 * блокировок наподобие synchronized или await/notify для работы с ней не потребуется.</p>
 *
 */
public class ThreadContext implements AutoCloseable {
    /**
     * Holds one value per thread, so contexts of different threads never mix.
     */
    private static ThreadLocal<? super ThreadContext> threadContext = new ThreadLocal<>();

	/**
	 * Возвращает контекст текущего потока.
	 */
	@SuppressWarnings("unchecked")
	public static <C extends ThreadContext> C get() {
		// Unchecked cast: asking for the wrong subclass fails with ClassCastException at the
		// caller, not here. Returns null when nothing is set.
		return (C)threadContext.get();
	}

	/**
	 * Возвращает контекст текущего потока.
	 *
	 * <p>Только для поддержки совместимости с существующим кодом.</p>
	 *
	 * @param clazz класс интстанса требуемого контекста
	 * @param <C> выводимый тип результата на базе параметра clazz
	 * @return контекст выполнения
	 */
	@SuppressWarnings({"unchecked", "unused"})
    public static <C> C get(@SuppressWarnings("UnusedParameters") final Class<C> clazz) {
		// clazz is ignored, so the result is the same as get().
		return (C)threadContext.get();
	}

	@SuppressWarnings("unchecked")
	public static <C extends ThreadContext> void set(C context) {
		threadContext.set(context);
	}

	/**
	 * Вызывается перед началом выполнения работы с контекстом.
	 *
	 * <p>Вызов происходит из метода {@link #push(ThreadContext)}.</p>
	 */
	public void init() {
		// called in push() before set()
	}

	/**
	 * Освобождает ресурсы, использованные контекстом.
	 *
	 * <p>Вызов происходит из метода {@link #pop(ThreadContext, ThreadContext)}
	 * и из {@link #close()}.</p>
	 */
	public void destroy() {
		// called in pop() after recycle()
	}

	/**
	 * Инициализирует переданный контекст и устанавливает его контекстом текущего потока.
	 *
	 * @param context новый контекст потока
	 * @return старый контекст потока
	 */
	public static ThreadContext push(final ThreadContext context) {
		ThreadContext parent = get();
		// init() runs before set(), so if init() throws, the thread keeps its previous context.
		context.init();
		set(context);
		// Keep the returned parent and pass it to pop().
		return parent;
	}

	/**
	 * Восстанавливает ранее установленный контекст потока и разрушает текущий.
	 *
	 * @param context текущий контекст потока
	 * @param parentContext старый контекст потока
	 */
	public static void pop(final ThreadContext context, final ThreadContext parentContext) {
		set(parentContext);
		// The parent is restored first, so it is back in place even if recycle() or destroy()
		// throws.
		if(context instanceof ServerContext) {
			((ServerContext)context).recycle();
		}
		context.destroy();
	}

	@Override
	public void close() throws Exception {
		// Calls only destroy(). close() neither restores the parent context nor recycles.
		destroy();
	}
}
