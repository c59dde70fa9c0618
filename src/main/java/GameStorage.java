/*
 * Keeps the game's setting bytes and the list of opponents already played, and saves and restores
 * them through two record stores, GameData and Played. gameData is the working copy, and
 * gameDataCache is the copy that is read back and saved. setByte mirrors some indices at once, and
 * commit brings over the rest before saving. Played stores eight opponent slots followed by four
 * bytes for the match, the teams and a resume flag, which loadAll uses to restart a saved series.
 */
import javax.microedition.rms.RecordStore;

public final class GameStorage {

    private static RecordStore recordStore;
    private static final byte[] gameData = new byte[10];
    private static byte[] gameDataCache = new byte[10];
    private static final byte[] playedData = new byte[8];
    private static final int[][][] levelTable = {{{0,1,2,3},{4,5,6,7},{8,9,10,11},{12,13,14,15}},{{0,0,0,0},{0,0,0,0}},{{0,0},{0,0}},{{0,0}}};

    public static int getCachedByte(int i) {
        return gameDataCache[i];
    }

    public static void setByte(int i, int j) {
        gameData[i] = (byte)j;
        // Indices 0, 1, 2, 7 and 8 reach the cache at once; other indices are read back only after
        // commit.
        if(i < 3 || i == 7 || i == 8) {
            gameDataCache[i] = gameData[i];
        }
    }

    public static void commit() {
        for(int i = 0; i < gameData.length; i++) {
            // Assigns the reference, so afterwards both names share one array and every later
            // setByte is visible through getCachedByte at once.
            gameDataCache = gameData;
        }
        saveAll();
    }

    public static void syncSettings() {
        gameDataCache[7] = gameData[7];
        gameDataCache[8] = gameData[8];
    }

    public static void saveAll() {
        // Saves the cache, not gameData, so unmirrored writes made since the last commit are not
        // stored.
        writeRecord(gameDataCache, "GameData");

        byte[] playedBytes = new byte[playedData.length + 4];
        System.arraycopy(playedData, 0, playedBytes, 0, playedData.length);

        playedBytes[playedBytes.length - 4] = (byte) BallGame.currentMatch;
        playedBytes[playedBytes.length - 3] = (byte) BallGame.homeTeam;
        // Each value is cast to byte. The resume flag is 1 only for matchCode 1 while
        // MenuScreen.skipFirst is false.
        playedBytes[playedBytes.length - 2] = (byte) ((BallGame.matchCode == 1 && !MenuScreen.skipFirst) ? 1 : 0);
        playedBytes[playedBytes.length - 1] = (byte) BallGame.awayTeam;

        writeRecord(playedBytes, "Played");
    }

    public static void loadAll() {
        gameDataCache = readRecord("GameData", gameData.length);
        System.arraycopy(gameDataCache, 0, gameData, 0, gameDataCache.length);

        byte[] playedBytes = readRecord("Played", playedData.length + 4);

        LocalizedText.setLanguage(gameDataCache[2]);

        SoundPlayer.enabled = true;

        try {
            if(playedBytes[playedBytes.length - 2] == 1) {
                BallGame.matchCode = 1;
                BallGame.startRandomMatch();

                System.arraycopy(playedBytes, 0, playedData, 0, playedData.length);

                // currentMatch is set one lower because nextRoundSetup is expected to move it forward to
                // the saved round.
                BallGame.currentMatch = playedBytes[playedBytes.length - 4] - 1;
                BallGame.nextRoundSetup();

                BallGame.awayTeam = playedBytes[playedBytes.length - 1];
                playedData[BallGame.currentMatch + 1] = (byte) BallGame.awayTeam;

                BallGame.playMatch();

                MenuScreen.cursor = 0;
                MenuScreen.skipFirst = false;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private static void writeRecord(byte[] bytes, String recordName) {
        try {
            // Deleting first leaves each store with exactly one record. A failed delete, as on a
            // first save with no store yet, is only printed.
            RecordStore.deleteRecordStore(recordName);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        try {
            recordStore = RecordStore.openRecordStore(recordName, true);
            recordStore.addRecord(bytes, 0, bytes.length);
            recordStore.closeRecordStore();
            System.out.println("save " + recordName + " " + bytes.length);
        } catch (Exception exception) {
            exception.printStackTrace();
            try {
                recordStore.closeRecordStore();
            } catch (Exception exception1) {
                exception1.printStackTrace();
            }
        }
    }

    private static byte[] readRecord(String recordName, int length) {
        byte[] bytes = new byte[length];

        try {
            recordStore = RecordStore.openRecordStore(recordName, false);
            // Record 1 is the single record that writeRecord adds to a fresh store. On success the
            // result has the record's own length, not the requested length.
            bytes = recordStore.getRecord(1);
            recordStore.closeRecordStore();
            System.out.println("load " + recordName + " " + bytes.length);
        } catch (Exception exception) {
            exception.printStackTrace();
            try {
                recordStore.closeRecordStore();
            } catch (Exception exception1) {
                exception1.printStackTrace();
            }

            // This is a reference comparison, which matches because the caller passes the same
            // literal. A failed GameData read yields zeros except for bytes 1, 2 and 7.
            if(recordName == "GameData") {
                bytes[1] = 0;
                bytes[2] = 1;
                bytes[7] = 1;
            }
        }

        return bytes;
    }

    public static int pickRandomSlot(int round) {
        int pickedSlot = 0;
        int homeRow = 0;
        int homeCol = 0;

        for(int row = 0; row < 4; row++) {
            for(int col = 0; col < 4; col++) {
                if(levelTable[0][row][col] == BallGame.homeTeam) {
                    homeRow = row;
                    homeCol = col;
                }
            }
        }

        // Keeps drawing until the slot is not among playedData[0] to playedData[round - 1]. Rounds
        // 0 to 2 draw from the home team's row of levelTable[0], and later rounds draw from all
        // teamOptions[0] entries. round must stay below 8, the size of playedData.
        do {
            if(round > 2) {
                pickedSlot = BallGame.rndm(LocalizedText.teamOptions[0].length, BallGame.homeTeam);
            } else {
                pickedSlot = levelTable[0][homeRow][BallGame.rndm(4, homeCol)];
            }

            for(int i = 0; i < round; i++) {
                if(pickedSlot == playedData[i]) {
                    pickedSlot = -1;
                    break;
                }
            }
        } while(pickedSlot == -1);

        playedData[round] = (byte) pickedSlot;
        return pickedSlot;
    }
}
