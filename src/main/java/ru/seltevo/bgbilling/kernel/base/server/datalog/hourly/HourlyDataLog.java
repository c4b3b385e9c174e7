/*
 * Reads the data log files of one hour, opening them one after another and handing out readers
 * wrapped into a type chosen by the subclass. The file list is taken from HourlyLogFileUtils for a
 * directory and hour. nextReader walks that list through logIndex and keeps the log it has open in
 * dataLog. When that log reports it has ended, nextReader closes it and moves on to the next file.
 * Subclasses supply the concrete log through the three-argument newDataLog and the wrapper through
 * reader. close releases only the log that is open at that moment.
 */
package ru.seltevo.bgbilling.kernel.base.server.datalog.hourly;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import ru.seltevo.bgbilling.kernel.base.server.datalog.BGDataLog;
import ru.seltevo.bgbilling.kernel.base.server.datalog.DataLogReader;
import ru.seltevo.bgbilling.kernel.base.server.datalog.ReadableDataLog;
import ru.seltevo.common.ParameterMap;
import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;

/**
 * D is the opened log type, R the reader it creates and K what reader() turns that reader into;
 * hour is final, so one instance serves exactly one hour.
 */
public abstract class HourlyDataLog<D extends ReadableDataLog<? extends R>, R extends DataLogReader<?>, K> implements AutoCloseable {
	private static final Logger log = LogManager.getLogger();

	/**
	 * Список файлов для чтения.
	 */
	private final List<File> logs;
	/**
	 * Индекс текущего файла из logs.
	 */
	private volatile int logIndex = 0;
	/**
	 * Открытый файл для чтения.
	 */
	private volatile D dataLog;
	/**
	 * Час к которому относятся {@link #logs}.
	 */
	protected final Calendar hour;
	/**
	 * Параметры для чтения в текущий {@link #dataLog}/
	 */
	private Map<String, Object> readerParams;

	/**
	 * The file list is taken once, here; nextReader only walks it and never reloads it.
	 */
	public HourlyDataLog(final File path, final Calendar hour) {
		this.logs = HourlyLogFileUtils.getLogFile(path, hour);
		this.hour = hour;
	}

	/**
	 * Takes the digits between a dot and the .bgdl suffix, e.g. for data.3.bgdl the group is "3";
	 * since find() is used the first such match wins, and a name without one gives 0.
	 */
	protected static int getDataLogId(final File file) {
		Pattern pattern = Pattern.compile("\\.([\\d]+)\\.bgdl");
		Matcher matcher = pattern.matcher(file.getName());
		if (matcher.find()) {
			return Utils.parseInt(matcher.group(1));
		}
		return 0;
	}

	protected D newDataLog(final File file) throws IOException {
		log.debug("Opening " + file.getAbsolutePath());
		final ByteBuffer readBuffer = ByteBuffer.wrap(new byte[4]);
		final RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r");
		final FileChannel fileChannel = randomAccessFile.getChannel();
		fileChannel.read(readBuffer);
		readBuffer.flip();
		// Reading up to four bytes serves only to detect an empty file: with nothing read, the
		// channel and file are closed and null is returned, which nextReader logs as an empty
		// datalog and skips.
		if (readBuffer.remaining() == 0) {
			log.warn("Datalog file with size=0 " + file.getAbsolutePath());
			fileChannel.close();
			randomAccessFile.close();
			return null;
		}
		// Rewinds the channel, so the subclass factory sees the file from its first byte.
		fileChannel.position(0);
		return newDataLog(file, randomAccessFile, fileChannel);
	}

	@SuppressWarnings({"UnusedParameters", "unused"})
	protected D newDataLog(final File file, final RandomAccessFile randomAccessFile, final FileChannel fileChannel) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Receives null when no further file could be opened, so implementations must accept null.
	 */
	protected abstract K reader(R dataLogReader);

