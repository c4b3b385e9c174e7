/*
 * Adapts application objects to JasperReports as a data source. next moves the current record, and
 * getFieldValue evaluates a per-field accessor against that record. Accessors are built by the
 * subclass's newField on the first request for a field name and are then cached under that name.
 * newStringField builds accessors from a string-producing one, converting the text to the field's
 * declared value class. The collection subclass walks a collection and can rewind it.
 */
package ru.seltevo.common.reports;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.sf.jasperreports.engine.JRDataSource;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;
import net.sf.jasperreports.engine.JRRewindableDataSource;

import org.apache.commons.beanutils.ConvertUtils;

import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;

public abstract class AbstractJRDataSource<F extends AbstractJRDataSource.JRDataSourceField<E, Object>, E> implements JRDataSource {
	public static abstract class JRDataSourceField<E, V> {
		
		public abstract V getValue(E source) throws JRException;
		
	}

	/**
	 * Cache keyed by report field name. The first JRField seen for a name decides the accessor
	 * used for every later request with that name.
	 */
	private Map<String, F> fieldMap = new HashMap<String, F>();
	
	/**
	 * Record that the fields are read from; next sets it, and null means there is no record.
	 */
	public E current;
	
	
	protected abstract F newField(JRField jrField);
	
	/* (non-Javadoc)
	 * @see net.sf.jasperreports.engine.JRDataSource#getFieldValue(net.sf.jasperreports.engine.JRField)
	 */
	public Object getFieldValue(JRField jrField) throws JRException {
		F field = fieldMap.get(jrField.getName());
        if (field == null) {
            fieldMap.put(jrField.getName(), field = newField(jrField));
        }
		return field.getValue(current);
	}
	
	/* (non-Javadoc)
	 * @see net.sf.jasperreports.engine.JRDataSource#next()
	 */
	public abstract boolean next() throws JRException;

	/**
	 * Chains a string accessor with a conversion. The inner accessor reads text from the record,
	 * and the subclass turns that text into the field value.
	 */
	protected static abstract class JRStringDataSourceField<K> extends JRDataSourceField<K, Object> {
		private final JRDataSourceField<K, String> field;
		protected JRStringDataSourceField(JRDataSourceField<K, String> field) {
			this.field = field;
		}

		/* (non-Javadoc)
		 * @see ru.seltevo.common.reports.AbstractJRDataSource.JRDataSourceField#getValue(java.lang.Object)
		 */
		public Object getValue(K val) throws JRException {
			return getValue(field.getValue(val));
		}

		protected abstract Object getValue(String text) throws JRException;
	
	}

	/**
	 * Chooses the conversion once, from the report field's value class, instead of on every read.
	 * It also reads the optional format property, which only the Date and Calendar branches use.
	 */
	protected static final <K> JRDataSourceField<K, Object> newStringField(final JRDataSourceField<K, String> field, final JRField jrField) {
		final Class<?> clazz = jrField.getValueClass();
		final String format = jrField.getPropertiesMap().getProperty("format");
		if (clazz.equals(String.class)) {
			return new JRStringDataSourceField<K>(field) {
				public Object getValue(String val) throws JRException {
					return val;
				}
			};
		} else if (clazz.equals(BigDecimal.class)) {
			return new JRStringDataSourceField<K>(field) {
				public BigDecimal getValue(final String text) throws JRException {
					// Passes zero as the fallback value to the parser.
					return Utils.parseBigDecimal(text, BigDecimal.ZERO);
				}
			};
		} else if (clazz.equals(Integer.class)) {
			return new JRStringDataSourceField<K>(field) {
				public Object getValue(final String text) throws JRException {
					return Utils.parseInt(text);
				}
			};
		} else if (clazz.equals(Long.class)) {
			return new JRStringDataSourceField<K>(field) {
				public Object getValue(final String text) throws JRException {
					return Utils.parseLong(text);
				}
			};
		} else if (clazz.equals(Float.class)) {
			return new JRStringDataSourceField<K>(field) {
				public Object getValue(final String text) throws JRException {
					// Passes zero as the fallback value to the parser.
					return Utils.parseFloat(text, 0f);
				}
			};
		} else if (clazz.equals(Double.class)) {
			return new JRStringDataSourceField<K>(field) {
				public Object getValue(final String text) throws JRException {
					// Double fields are parsed with the double parser, defaulting to 0.
					return Utils.parseDouble(text, 0d);
				}
			};
		} else if (clazz.equals(Date.class)) {
			return new JRStringDataSourceField<K>(field) {
				// The formatter is created once per accessor, with day.month.year as the pattern
				// when no format property is set.
				private final DateFormat dateFormat = new SimpleDateFormat(format != null?format:"dd.MM.yyyy");
				public Object getValue(final String text) throws JRException {
                    return TimeUtils.parseDate(text, dateFormat);
				}
			};
		} else if (clazz.equals(Calendar.class)) {
			return new JRStringDataSourceField<K>(field) {
				// Uses the same pattern rule as the Date branch but returns a Calendar.
				private final DateFormat dateFormat = new SimpleDateFormat(format != null?format:"dd.MM.yyyy");
				public Object getValue(final String text) throws JRException {
                    return TimeUtils.parseCalendar(text, dateFormat);
				}
			};
		} else {
			return new JRStringDataSourceField<K>(field) {
				public Object getValue(final String text) throws JRException {
                    // Any other class goes through the bean converter; a null text gives null.
                    return text == null ? null : ConvertUtils.convert(text.trim(), clazz);
				}
			};
		}
	}

	
	/**
	 * Rewindable source over a collection. moveFirst starts a fresh iterator, and next sets
	 * current to the following element, or to null once the collection is exhausted.
	 */
	public static abstract class AbstractCollectionJRDataSource<E> extends AbstractJRDataSource<AbstractJRDataSource.JRDataSourceField<E,Object>, E> implements JRRewindableDataSource {
		private final Collection<E> list;
		private Iterator<E> iterator;

		public AbstractCollectionJRDataSource(Collection<E> list) {
			this.list = list;
			this.iterator = list.iterator();
		}

		public void moveFirst() throws JRException {
			this.iterator = this.list.iterator();
		}

		@Override
		public boolean next() throws JRException {
			if (iterator.hasNext()) {
				current = iterator.next();
				return true;
			}
			current = null;
			return false;
		}
	}

}
