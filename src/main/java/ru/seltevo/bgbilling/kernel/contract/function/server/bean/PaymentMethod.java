/*
 * Three constants naming the payment methods a PaymentModule can list.
 */
package ru.seltevo.bgbilling.kernel.contract.function.server.bean;

public enum PaymentMethod {
    QR,
    SBP,
    CARD,
}
