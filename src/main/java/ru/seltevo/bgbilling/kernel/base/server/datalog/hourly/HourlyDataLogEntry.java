/*
 * Wraps one data log file opened for writing for a single source and hour. The constructor asks
 * HourlyLogFileUtils for the next file and its id, then opens the file read-write. It lets the
 * subclass build the log through create, copies the given parameters into it and then switches it
 * to writing. The tracker calls wasModified to find idle files and close to shut them. close also
 * raises an alarm when free disk space falls below one gigabyte.
 */
package ru.seltevo.bgbilling.kernel.base.server.datalog.hourly;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Calendar;
import java.util.Map;
import java.util.zip.Deflater;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.kernel.admin.errorlog.server.AlarmSender;
import ru.seltevo.bgbilling.kernel.base.server.datalog.BGDataLog;
import ru.seltevo.bgbilling.kernel.base.server.datalog.BGDataLogWriter;
import ru.seltevo.bgbilling.kernel.base.server.datalog.DataLog;
import ru.seltevo.bgbilling.kernel.base.server.datalog.WritableDataLog;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.Preferences;

public abstract class HourlyDataLogEntry<T extends DataLog<?> & WritableDataLog<? extends BGDataLogWriter<?>>> {
	private static final Logger logger = LogManager.getLogger();

	/**
	 * The log being written; HourlyDataLogger takes writers from it and the tracker closes it.
	 */
	public final T log;
	/**
	 * Starts at -1, so the first wasModified call reports a change for any existing file.
	 */
	protected long lastModified = -1;

	protected HourlyDataLogEntry(final ParameterMap setup, final String logDirParamName, final int sourceId, final String sourceConfig, final String type, final Calendar hour, final Map<DataLog.Parameter<?>, Object> parameters) throws IOException {
		// A one-element array lets getNextFileToWrite return the id of the chosen file along with
		// the file.
		int[] idRef = new int[1];
		final File file = HourlyLogFileUtils.getNextFileToWrite(setup, logDirParamName, sourceId, hour, idRef);
		RandomAccessFile raf = new RandomAccessFile(file, "rw");
		ParameterMap params = new Preferences(setup, sourceConfig, "\r\n");
		logger.info("Create dataLog file: " + file.getAbsolutePath());
		// Subclasses must override create; with the base version's null, the parameter copy and
		// asWriter below would throw NullPointerException.
		log = create(idRef[0], file, raf, type, params);
		if (parameters != null) {
			for (final Map.Entry<DataLog.Parameter<?>, Object> e : parameters.entrySet()) {
				@SuppressWarnings("unchecked") final DataLog.Parameter<Object> parameter = (DataLog.Parameter<Object>) e.getKey();
				log.getParameterMap().put(parameter, e.getValue());
			}
		}
		// Called last, so all given parameters are already in the log's parameter map when it
		// switches to writing.
		log.asWriter();
	}

	@SuppressWarnings("unchecked")
	protected T create(final int id, final File file, final RandomAccessFile raf, final String type, final ParameterMap params) {
		return null;
	}

	/**
	 * Each call consumes the change: two calls with no write between them return true, then false.
	 */
	public boolean wasModified() {
		logger.debug("Last modified: " + log.getFile().lastModified() + " : " + lastModified);
		final long m = log.getFile().lastModified();
		final boolean result = lastModified != m;
		lastModified = m;
		return result;
	}

	public void close() throws IOException {
		// If log.close throws, the exception propagates and the space check is skipped; exceptions
		// from the check itself are only logged.
		log.close();
		try {
			//если место на диске заканчивается - надо об этом сообщить
			if(log.getFile().getUsableSpace() < 1024 * 1024 * 1024 ) {
				final String key = "data.log.freespace";
				AlarmSender.sendAlarm(key, 10 * 60 * 1000, "Слишком мало свободного места на диске", String.format("На диске, на который пишутся файлы логов осталось %.3fМБ", log.getFile().getUsableSpace() / 1024.0 / 1024.0));
			}
		}
		catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	@SuppressWarnings("unchecked")
	protected void setDefaultCompression(final ParameterMap params, DataLog<?> dataLog, final String key) {
		final BGDataLog.Compression compression = new BGDataLog.Compression();
		compression.type = params.getInt("datalog.compression.type", 0);
		compression.level = params.getInt("datalog.compression.level", Deflater.BEST_SPEED);
		compression.strategy = params.getInt("datalog.compression.strategy", 1);

		final BGDataLog.Buffer buffer = new BGDataLog.Buffer();
		buffer.type = 1;
		buffer.size = params.getInt("datalog." + key + ".chunk.size", params.getInt("datalog.chunk.size", 256 * 1024));

		compression.type = params.getInt("datalog." + key + ".compression.type", compression.type);
		compression.level = params.getInt("datalog." + key + ".compression.level", compression.level);
		compression.strategy = params.getInt("datalog." + key + ".compression.strategy", compression.strategy);

		dataLog.setParameter(BGDataLog.BUFFER, buffer);

		dataLog.setParameter(BGDataLog.COMPRESSION, compression);

		dataLog.setParameter(BGDataLog.DISTRIBUTED, new BGDataLog.Distributed());
	}
}
