import com.nokia.mid.sound.Sound;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;

/**
 * Plays tone sound effects through the Nokia com.nokia.mid.sound.Sound class
 * and MIDI music through javax.microedition.media.Manager, using a small play queue.
 */
class DDLSound {

    private static MIDlet m_Parent;
    private static boolean m_SoundOn;
    private static int m_numSound;
    private static int m_numMusic;
    private static int m_prevSound;
    private static boolean m_SoundLoaded;

    private static Sound[] m_toneFx;
    private static byte[][] m_soundBuffers;

    private static boolean m_stopSound = false;
    private static boolean m_readyToPlay = true;
    private static Player m_soundFx;
    private static String[] m_soundPaths;
    private static int[] m_soundQueue;
    private static int m_soundQueueLength = 0;
    private final static int MAX_SOUNDS_IN_QUEUE = 4;

    /**
     * Stores the MIDlet used for loading resources and initializes the sound state.
     */
    public DDLSound(MIDlet parent) {
        m_Parent = parent;
        m_prevSound = -1;
        m_numSound = 0;
        m_numMusic = 0;
        m_SoundOn = true;
        m_SoundLoaded = false;

    }

    /**
     * This method is used to set the m_SoundOn instance variable depending on passed in boolean value.
     * The variable is used to determine whether sound plays or not.
     */
    public static void setSoundOnOff(boolean on) {
        m_SoundOn = on;
    }

    public static boolean soundIsEnabled() {
        return m_SoundOn;
    }

    /**
     * Loads the tone sound effects into Nokia Sound instances and records the paths of the MIDI music files.
     * @param s     - A string array with SOX sequence names
     * @param soxes - An integer reflecting number of SOX sequences
     * @param m     - A string array with MIDI file names
     * @param music - An integer reflecting number of MIDI files
     */
    public static void loadSound(String s[], int soxes, String m[], int music) {
        int i;
        System.out.println("LoadSound ");

        try {
            // Effects and music share one index space of soxes + music slots; effects fill
            // 0..soxes-1 and music paths fill soxes onward.
            m_toneFx = new Sound[soxes + music];
            m_soundBuffers = new byte[soxes + music][];
            m_soundPaths = new String[soxes + music];
            m_soundQueue = new int[MAX_SOUNDS_IN_QUEUE];

            for (i = 0; i < soxes; i++) {
                // If the resource cannot be read, readJarByteData returns null, and any exception
                // from the Sound constructor ends the whole loop; m_numSound and m_numMusic then
                // stay unchanged while m_SoundLoaded is still set below.
                m_soundBuffers[i] = readJarByteData("/" + s[i] + ".bin");
                m_toneFx[i] = new Sound(m_soundBuffers[i], Sound.FORMAT_TONE);
            }
            try {
                for (i = 0; i < music; i++) {
                    m_soundPaths[soxes + i] = "/" + m[i] + ".mid";
                }
            } catch (Exception e2) {
                // An error while building the music paths leaves the effects loaded but reports no
                // music.
                music = 0;
            }

            m_numSound = soxes;
            m_numMusic = music;

        } catch (Exception e1) {
        }

        m_SoundLoaded = true;
    }

