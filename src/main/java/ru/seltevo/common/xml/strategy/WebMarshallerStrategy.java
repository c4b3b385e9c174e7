/*
 * Marshals dates for web output as day-first strings. A bare Date result, or a Date stored in a
 * string map, is replaced by a WebDate element that carries the formatted text plus numeric year,
 * month and day attributes. prepareForMarshal does the wrapping for the top-level result.
 * getDefaultClasses lists WebDate so a context can be built that knows it. newMarshaller registers
 * adapter instances on each new marshaller, so the formats hold only for marshallers obtained
 * here.
 */
package ru.seltevo.common.xml.strategy;

import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;
import jakarta.xml.bind.annotation.XmlAttribute;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Set;

import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.xml.JAXBUtils;
import ru.seltevo.common.xml.MapAdapters;

public class WebMarshallerStrategy extends DefaultMarshallerStrategy
{
	// класс для хранения даты в XML для JAXB
	static class WebDate
    {
    	@XmlAttribute
    	protected String value;

    	@XmlAttribute
    	protected int year;

    	@XmlAttribute
    	protected int month;

    	@XmlAttribute
    	protected int date;

       	/**
       	 * Fills all four attributes from the same instant, using the default time zone of
       	 * GregorianCalendar.
       	 */
       	public WebDate(Date date)
    	{
    		this.value = TimeUtils.format(date, "dd.MM.yyyy");

			Calendar c = new GregorianCalendar();
			c.setTime(date);

			year = c.get(Calendar.YEAR);
			// Calendar.MONTH counts from zero, so March gives 2 and is stored as 3.
			month = c.get(Calendar.MONTH) + 1;
			this.date = c.get(Calendar.DATE);
    	}

    	/**
    	 * JAXB needs a no-argument constructor to create the class when unmarshalling.
    	 */
    	public WebDate()
    	{
    	}
    }

	@Override
	public Object prepareForMarshal(Object result)
	{
		// Only a top-level Date is wrapped; any other value, including null, is returned as is.
		if(result instanceof Date) {
			return new WebDate((Date)result);
		}
		return result;
	}

	/**
	 * Static and shared by every instance of the strategy.
	 */
	private static final Set<Class<?>> DEFAULT_CLASSES = new HashSet<Class<?>>(Arrays.asList(new Class<?>[] {
		WebDate.class
    }));

	@Override
	public Set<Class<?>> getDefaultClasses()
	{
		return DEFAULT_CLASSES;
	}

	@Override
	public Marshaller newMarshaller(JAXBContext context) throws JAXBException
	{
		// The adapters are set after the base marshaller is created; setAdapter replaces whatever
		// instance of that adapter type the marshaller would otherwise use.
		Marshaller m = super.newMarshaller(context);
		// Date-time fields take day-first text with seconds, so a Date becomes "dd.MM.yyyy
		// HH:mm:ss".
		m.setAdapter(JAXBUtils.DateTimeAdapter.class, new JAXBUtils.DateTimeAdapter() {
			@Override
			public String marshal(Date v) throws Exception
			{
				return TimeUtils.format(v, "dd.MM.yyyy HH:mm:ss");
			}

			@Override
			public Date unmarshal(String v) throws Exception
			{
				return TimeUtils.parseDate(v, "dd.MM.yyyy HH:mm:ss");
			}
		});
		m.setAdapter(JAXBUtils.DateAdapter.class, new JAXBUtils.DateAdapter() {
			@Override
			public String marshal(Date v) throws Exception
			{
				return TimeUtils.format(v, "dd.MM.yyyy");
			}

			@Override
			public Date unmarshal(String v) throws Exception
			{
				return TimeUtils.parseDate(v, "dd.MM.yyyy");
			}
		});
		m.setAdapter(MapAdapters.StringMapAdapter.class, new MapAdapters.StringMapAdapter() {
			@Override
			protected Object marshalObject(Object value)
			{
				// Map values of type Date become WebDate elements; other values go to the parent
				// adapter.
				if(value instanceof Date)
					return new WebDate((Date)value);
				return super.marshalObject(value);
			}

			@Override
			protected Object unmarshalObject(Object value)
			{
				// A WebDate is turned back by parsing only its "dd.MM.yyyy" text, so any time of
				// day in the original Date comes back as the start of that day.
				if(value instanceof WebDate)
					return TimeUtils.parseDate(((WebDate)value).value, "dd.MM.yyyy");
				return super.unmarshalObject(value);
			}
		});
		return m;
	}
}
