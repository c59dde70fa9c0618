/*
 * Checks game rules against the running MIDlet through Host, reading BallGame's static fields
 * directly or by reflection and writing them on the host's event thread between frames. Most tests
 * start a match from a main menu entry, take the kick-off, stage a situation such as ball
 * position, match state and last toucher, then wait for the state the game must reach. Every test
 * shares the one MIDlet run that Host starts, so each leaves the game where Host.toMainMenu or
 * startMatch can take it over.
 */
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The rules that the jobs rest on, where a fault would not show in the job's own test. */
public class RulesTest {

    /**
     * Returns the Vector object held in BallGame's messageQueue field, so removing elements here
     * empties the queue the game itself reads.
     */
    private static Vector messages() throws Exception {
        return (Vector) Host.get(BallGame.class, "messageQueue");
    }

    /**
     * Each entry is a long array whose first element is the message code; an empty queue gives
     * false.
     */
    private static boolean queued(long message) throws Exception {
        for (Object entry : messages()) {
            if (((long[]) entry)[0] == message) {
                return true;
            }
        }
        return false;
    }

    /**
     * Empties the queue between two frames, then waits until the canvas shows the menu, where
     * skipFirst must be set.
     */
    private static void backToMenu() throws Exception {
        Host.onGameThread(() -> messages().removeAllElements());
        Host.waitFor("the menu", () -> Host.screen() == GameMidlet.menu);
        assertTrue(MenuScreen.skipFirst);
    }

    /** Puts the loose ball at x, y in open play, last touched by the piece given. */
    private static void ballAt(final int x, final int y, final int lastTouch) throws Exception {
        // All three writes run as one event, so no frame sees the moved ball with an old state or
        // an old last toucher.
        Host.onGameThread(() -> {
            BallGame.state = 1;
            BallGame.cur.reset(x, y);
            BallGame.cur.previousTarget = lastTouch;
        });
    }

    @Test
    public void aMatchDrawsAtMostOneFrameEverySixtyMilliseconds() throws Exception {
        Host.startMatch(2);
        long start = System.currentTimeMillis();
        int frame = BallGame.tickCount;
        Thread.sleep(1000);
        int frames = BallGame.tickCount - frame;
        long elapsed = System.currentTimeMillis() - start;
        // The bound allows one frame per 60 ms plus one; for example, 1003 ms elapsed allows 1003
        // / 60 + 1 = 17 ticks, while fewer than 5 ticks would mean the loop hardly runs.
        assertTrue(frames + " frames in " + elapsed + " ms", frames <= elapsed / 60 + 1);
        assertTrue(frames >= 5);
    }

    /**
     * Checks all 16 home slots over six rounds. Each opponent must differ from home and from every
     * earlier one, and rounds 0 to 2 must stay in home's group of four, so home 6 may only meet 4,
     * 5 or 7 there.
     */
    @Test
    public void pickRandomSlotNeverRepeatsAnOpponentWithinAChampionship() throws Exception {
        Host.toMainMenu();
        for (int home = 0; home < 16; home++) {
            BallGame.homeTeam = home;
            Set<Integer> opponents = new HashSet<Integer>();
            for (int round = 0; round < 6; round++) {
                int opponent = GameStorage.pickRandomSlot(round);
                assertNotEquals(home, opponent);
                assertTrue("round " + round + " repeats " + opponent, opponents.add(opponent));
                if (round < 3) {
                    assertEquals("group of " + home, home / 4, opponent / 4);
                }
            }
        }
    }

