/*
 * Keeps a serializable value with its key and a last-use timestamp. Setting or reading the content
 * refreshes the timestamp, while getKey and getAge leave it unchanged.
 */
package wcds.dbi.server;

import java.io.Serializable;
import java.util.Date;

public class CacheMember implements java.io.Serializable
{
    protected Serializable _content = null;
    protected Object _key = null;
    /**
     * Set at construction, so even a no-arg member with null key and content has an age.
     */
    protected Date _age = new Date();

    public CacheMember()
    {    
    }

    public CacheMember(Object key, Serializable obj)
    {
        this();
        setContent(key, obj);
    }

    public void setContent(Object key, Serializable obj)
    {
        resetAge();
        _key = key;
        _content = obj;
    }

    public Serializable getContent()
    {
        resetAge();
        return _content;
    }

    public Object getKey()
    {
        return _key;
    }

    public Date getAge()
    {
        return _age;
    }

    public void resetAge()
    {
        _age = new Date();
    }
}
