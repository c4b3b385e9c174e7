/*
 * Declares an empty class that has no fields, methods or supertype.
 */
package seltevo.billing.server.admin.action;

public class SQLEditTEmplateDel
{
}
