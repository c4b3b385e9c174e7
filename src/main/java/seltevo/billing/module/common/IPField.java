/*
 * Edits an IPv4 address in a mask field of four dot-separated segments, each checked as an integer
 * from 0 to 255. Text goes in and out through setIP and getIP, numeric values are converted by
 * IPUtils, and the border color can show a selected state.
 */
package seltevo.billing.module.common;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.SwingConstants;

import ru.seltevo.bgbilling.client.common.BGMaskTextField;
import ru.seltevo.bgbilling.common.bean.IPUtils;

/**
 * Класс для редактирования ip-адреса.
 */
public class IPField extends BGMaskTextField
{
	public IPField()
	{
		this(false);
	}

	public IPField(boolean isSelected)
	{
		this(isSelected, "");
	}

	public IPField(String ipAddress)
	{
		this(false, ipAddress);
	}

	public IPField(boolean isSelected, String ipAddress)
	{
		this(isSelected, ipAddress, null, null);
	}


	public IPField(boolean isSelected, String ipAddress, Color colorSelect, Color colorNoSelect)
	{
		super( "   .   .   .   ", ".",
				new BGMaskTextField.IntegerValidator(0,255),
				new BGMaskTextField.IntegerValidator(0,255),
				new BGMaskTextField.IntegerValidator(0,255),
				new BGMaskTextField.IntegerValidator(0,255));

		setHorizontalAlignment(SwingConstants.CENTER);
		setCopyPasteCutAll("0.0.0.0");
		setIP(ipAddress);
		// The border is set only when both colors are given; otherwise the inherited border stays.
		if (colorSelect != null && colorNoSelect != null)
		{
			setSelectEdge(isSelected, colorSelect, colorNoSelect);
		}
	}

	/**
	 * Задаёт полю рамку в зависимости от выделения
	 * @param isSelected - выделено ли поле
	 * @param selected - цвет рамки для выделенного поля
	 * @param noSelected - цвет рамки для невыделенного поля
	 */
	public void setSelectEdge(boolean isSelected, Color selected, Color noSelected)
	{
		// The selected color is brightened before use, the unselected one is used as given, both
		// as a one-pixel line.
		setBorder(BorderFactory.createLineBorder((isSelected ? selected.brighter() : noSelected), 1));
	}

	public void setIP(String ip)
	{

		if (ip == null)
		{
			setText("0.0.0.0");
		}
		else
		{
			setText(ip);
		}
	}

	public String getIP()
	{
		return getText();
	}

	public void setIPValue(long ip)
	{

		setIP(IPUtils.convertLongIpToString(ip));
	}

	public long getIPValue()
	{
		return IPUtils.isIPaddress(getIP());
	}
}
