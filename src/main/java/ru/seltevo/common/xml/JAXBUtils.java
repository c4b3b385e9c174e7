/*
 * Static JAXB helpers for marshalling, unmarshalling and value conversion. JAXBContexts sit in a
 * process-wide map keyed by class arrays and are rebuilt when an entry is missing. Marshalling
 * always adds Id, IdTitle and Result to the context, wraps classes lacking XmlRootElement in a
 * JAXBElement, and takes its Marshaller from ActionMarshallerStrategy. Unmarshalling reads a DOM
 * node picked by an XPath expression. Nested XmlAdapters turn dates, sums and periods into strings
 * and back. Each marshal overload runs newMarshaller, then jaxbWrap, then marshal, and rethrows
 * JAXBException as unchecked DataBindingException.
 */
package ru.seltevo.common.xml;

import jakarta.xml.bind.DataBindingException;
import jakarta.xml.bind.DatatypeConverter;
import jakarta.xml.bind.JAXB;
import jakarta.xml.bind.JAXBContext;
import jakarta.xml.bind.JAXBElement;
import jakarta.xml.bind.JAXBException;
import jakarta.xml.bind.Marshaller;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.adapters.XmlAdapter;

import java.beans.Introspector;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.xml.namespace.QName;
import javax.xml.transform.dom.DOMSource;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import ru.seltevo.common.TimeUtils;
import ru.seltevo.common.Utils;
import ru.seltevo.common.XMLUtils;
import ru.seltevo.common.model.Id;
import ru.seltevo.common.model.IdTitle;
import ru.seltevo.common.model.Period;
import ru.seltevo.common.model.PeriodWithTime;
import ru.seltevo.common.model.Result;
import ru.seltevo.common.ref.ConcurrentReferenceHashMap;
import ru.seltevo.common.xml.strategy.ActionMarshallerStrategy;

/**
 * Класс для сериализации JAXB обьектов для WEB приложений:
 * - Включэно кештрование JAXBContext
 * - Добавлена работа подключения классов Id & IdTitle & Result по умолчанию
 * - добавлены DateTimeAdapter DateAdapter PeriodAdapter SummaAdapter
 *
 */

public class JAXBUtils {

    /**
     * Cache key comparing class arrays element by element and in order, so {A,B} and {B,A} are
     * separate keys with separate contexts.
     */
    private final static class JAXBKey {
        final Class<?>[] type;

        public JAXBKey(Class<?>... type) throws JAXBException {
            this.type = type;
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(type);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            JAXBKey other = (JAXBKey) obj;
            if (!Arrays.equals(type, other.type))
                return false;
            return true;
        }

    }

    /**
     * Keys and values are held with ReferenceType.SOFT; getContext treats any absent entry as a
     * miss and builds a new context.
     */
    private static final ConcurrentReferenceHashMap<JAXBKey, JAXBContext> JAXBCACHE_MAP = new ConcurrentReferenceHashMap<JAXBKey, JAXBContext>(
            ConcurrentReferenceHashMap.ReferenceType.SOFT, ConcurrentReferenceHashMap.ReferenceType.SOFT);

    /**
     * Возвращает из кеша или создает JAXBContext для переданных классов
     *
     * @param type классы контекста
     * @return JAXBContext
     * @throws JAXBException
     */
    public static <T> JAXBContext getContext(Class<?>... type) throws JAXBException {
        // The lookup and the put are separate steps, so concurrent callers with the same classes
        // may each build a context and the last put stays in the map; each caller still returns a
        // usable context of its own.
        final JAXBKey key = new JAXBKey(type);
        JAXBContext result = JAXBCACHE_MAP.get(key);
        if (result != null)
            return result;

        result = JAXBContext.newInstance(type);
        JAXBCACHE_MAP.put(key, result);
        return result;
    }

    /**
     * Получаем Marshaller для сериализации
     *
     * @param jaxbObject
     *            Объект для маршалина
     * @param clazz
     *            Класс элементов Result<T>
     * @return Marshaller
     */
    private static Marshaller newMarshaller(Object jaxbObject, Class<?> clazz) {
        try {
            JAXBContext context;
            // The context covers the object's own class, or a JAXBElement's declared type, plus
            // Id, IdTitle and Result; a non-null clazz adds the item type, as in Result<Order>
            // with clazz Order.class.
            if (jaxbObject instanceof JAXBElement<?>) {
                if (clazz != null)
                    context = getContext(((JAXBElement<?>) jaxbObject).getDeclaredType(), clazz, Id.class, IdTitle.class, Result.class);
                else
                    context = getContext(((JAXBElement<?>) jaxbObject).getDeclaredType(), Id.class, IdTitle.class, Result.class);
            } else {
                if (clazz != null)
                    context = getContext(jaxbObject.getClass(), clazz, Id.class, IdTitle.class, Result.class);
                else
                    context = getContext(jaxbObject.getClass(), Id.class, IdTitle.class, Result.class);
            }
            // A new ActionMarshallerStrategy is created on each call; it alone decides the
            // Marshaller's settings.
            return new ActionMarshallerStrategy().newMarshaller(context);
        } catch (JAXBException e) {
            // JAXBException from building the context becomes unchecked here, so marshal callers
            // see DataBindingException either way.
            throw new DataBindingException(e);
        }
    }

