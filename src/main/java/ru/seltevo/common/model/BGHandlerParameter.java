package ru.seltevo.common.model;

/**
 * Setting of a handler: key, title, value type, default value and current value. Key and title
 * may hold "{}", which copyWith replaces with a group key.
 */
public class BGHandlerParameter
{
    private String key;
    private String title;
    private BGHandlerParameterType type;
    private String defaultValue;
    private String value;

    public BGHandlerParameter()
    {
    }

    /**
     * The current value stays null until setValue; defaultValue is kept apart from it.
     */
    public BGHandlerParameter( String key, String title, BGHandlerParameterType type, String defaultValue )
    {
        this.key = key;
        this.title = title;
        this.type = type;
        this.defaultValue = defaultValue;
    }

    /**
     * Copy with "{}" in key and title replaced by groupKey.
     */
    public BGHandlerParameter copyWith( String groupKey )
    {
        // Every "{}" is replaced, e.g. key "port.{}" with groupKey "2" gives "port.2". Key, title
        // and groupKey must not be null.
        BGHandlerParameter result = new BGHandlerParameter( key.replace( "{}", groupKey ), title.replace( "{}", groupKey ), type, defaultValue );
        // The constructor takes no current value, so it is carried over here.
        result.value = value;
        return result;
    }

    public String getKey()
    {
        return key;
    }

    public void setKey( String key )
    {
        this.key = key;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle( String title )
    {
        this.title = title;
    }

    public BGHandlerParameterType getType()
    {
        return type;
    }

    public void setType( BGHandlerParameterType type )
    {
        this.type = type;
    }

    public String getDefaultValue()
    {
        return defaultValue;
    }

    public void setDefaultValue( String defaultValue )
    {
        this.defaultValue = defaultValue;
    }

    public String getValue()
    {
        return value;
    }

    public void setValue( String value )
    {
        this.value = value;
    }
}
