// Stand-in for the Nokia UI API's Sound, the phone's speaker: it keeps the tune it was given and
// whether it is playing, and makes no sound.
package com.nokia.mid.sound;

public class Sound {

    private byte[] data;
    private boolean playing;

    public Sound(byte[] data, int type) {
        init(data, type);
    }

    public void init(byte[] data, int type) {
        this.data = data;
        this.playing = false;
    }

    /**
     * The loop count is ignored and playing stays true until stop(); Nokia's Sound stops after its
     * loops.
     */
    public void play(int loop) {
        playing = true;
    }

    public void stop() {
        playing = false;
    }
}
