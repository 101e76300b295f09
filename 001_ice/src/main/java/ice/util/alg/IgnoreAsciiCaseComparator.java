package ice.util.alg;

/**
 * Comparator which ignores ASCII case differences when
 * doing equality check for Unicode strings.
 */
public class IgnoreAsciiCaseComparator implements Comparator {
    public final static IgnoreAsciiCaseComparator instance = 
        new IgnoreAsciiCaseComparator();

    /**
     * Folds A-Z to lower case so strings equal ignoring ASCII case get equal hashes; "AB" and "ab"
     * both give 31 * 97 + 98 = 3105.
     */
    public int hashCode(Object key) {
        String string = (String) key;
        int hash = 0;
        for (int i = 0, n = string.length(); i != n; i++) {
            int c = string.charAt(i);
            // Transform ASCII upper case chars into lower case
            if ('A' <= c && c <= 'Z') {
                c += 'a' - 'A';
            }
            hash = 31 * hash + c;
        }
        return hash;
    }

    public boolean equals(Object key1, Object key2) {
        return CharKit.equalsIgnoreAsciiCase((String) key1, (String) key2);
    }
}
