/*
 * Wraps a java.security.MessageDigest behind the MyDigest interface. getInstance must run first to
 * pick the algorithm; until then update does nothing, digest returns null and toString returns "".
 */
package ice.net;

import java.security.MessageDigest;

class MessageDigestWrapper implements MyDigest {
        MessageDigest messageDigest = null;
        // Last result of digest(); toString() prints it as "<hex>", the text Authentication reads
        private byte[] lastDigest = null;
        public String toString() {
                if (messageDigest == null)
                        return "";
                StringBuffer sb = new StringBuffer("<");
                // Before any digest() call lastDigest is null, so the result is "<>".
                for (int i = 0; lastDigest != null && i < lastDigest.length; i++) {
                        // The mask keeps only the high nibble even for negative bytes: -1 >> 4 is
                        // still -1, and & 15 turns it into 15, printed 'f'.
                        sb.append(Character.forDigit((lastDigest[i] >> 4) & 15, 16));
                        sb.append(Character.forDigit(lastDigest[i] & 15, 16));
                }
                return sb.append('>').toString();
        }
        public byte[] digest() {
                if (messageDigest != null)
                        return lastDigest = messageDigest.digest();
                else
                        return null;
        }
        public void update(byte[] dat) {
                if (messageDigest != null)
                        messageDigest.update(dat);
        }
        /**
         * Returns this so a call can be chained straight into update; a failing lookup is rethrown
         * unchanged and leaves any earlier digest in place.
         */
        public MyDigest getInstance(String type) throws java.lang.Throwable {
                try {
                messageDigest = MessageDigest.getInstance(type);
                } catch(java.lang.Throwable t){
                    throw t;
                }
                return this;
        }
    
}
