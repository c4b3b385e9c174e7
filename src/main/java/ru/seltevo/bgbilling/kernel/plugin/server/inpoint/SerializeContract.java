/*
 * Extension point through which a plugin writes its part of a contract into XML.
 */
package ru.seltevo.bgbilling.kernel.plugin.server.inpoint;

import java.sql.Connection;
import java.sql.SQLException;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 * Точка расширения для сериализации договора
 */
public interface SerializeContract
{
    /**
     * Implementations write to the given writer; SQL and XML stream errors propagate to the
     * caller.
     */
    void serializeContract( Connection con, int cid, XMLStreamWriter sw, boolean normLongText )
        throws SQLException, XMLStreamException;
}
