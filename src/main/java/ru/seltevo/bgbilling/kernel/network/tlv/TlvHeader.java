package ru.seltevo.bgbilling.kernel.network.tlv;

/**
 * Заголовок TLV записи
 */
public class TlvHeader {
    /**
     * Тип записи
     */
    public int type;

    /**
     * Длина записи
     */
    public int length;
}
