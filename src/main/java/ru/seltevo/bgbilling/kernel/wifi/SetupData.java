/*
 * Preferences loaded from the named bundle, with the XSLT TransformerFactory property pointed at
 * Xalan's implementation before loading.
 */
package ru.seltevo.bgbilling.kernel.wifi;

import ru.seltevo.common.Preferences;

public class SetupData extends Preferences {

	public SetupData(String bundleName) {
		super(bundleName);

		init(bundleName);
	}

	private void init(String bundleName) {

		System.setProperty("javax.xml.transform.TransformerFactory", "org.apache.xalan.processor.TransformerFactoryImpl");

		loadBundle(data);
	}
}
