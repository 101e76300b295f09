package ice.storm;

/**
 * An entry in a history.
 * Returned by HistoryManager from addToBackHistory and addToForwardHistory.
 */
public interface HistoryEntry {
    /**
     * Sets post-related data.
     * Can be null.
     */
    void setPostData(byte[] postData);

    /**
     * Sets url
     */
    void setURL(String url);

    /**
     * Gets url
     */
    String getURL();
}