    @Test
    public void championshipEndsOnALossGoesToAGoldenGoalOnADrawAndShowsTheCupAfterTheFinal() throws Exception {
        Host.toMainMenu();
        GameStorage.setByte(3, 1);
        // A 0–1 loss must queue message 5 and send the game back to the menu.
        Host.startMatch(1);
        Host.kickOff();
        Host.fullTime(0, 1);
        assertTrue(queued(5));
        backToMenu();

        Host.startMatch(1);
        Host.kickOff();
        Host.fullTime(1, 1);
        // A 1–1 draw must set f_endTime and queue 22 instead of ending the match.
        assertTrue((Boolean) Host.get(BallGame.class, "f_endTime"));
        assertTrue(queued(22));
        Host.kickOff();
        // The golden goal: your side puts the ball past the line the CPU side defends.
        ballAt(175, BallGame.topTeam == 2 ? 5 : 545, BallGame.turn);
        Host.waitFor("the end of the golden goal match", () -> BallGame.state == 6);
        // The 1 from the draw plus the golden goal gives 2.
        assertEquals(2, Host.get(BallGame.class, "homeGoals"));
        assertTrue(queued(21));
        Host.onGameThread(() -> messages().removeAllElements());
        Host.waitFor("the next round", () -> BallGame.currentMatch == 1);

        Host.kickOff();
        // Jumping currentMatch to 5 makes this match round 5, the last of the six rounds that
        // pickRandomSlot serves, so a 2–0 win must queue both 7 and 30.
        Host.onGameThread(() -> BallGame.currentMatch = 5);
        Host.fullTime(2, 0);
        assertTrue(queued(7));
        assertTrue(queued(30));
        backToMenu();
    }

    @Test
    public void helpTextWrapsInBothLanguages() throws Exception {
        // Runs language 1 first, then 0, so the game is left in language 0.
        for (int language = 1; language >= 0; language--) {
            final int chosen = language;
            Host.toMainMenu();
            Host.onGameThread(() -> LocalizedText.setLanguage(chosen));
            Host.choose(5);
            if (MenuScreen.variant == 1) {
                Host.press(-6);
            }
            // Refills every page line from the first, so all bounds below come from one wrap pass.
            Host.onGameThread(() -> MenuScreen.fillWrappedLines(0, MenuScreen.pageLines.length));
            String text = LocalizedText.helpText;
            int[][] bounds = MenuScreen.lineBounds;
            assertTrue(MenuScreen.pageLines.length > 5);
            for (int i = 0; i < MenuScreen.pageLines.length; i++) {
                // Each line must be exactly the help text between its bounds, and the next line
                // must start one past that end, on a space or newline. Each break therefore drops
                // exactly one separator.
                assertEquals(text.substring(bounds[i][0], bounds[i][1]), MenuScreen.pageLines[i]);
                if (i + 1 < MenuScreen.pageLines.length) {
                    assertEquals(bounds[i][1] + 1, bounds[i + 1][0]);
                    assertTrue(" \n".indexOf(text.charAt(bounds[i][1])) >= 0);
                }
            }
            // The last line must end at the text's end, so no text is lost after the final break.
            assertEquals(text.length(), bounds[MenuScreen.pageLines.length - 1][1]);
        }
    }

    @Test
    public void yourTeamMatesTakeTheirFormationSpotsAroundTheSelectedPlayer() throws Exception {
        Host.startMatch(2);
        Host.kickOff();
        final int[] targets = new int[10];
        Host.onGameThread(() -> {
            int[][] spots = BallGame.ballPositions;
            int[] edges = BallGame.boundaries[0];
            Piece selected = BallGame.player[BallGame.turn];
            // Places the selected piece midway between the x values of the two spots named in
            // boundaries[0].
            selected.x = (spots[edges[0]][0] + spots[edges[1]][0]) / 2;
            Method avoidCollision = Piece.class.getDeclaredMethod("avoidCollision");
            avoidCollision.setAccessible(true);
            for (int i = 0; i < 10; i++) {
                Piece mate = BallGame.player[i];
                targets[i] = spots[i][0];
                if (i != BallGame.turn) {
                    // Sends each mate to the far side, to x 250 if its spot lies left of 175 and
                    // otherwise to x 50. avoidCollision must still aim it within 30 px of its
                    // formation x. The selected piece keeps its own spot x as target.
                    mate.x = spots[i][0] < 175 ? 250 : 50;
                    avoidCollision.invoke(mate);
                    targets[i] = (Integer) Host.get(mate, "targetX");
                }
            }
        });
        for (int i = 0; i < 10; i++) {
            assertTrue("piece " + i + " heads for " + targets[i], Math.abs(targets[i] - BallGame.ballPositions[i][0]) <= 30);
        }
    }

