/*
 * Pluggable loader step: takes raw data and config text and returns result text.
 */
package ru.seltevo.bgbilling.kernel.contract.loader.server.bean;

public interface LoaderUtil {

	String execute(String data, String config) throws Exception;

}
