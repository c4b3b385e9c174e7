package ru.seltevo.bgbilling.kernel.plugin.client.inpoint;

/**
 * Invokeable point the client manager collects from enabled plugins only.
 */
public interface OnStop {
    
    public void onStop();
}
