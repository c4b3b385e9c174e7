package ru.seltevo.bgbilling.kernel.admin.certificate.common.bean;

import java.util.Map;

/**
 * Short names of the object identifiers met in certificate names (X.520 attribute types, e-mail).
 */
public class OidMap
{
    /**
     * Map.of is immutable: put throws, and get(null) throws NullPointerException. OIDs not listed
     * get no short name from this map.
     */
    public static final Map<String, String> oidMap = Map.of(
        "2.5.4.3", "CN",
        "2.5.4.5", "SERIALNUMBER",
        "2.5.4.6", "C",
        "2.5.4.7", "L",
        "2.5.4.8", "ST",
        "2.5.4.9", "STREET",
        "2.5.4.10", "O",
        "2.5.4.11", "OU",
        "2.5.4.12", "T",
        "1.2.840.113549.1.9.1", "E" );
}