    /**
     * Оборачиваем в JAXBElement, если у класса нет XmlRootElement
     */
    private static Object jaxbWrap(final Object jaxbObject) {
        // Example: an OrderItem without XmlRootElement becomes element "orderItem"; an annotated
        // class or an existing JAXBElement passes through unchanged.
        if (!(jaxbObject instanceof JAXBElement<?>)) {
            Class<?> clazz = jaxbObject.getClass();
            XmlRootElement r = clazz.getAnnotation(XmlRootElement.class);
            if (r == null)
                return new JAXBElement<Object>(new QName(Introspector.decapitalize(clazz.getSimpleName())), (Class<Object>) clazz, jaxbObject);
        }
        return jaxbObject;
    }

    public static void marshal(Object jaxbObject, javax.xml.transform.Result result) {
        try {
            // The unwrapped object goes to newMarshaller so the context is keyed on its own class;
            // the wrapping applies only to the marshal call itself.
            newMarshaller(jaxbObject, null).marshal(jaxbWrap(jaxbObject), result);
        } catch (JAXBException e) {
            throw new DataBindingException(e);
        }
    }

    public static void marshal(Object jaxbObject, Node node) {
        try {
            newMarshaller(jaxbObject, null).marshal(jaxbWrap(jaxbObject), node);
        } catch (JAXBException e) {
            throw new DataBindingException(e);
        }
    }

    /**
     * clazz registers the item type held in the Result so its elements can be bound; wrapping and
     * exception handling match the other overloads.
     */
    public static <T> void marshal(Result<T> jaxbObject, Class<T> clazz, Node node) {
        try {
            newMarshaller(jaxbObject, clazz).marshal(jaxbWrap(jaxbObject), node);
        } catch (JAXBException e) {
            throw new DataBindingException(e);
        }
    }

    /**
     * Парсим XML узел node в объект JAXB
     *
     * @param node начальный узел
     * @param expression Выражение для выбора узла
     * @param clazz класс результата
     */
    public static <T> T unmarshal(Node node, String expression, Class<T> clazz) {
        // Uses the JAXB facade directly, so this path does not use JAXBCACHE_MAP.
        return JAXB.unmarshal(new DOMSource(XMLUtils.selectElement(node, expression)), clazz);
    }

    public static <T> Result<T> unmarshalResult(Document doc, Class<T> clazz) {
        try {
            // Expects a result element in the common.seltevo.ru namespace directly under the root
            // data element. Unmarshalling with declared type Result accepts it regardless of
            // root-element binding, and clazz in the context lets items come back as T.
            JAXBElement<Result> item = JAXBUtils
                    .getContext(Result.class, Id.class, IdTitle.class, clazz)
                    .createUnmarshaller()
                    .unmarshal(new DOMSource(XMLUtils.selectElement(doc,
                            "/data/*[namespace-uri()='http://common.seltevo.ru' and local-name()='result']")),
                            Result.class);
            return item.getValue();
        } catch (JAXBException e) {
            throw new DataBindingException(e);
        }
    }

    /**
     * Для приема и конвертации передаваемых значений даты и времени
     */
    public static class DateTimeAdapter extends XmlAdapter<String, Date> {

        @Override
        public String marshal(Date v) throws Exception {
            // Null maps to null; otherwise the instant is printed as an xsd:dateTime through a
            // GregorianCalendar in the default time zone.
            if (v != null) {
                GregorianCalendar c = new GregorianCalendar();
                c.setTime(v);
                return DatatypeConverter.printDateTime(c);
            }
            return null;
        }

        @Override
        public Date unmarshal(String v) throws Exception {
            return DatatypeConverter.parseDateTime(v).getTime();
        }


    }

    /**
     * Для сумм
     */
    public static class SummaAdapter extends XmlAdapter<String, BigDecimal> {

        @Override
        public String marshal(BigDecimal v) throws Exception {
            if (v != null) {

                // Formatting is delegated to Utils.formatBigDecimal with 2 as its second argument.
                return Utils.formatBigDecimal(v,2);
            }
            return null;
        }

