/*
 * Stand-in for the Nokia UI API class com.nokia.mid.sound.Sound, the phone's tone player, which
 * no package registry serves. It keeps the tone data and the gain it is given and plays nothing.
 */
package com.nokia.mid.sound;

public class Sound {

    public static final int FORMAT_TONE = 1;

    private final byte[] data;
    private int gain = 255;

    public Sound(byte[] data, int type) {
        if (data == null) {
            throw new NullPointerException();
        }
        if (type != FORMAT_TONE) {
            throw new IllegalArgumentException();
        }
        this.data = data;
    }

    public void setGain(int gain) {
        this.gain = gain < 0 ? 0 : (gain > 255 ? 255 : gain);
    }

    /**
     * Plays nothing; the Nokia class sounds the tone.
     */
    public void play(int loop) {
    }
}