    @Test
    public void aGoalIsCountedAndTheSideThatConcededKicksOff() throws Exception {
        Host.startMatch(2);
        Host.kickOff();
        int home = (Integer) Host.get(BallGame.class, "homeGoals");
        int away = (Integer) Host.get(BallGame.class, "awayGoals");
        int top = BallGame.topTeam;
        // y 5 is past the top goal line. Home scores only when topTeam is 2, otherwise away does,
        // and the kick-off holder must belong to topTeam, the side that defends that line.
        ballAt(175, 5, BallGame.turn);
        Host.waitFor("the goal", () -> BallGame.state == 5);
        assertEquals(top == 2 ? home + 1 : home, Host.get(BallGame.class, "homeGoals"));
        assertEquals(top == 2 ? away : away + 1, Host.get(BallGame.class, "awayGoals"));
        Host.waitFor("the kick-off", () -> BallGame.state == 9);
        assertEquals(top, BallGame.player[BallGame.cur.heldIndex].team);
    }

    @Test
    public void aBallOverTheGoalLineGivesACornerOnlyWhenTheDefendersSentItOut() throws Exception {
        Host.startMatch(2);
        Host.kickOff();
        // With topTeam 3 the defender is piece 0 and the attacker piece 10; otherwise the two
        // swap.
        int defender = BallGame.topTeam == 3 ? 0 : 10;
        int attacker = 10 - defender;
        ballAt(30, 5, defender);
        Host.waitFor("the corner", () -> BallGame.state == 11);
        // The same ball position, last touched by the attacker, must give state 16 instead of the
        // corner's 11.
        ballAt(30, 5, attacker);
        Host.waitFor("the goal kick", () -> BallGame.state == 16);
    }

    @Test
    public void theThrowInGoesToYourPlayerWhenTheCpuSentTheBallOut() throws Exception {
        Host.startMatch(2);
        Host.kickOff();
        Host.onGameThread(() -> {
            BallGame.state = 1;
            int cpu = BallGame.comp;
            BallGame.cur.reset(3, 300);
            // The CPU player just had the ball, so the pick cooldown is running.
            BallGame.cur.selectTarget(cpu);
            BallGame.cur.selectTarget(-1);
            BallGame.cur.previousTarget = cpu;
            BallGame.player[BallGame.turn].setCenter(15, 300);
        });
        // Ball at x 3 is past the side line and was last touched by the CPU piece. The throw-in
        // must go to the selected piece, aimed at a different team 3 piece.
        Host.waitFor("the throw-in", () -> BallGame.state == 9);
        assertEquals(BallGame.turn, BallGame.cur.heldIndex);
        assertNotNull(BallGame.player[BallGame.targ]);
        assertEquals(3, BallGame.player[BallGame.targ].team);
        assertNotEquals(BallGame.turn, BallGame.targ);
    }

    @Test
    public void theMatchGoesOnWhenACornerTakerArrivesOrAPassEndsBeyondTheLine() throws Exception {
        Host.startMatch(2);
        Host.kickOff();
        // Standing 8 px from the corner flag on both axes, the taker is there for moveToward.
        Host.onGameThread(() -> {
            int taker = BallGame.comp;
            BallGame.state = 11;
            BallGame.cur.reset(18, 512);
            BallGame.cur.heldIndex = taker;
            BallGame.player[taker].setCenter(18, 512);
        });
        Host.waitFor("the corner to be taken", () -> BallGame.state == 9);

        Host.kickOff();
        Host.onGameThread(() -> {
            // State 17 is a ball in flight that lands at x 8, just past x 7, after your piece's
            // pass; the game must leave that state.
            BallGame.state = 17;
            BallGame.cur.reset(7, 300);
            BallGame.cur.previousTarget = BallGame.turn;
            BallGame.cur.hopTo(8, 300);
        });
        Host.waitFor("play after the flight", () -> BallGame.state != 17);
    }
}
