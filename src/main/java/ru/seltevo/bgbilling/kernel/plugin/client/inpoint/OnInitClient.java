package ru.seltevo.bgbilling.kernel.plugin.client.inpoint;

/**
 * Invokeable point collected from all loaded client plugins, enabled or not.
 */
public interface OnInitClient {
	public void onInitClient( );
}
