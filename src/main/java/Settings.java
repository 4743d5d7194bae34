import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;

/**
 * The sound setting and the player of the sounds, each from the resource /<n>.wav. Where the
 * machine has no sound device nothing is heard, and the sound that would play is still followed.
 */
public class Settings {

    private static boolean enabled = false;
    // The sound that plays or is paused, -1 for none
    static int sound = -1;
    static boolean paused = false;
    private static boolean loop = false;
    private static Clip clip = null;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean on) {
        enabled = on;
        if (!on) {
            stop();
        }
    }

    private static void stop() {
        sound = -1;
        if (clip != null) {
            clip.close();
            clip = null;
        }
    }

    public static void play(int sound, boolean loop) {
        if (enabled) {
            stop();
            Settings.sound = sound;
            Settings.loop = loop;
            paused = true;
            try {
                clip = AudioSystem.getClip();
                clip.open(AudioSystem.getAudioInputStream(
                        Settings.class.getResource("/"+sound+".wav")));
            } catch (Exception e) {
                // No sound device
                clip = null;
            }
            toggle();
        }
    }

    public static void toggle() {
        if (sound < 0) {
            return;
        }
        paused = !paused;
        if (clip == null) {
            return;
        }
        if (paused) {
            clip.stop();
        } else if (loop) {
            clip.loop(Clip.LOOP_CONTINUOUSLY);
        } else {
            clip.start();
        }
    }

}