	/**
	 * Synchronized, so logIndex and dataLog change together. Files that are empty, fail to open,
	 * or are unfinished logs of the hour in progress are skipped. logIndex has already advanced
	 * past each of them, so this instance never returns to them.
	 */
	public synchronized K nextReader(final Map<String, Object> params, final boolean wait) {
		if (dataLog != null && dataLog.isEnded()) {
			if (wait) {
				try {
					dataLog.awaitReadersFinish();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			try {
				// If close throws, dataLog stays set, but the check below still sees it as ended
				// and replaces it.
				dataLog.close();
				dataLog = null;
			} catch (IOException e) {
				log.error("IOException", e);
			}
		}
		if (dataLog == null || dataLog.isEnded()) {
			dataLog = null;
			// Stops at the first file that opened and passed the checks, or once every remaining
			// file has been tried, leaving dataLog null.
			while ((dataLog == null) && logs.size() > logIndex) {
				final File file = logs.get(logIndex++);
				try {
					dataLog = newDataLog(file);
					if (dataLog != null) {
						dataLog.asReader();
						if (dataLog instanceof BGDataLog) {
							final BGDataLog<?> bgDataLog = (BGDataLog<?>) dataLog;
							@SuppressWarnings("unchecked")
							final BGDataLog.Finished finished = bgDataLog.getParameter(BGDataLog.FINISHED);
							if (finished != null) {
								// незавершённый файл текущего часа ещё пишется - не читаем его
								if (finished.get() == 0) {
									final Calendar now = new GregorianCalendar();
									// Equal at HOUR_OF_DAY means the log belongs to the hour now
									// running; an unfinished log of a past hour is read anyway.
									if (TimeUtils.compare(hour, now, Calendar.HOUR_OF_DAY) == 0) {
										dataLog.close();
										dataLog = null;
									}
								}
							}
						}
					} else {
						log.warn("Empty datalog file " + file.getAbsolutePath());
					}
				} catch (final Exception e) {
					dataLog = null;
					log.error("Error when opening dataLog " + file.getAbsolutePath(), e);
				}
			}
		}
		// Without explicit params, every reader gets the same lazily created readerParams map, so
		// whatever is stored in it is shared by later readers of this instance.
		if (params == null) {
			if (readerParams == null) {
				readerParams = new HashMap<>();
			}
			return reader(dataLog != null ? dataLog.newReader(readerParams) : null);
		} else {
			return reader(dataLog != null ? dataLog.newReader(params) : null);
		}
	}

	/**
	 * Sum of file sizes in bytes; File.length gives 0 for a file that no longer exists.
	 */
	public long length() {
		long result = 0;
		for (File f : logs) {
			result += f.length();
		}
		return result;
	}

	public D getCurrentDataLog() {
		return dataLog;
	}

	public List<File> getLogFiles() {
		return logs;
	}

	/**
	 * The list must not be empty (see exists), otherwise get(-1) throws IndexOutOfBoundsException.
	 */
	public long lastModified() {
		return logs.get(logs.size() - 1).lastModified();
	}

	public boolean exists() {
		return logs.size() > 0;
	}

	protected static final File path(final ParameterMap setup, final int sourceId, final String key) {
		// E.g. a key value of /data and sourceId 5 give /data/source_5; java.io.File drops the
		// trailing separator.
		final StringBuilder path = new StringBuilder(100);
		path.append(setup.get(key, null));
		path.append(File.separator + "source_").append(sourceId);
		path.append(File.separator);
		return new File(path.toString());
	}

	@Override
	public String toString() {
		// Shows the file most recently taken from logs (logIndex - 1), or null before nextReader
		// has taken any.
		return getClass().getName() + ": " + TimeUtils.format(hour, "yyyy-MM-dd-HH") + " : " + (logIndex > 0 ? logs.get(logIndex - 1) : null);
	}

	@Override
	public void close() {
		if (dataLog != null) {
			try {
				dataLog.close();
			} catch (final IOException e) {
				log.error(e.getMessage(), e);
			}
		}
	}

	public Calendar getHour() {
		return hour;
	}

	public long getHourInMillis() {
		return getHour(getHour().getTimeInMillis());
	}

	/**
	 * Floors epoch milliseconds to a UTC hour boundary, e.g. 5,400,000 (01:30) gives 3,600,000.
	 */
	private static final long getHour(final long millis) {
		return (millis / (60 * 60 * 1000)) * (60 * 60 * 1000);
	}
}
