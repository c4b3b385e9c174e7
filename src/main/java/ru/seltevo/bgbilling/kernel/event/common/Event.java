/*
 * Base of the event types: a Serializable record of which module, plugin, contract and user an
 * event concerns and when it was created, bound to XML attributes through JAXB field access. The
 * ids are set once by a constructor, and prepareMessage copies the module, plugin, contract and
 * super-contract ids onto a JMS message as int properties. Subclasses extend the text of toString
 * through the protected toString(StringBuilder) hook. The message id and the cached calendar are
 * transient, so they are neither serialized nor bound to XML.
 */
package ru.seltevo.bgbilling.kernel.event.common;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;

import java.io.Serializable;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.jms.JMSException;
import javax.jms.Message;

import ru.seltevo.common.SerialUtils;

@XmlAccessorType(XmlAccessType.FIELD)
public abstract class Event
        implements Serializable
{
    private static final long serialVersionUID = SerialUtils.generateSerialVersionUID( Event.class );

    @XmlAttribute(name = "ts")
    private final long timestamp;

    @XmlAttribute
    private final int moduleId;

    @XmlAttribute
    private final int pluginId;

    @XmlAttribute(name = "cid")
    private final int contractId;

    /**
     * Always -1 here: the field is final with an initializer and no constructor sets it.
     */
    @XmlAttribute(name = "scid")
    private final int superContractId = -1;

    @XmlAttribute
    private final int userId;

    /**
     * -1 marks a missing module, a missing plugin or a global contract; toString prints these as
     * "no", "no" and "global".
     */
    protected static int NO_MODULE = -1;
    protected static int NO_PLUGIN = -1;
    protected static int CONTRACT_GLOBAL = -1;

    transient String messageID;

    @XmlAttribute( name = "lg" )
    private boolean logFunctionProcess = true;

    @XmlAttribute
    private String source;

    /**
     * call getTime() only
     */
    private transient Calendar generateTime;

    /**
     * JAXB unmarshalling requires a no-argument constructor; this one marks the timestamp and
     * every id as -1.
     */
    protected Event()
    {
        this.timestamp = -1L;
        this.moduleId = -1;
        this.pluginId = -1;
        this.contractId = -1;
        this.userId = -1;
    }

    /**
     * @param moduleId id модуля, к которому относится событие
     * @param pluginId id плагина в модуле, к которому относится событие
     * @param contractId лицевой счет, к которому относится событие
     * @param userId пользователь, в рамках которого произошло событие
     */
    public Event( int moduleId, int pluginId, int contractId, int userId )
    {
        // The timestamp is fixed at construction, not when the event is sent.
        this.timestamp = System.currentTimeMillis();
        this.moduleId = moduleId;
        this.pluginId = pluginId;
        this.contractId = contractId;
        this.userId = userId;
    }

    /**
     * @param moduleId id модуля, к которому относится
     * @param contractId лицевой счет, к которому относится
     * @param userId пользователь, в рамках которого произошло событие
     */
    public Event( int moduleId, int contractId, int userId )
    {
        // Events built this way have no plugin, so pluginId is -1.
        this( moduleId, NO_PLUGIN, contractId, userId );
    }

    /**
     * userId, the timestamp and the source are not copied onto the message.
     */
    public void prepareMessage( Message message )
            throws JMSException
    {
        message.setIntProperty( "moduleId", moduleId );
        message.setIntProperty( "pluginId", pluginId );
        message.setIntProperty( "cid", contractId );
        message.setIntProperty( "scid", superContractId );
    }

    public int getModuleId()
    {
        return moduleId;
    }

    public int getContractId()
    {
        return contractId;
    }

    public int getSuperContractId()
    {
        return this.superContractId;
    }

    public int getUserId()
    {
        return userId;
    }

    @Deprecated
    public int getTypeId()
    {
        return -1;
    }

    @Deprecated
    public Calendar getGenerateTime()
    {
        return getTime();
    }

    /**
     * The calendar is built lazily from the timestamp and cached; since the field is transient it
     * is rebuilt after deserialization, and a timestamp of -1 yields one millisecond before the
     * epoch.
     */
    public Calendar getTime()
    {
        if( generateTime == null )
        {
            generateTime = new GregorianCalendar();
            generateTime.setTimeInMillis( timestamp );
        }
        return generateTime;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public int getPluginId()
    {
        return pluginId;
    }

    public void setMessageID( String messageID )
    {
        this.messageID = messageID;
    }

    public String getMessageID()
    {
        return messageID;
    }

    /**
     * The name depends on the given class, not on this event's class; for class a.b.Foo the result
     * is "BG.Event.a.b.Foo".
     */
    public String getDestination( final Class<?> clazz )
    {
        return "BG.Event." + clazz.getName();
    }

    public boolean isLogFunctionProcess()
    {
        return logFunctionProcess;
    }

    public void setLogFunctionProcess( boolean logFunctionProcess )
    {
        this.logFunctionProcess = logFunctionProcess;
    }

    /**
     * Определяет, нужно ли сериализовать событие как POJO-объект.
     * 
     * @return <code>true</code> если событие должно передаваться по выноcимости как POJO-объект.
     */
    protected boolean serializeAsObject()
    {
        // Returns false by default; subclasses return true to be sent as a serialized object.
        return false;
    }

    /**
     * @return the source
     */
    public String getSource()
    {
        return source;
    }

    /**
     * @param source the source to set
     */
    public void setSource( String source )
    {
        this.source = source;
    }

    /**
     * Empty hook; overrides append extra fields after userId and before source.
     */
    protected void toString( StringBuilder sb )
    {
    }

    @Override
    public String toString()
    {
        // For module 3, no plugin and a global contract the text starts "Event[...] moduleId: 3;
        // pluginId: no; contractId: global".
        StringBuilder result = new StringBuilder( 50 ).append( "Event[" );

        result.append( getClass().getName() );
        result.append( "] moduleId: " ).append( moduleId != NO_MODULE ? moduleId : "no" );
        result.append( "; pluginId: " ).append( pluginId != NO_PLUGIN ? pluginId : "no" );
        result.append( "; contractId: " ).append( contractId != CONTRACT_GLOBAL ? contractId : "global" );
        result.append( "; superContractId: " ).append( superContractId );
        result.append( "; userId: " ).append( userId );

        toString( result );

        result.append( "; source: " ).append( source );

        result.append( "; timestamp: " ).append( timestamp );

        return result.toString();
    }
}
