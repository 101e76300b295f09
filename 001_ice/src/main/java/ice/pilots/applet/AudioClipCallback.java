package ice.pilots.applet;

import java.applet.AudioClip;
import java.net.URL;

/**
 * Supplies the audio clips of applets when set with ThePilot.setAudioClipCallback.
 */
public interface AudioClipCallback {
  AudioClip getAudioClip(URL url);
}
