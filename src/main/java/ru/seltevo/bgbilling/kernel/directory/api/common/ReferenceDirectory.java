/*
 * Reference directory whose stored values are the directory records themselves.
 */
package ru.seltevo.bgbilling.kernel.directory.api.common;

import java.sql.Connection;

import ru.seltevo.bgbilling.common.BGException;
import ru.seltevo.common.model.IdTitle;

public class ReferenceDirectory<K extends IdTitle> extends ReferenceValueDirectory<K, K> {

    public ReferenceDirectory(boolean realtime, final Connection con, final int moduleId, final Class<K> clazz) throws BGException {
        super(realtime, con, moduleId, clazz);
        // The base constructor loads no records, so without this call the directory would stay
        // empty until the first change event.
        init(con, moduleId, clazz);
    }

    @Override
    protected K newValue(K value) {
        return value;
    }
}