        @Override
        public BigDecimal unmarshal(String v) throws Exception {
            // Parsed with BigDecimal's own syntax; for example "1234.50" yields a value with scale
            // 2.
            return new BigDecimal(v);
        }


    }

    /**
     * Для приема и конвертации передаваемых значений даты
     */
    public static class DateAdapter extends XmlAdapter<String, Date> {

        @Override
        public String marshal(Date v) throws Exception {
            if (v != null) {
                // The fields given to the constructor are overwritten by setTime; only the
                // calendar's default time zone affects which day printDate writes.
                GregorianCalendar c = new GregorianCalendar(0,0,0);
                c.setTime(v);
                return DatatypeConverter.printDate(c);
            }
            return null;
        }

        @Override
        public Date unmarshal(String v) throws Exception {
            return DatatypeConverter.parseDate(v).getTime();
        }


    }

    /**
     * Для приема и конвертации передаваемых значений LocalDate
     */
    public static class LocalDateAdapter extends XmlAdapter<String, LocalDate> {

        @Override
        public String marshal(LocalDate v) throws Exception {
            if (v != null) {
                // ISO yyyy-MM-dd text, which LocalDate.parse reads back unchanged.
                return v.toString();
            }
            return null;
        }

        @Override
        public LocalDate unmarshal(String v) throws Exception {
            return LocalDate.parse(v);
        }
    }

    /**
     * Для приема и конвертации передаваемых значений Period
     */
    public static class PeriodAdapter extends XmlAdapter<String, Period> {

        /**
         * Separates the two bounds; either side may be empty for an open bound.
         */
        private static final String delim = "|";

        @Override
        public String marshal(Period v) throws Exception {
            if (v != null) {
                StringBuilder builder = new StringBuilder();
                // Each missing bound leaves its side empty: only a start gives "<from>|", and
                // neither bound gives "|".
                Calendar c = v.getDateFromCalendar();
                if (c != null) {
                    builder.append(DatatypeConverter.printDate(c));
                }
                builder.append(delim);
                c = v.getDateToCalendar();
                if (c != null) {
                    builder.append(DatatypeConverter.printDate(c));
                }
                return builder.toString();
            }
            return null;
        }

        @Override
        public Period unmarshal(String v) throws Exception {
            // A null input yields an empty Period rather than null.
            Period period = new Period();
            // The bounds depend on where "|" is. "|x" sets only dateTo because nothing precedes
            // the delimiter, and "x|" sets only dateFrom because the delimiter is last. Text
            // without "|" has indexOf -1, so the first check fails and the second parses the whole
            // text as dateTo. An empty string sets neither bound.
            if (v != null && v.indexOf(delim) > 0)
                period.setDateFrom(DatatypeConverter.parseDate(v.substring(0, v.indexOf(delim))).getTime());
            if (v != null && v.indexOf(delim) + 1 != v.length())
                period.setDateTo(DatatypeConverter.parseDate(v.substring(v.indexOf(delim) + 1)).getTime());
            return period;
        }


    }

    /**
     * Для приема и конвертации передаваемых значений PeriodWithTime
     */
    public static class PeriodWithTimeAdapter extends XmlAdapter<String, PeriodWithTime> {

        private static final String delim = "|";

        @Override
        public String marshal(PeriodWithTime periodWithTime) throws Exception {
            if (periodWithTime != null) {
                StringBuilder builder = new StringBuilder();
                // Bounds go through Calendar so DatatypeConverter can print full date-times; when
                // the conversion yields null that side stays empty.
                Calendar c = TimeUtils.convertLocalDateTimeToCalendar(periodWithTime.getLocalDateTimeFrom());
                if (c != null) {
                    builder.append(DatatypeConverter.printDateTime(c));
                }
                builder.append(delim);
                c = TimeUtils.convertLocalDateTimeToCalendar(periodWithTime.getLocalDateTimeTo());
                if (c != null) {
                    builder.append(DatatypeConverter.printDateTime(c));
                }
                return builder.toString();
            }
            return null;
        }

        @Override
        public PeriodWithTime unmarshal(String v) throws Exception {
            PeriodWithTime period = new PeriodWithTime();
            // Same delimiter rules as PeriodAdapter, but each side is parsed as a date-time and
            // turned into a LocalDateTime via Date.
            if (v != null && v.indexOf(delim) > 0)
                period.setLocalDateTimeFrom(TimeUtils.convertDateToLocalDateTime(DatatypeConverter.parseDateTime(v.substring(0, v.indexOf(delim))).getTime()));
            if (v != null && v.indexOf(delim) + 1 != v.length())
                period.setLocalDateTimeTo(TimeUtils.convertDateToLocalDateTime(DatatypeConverter.parseDateTime(v.substring(v.indexOf(delim) + 1)).getTime()));
            return period;
        }


    }
}
