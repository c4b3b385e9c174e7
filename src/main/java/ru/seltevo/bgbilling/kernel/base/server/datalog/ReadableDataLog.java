/*
 * Contract for a log opened once for reading, which creates readers and can wait for all of them
 * to finish.
 */
package ru.seltevo.bgbilling.kernel.base.server.datalog;

import java.io.Closeable;
import java.io.IOException;
import java.util.Map;

public interface ReadableDataLog<R extends DataLogReader<? extends DataLog<?>>> extends Closeable
{
	void asReader() throws IOException;
	R newReader(Map<String, Object> paramMap);

	boolean isEnded();
	void awaitReadersFinish() throws InterruptedException;
}
