/*
 * Declares an empty class with no fields or methods.
 */
package seltevo.billing.server.call.bean;

public class LoginAlias {
}
