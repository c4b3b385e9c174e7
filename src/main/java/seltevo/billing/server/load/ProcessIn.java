package seltevo.billing.server.load;

import seltevo.billing.server.load.bean.Source;

import java.util.Calendar;

import ru.seltevo.bgbilling.server.util.Setup;

/**
 * загрузка записей
 */
public abstract class ProcessIn {

	protected Setup setup;
	protected Source source;
	protected Calendar hour;

	public ProcessIn(Setup setup, Source source, Calendar hour) {
		this.setup = setup;
		this.source = source;
		this.hour = hour;
	}

	public Setup getSetup() {
		return setup;
	}

	/**
	 * возвращает источник данных
	 */
	public Source getSource() {
		return source;
	}

	/**
	 * возвращает час согласно обрабатываемых данных
	 */
	public Calendar getHour() {
		// The hour of the data being processed, not the current time.
		return hour;
	}

	/**
	 *
	 * @return если запись взята возвращает объект конкретной записи если записи
	 * нет то пустое поле
	 */
	public abstract Object getRecord();

	/**
	 * завершение обработки данных
	 */
	public void finishProcess() {
	}
}
