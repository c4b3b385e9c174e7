package seltevo.billing.server.load;

/**
 * обработка записей
 */
public abstract class ProcessOut {
}
