/*
 * Two constants; a PaymentModule reports REDIRECT until another is set.
 */
package ru.seltevo.bgbilling.kernel.contract.function.server.bean;

public enum PaymentMode {
    REDIRECT,
    FORM
}
