package ru.seltevo.bgbilling.kernel.event;

import ru.seltevo.bgbilling.kernel.event.common.QueueEvent;
import ru.seltevo.common.SerialUtils;

/**
 *
 * Базовое событие очереди с явным указанием раздела событий.
 * Наследники должны определить дополнительно getPartitionValue.
 *
 * При публикации событий в очередь, раздел будет вычислен как partitionValue % 32.
 *
 */
public abstract class PartitionedQueueEvent extends QueueEvent
{
	private static final long serialVersionUID = SerialUtils.generateSerialVersionUID(PartitionedQueueEvent.class);

	/**
	 * Пустой конструктор
	 */
	protected PartitionedQueueEvent()
	{
		super();
	}

	/**
	 * Конструктор события
	 *
	 * @param moduleId идентификатор модуля
	 * @param pluginId идентификатор плагина
	 * @param contractId идентификатор лицевого счета
	 * @param userId идентификатор пользователя
	 */
	public PartitionedQueueEvent(final int moduleId, final int pluginId,
		final int contractId, final int userId)
	{
		super(moduleId, pluginId, contractId, userId);
	}

	/**
	 * Конструктор события
	 *
	 * @param moduleId идентификатор модуля
	 * @param contractId идентификатор лицевого счета
	 * @param userId идентификатор пользователя
	 */
	public PartitionedQueueEvent(final int moduleId, final int contractId, final int userId)
	{
		super(moduleId, contractId, userId);
	}

	/**
	 * Должен вернуть имя пакета события.
	 */
	protected abstract String getPackageName();

	/**
	 * Должно вернуть значение, на основе которого вычисляется раздел.
	 */
	protected abstract int getPartitionValue();

	@Override
	public String getDestination(final Class<?> clazz)
	{
		// Destination is BG.Event.<package>.p<n>.<simple class name> with n = value % 32; for
		// example, value 70 gives p6. A negative value keeps its sign, so -5 gives p-5.
		StringBuilder sb = new StringBuilder(100);
		sb
			.append("BG.Event.")
			.append(getPackageName())
			.append(".p").append(getPartitionValue() %32);

		sb.append('.').append(clazz.getSimpleName());
		return sb.toString();
	}

	/**
	 * Возвращает маску назначения для раздела
	 */
	public final static String getDestinationMask(Class<?> clazz, int partitionValue)
	{
		// The mask uses the class's own package name with no BG.Event. prefix; for example,
		// package a.b and value 33 give a.b.p1.*.
		return
			clazz.getPackage().getName() +
			".p" + partitionValue %32 +
			".*";
	}

}
