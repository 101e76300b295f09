/*
 * Holds descriptive metadata for a pilot (name, author, version, description, class name,
 * code-base URLs and supported content types), set through plain setters and read back through
 * getters. A new instance is enabled and not loaded. isSupportedContentType is the one method with
 * logic: it matches a requested type against the stored list.
 */
package ice.storm;

import java.net.URL;

public class PilotInfo
{
    String author;
    String[] supportedContentTypes;
    URL[] codeBaseURLs;
    String className;
    String description;
    String version;
    String name;

    ClassLoader classLoader;
    boolean loaded = false;
    boolean enabled;

    /**
     * Stores the caller's array reference itself, so later changes to that array show up here.
     */
    public void setSupportedContentTypes(String[] types)
    {
        supportedContentTypes = types;
    }

    public void setCodeBaseURLs(URL[] urls)
    {
        codeBaseURLs = urls;
    }

    public void setClassName(String className)
    {
        this.className = className;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public void setAuthor(String author)
    {
        this.author = author;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public boolean isEnabled()
    {
        return enabled;
    }

    public boolean isLoaded()
    {
        return loaded;
    }

    /**
     * Scans the list from last to first and uses the length comparison as a quick filter before a
     * case-insensitive match. For example, stored "text/html" matches "TEXT/HTML". With no list
     * set it returns false without looking at type.
     */
    public boolean isSupportedContentType(String type)
    {
        boolean result = false;

        if (supportedContentTypes != null)
        {
            int iLen = type.length();
            int i = supportedContentTypes.length;

            do
            {
                if (i-- == 0)
                    break;

                String val = supportedContentTypes[i];

                if ((val.length() == iLen) && val.equalsIgnoreCase(type))
                {
                    result = true;
                    break;
                }
            }
            while (true);
        }

        return result;
    }

    public String[] getSupportedContentTypes()
    {
        return supportedContentTypes;
    }

    public String getDescription()
    {
        return description;
    }

    public String getAuthor()
    {
        return author;
    }

    public String getVersion()
    {
        return version;
    }

    public String getClassName()
    {
        return className;
    }

    public String getName()
    {
        return name;
    }

    public PilotInfo()
    {
        enabled = true;
    }
}
