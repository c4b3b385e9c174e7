package ru.seltevo.bgbilling.kernel.network.tlv;

/**
 * Словарь типов TLV-записей
 */
public abstract class TlvDictionary<I extends TlvInfo<?, ?, ?>, T extends Tlv<?, ?>> {
}
