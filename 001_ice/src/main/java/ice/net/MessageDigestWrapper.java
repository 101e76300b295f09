package ice.net;

import java.security.MessageDigest;

/**
 * Until getInstance succeeds, digest() returns null, update() does nothing and toString() returns
 * "".
 */
class MessageDigestWrapper implements MyDigest {
        MessageDigest messageDigest = null;
        public String toString() {
                if (messageDigest != null)
                        return messageDigest.toString();
                else
                        return "";
        }
        public byte[] digest() {
                if (messageDigest != null)
                        return messageDigest.digest();
                else
                        return null;
        }
        public void update(byte[] dat) {
                if (messageDigest != null)
                        messageDigest.update(dat);
        }
        /**
         * Returns this, not a new object. On failure the previous digest is kept, because the
         * assignment never happens.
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
