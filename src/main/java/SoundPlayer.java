/*
 * Plays short fixed tunes through the Nokia Sound API, with one shared Sound object that each call
 * reloads. playTrack stays silent when stored setting byte 1 is 1, the byte the star key toggles
 * in GameCanvas; stop halts whatever is playing.
 */
import com.nokia.mid.sound.Sound;

public final class SoundPlayer {

    private static final byte[] clickTrack = new byte[]{2, 74, 58, 64, 4, 0, 7, 12, -126, 48, 0};
    private static final byte[] victoryTrack = new byte[]{2, 74, 58, 64, 4, 0, 57, 38, -126, -52, 32, -62, -52, 32, -61, 20, 44, -62, -84, 44, -61, 12, 52, -126, 8, 48, -62, -52, 32, -62, 44, 32, -61, 116, 52, -62, 12, 52, -62, 12, 52, -61, 12, 52, -61, 108, 48, -128, 0};
    private static final byte[] titleTrack = new byte[]{2, 74, 58, 64, 4, 0, -21, 30, -125, 77, 33, 3, 77, 33, 3, 80, 33, 3, 80, 33, 3, 77, 33, 3, 80, 33, 3, 80, 33, 3, 80, 33, 3, 77, 33, 3, 80, 33, 3, 77, 33, 2, -51, 33, 2, -51, 33, 2, -48, 33, 2, -48, 33, 2, -51, 33, 2, -48, 33, 2, -48, 33, 2, -48, 33, 2, -51, 33, 2, -48, 33, 2, -51, 33, 2, 109, 33, 2, 109, 33, 2, 112, 33, 2, 112, 33, 2, 109, 33, 2, 112, 33, 2, 112, 33, 2, 112, 33, 2, 109, 33, 2, 112, 33, 2, 109, 33, 2, -83, 33, 2, -83, 33, 2, -80, 33, 2, -80, 33, 2, -83, 33, 2, -80, 33, 2, -80, 33, 2, -80, 33, 2, -84, 32, -62, -80, 33, 4, -107, 97, 8, 21, -127, 82, 17, 33, 2, 16, 65, 24, 16, 97, 24, 17, 34, 13, 16, -127, 8, 32, -44, 8, 48, -44, 13, 16, -79, 8, 16, -126, 11, 64, -125, 11, 64, -79, 9, -112, -63, 0, 0};
    private static final byte[] defeatTrack = new byte[]{2, 74, 58, 64, 4, 0, 41, 30, -125, 16, 32, -61, 16, 48, 66, -84, 32, -62, -80, 32, -62, -80, 42, 66, 45, 33, 2, 48, 32, -62, 48, 38, 67, 4, 42, 64, 0};

    private static Sound sound = new Sound(titleTrack, 1);
    public static boolean enabled = true;
    private static long lastPlayTime = 0L;

    public static void playTrack(int i) {
        if(GameStorage.getCachedByte(1) == 1) {
            return;
        }
        // Indices 1 and 3 both load clickTrack. An index outside 0 to 4 reloads nothing and
        // replays whatever was loaded last.
        if(i == 0) {
            sound.init(titleTrack, 1);
        }
        if(i == 1) {
            sound.init(clickTrack, 1);
        }
        if(i == 2) {
            sound.init(victoryTrack, 1);
        }
        if(i == 3) {
            sound.init(clickTrack, 1);
        }
        if(i == 4) {
            sound.init(defeatTrack, 1);
        }
        // Track 3 is skipped within 1100 ms of the last play of any track, but only after its data
        // has already been loaded.
        if(i == 3
                && System.currentTimeMillis() - lastPlayTime < 1100L) {
            return;
        }
        lastPlayTime = System.currentTimeMillis();

        // Calling stop before play(1) restarts the tune and plays it once; any failure is ignored.
        try {
            sound.stop();
            sound.play(1);
        } catch (Exception exception) {

        }
    }

    public static final void stop() {
        try {
            if(sound != null) {
                sound.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
