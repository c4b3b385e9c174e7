/*
 * Table names that ModuleManager concatenates into its SQL text.
 */
package ru.seltevo.bgbilling.kernel.module.server.bean;

public class Tables
{
    public static final String TABLE_MODULE = "module";
    public static final String TABLE_CONTRACT_MODULE = "contract_module";
    public static final String TABLE_INSTALLED_MODULES = "installed_modules";
}
