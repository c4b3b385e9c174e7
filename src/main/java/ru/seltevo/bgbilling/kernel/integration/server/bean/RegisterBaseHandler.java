/*
 * Empty handler that takes RegisterHandler's default preload unchanged.
 */
package ru.seltevo.bgbilling.kernel.integration.server.bean;

public class RegisterBaseHandler
    implements RegisterHandler
{}
