import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** One test for each job of shared/JOBS.md, played on the running MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest {

    private static String[] mainItems() throws Exception {
        return (String[]) Host.get(MenuScreen.class, "items");
    }

    private static byte savedByte(String store, int index) throws Exception {
        RecordStore records = RecordStore.openRecordStore(store, false);
        byte[] bytes = records.getRecord(1);
        records.closeRecordStore();
        // A negative index counts from the end of record 1: in 20 bytes, -2 reads byte 18.
        return bytes[index >= 0 ? index : bytes.length + index];
    }

    @Test
    public void job01Start() throws Exception {
        Host.start();
        // Holds only because this test runs first and nothing has yet left the splash.
        assertTrue(Host.screen() instanceof SplashScreen);
        Host.waitFor("the blinking Start", () -> (Integer) Host.get(Host.screen(), "frameCount") > 6);
        Host.press(48);

        assertSame(GameMidlet.menu, Host.screen());
        assertEquals(0, Host.menuState());
        assertNotNull(GameMidlet.gameState);
        Object sound = Host.get(SoundPlayer.class, "sound");
        // Byte 1 is the sound setting; the title track plays only when it is 0.
        assertEquals(GameStorage.getCachedByte(1) == 0, Host.get(sound, "playing"));
        assertSame(Host.get(SoundPlayer.class, "titleTrack"), Host.get(sound, "data"));
    }

    @Test
    public void job02MainMenu() throws Exception {
        Host.toMainMenu();
        // With skipFirst set, the first item shown is not Continue.
        assertEquals(!MenuScreen.skipFirst, mainItems()[0].equals(LocalizedText.mainMenuItems[0]));
        Host.moveCursor(7);
        // The cursor wraps from Exit to the first shown row, which is 1 when Continue is skipped.
        Host.press(56);
        assertEquals(MenuScreen.skipFirst ? 1 : 0, MenuScreen.cursor);
        Host.press(50);
        assertEquals(7, MenuScreen.cursor);

        // A match left with the right soft key can be resumed, so "Continue" is shown.
        Host.startMatch(2);
        // Leaving a match with the right soft key brings Continue back with the cursor on it.
        Host.press(-7);
        assertEquals(LocalizedText.mainMenuItems[0], mainItems()[0]);
        assertEquals(0, MenuScreen.cursor);
    }

    @Test
    public void job03FastStart() throws Exception {
        Host.startMatch(2);
        assertEquals(4, BallGame.matchCode);
        assertNotEquals(BallGame.homeTeam, BallGame.awayTeam);
        assertEquals(60, Host.get(BallGame.class, "matchDuration"));
    }

    @Test
    public void job04NewGameMatch() throws Exception {
        Host.toMainMenu();
        // Byte 3 chooses the mode: 0 a single match here, 1 a championship in the next test.
        GameStorage.setByte(3, 0);
        GameStorage.setByte(6, 5);
        // The away byte equals the home team, so the game must pick another side and store it back
        // in byte 9.
        GameStorage.setByte(9, 5);
        GameStorage.setByte(4, 3);
        GameStorage.setByte(8, 4);
        Host.startMatch(1);

        assertEquals(3, BallGame.matchCode);
        assertEquals(5, BallGame.homeTeam);
        assertNotEquals(5, BallGame.awayTeam);
        assertEquals(BallGame.awayTeam, GameStorage.getCachedByte(9));
        assertEquals(300, Host.get(BallGame.class, "matchDuration"));
        assertEquals(4, Host.get(BallGame.class, "playerPos"));
        // Formation 3-4-3: the front line of your ten players holds three.
        int front = 0;
        for (int i = 0; i < 10; i++) {
            if (BallGame.player[i].team == 3 && Math.abs(BallGame.player[i].centerY() - 275) < 60) {
                front++;
            }
        }
        assertEquals(3, front);
    }

    @Test
    public void job05NewGameChampionship() throws Exception {
        Host.toMainMenu();
        GameStorage.setByte(3, 1);
        GameStorage.setByte(6, 9);
        Host.startMatch(1);
        assertEquals(1, BallGame.matchCode);
        assertEquals(0, BallGame.currentMatch);
        assertEquals(9, BallGame.homeTeam);
        int first = BallGame.awayTeam;
        // Groups are team / 4: home team 9 is in group 2, teams 8 to 11.
        assertEquals("a group rival", 2, first / 4);

        // 5 takes the round's title down, and the match banner behind it gets its full time.
        Thread.sleep(1000);
        long dismissed = System.currentTimeMillis();
        Host.press(53);
        assertEquals(32L, ((long[]) ((java.util.Vector) Host.get(BallGame.class, "messageQueue")).firstElement())[0]);
        // The banner's three seconds count from the dismissal, not from when it was queued.
        assertTrue((Long) Host.get(BallGame.class, "messageDisplayEnd") >= dismissed + 3000);

        Host.kickOff();
        Host.fullTime(1, 0);
        assertEquals(6, BallGame.state);
        // Only a win moves the championship to its next round.
        Host.press(53);
        Host.waitFor("the next round", () -> BallGame.currentMatch == 1);
        assertTrue(Host.screen() instanceof BallGame);
        assertEquals(2, BallGame.awayTeam / 4);
        assertNotEquals(first, BallGame.awayTeam);
    }

    @Test
    public void job06PlayingAMatch() throws Exception {
        Host.startMatch(2);
        // Only when your side holds the kick-off can 6 move the pass target, and never onto the
        // kicker.
        if (BallGame.player[BallGame.cur.heldIndex].team == 3) {
            int target = BallGame.targ;
            Host.press(54);
            assertNotEquals(target, BallGame.targ);
            assertNotEquals(BallGame.turn, BallGame.targ);
        }
        Host.kickOff();

        Piece you = BallGame.player[BallGame.turn];
        int x = you.centerX();
        // Walks toward x 175 so the piece has room to move; the key is held 400 ms, which press()
        // would not do.
        int key = x < 175 ? 54 : 52;
        GameCanvas.instance.keyPressed(key);
        Thread.sleep(400);
        GameCanvas.instance.keyReleased(key);
        assertEquals(key == 54 ? 2 : 6, Host.get(BallGame.class, "dirPressed"));
        assertNotEquals(x, you.centerX());

        Host.pressKeys(52, 55, 57, 54, 56);
        assertEquals(30, Host.get(BallGame.class, "homeGoals"));

        int top = BallGame.topTeam;
        Host.endHalf();
        assertEquals(1, Host.get(BallGame.class, "extraTimeFlag"));
        // The sides change ends at half time.
        assertNotEquals(top, BallGame.topTeam);
        Host.kickOff();
        Host.endHalf();
        assertEquals(6, BallGame.state);
        // The result stays up for twelve seconds; the test takes it down.
        Host.onGameThread(() -> {
            java.util.Vector messages = (java.util.Vector) Host.get(BallGame.class, "messageQueue");
            assertEquals(6L, ((long[]) messages.firstElement())[0]);
            messages.removeAllElements();
        });
        Host.waitFor("the menu after full time", () -> Host.screen() == GameMidlet.menu);
        // After full time the match cannot be resumed, so Continue is hidden.
        assertTrue(MenuScreen.skipFirst);
    }

    @Test
    public void job07LeaveAndContinue() throws Exception {
        Host.startMatch(2);
        Host.kickOff();
        int home = BallGame.homeTeam;
        int away = BallGame.awayTeam;
        Host.press(-7);
        assertSame(GameMidlet.menu, Host.screen());
        assertEquals(LocalizedText.mainMenuItems[0], mainItems()[0]);

        Host.press(53);
        assertSame(GameMidlet.gameState, Host.screen());
        assertEquals(home, BallGame.homeTeam);
        assertEquals(away, BallGame.awayTeam);
        // A rising tickCount shows the resumed match is running, not only shown.
        int frame = BallGame.tickCount;
        Thread.sleep(300);
        assertTrue(BallGame.tickCount > frame);
    }

    @Test
    public void job08Profile() throws Exception {
        Host.choose(3);
        assertEquals(3, Host.menuState());
        Host.moveCursor(0);
        Host.press(53);
        assertEquals(5, Host.menuState());
        int[] choices = {12, 2, 3};
        for (int row = 0; row < 3; row++) {
            Host.moveCursor(row);
            Host.press(53);
            assertEquals(8, Host.menuState());
            Host.moveCursor(choices[row]);
            Host.press(53);
            assertEquals(5, Host.menuState());
        }
        // Held and read again after later choices, which works only while GameStorage changes
        // gameData in place.
        byte[] pending = (byte[]) Host.get(GameStorage.class, "gameData");
        assertEquals(12, pending[6]);
        assertEquals(2, pending[7]);
        assertEquals(3, pending[8]);

        Host.press(-7);
        Host.moveCursor(1);
        Host.press(53);
        String[] cpuTeams = (String[]) Host.get(MenuScreen.class, "currentItems");
        // All sixteen teams but your own.
        assertEquals(15, cpuTeams.length);
        assertFalse(Arrays.asList(cpuTeams).contains(LocalizedText.teamOptions[0][GameStorage.getCachedByte(6)]));
        // Your team 12 drops out of the list, so rows from 12 on shift by one: row 14 is team 15.
        Host.moveCursor(14);
        Host.press(53);
        assertEquals(15, pending[9]);

        Host.moveCursor(2);
        Host.press(53);
        Host.moveCursor(1);
        Host.press(53);
        Host.moveCursor(3);
        Host.press(53);
        Host.moveCursor(2);
        Host.press(53);
        // The chosen row is stored as it stands: row 1 gives byte 3 the value 1, row 2 gives byte
        // 4 the value 2.
        assertEquals(1, pending[3]);
        assertEquals(2, pending[4]);
    }

    @Test
    public void job09Settings() throws Exception {
        Host.choose(4);
        assertEquals(4, Host.menuState());
        int[] choices = {2, 1, 0};
        for (int row = 0; row < 3; row++) {
            Host.moveCursor(row);
            Host.press(53);
            Host.moveCursor(choices[row]);
            Host.press(53);
            assertEquals(4, Host.menuState());
            // Settings row k goes to byte k, both in the cache and in the GameData store at once.
            assertEquals(choices[row], GameStorage.getCachedByte(row));
            assertEquals(choices[row], savedByte("GameData", row));
        }
        // Row 2 is the language, and 0 gives the English texts.
        assertEquals(0, LocalizedText.language);
        assertEquals("Settings", LocalizedText.menuItems[2]);

        Host.moveCursor(1);
        Host.press(53);
        Host.moveCursor(0);
        Host.press(53);
        // Setting row 1 back to 0 is saved at once as well.
        assertEquals(0, savedByte("GameData", 1));
    }

    @Test
    public void job10Help() throws Exception {
        Host.choose(5);
        assertEquals(1, Host.menuState());
        // In variant 1 the help opens on another page, and the left soft key turns to the wrapped
        // text.
        if (MenuScreen.variant == 1) {
            Host.press(-6);
        }
        assertSame(MenuScreen.wrappedLines, MenuScreen.pageLines);
        int top = MenuScreen.cursor;
        assertTrue(LocalizedText.helpText.contains(MenuScreen.pageLines[top]));
        Host.pressKeys(56, 56);
        assertEquals(top + 2, MenuScreen.cursor);
        Host.press(50);
        assertEquals(top + 1, MenuScreen.cursor);

        Host.press(-6);
        assertSame(LocalizedText.controlsHelp, MenuScreen.pageLines);
        assertEquals(0, MenuScreen.cursor);
        // Switching the language on the controls page leaves the wrapped help lines alone.
        String[] wrapped = MenuScreen.wrappedLines.clone();
        Host.press(35);
        assertArrayEquals(wrapped, MenuScreen.wrappedLines);
        // A second # turns the language back.
        Host.press(35);
        Host.press(-7);
        assertEquals(0, Host.menuState());
    }

    @Test
    public void job11About() throws Exception {
        Host.choose(6);
        assertEquals(2, Host.menuState());
        Host.press(-7);
        assertEquals(0, Host.menuState());
    }

    @Test
    public void job12KeysEverywhere() throws Exception {
        Host.startMatch(2);
        int sound = GameStorage.getCachedByte(1);
        Host.press(42);
        assertEquals(1 - sound, GameStorage.getCachedByte(1));
        Host.press(42);
        assertEquals(sound, GameStorage.getCachedByte(1));

        Host.toMainMenu();
        int language = LocalizedText.language;
        Host.press(35);
        assertEquals(1 - language, LocalizedText.language);
        assertEquals(LocalizedText.mainMenuItems[1], mainItems()[MenuScreen.skipFirst ? 0 : 1]);
        Host.press(35);
        assertEquals(language, LocalizedText.language);
    }

    @Test
    public void job13Pause() throws Exception {
        Host.startMatch(2);
        // Called as the host would on an interruption, without any key.
        MIDletBridge.getMIDletAccess(GameMidlet.midlet).pauseApp();
        assertTrue(GameCanvas.paused);
        // Lets a frame already under way finish before the count is taken.
        Thread.sleep(200);
        int frame = BallGame.tickCount;
        Thread.sleep(300);
        assertEquals(frame, BallGame.tickCount);

        Host.press(-6);
        assertFalse(GameCanvas.paused);
        Thread.sleep(300);
        assertTrue(BallGame.tickCount > frame);
    }

    @Test
    public void job14SavedGame() throws Exception {
        Host.toMainMenu();
        GameStorage.setByte(3, 1);
        Host.startMatch(1);
        // The championship has reached its third round when the player leaves it.
        Host.onGameThread(() -> BallGame.currentMatch = 2);
        int away = BallGame.awayTeam;
        Host.press(-7);
        Host.press(53);
        Host.toMainMenu();
        // The Played record ends with the away team, with the round reached four bytes from its
        // end.
        assertEquals(1, savedByte("Played", -2));
        assertEquals(2, savedByte("Played", -4));
        assertEquals(away, savedByte("Played", -1));

        // The next start reads the stores back as the splash does.
        Host.onGameThread(() -> {
            LocalizedText.setLanguage(1 - LocalizedText.language);
            BallGame.currentMatch = 0;
            MenuScreen.skipFirst = true;
            GameStorage.loadAll();
            GameMidlet.menu.onEnter();
        });
        assertEquals(savedByte("GameData", 2), LocalizedText.language);
        assertEquals(savedByte("GameData", 1), GameStorage.getCachedByte(1));
        assertEquals(LocalizedText.mainMenuItems[0], mainItems()[0]);
        assertEquals(0, MenuScreen.cursor);
        Host.press(53);
        assertSame(GameMidlet.gameState, Host.screen());
        assertEquals(2, BallGame.currentMatch);
        assertEquals(away, BallGame.awayTeam);
    }
}
