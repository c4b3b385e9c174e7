/*
 * A tab of the device editor that copies one device into its fields and back, through a reference
 * shared with the editor's other tabs. "new" and "edit" do the same thing: they reload the device
 * types from the client directory for deviceTypeClass, then show the referenced device. "ok"
 * requires a type to be selected, then writes every field into that same device object, so the
 * other tabs see the edits through the shared reference. The reference must already hold a device
 * before any of these actions runs, since each of them dereferences it without a null check.
 */
package ru.seltevo.oss.systems.inventory.resource.client.device;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import ru.seltevo.bgbilling.client.common.BGTextField;
import ru.seltevo.common.client.BGUComboBox;
import ru.seltevo.bgbilling.client.common.BGUPanel;
import ru.seltevo.bgbilling.client.common.ClientContext;
import ru.seltevo.bgbilling.common.BGMessageException;
import ru.seltevo.oss.systems.inventory.resource.common.bean.Device;
import ru.seltevo.oss.systems.inventory.resource.common.bean.DeviceType;

/**
 * Основная вкладка редактора устройства: the type, identifier, host, login and comment of the device
 * that the editor's tabs share. A device module may extend it with its own fields.
 */
public class DeviceFormMain<D extends Device<D, T>, T extends DeviceType>
	extends BGUPanel
{
	/**
	 * Owned jointly with the other tabs: this form reads and mutates the device in the reference
	 * but never replaces it.
	 */
	private final AtomicReference<D> deviceRef;
	private final Class<T> deviceTypeClass;

	protected final BGUComboBox<T> deviceType = new BGUComboBox<>();
	protected final BGTextField identifier = new BGTextField();
	protected final BGTextField host = new BGTextField();
	protected final BGTextField username = new BGTextField();
	protected final JPasswordField password = new JPasswordField();
	protected final JTextArea comment = new JTextArea(4, 40);

	public DeviceFormMain(AtomicReference<D> deviceRef, Class<T> deviceTypeClass, ClientContext context)
	{
		super(new GridBagLayout(), context);
		this.deviceRef = deviceRef;
		this.deviceTypeClass = deviceTypeClass;
	}

	/**
	 * Returns null when no type is selected.
	 */
	public DeviceType getSelectedDeviceType()
	{
		return deviceType.getSelectedItem();
	}

	@Override
	protected void jbInit()
	{
		addRow("Тип устройства:", deviceType);
		addRow("Идентификатор:", identifier);
		addRow("Хост:", host);
		addRow("Логин:", username);
		addRow("Пароль:", password);
		addRow("Комментарий:", new JScrollPane(comment));
	}

	private void addRow(String title, JComponent component)
	{
		// GridBagConstraints.RELATIVE as gridy puts each label/field pair on a new row. Only the
		// field column has weightx 1.0, so fields widen and labels keep their natural size.
		add(new JLabel(title), new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 5, 0, 5), 0, 0));
		add(component, new GridBagConstraints(1, GridBagConstraints.RELATIVE, 1, 1, 1.0, 0.0,
			GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 5), 0, 0));
	}

	@Override
	protected void initActions()
	{
		new DefaultAction("new", "Новое")
		{
			@Override
			public void actionPerformedImpl(ActionEvent e) throws Exception
			{
				// The type list is reloaded before show, so newly added types appear and the
				// selection set in show has items to match against.
				deviceType.setData(getContext().getDirectory(deviceTypeClass).list());
				show(deviceRef.get());
			}
		};

		new DefaultAction("edit", "Редактировать")
		{
			@Override
			public void actionPerformedImpl(ActionEvent e) throws Exception
			{
				deviceType.setData(getContext().getDirectory(deviceTypeClass).list());
				show(deviceRef.get());
			}
		};

		new DefaultAction("ok", "Сохранить")
		{
			@Override
			public void actionPerformedImpl(ActionEvent e) throws Exception
			{
				T type = deviceType.getSelectedItem();
				if (type == null)
				{
					// The check comes before any setter, so with no type chosen the device is left
					// fully unchanged.
					throw new BGMessageException("Выберите тип устройства.");
				}
				D device = deviceRef.get();
				device.setDeviceTypeId(type.getId());
				device.setIdentifier(identifier.getText());
				device.setHost(host.getText());
				device.setUsername(username.getText());
				// getPassword returns a char array, which is turned into a String for the device.
				device.setPassword(new String(password.getPassword()));
				device.setComment(comment.getText());
			}
		};
	}

	private void show(D device)
	{
		// Takes the device's type id (an int) rather than a DeviceType object, and relies on
		// setData having run first.
		deviceType.setSelectedItem(device.getDeviceTypeId());
		identifier.setText(device.getIdentifier());
		host.setText(device.getHost());
		username.setText(device.getUsername());
		password.setText(device.getPassword());
		comment.setText(device.getComment());
	}
}
