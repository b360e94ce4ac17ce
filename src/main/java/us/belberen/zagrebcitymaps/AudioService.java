/*
 * Names the four playback states through its nested State enum.
 */
package us.belberen.zagrebcitymaps;

public class AudioService {

    /** The playback states that the audio service broadcasts. */
    public enum State {
        Preparing, Playing, Paused, Stopped
    }
}
