/*
 * Yields flow records chunk by chunk; a null chunk marks the end of the reader.
 */
package ru.seltevo.bgbilling.kernel.network.datalog;

import ru.seltevo.bgbilling.kernel.network.flow.Data;
import ru.seltevo.bgbilling.kernel.network.flow.FlowArray;

public interface FlowReader
{
    FlowArray<? extends Data> readChunk();
}
