/*
 * Defines ProductOffering as an empty class that carries no state or behavior.
 */
package ru.seltevo.oss.systems.order.common;

public class ProductOffering {
}
