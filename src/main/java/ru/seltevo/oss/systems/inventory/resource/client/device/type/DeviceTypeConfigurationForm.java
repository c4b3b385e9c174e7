/*
 * A form with an empty layout and two actions: config.new opens the form, and ok only closes it.
 */
package ru.seltevo.oss.systems.inventory.resource.client.device.type;

import java.awt.event.ActionEvent;

import ru.seltevo.bgbilling.client.common.BGUPanel;

public class DeviceTypeConfigurationForm extends BGUPanel {

	@Override
	protected void jbInit() {


	}

	@Override
	protected void initActions() {

		new DefaultAction("config.new", "Добавить", ICON_NEW) {
			@Override
			public void actionPerformedImpl(ActionEvent e) throws Exception {

				performActionOpen();
			}
		};

		new DefaultAction("ok", "Сохранить", ICON_NEW) {
			@Override
			public void actionPerformedImpl(ActionEvent e) throws Exception {
				performActionClose();
			}
		};

	}
}
