package ice.storm;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Class Hint helps options to link content to url location/ or
 * display custom message when it cannot.
 * <p/>
 * It has a url to be loaded and a content type.
 * If the load failed, the exception can be set with the setException method.
 * A custom description can be set even when url is set.
 *
 * @see Viewport
 */
public class Hint {
    private String contentType;
    private String location;
    private String customDescription;
    private Exception exception;
    private ContentLoader contentLoader;
    private Object source;

    /**
     * Constructs a hint.
     *
     * @param source the object which creates hint.
     * @param loader content loader constructed for specified location (url).
     */
    public Hint(Object source, ContentLoader loader) {
        this.source = source;
        contentLoader = loader;
        // With a null loader, location and content type stay null until set explicitly.
        if (contentLoader != null) {
            location = contentLoader.getLocation();
            contentType = contentLoader.getContentType();
        }
    }

    /**
     * Sets the content type.
     * (Defaults to the content type of the content loader.)
     *
     * @param contentType the content type
     */
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * Gets the content type.
     *
     * @return content type. e.g. "text/html"
     */
    public String getContentType() {
        return contentType;
    }


    /**
     * Sets the location.
     * <p/>
     * (
     * If it was constructed with contentLoader then it defaults to contentLoader.getLocation().
     * )
     *
     * @param url url to be loaded on the viewport
     */
    public void setUrl(URL url) {
        // Stored as its external string form; a null url clears the location.
        this.location = (url == null) ? null : url.toExternalForm();
    }


    /**
     * Gets the url.
     *
     * @return url, or null if the location is not set or is malformed
     */
    public URL getUrl() {
        // The URL is rebuilt from the string on every call. A location set through setLocation
        // that does not parse gives null here, while getLocation still returns the string.
        if (location != null) {
            try {
                return new URL(location);
            } catch (MalformedURLException ex) {
                return null;
            }
        }
        return null;
    }

    /**
     * Sets custom description of url resource which hint covers.
     *
     * @param customDescription another description of url.
     */
    public void setCustomDescription(String customDescription) {
        this.customDescription = customDescription;
    }


    /**
     * Gets custom description string of url resource.
     *
     * @return description string or null
     */
    public String getCustomDescription() {
        return customDescription;
    }


    /**
     * Keeps the exception in case of a failed link load.
     *
     * @param ex Exception that prevents from linking.
     */
    public void setException(Exception ex) {
        this.exception = ex;
    }


    /**
     * Gets exception that prevented from linking content.
     *
     * @return exception or null
     */
    public Exception getException() {
        return exception;
    }

    /**
     * Sets the location string.
     * <p/>
     * (
     * If it was constructed with contentLoader then it defaults to contentLoader.getLocation().
     * )
     *
     * @see Hint#setUrl
     */
    public void setLocation(String location) {
        // Not validated; see getUrl for how an unparsable value behaves.
        this.location = location;
    }


    /**
     * Gets the location string.
     *
     * @return location string
     */
    public String getLocation() {
        return location;
    }

    /**
     * Returns the content loader specified in construction.
     *
     * @return content loader or null
     */
    public ContentLoader getContentLoader() {
        return contentLoader;
    }

    /**
     * Gets the value that is used in construction.
     *
     * @return source
     */
    public Object getSource() {
        return source;
    }
}
