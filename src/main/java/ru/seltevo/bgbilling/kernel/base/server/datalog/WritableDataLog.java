/*
 * Contract for a log opened once for writing, which creates writers.
 */
package ru.seltevo.bgbilling.kernel.base.server.datalog;

import java.io.IOException;
import java.util.Map;

public interface WritableDataLog<R extends DataLogWriter<? extends DataLog<?>>>
{
	void asWriter() throws IOException;
	R newWriter(Map<String, Object> paramMap);
}
