/*
 * Presents an image whose real content is held in a field that starts out null. Each query
 * forwards to that image when it is set. While it is null, width and height return -1 (the
 * ImageObserver value for "not yet known"), the other getters return null, and flush does nothing.
 * getSource returns null whether or not content is set.
 */
package ice.storm;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;

/**
 * Image that delegates to a wrapped image, if there is one.
*/
class ImageWrapper extends Image {
  private Image content;
  byte[] data = null;

  ImageWrapper() {
    content = null;
  }

  public void flush() {
    if (content != null) {
      content.flush();
    }
  }

  public Image getScaledInstance(int width, int height, int hints) {
    if (content == null)
      return null;
    else {
      Image img = content.getScaledInstance(width, height, hints);
      return img;
    }
  }

  public Object getProperty(String name, ImageObserver observer) {
    if (content == null)
      return null;
    else
      return content.getProperty(name, observer);
  }

  public Graphics getGraphics() {
    if (content == null)
      return null;
    else
      return content.getGraphics();
  }

  public ImageProducer getSource() {
    return null;
  }

  public int getWidth(ImageObserver observer) {
    if (content == null)
      return -1;
    else
      return content.getWidth(observer);
  }

  public int getHeight(ImageObserver observer) {
    if (content == null)
      return -1;
    else
      return content.getHeight(observer);
  }

}
