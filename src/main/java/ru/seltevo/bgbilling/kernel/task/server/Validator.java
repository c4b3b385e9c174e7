/*
 * Empty deprecated subclass exposing the contract-balance Validator under this package.
 */
package ru.seltevo.bgbilling.kernel.task.server;

@Deprecated
public class Validator extends ru.seltevo.bgbilling.kernel.contract.balance.server.task.Validator
{}