    public static boolean musicAvailable() {
        if (m_numMusic > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Queues a sound effect for playing.
     */
    public static void playSound(int s, boolean rel) {
        System.out.println("playSound " + s);

        if (s >= 0 && s < m_numSound) {
            playIt(s, rel);
        }
    }

    public static boolean isSoundEffectAvailable(int s, boolean rel) {
        if (s >= 0 && s < m_numSound) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Queues a music track for playing.
     */
    public static void playMusic(int s, boolean rel) {
        System.out.println("music " + s);

        if (s >= 0 && s < m_numMusic) {
            playIt(s + m_numSound, rel);
        }
    }

    public static boolean isLoaded() {
        return m_SoundLoaded;
    }

    public static void stopAllSound() {
        m_stopSound = true;
        m_readyToPlay = false;
    }

    /**
     * It stops sound playing and closes player if not null.
     * It also sets appropriate booleans so that no sound is started anymore.
     */
    public static void stopAndClose() {
        if (m_soundFx != null) {
            try {
                m_soundFx.stop();
                m_soundFx.close();
            } catch (Exception e1) {
            }
        }
        // The flags are first reset and then set to the pending-stop state, so the state after
        // this call is stop pending with nothing ready to play, and the sound counts as not
        // loaded.
        m_soundFx = null;
        m_stopSound = false;
        m_readyToPlay = true;
        m_soundQueueLength = 0;
        m_stopSound = true;
        m_readyToPlay = false;
        m_SoundLoaded = false;
    }

    /**
     * Adds the given sound to the m_soundQueue array, up to MAX_SOUNDS_IN_QUEUE entries.
     */
    private static void playIt(int s, boolean rel) {
        // With sound off nothing is queued, so sounds requested while muted are not played later.
        if (!m_SoundOn)
        {
            return;
        }

        // Requests beyond MAX_SOUNDS_IN_QUEUE are dropped silently rather than replacing older
        // ones.
        if (m_soundQueueLength < MAX_SOUNDS_IN_QUEUE) {
            m_soundQueue[m_soundQueueLength] = s;
            m_soundQueueLength++;
        }
    }

    /**
     *
     * A utility function for reading in bytes from a file included in the jar.
     * The data is returned in an array of bytes.
     * This is used to read the byte representation of an audio file in order to make a Sound instance of the Nokia proprietary Sound class.
     * @param inputFile   - A string with a path to an audio file.
     * @return byte[]  - An array of bytes representing the file which is read.
     */
    private static byte[] readJarByteData(String inputFile) {
        byte byteData[] = null;
        try {
            InputStream is = m_Parent.getClass().getResourceAsStream(inputFile);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            int byteRead = 0;
            // Reads one byte at a time until read returns -1 at end of stream; a missing resource
            // gives a null stream, which ends up as a null result.
            byteRead = is.read();
            while (byteRead >= 0) {
                output.write(byteRead);
                byteRead = is.read();
            }
            is.close();
            byteData = output.toByteArray();
        } catch (Exception e) {
        }
        return byteData;
    }

    /**
     * Handles a pending stop request, otherwise plays the next queued sound effect or music track.
     */
    public static void playScheduledSound() {
        int s;
        int i;

        // A stop request is honoured before anything queued, so stopAllSound takes effect on the
        // next call even with entries waiting; the queue itself is not cleared here.
        if (m_stopSound && !m_readyToPlay) {
            if (m_soundFx != null) {
                try {
                    m_soundFx.stop();
                    m_soundFx.close();
                } catch (Exception e3) {
                }
            }
            m_soundFx = null;
            m_stopSound = false;
            m_readyToPlay = true;
            return;
        }

        // m_readyToPlay is false while a MIDI player is running, so music is never started over
        // another track; tone effects leave it true and can follow each other on every call.
        if (m_soundQueueLength > 0 && m_readyToPlay) {     // something waiting to be played = prev maybe done
            s = m_soundQueue[0];
            // Shifts the remaining entries one slot down so index 0 is always the oldest request;
            // with a queue of four this copy is at most three elements.
            if (m_soundQueueLength > 1) {
                for (i = 1; i < m_soundQueueLength; i++) {
                    m_soundQueue[i - 1] = m_soundQueue[i];
                }
            }
            m_soundQueueLength--;

            // Indices below m_numSound are tone effects; the rest are music, stored after the
            // effects by playMusic (for example with 5 effects, music track 0 is index 5).
            if (s < m_numSound) {
                // A null entry here means the effect was never created, so the request is skipped.
                if (m_toneFx[s] != null) {       // SOXes supported in game
                    m_toneFx[s].setGain(150);
                    m_toneFx[s].play(1);
                    m_prevSound = s;
                }
            } else {                          // MIDI files
                try {
                    // Cleared before the player is created so no second track starts while this
                    // one plays; if creation throws, the half-made player is closed and the flag
                    // set again, so later sounds still play.
                    m_readyToPlay = false;
                    m_soundFx = Manager.createPlayer(m_Parent.getClass().getResourceAsStream(m_soundPaths[s]), "audio/midi");
                    m_soundFx.addPlayerListener(new StopListener());
                    m_soundFx.prefetch();
                    VolumeControl vc = (VolumeControl) m_soundFx.getControl("VolumeControl");
                    vc.setLevel(50);
                    m_soundFx.start();
                    m_prevSound = s;
                } catch (Exception e2) {
                    if (m_soundFx != null) {
                        m_soundFx.close();
                    }
                    m_soundFx = null;
                    m_readyToPlay = true;
                }
            }
        }
    }

    /**
     * Closes the current player if it is not closed yet and queues the
     * last played sound again, so that the sound engine is ready after an interruption.
     */
    public static void returnFromInterrupt() {

        // Read once: the player's own thread may clear m_soundFx at the end of the track.
        Player player = m_soundFx;
        if (player != null) {
            // A player in any state but closed, started ones too, is closed here before the
            // reference is dropped below.
            if (player.getState() != Player.CLOSED) {
                try {
                    player.close();
                } catch (Exception e) {
                }
            }
        }

        try {
            m_readyToPlay = true;
            if (m_prevSound >= 0) {
                // Replays the last sound after an interruption, replacing whatever was queued.
                m_soundQueue[0] = m_prevSound;
                m_soundQueueLength = 1;
            } else {
                m_soundQueueLength = 0;
            }
            m_soundFx = null;
        } catch (Exception e) {
        }
    }

    /**
     * This class is a MIDP 2.0 javax.microedition.media.PlayerListener implementation.
     * This is added to m_soundFx when it is created in playScheduledSound.
     */
    public static class StopListener implements PlayerListener {
        public void playerUpdate(Player player, String event, Object eventData) {
            try {
                // Only end of media frees the player and allows the next queued MIDI track to
                // start; other events are ignored.
                if (event.equals(PlayerListener.END_OF_MEDIA)) {
                    try {
                        m_soundFx.stop();
                        m_soundFx.close();
                    } catch (Exception e) {
                    }
                    m_soundFx = null;
                    m_readyToPlay = true;
                    m_stopSound = false;
                }
            } catch (Exception e) {
            }
        }
    }
}
