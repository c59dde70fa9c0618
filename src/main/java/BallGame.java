/*
 * Runs one match of a two-team ball game on a 350 by 550 field, seen through a 128 by 128 window
 * whose top-left corner is camx, camy. Everything is static: draw() runs once per frame, calls
 * updateState() to advance the state number through play, passes, throw-ins, corners, goal kicks
 * and goals, then paints the field, players, cursor and score bar. Key callbacks only set flags,
 * targ and heading, which the next frame reads. Indices 0 to 9 are the key-controlled team 3, 10
 * to 19 the computer's team 2, and 20 and 21 are the two Chaser objects. startFriendly,
 * startRandomMatch and playMatch set up a match, and endMatch hands control back to the menu.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BallGame extends GameScreen
{
	// key sequence that triggers the score cheat
	private static final int[] cheatKeys = 
	{
		52, 55, 57, 54, 56
	};
	/**
	 * Sliding window of the last five key codes pressed, compared against cheatKeys by
	 * recordCheat.
	 */
	private static final Vector cheatKeysPressed = new Vector();
	/**
	 * Indexed by team number, with index 16 as an extra slot; each entry is an index into
	 * cachedImages, or -1 for none. releaseImages clears every slot except the home team, the away
	 * team and index 16.
	 */
	public static final int[] imageSlots = {
		-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 2
	};
	public static final Image[] cachedImages = {
		null, null
	};
	public static final Image shadowImage = LocalizedText.loadImage("/shad.png");
	private static final Image img_top = LocalizedText.loadImage("/top_bar.png");
	private static final Image img_grass = LocalizedText.loadImage("/ground.png");
	private static final Image img_gate = LocalizedText.loadImage("/gates.png");
	public static final Image ballsImage = LocalizedText.loadImage("/balls.png");
	private static Image img_mes = LocalizedText.loadImage("/mes.png");
	private static long messageDisplayEnd = 0L;
	private static final Vector messageQueue = new Vector();
	/**
	 * The goal mouth is the gate image's width, centred on x 175, the middle of the 350-wide
	 * field; checkGoal, checkCorner and checkGoalKick compare the cursor centre against gateMinX
	 * and gateMaxX.
	 */
	private static final int gateMinX = 175 - img_gate.getWidth() / 2;
	private static final int gateMaxX = gateMinX + img_gate.getWidth();
	/**
	 * Set when a drawn cup match runs past time; the next goal then clears it and leaves the state
	 * at 1, so checkTimeUp ends the match on the following frame with unequal scores.
	 */
	private static boolean f_endTime = false;
	/**
	 * One row per formation, chosen by playerPos or compPos; each row gives how many players stand
	 * in the back, middle and front lines, and each row adds up to 10.
	 */
	private static final int[][] teamSizes = {
		{4, 4, 2}, {4, 5, 1}, {5, 3, 2}, {5, 4, 1}, {3, 4, 3}, {4, 3, 3}
	};
	/**
	 * Match lengths in seconds; startFriendly always takes the first, and the other entry points
	 * index it with stored byte 4.
	 */
	private static final int[] roundTimeLimits = {
		60, 120, 180, 300
	};
	/**
	 * [0] is team 3 and [1] team 2; each row holds the player indices with the smallest x, largest
	 * x, smallest y and largest y after lineUpTeam.
	 */
	public static final int[][] boundaries = new int[2][4];
	public static int matchCode = 0;
	public static int camx = 0;
	public static int camy = 0;
	/**
	 * Both counts are integer divisions by the grass tile size; the height count gets one extra
	 * row for the remainder.
	 */
	public static final int MAP_WIDTH_TILES = 350 / img_grass.getWidth();
	public static final int MAP_HEIGHT_TILES = 550 / img_grass.getHeight() + 1;
	private static int dirPressed = -1;
	private static int dirLast = -1;
	/**
	 * Slots 0 to 19 are filled by the static block; slots 20 and 21 stay null until
	 * lineUpForKickoff stores the two chasers there, so loops over all 22 must not run before the
	 * first kickoff.
	 */
	public static final Piece[] player = new Piece[22];
	private static final Chaser[] chasers = new Chaser[2];
	/**
	 * Read by selectNearestPlayers to decide which player of each team takes control.
	 */
	public static final int[] ballDistances = new int[22];
	public static final int[][] ballPositions = new int[22][2];
	public static final Cursor cur = new Cursor();
	/**
	 * topTeam and bottomTeam each hold 2 or 3 and are always opposites; topTeam is the team placed
	 * on the upper half and defending the goal at y 30.
	 */
	public static int topTeam = 3;
	private static int bottomTeam = 2;
	/**
	 * Team number (2 or 3) whose player starts at the centre spot when play restarts.
	 */
	private static int kickoffTeam = 3;
	private static boolean k_up = false;
	private static boolean k_dn = false;
	private static boolean k_lf = false;
	private static boolean k_rg = false;
	private static boolean k_ac = false;
	/**
	 * The current phase of play, as read by updateState: 1 open play, 2 a frozen message, 3
	 * waiting for the action key, 5 after a goal, 6 match over, 8 throw-in, 9 choosing a pass, 11
	 * corner, 12 aiming a kick, 16 goal kick, 17 ball in flight.
	 */
	public static int state = 0;
	private static final Random rnd = new Random();
	private static BallGame inst;
	private static boolean f_inhint = true;
	/**
	 * turn is the team-3 player moved by the keys and comp the team-2 player under computer
	 * control; -1 means none has been chosen yet.
	 */
	public static int turn = -1;
	public static int comp = -1;
	/**
	 * targ is the team-mate the user cycles through in state 9; target is the quick-pass receiver
	 * found by findPassTarget during play.
	 */
	public static int targ = -1;
	public static int target = -1;
	/**
	 * Milliseconds of counted playing time; updateTimer adds frame gaps to it and resetTimer
	 * zeroes it.
	 */
	private static long timePlayed = 0L;
	private static long timeStart;
	private static long timeNow;
	/**
	 * Frame counter used for blinking and for sortDrawOrder's every-20-frames pacing; draw() wraps
	 * it to 0 past one million.
	 */
	public static int tickCount = 0;
	private static int stopPress = 0;
	public static int homeTeam = 0;
	public static int awayTeam = 0;
	private static int playerPos = 0;
	private static int compPos = 0;
	private static int homeGoals = 0;
	private static int awayGoals = 0;
	private static int matchDuration = 60;
	/**
	 * 0 during the first half and 1 after the first time-up, when checkTimeUp has switched ends.
	 */
	private static int extraTimeFlag = 0;
	/**
	 * Cup round counter: -1 before the cup starts, then 0 to 5, with 5 as the final round.
	 */
	public static int currentMatch = 0;
	/**
	 * Permutation of 0 to 19 giving the paint order of the outfield players.
	 */
	public static final int[] drawOrder = new int[20];

	public BallGame()
	{
		// frameIntervalMs belongs to GameScreen; the instance is kept in inst so that static code
		// such as endMatch and quitToMenu can call switchTo.
		frameIntervalMs = 60L;
		inst = this;
	}

	/**
	 * Yields 0 to pMax - 1; pMax must be positive.
	 */
	public static int rndm(int pMax)
	{
		return Math.abs(rnd.nextInt()) % pMax;
	}

	/**
	 * Rerolls until the result differs from pNot. When pNot lies in 0..pMax-1, pMax must be at
	 * least 2 or the loop never ends; for example, rndm(6, 2) can return 0, 1, 3, 4 or 5.
	 */
	public static int rndm(int pMax, int pNot)
	{
		int r = pNot;
		do r = Math.abs(rnd.nextInt()) % pMax; while (r == pNot);
		return r;
	}

	/**
	 * Friendly: two different random teams, the first time limit and a random formation for the
	 * computer, since compPos is 0 or 5. The camera start 111, 211 is the centre spot 175, 275
	 * minus half the 128-pixel window.
	 */
	public static final void startFriendly()
	{
		state = 1;
		matchCode = 4;
		homeTeam = rndm(LocalizedText.teamOptions[0].length);
		awayTeam = rndm(LocalizedText.teamOptions[0].length, homeTeam);
		playerPos = 0;
		compPos = rndm(2) == 0 ? 5 : 0;
		homeGoals = 0;
		awayGoals = 0;
		matchDuration = roundTimeLimits[0];
		extraTimeFlag = 0;
		camx = 111;
		camy = 211;
		playMatch();
	}

	/**
	 * Stored byte 3 equal to 1 switches to a cup; otherwise home and away come from stored bytes 6
	 * and 9, and a stored away team equal to the home team is replaced by a random other team and
	 * saved back.
	 */
	public static final void startRandomMatch()
	{
		state = 1;
		if (GameStorage.getCachedByte(3) == 1)
		{
			cupStart();
			return;
		}
		matchCode = 3;
		homeTeam = GameStorage.getCachedByte(6);
		if (GameStorage.getCachedByte(6) == GameStorage.getCachedByte(9))
		{
			int other = rndm(LocalizedText.teamOptions[0].length, homeTeam);
			GameStorage.setByte(9, other);
			awayTeam = other;
		}
		awayTeam = GameStorage.getCachedByte(9);
		compPos = rndm(2) == 0 ? 5 : 0;
		homeGoals = 0;
		awayGoals = 0;
		matchDuration = roundTimeLimits[GameStorage.getCachedByte(4)];
		extraTimeFlag = 0;
		camx = 111;
		camy = 211;
		playMatch();
	}

	/**
	 * currentMatch starts at -1 so that queueRoundMessages, called from playMatch, raises it to 0
	 * for the first round; nextRoundSetup runs first and asks for the opponent with currentMatch +
	 * 1.
	 */
	private static void cupStart()
	{
		matchCode = 1;
		homeTeam = GameStorage.getCachedByte(6);
		if (GameStorage.getCachedByte(6) == GameStorage.getCachedByte(9)) GameStorage.setByte(9, rndm(LocalizedText.teamOptions[0].length, homeTeam));
		currentMatch = -1;
		nextRoundSetup();
		playMatch();
	}

	/**
	 * Queued before the kickoff message, so the round title shows first: rounds 0 to 2 use message
	 * 0, then messages 1, 2 and 3 for rounds 3, 4 and 5, and message 32 always follows as the
	 * round banner.
	 */
	private static void queueRoundMessages()
	{
		currentMatch++;
		if (currentMatch < 3)
			queueMessage(0, 3000L);
		else if (currentMatch == 3)
			queueMessage(1, 3000L);
		else if (currentMatch == 4)
			queueMessage(2, 3000L);
		else if (currentMatch == 5) queueMessage(3, 3000L);
		queueMessage(32, 3000L);
	}

	/**
	 * Prepares the next cup opponent and resets score, formation and clock fields. The caller must
	 * then call playMatch; endMatch does so after each won round that is not the final.
	 */
	public static void nextRoundSetup()
	{
		awayTeam = GameStorage.pickRandomSlot(currentMatch + 1);
		System.out.println("Comp: " + LocalizedText.teamOptions[0][awayTeam]);
		playerPos = GameStorage.getCachedByte(8);
		compPos = rndm(2) == 0 ? 5 : 0;
		homeGoals = 0;
		awayGoals = 0;
		matchDuration = roundTimeLimits[GameStorage.getCachedByte(4)];
		extraTimeFlag = 0;
		camx = 111;
		camy = 211;
	}

	public static void playMatch()
	{
		// continueMatch flips these sides again straight away, so the net result is still a random
		// choice. Its kickoff rule also replaces this roll, which at 0-0 is random anyway.
		topTeam = rndm(2) == 0 ? 3 : 2;
		bottomTeam = topTeam == 2 ? 3 : 2;
		kickoffTeam = rndm(2) == 0 ? 3 : 2;
		messageQueue.removeAllElements();
		// A match that ended on the cup or trophy picture leaves it in img_mes.
		img_mes = LocalizedText.loadImage("/mes.png");
		// Messages are queued only after continueMatch, which calls resetTimer; at 0-0 team 3 gets
		// message 15 when it takes the kickoff.
		continueMatch();
		resetTimer();
		if (matchCode == 1) queueRoundMessages();
		if (kickoffTeam == 3) queueMessage(15, 3000L);
		System.gc();
	}

	/**
	 * Also used at half time, where the ends swap. The team behind kicks off: with home (team 3)
	 * ahead 2-1, kickoffTeam becomes 2, and a level score is decided at random.
	 */
	private static void continueMatch()
	{
		f_endTime = false;
		topTeam = topTeam == 3 ? 2 : 3;
		bottomTeam = bottomTeam == 3 ? 2 : 3;
		kickoffTeam = homeGoals > awayGoals ? 2 : homeGoals < awayGoals ? 3 : rndm(2) == 0 ? 3 : 2;
		resetTimer();
		lineUpForKickoff();
		initCursor();
	}

	/**
	 * Picks a holder when nobody has the cursor, then readies the kickoff pass and enters state 9
	 * for choosePass.
	 */
	private static void initCursor()
	{
		lineUpForKickoff();
		state = 9;
		if (cur.heldIndex == -1)
		{
			System.out.println("_fix");
			// The player with the smallest evaluate() value becomes the holder; index 0 wins ties
			// because only a strictly smaller value replaces it.
			int m = player[0].evaluate();
			cur.heldIndex = 0;
			for (int a = 0; a < 20; a++)
			{
				int b = player[a].evaluate();
				if (m > b)
				{
					m = b;
					cur.heldIndex = a;
				}
			}
			System.out.println("_fixTo " + cur.heldIndex);
		}
		int a = cur.heldIndex;
		player[a].moveState = 2;
		// A team-2 holder faces its chosen receiver at once and stores it in team2 for choosePass
		// to use; a team-3 holder only gets a suggested targ, which the user can change.
		if (player[a].team == 2)
		{
			cur.selectTarget(comp);
			cur.update();
			cur.heldIndex = comp;
			int b = player[cur.heldIndex].pickTarget();
			player[cur.heldIndex].heading = Piece.directionBetween(player[cur.heldIndex].x, player[cur.heldIndex].y, player[b].x, player[b].y);
			player[cur.heldIndex].team2 = b;
			state = 9;
		}
		else
		{
			cur.selectTarget(turn);
			cur.update();
			state = 9;
			targ = player[cur.heldIndex].pickTarget();
		}
	}

	/**
	 * Places both teams for a restart, centres the cursor on the kickoff taker and positions both
	 * chasers. Any held direction or action flags are dropped first so that they cannot carry over
	 * into the restart.
	 */
	private static void lineUpForKickoff()
	{
		k_ac = false;
		k_rg = false;
		k_lf = false;
		k_dn = false;
		k_up = false;
		GameStorage.syncSettings();
		playerPos = GameStorage.getCachedByte(8);
		// The kicking-off team stands right at the halfway line (offset 0) and the other team 50
		// pixels back in its own half.
		lineUpTeam(playerPos, kickoffTeam == 3 ? 0 : 50, 3, 3);
		lineUpTeam(compPos, kickoffTeam == 2 ? 0 : 50, 2, 2);
		// turn and comp are set to valid indices only while think() runs. They are then reset to
		// -1 so that selectNearestPlayers chooses fresh ones starting from 0 and 10.
		turn = 0;
		player[0].selected = true;
		comp = 10;
		player[10].selected = true;
		cur.reset(175, 275);
		for (int a = 0; a < 20; a++)
		{
			player[a].think();
			player[a].cameraX = 0;
			if (player[a].team == topTeam) player[a].heading = 4;
			else player[a].heading = 0;
		}
		turn = -1;
		comp = -1;
		selectNearestPlayers();
		// The kickoff team's controlled player is moved onto the centre spot and given the cursor;
		// the camera then jumps there without easing.
		player[kickoffTeam == 3 ? turn : comp].setCenter(175, 275);
		cur.selectTarget(kickoffTeam == 3 ? turn : comp);
		cur.update();
		snapToCursor();
		// Each chaser starts 37 pixels from the end of the half its team occupies (y 37 at the
		// top, 513 at the bottom) and keeps the fixed index 20 or 21.
		int ab = 3 == topTeam ? 37 : 513;
		chasers[0].init(175, ab, 3, 20);
		ab = 2 == topTeam ? 37 : 513;
		chasers[1].init(175, ab, 2, 21);
		player[20] = chasers[0];
		player[21] = chasers[1];
	}

	/**
	 * Fills ten consecutive player slots, 0 to 9 for team 3 and 10 to 19 otherwise, line by line
	 * from the back. Callers pass the same value for side and team.
	 */
	private static void lineUpTeam(int pPos, int pSpace, int side, int team)
	{
		releaseImages();
		int[] yLine =
		{
			150, 75, 0
		};
		int n = team == 3 ? 0 : 10;
		int minY = 550;
		int maxY = 0;
		int minX = 350;
		int maxX = 0;
		int minYIndex = 0;
		int maxXIndex = 0;
		int maxYIndex = 0;
		int minXIndex = 0;
		for (int l = 0; l < 3; l++)
			for (int m = 0; m < teamSizes[pPos][l]; m++)
			{
				int x = 0;
				int y = 0;
				if (side == topTeam)
				{
					// Centres each line across the 350-wide field at 50-pixel spacing. For a line
					// of 4: (350 - 200) / 2 = 75, giving x values 100, 150, 200 and 250.
					x = (350 - 50 * teamSizes[pPos][l]) / 2 + 50 * m + 25;
					y = 275 - pSpace - yLine[l];
				}
				else
				{
					x = (350 - 50 * teamSizes[pPos][l]) / 2 + 50 * m + 25;
					y = 275 + pSpace + yLine[l];
				}
				if (minY > y)
				{
					minY = y;
					minYIndex = n;
				}
				if (maxY < y)
				{
					maxY = y;
					maxYIndex = n;
				}
				if (x < minX)
				{
					minX = x;
					minXIndex = n;
				}
				if (x > maxX)
				{
					maxX = x;
					maxXIndex = n;
				}
				player[n].init(x, y, team, n);
				ballPositions[n][0] = player[n].centerX();
				ballPositions[n][1] = player[n].centerY();
				n++;
			}
		// boundaries records the player indices with the smallest x, largest x, smallest y and
		// largest y for each team.
		if (team == 3)
		{
			boundaries[0][0] = minXIndex;
			boundaries[0][1] = maxXIndex;
			boundaries[0][2] = minYIndex;
			boundaries[0][3] = maxYIndex;
		}
		else
		{
			boundaries[1][0] = minXIndex;
			boundaries[1][1] = maxXIndex;
			boundaries[1][2] = minYIndex;
			boundaries[1][3] = maxYIndex;
		}
		releaseImages();
	}

	/**
	 * Drops cached images for teams not in the match; the System.gc() call lets the freed memory
	 * be reclaimed before more loading.
	 */
	private static void releaseImages()
	{
		for (int a = 0; a < imageSlots.length; a++)
		{
			if (a != homeTeam && a != awayTeam && a != 16 && imageSlots[a] >= 0)
			{
				cachedImages[imageSlots[a]] = null;
				imageSlots[a] = -1;
			}
		}
		System.gc();
	}

	private static void drawBackground(Graphics g)
	{
		// The grass is tiled from an offset of minus camx modulo the tile size, so the pattern
		// scrolls seamlessly; enough tiles are drawn to cover the 128-pixel window plus one spare
		// column and two spare rows.
		int xn = -(camx % img_grass.getWidth());
		int yn = -(camy % img_grass.getHeight());
		for (int x = 0; x < 128 / img_grass.getWidth() + 2; x++)
		{
			for (int y = 0; y < 128 / img_grass.getHeight() + 3; y++) g.drawImage(img_grass, xn + x * img_grass.getWidth(), yn + y * img_grass.getHeight() - 30, 0);
		}
		// Each field line is drawn twice one pixel apart to make it two pixels thick, and only
		// when the 128-pixel window overlaps it. The touchlines are at x 10 and 340, the goal
		// lines at y 30 and 520, and the halfway line at y 275 with a 50-radius circle around 175,
		// 275.
		g.setColor(7073651);
		if (camx <= 10)
		{
			g.drawLine(-camx + 10, -camy + 30, -camx + 10, -camy + 520);
			g.drawLine(-camx + 10 - 1, -camy + 30, -camx + 10 - 1, -camy + 520);
		}
		if (camx + 128 >= 340)
		{
			g.drawLine(-camx + 340, -camy + 30, -camx + 340, -camy + 520);
			g.drawLine(-camx + 340 + 1, -camy + 30, -camx + 340 + 1, -camy + 520);
		}
		if (camy <= 30)
		{
			g.drawLine(-camx + 10, -camy + 30, -camx + 340, -camy + 30);
			g.drawLine(-camx + 10, -camy + 30 - 1, -camx + 340, -camy + 30 - 1);
		}
		if (camy + 128 >= 520)
		{
			g.drawLine(-camx + 10, -camy + 520, -camx + 340, -camy + 520);
			g.drawLine(-camx + 10, -camy + 520 + 1, -camx + 340, -camy + 520 + 1);
		}
		if (camy < 330 && camy + 128 > 220)
		{
			g.drawArc(-camx + 125, -camy + 225, 100, 100, 0, 360);
			g.fillArc(-camx + 175 - 4, -camy + 275 - 4 + 1, 8, 8, 0, 360);
			g.drawArc(-camx + 126, -camy + 226, 98, 98, 0, 360);
			g.drawLine(-camx + 10, -camy + 275, -camx + 340, -camy + 275);
			g.drawLine(-camx + 10, -camy + 276, -camx + 340, -camy + 276);
		}
		// Top penalty area from x 74 to 276 down to y 90, goal area from x 135 to 215 down to y
		// 45, spot at 175, 80 and its arc; the next block mirrors these at the bottom, ending at y
		// 460 and 505 with its spot at 470.
		if (camy < 115 && camy + 128 > 0)
		{
			g.drawArc(-camx + 175 - 101, -camy + 125 - 202, 202, 202, 220, 100);
			g.drawArc(-camx + 175 - 100, -camy + 125 - 201, 200, 200, 220, 100);
			g.drawLine(-camx + 74, -camy + 90 - 1, -camx + 276, -camy + 90 - 1);
			g.drawLine(-camx + 74, -camy + 90, -camx + 276, -camy + 90);
			g.drawLine(-camx + 74, -camy + 30, -camx + 74, -camy + 90);
			g.drawLine(-camx + 74 + 1, -camy + 30, -camx + 74 + 1, -camy + 90);
			g.drawLine(-camx + 276 - 1, -camy + 30, -camx + 276 - 1, -camy + 90);
			g.drawLine(-camx + 276, -camy + 30, -camx + 276, -camy + 90);
			g.drawLine(-camx + 135 - 1, -camy + 30, -camx + 135 - 1, -camy + 45);
			g.drawLine(-camx + 135, -camy + 30, -camx + 135, -camy + 45);
			g.drawLine(-camx + 215 - 1, -camy + 30, -camx + 215 - 1, -camy + 45);
			g.drawLine(-camx + 215, -camy + 30, -camx + 215, -camy + 45);
			g.drawLine(-camx + 135, -camy + 45 - 1, -camx + 215, -camy + 45 - 1);
			g.drawLine(-camx + 135, -camy + 45, -camx + 215, -camy + 45);
			g.fillArc(-camx + 175 - 2, -camy + 80 - 2, 4, 4, 0, 360);
		}
		if (camy < 625 && camy + 128 > 425)
		{
			g.drawArc(-camx + 175 - 101, -camy + 550 - 126, 202, 202, 40, 100);
			g.drawArc(-camx + 175 - 100, -camy + 550 - 125, 200, 200, 40, 100);
			g.drawLine(-camx + 74, -camy + 460, -camx + 276, -camy + 460);
			g.drawLine(-camx + 74, -camy + 460 - 1, -camx + 276, -camy + 460 - 1);
			g.drawLine(-camx + 74, -camy + 460, -camx + 74, -camy + 520);
			g.drawLine(-camx + 74 + 1, -camy + 460, -camx + 74 + 1, -camy + 520);
			g.drawLine(-camx + 276 - 1, -camy + 460, -camx + 276 - 1, -camy + 520);
			g.drawLine(-camx + 276, -camy + 460, -camx + 276, -camy + 520);
			g.drawLine(-camx + 135 - 1, -camy + 520, -camx + 135 - 1, -camy + 505);
			g.drawLine(-camx + 135, -camy + 520, -camx + 135, -camy + 505);
			g.drawLine(-camx + 215 - 1, -camy + 520, -camx + 215 - 1, -camy + 505);
			g.drawLine(-camx + 215, -camy + 520, -camx + 215, -camy + 505);
			g.drawLine(-camx + 135, -camy + 505 - 1, -camx + 215, -camy + 505 - 1);
			g.drawLine(-camx + 135, -camy + 505, -camx + 215, -camy + 505);
			g.fillArc(-camx + 175 - 2, -camy + 470 - 2, 4, 4, 0, 360);
		}
	}

	/**
	 * The order matters: logic runs before painting, and the four direction flags are cleared
	 * every frame, so a held direction keeps working only because onKeyHeld sets the flags again.
	 */
	public final void draw(Graphics g)
	{
		tickCount++;
		if (tickCount > 1000000) tickCount = 0;
		updateState();
		updateBeforeDraw();
		k_rg = k_up = k_lf = k_dn = false;
		if (state != 0)
		{
			drawBackground(g);
			// Only the upper half of the top gate is drawn before the players; the bottom gate is
			// drawn after them, so it paints over any sprite near that goal.
			if (camy <= img_gate.getHeight() / 2)
			{
				g.setClip(-camx + (350 - img_gate.getWidth()) / 2, -camy + 30 - img_gate.getHeight() / 2, img_gate.getWidth(), img_gate.getHeight() / 2);
				g.drawImage(img_gate, -camx + (350 - img_gate.getWidth()) / 2, -camy + 30 - img_gate.getHeight() / 2, 0);
				g.setClip(0, 0, 128, 128);
			}
			sortDrawOrder();
			for (int a = 0; a < 20; a++) player[drawOrder[a]].drawSelection(g);
			cur.draw(g);
			// Selection marks for all players are drawn before the cursor and the sprites after
			// it; the chasers are drawn last because drawOrder covers only indices 0 to 19.
			for (int a = 0; a < 20; a++) player[drawOrder[a]].drawSprite(g);
			chasers[0].drawSelection(g);
			chasers[0].drawSprite(g);
			chasers[1].drawSelection(g);
			chasers[1].drawSprite(g);
			if (camy + 128 >= 550 - img_gate.getHeight() / 2)
			{
				g.setClip(-camx + (350 - img_gate.getWidth()) / 2, -camy + 520, img_gate.getWidth(), img_gate.getHeight() / 2);
				g.drawImage(img_gate, -camx + (350 - img_gate.getWidth()) / 2, -camy + 520 - img_gate.getHeight() / 2, 0);
				g.setClip(0, 0, 128, 128);
			}
			drawPassLine(g);
			drawScoreBar(g);
			g.setClip(0, 0, 128, 128);
			g.drawImage(MenuScreen.downBoardImage, 0, 129, 32 | 4);
			g.setFont(boldFont);
			// The quick-pass label shows only in open play while the controlled player holds the
			// cursor and a receiver was found; any other frame resets target, which also disables
			// quickPass.
			if (state == 1 && target >= 0 && turn >= 0 && cur.heldIndex == turn)
			{
				g.setColor(0xffff00);
				g.drawString(LocalizedText.menuItems[15], 2, 127, 4 | 32);
			}
			else
			{
				target = -1;
			}
			g.setColor(0xffffff);
			g.drawString(LocalizedText.menuItems[10], 126, 127, 8 | 32);
			// Shown for one frame after f_inhint is set. States 5, 6, 9 and 12 set it every frame,
			// so there the hint stays up and changes colour every fourth tick.
			if (f_inhint)
			{
				if (tickCount % 4 == 0)
					g.setColor(11184895);
				else
					g.setColor(255);
				g.setFont(smallFont);
				g.drawString(LocalizedText.menuItems[12], 64, 127, 1 | 32);
				f_inhint = false;
			}
			// Only the head of the queue is painted; state 2 paints message 10 on top of it.
			if (messageQueue.size() > 0) drawMessage(g, (int) ((long[]) messageQueue.firstElement())[0]);
			if (state == 2) drawMessage(g, 10);
		}
	}

	private static void drawScoreBar(Graphics g)
	{
		g.setClip(0, 0, 128, 128);
		g.drawImage(img_top, 0, -3, 16 | 4);
		g.setColor(16777215);
		String x = homeGoals + " : " + awayGoals;
		g.drawString(x, 64 - boldFont.stringWidth(x) / 2, 14, 20);
		g.setColor(16777215);
		g.setFont(boldFont);
		g.drawString(LocalizedText.teamOptions[0][homeTeam], 1, 2, 20);
		g.drawString(LocalizedText.teamOptions[0][awayTeam], 127, 2, 24);
		// Remaining time in whole seconds. For example, a limit of 120 s with 75.4 s played gives
		// 44, shown as 0:44; after expiry the negative parts are clamped so the bar reads 0:00.
		int time = matchDuration - (int) (getTotalTime() / 1000L);
		int min = time / 60;
		int sec = time % 60;
		if (min < 0) min = 0;
		if (sec < 0) sec = 0;
		g.setFont(titleFont);
		String xs = min + ":" + (sec < 10 ? "0" : "") + sec;
		g.setColor(10551216);
		// During the last 10 seconds of open play the clock uses the second colour on 3 of every
		// 10 ticks.
		if (time <= 10 && state == 1 && tickCount % 10 <= 2) g.setColor(16720418);
		g.drawString(xs, 128 - titleFont.stringWidth(xs) - 2, 114, 32 | 4);
	}

	private static void drawMessage(Graphics g, int message)
	{
		g.setFont(boldFont);
		// Ids below 30 are text drawn over the message image, with a dark copy 2 pixels down and
		// right as a shadow. Ids 30 and 31 show only the picture that updateMessages loaded for
		// them, and 32 is the cup round banner.
		if (message < 30)
		{
			g.drawImage(img_mes, 64, 64, 2 | 1);
			g.setColor(0);
			g.drawString(LocalizedText.matchMessages[message], (128 - boldFont.stringWidth(LocalizedText.matchMessages[message])) / 2 + 2, (128 - boldFont.getHeight()) / 2 + 2, 20);
			g.setColor(16777215);
			g.drawString(LocalizedText.matchMessages[message], (128 - boldFont.stringWidth(LocalizedText.matchMessages[message])) / 2, (128 - boldFont.getHeight()) / 2, 20);
		}
		else if (message == 30)
		{
			g.drawImage(img_mes, 64, 64, 1 | 2);
		}
		else if (message == 31)
		{
			g.drawImage(img_mes, 64, 64, 1 | 2);
		}
		else if (message == 32)
		{
			g.drawImage(img_mes, 64, 64, 2 | 1);
			g.setColor(0);
			int roundNumber = 0;
			// Rounds 0 to 2 are labelled with a number from 1 to 3; later rounds show the label
			// text alone.
			if (currentMatch < 3) roundNumber = currentMatch + 1;
			String msg;
			if (currentMatch < 3) msg = LocalizedText.matchMessages[20] + " " + roundNumber;
			else msg = LocalizedText.matchMessages[20];
			g.drawString(msg, 66, (128 - titleFont.getHeight()) / 2 + 2 - 5, 17);
			g.drawString(LocalizedText.teamOptions[0][homeTeam] + "-" + LocalizedText.teamOptions[0][awayTeam], 66, (128 - boldFont.getHeight()) / 2 + 2 + 5, 17);
			g.setColor(16777215);
			g.drawString(msg, 64, (128 - titleFont.getHeight()) / 2 - 5, 17);
			g.drawString(LocalizedText.teamOptions[0][homeTeam] + "-" + LocalizedText.teamOptions[0][awayTeam], 64, (128 - boldFont.getHeight()) / 2 + 5, 17);
		}
	}

	/**
	 * Each entry is {message id, duration in ms}. Only an entry that lands in an empty queue
	 * starts its timer here; later entries start theirs when updateMessages makes them the head.
	 */
	private static void queueMessage(int message, long duration)
	{
		messageQueue.addElement(new long[]
		{
			message, duration
		});
		if (messageQueue.size() == 1) messageDisplayEnd = duration + System.currentTimeMillis();
	}

	/**
	 * A true result makes onKeyPressed return early, so a key press that cuts a message short is
	 * not also read as an action.
	 */
	private static boolean dismissMessage()
	{
		if (messageQueue.size() > 0)
		{
			// The shown message ends now; updateMessages removes it and starts the next one.
			messageDisplayEnd = 0L;
			return true;
		}
		return false;
	}

	/**
	 * The head message is dropped once its time is up; the next one gets its full duration counted
	 * from now, plus its picture and, for id 30 (or id 31 when matchCode is 3), sound track 4.
	 */
	private static void updateMessages()
	{
		if (messageQueue.size() > 0 && messageDisplayEnd <= System.currentTimeMillis())
		{
			messageQueue.removeElementAt(0);
			if (messageQueue.size() > 0)
			{
				long[] x = (long[]) messageQueue.firstElement();
				messageDisplayEnd = x[1] + System.currentTimeMillis();
				if (x[0] == 30L || x[0] == 31L && matchCode == 3) SoundPlayer.playTrack(4);
				if (x[0] == 30L)
					img_mes = LocalizedText.loadImage("/fc.png");
				else if (x[0] == 31L)
					img_mes = LocalizedText.loadImage("/wc.png");
				else
					img_mes = LocalizedText.loadImage("/mes.png");
			}
		}
	}

	/**
	 * Messages do not advance while state is 2. k_ac is cleared after each frame, so one action
	 * press acts on one frame only.
	 */
	private static void updateState()
	{
		switch (state)
		{
		  case 1:
			play();
			break;

		  case 9:
			choosePass();
			break;

		  case 12:
			aimKick();
			break;

		  case 8:
			afterSideOut();
			break;

		  case 16:
			takeGoalKick();
			break;

		  case 17:
			ballInFlight();
			break;

		  case 5:
			afterGoal();
			break;

		  case 6:
			endMatch();
			break;

		  case 11:
			takeCorner();
			break;
		}
		if (state != 2) updateMessages();
		k_ac = false;
	}

	private static void checkGoal()
	{
		// A goal needs a loose cursor (heldIndex < 0) inside the mouth x range and beyond either
		// goal line. A score at the top goal counts for home when team 2 defends the top, and
		// likewise at the bottom.
		if (cur.centerX() > gateMinX && cur.centerX() < gateMaxX && cur.heldIndex < 0 && (cur.centerY() < 30 || cur.centerY() > 520))
		{
			stopAllPlayers();
			queueMessage(9, 3000L);
			SoundPlayer.playTrack(2);
			if (cur.centerY() < 30)
			{
				if (topTeam == 2)
					homeGoals++;
				else
					awayGoals++;
			}
			if (cur.centerY() > 520)
			{
				if (bottomTeam == 2)
					homeGoals++;
				else
					awayGoals++;
			}
			if (f_endTime) f_endTime = false;
			else
			{
				state = 5;
				stopPress = 0;
			}
		}
	}

	private static void checkSideOut()
	{
		// The cursor centre is pulled back onto the touchline at x 10 or 340, and afterSideOut
		// then waits for the throw-in.
		if (cur.centerX() > 340 || cur.centerX() < 10)
		{
			stopAllPlayers();
			if (cur.centerX() > 340) cur.setCenter(340, cur.centerY());
			else if (cur.centerX() < 10) cur.setCenter(10, cur.centerY());
			state = 8;
			queueMessage(14, 3000L);
			cur.cancelMove();
			cur.selectTarget(-1);
		}
	}

	/**
	 * Beyond a goal line but outside the mouth, a corner is given only when the last holder
	 * (previousTarget) belongs to the team defending that end; the mirror cases are left to
	 * checkGoalKick.
	 */
	private static void checkCorner()
	{
		if (cur.centerY() > 520 || cur.centerY() < 30)
		{
			stopAllPlayers();
			if (cur.centerX() > gateMinX && cur.centerX() < gateMaxX) return;
			cur.selectTarget(-1);
			if (player[cur.previousTarget].team == bottomTeam && cur.centerY() <= 30) return;
			if (player[cur.previousTarget].team == topTeam && cur.centerY() >= 520) return;
			queueMessage(13, 3000L);
			cur.cancelMove();
			state = 11;
		}
	}

	/**
	 * A goal kick is given when the last holder attacked that end, for example a team-2 player at
	 * the top while team 2 is bottomTeam; it then waits in state 16.
	 */
	private static void checkGoalKick()
	{
		if (cur.centerY() > 520 || cur.centerY() < 30)
		{
			stopAllPlayers();
			if (cur.centerX() > gateMinX && cur.centerX() < gateMaxX) return;
			cur.selectTarget(-1);
			if (player[cur.previousTarget].team == bottomTeam && cur.centerY() >= 520) return;
			if (player[cur.previousTarget].team == topTeam && cur.centerY() <= 30) return;
			queueMessage(18, 3000L);
			cur.cancelMove();
			state = 16;
		}
	}

	private static void checkTimeUp()
	{
		// The first expiry is half time: the ends swap and the clock restarts through
		// continueMatch. The second expiry ends the match, except for a drawn cup match, which
		// goes on to a golden goal.
		if (f_endTime) return;
		if (matchDuration < getTotalTime() / 1000L)
		{
			stopAllPlayers();
			if (extraTimeFlag == 0)
			{
				queueMessage(16, 3000L);
				extraTimeFlag = 1;
				continueMatch();
			}
			else
			{
				if (matchCode == 4 || matchCode == 3)
				{
					state = 6;
					if (homeGoals > awayGoals)
					{
						queueMessage(6, 3000L);
						// A home win shows message 6 and then picture 31 for 12 s; a loss or a
						// draw shows a single 12-second message.
						queueMessage(31, 12000L);
					}
					else if (homeGoals < awayGoals)
						queueMessage(5, 12000L);
					else
						queueMessage(8, 12000L);
				}
				else if (matchCode == 1)
				{
					if (homeGoals == awayGoals)
					{
						// a drawn cup match continues until the next goal
						f_endTime = true;
						queueMessage(8, 3000L);
						queueMessage(22, 3000L);
						kickoffTeam = rndm(2) == 0 ? 3 : 2;
						initCursor();
						return;
					}
					if (homeGoals < awayGoals)
					{
						state = 6;
						queueMessage(5, 12000L);
					}
					else if (currentMatch == 5)
					{
						state = 6;
						queueMessage(7, 3000L);
						queueMessage(30, 6000L);
					}
					else
					{
						state = 6;
						queueMessage(21, 6000L);
					}
				}
			}
		}
	}

	/**
	 * Waits until the goal message has expired or been dismissed, then sets up the kickoff. The
	 * team whose goal was scored against kicks off: a goal at the top while topTeam is 2 gives the
	 * kickoff to team 2.
	 */
	private static void afterGoal()
	{
		followCursor();
		f_inhint = true;
		if (messageQueue.size() == 0)
		{
			if (cur.centerY() < 30)
			{
				if (topTeam == 2)
					kickoffTeam = 2;
				else
					kickoffTeam = 3;
			}
			if (cur.centerY() > 520)
			{
				if (bottomTeam == 2)
					kickoffTeam = 2;
				else
					kickoffTeam = 3;
			}
			lineUpForKickoff();
			int a = cur.heldIndex;
			player[a].moveState = 2;
			if (player[a].team == 2)
			{
				cur.selectTarget(comp);
				cur.update();
				cur.heldIndex = comp;
				int b = player[cur.heldIndex].pickTarget();
				player[cur.heldIndex].heading = Piece.directionBetween(player[cur.heldIndex].x, player[cur.heldIndex].y, player[b].x, player[b].y);
				player[cur.heldIndex].team2 = b;
				state = 9;
			}
			else
			{
				cur.selectTarget(turn);
				cur.update();
				state = 9;
				targ = player[cur.heldIndex].pickTarget();
			}
			followCursor();
		}
		// k_ac can only be set here once the queue is empty, because an action press while a
		// message shows is consumed by dismissMessage.
		if (k_ac) state = 9;
		else
		{
			if (stopPress >= 0) stopPress++;
			if (stopPress > 13) stopPress = -1;
		}
	}

	/**
	 * The five out-of-play checks are each guarded by state == 1, so the first one that changes
	 * the state stops the rest for this frame. checkTimeUp runs first, so a goal scored on a frame
	 * after time has run out is never counted.
	 */
	private static void play()
	{
		if (!f_endTime) updateTimer();
		player[turn].onTurn(dirPressed);
		if (k_ac) player[turn].attack();
		for (int a = 0; a < 20; a++)
		{
			player[a].think();
			player[a].clampToBounds();
		}
		chasers[0].think();
		chasers[0].clampToBounds();
		chasers[1].think();
		chasers[1].clampToBounds();
		selectNearestPlayers();
		cur.update();
		findPassTarget();
		if (state == 1) checkTimeUp();
		if (state == 1) checkGoal();
		if (state == 1) checkSideOut();
		if (state == 1) checkCorner();
		if (state == 1) checkGoalKick();
		followCursor();
	}

	/**
	 * Nothing happens while a player still holds the cursor. After that, the team opposite to the
	 * last holder sends its controlled player to the ball, and once moveToward reports true that
	 * player takes it and state 9 begins.
	 */
	private static void afterSideOut()
	{
		if (cur.heldIndex >= 0) return;
		int a = cur.previousTarget;
		player[a].moveState = 2;
		if (player[a].team == 3)
		{
			if (player[comp].moveToward(cur.x, cur.y))
			{
				cur.selectTarget(comp);
				cur.update();
				cur.heldIndex = comp;
				int b = player[cur.heldIndex].pickTarget();
				player[cur.heldIndex].heading = Piece.directionBetween(player[cur.heldIndex].x, player[cur.heldIndex].y, player[b].x, player[b].y);
				player[cur.heldIndex].team2 = b;
				state = 9;
			}
		}
		else
		{
			if (player[turn].moveToward(cur.x, cur.y))
			{
				cur.selectTarget(turn);
				cur.update();
				cur.heldIndex = turn;
				state = 9;
				targ = player[cur.heldIndex].pickTarget();
			}
		}
	}

	/**
	 * Everyone stops while a pass is chosen. A team-2 holder waits for the action key and then
	 * passes to its stored team2 receiver. A team-3 holder faces targ and the camera eases toward
	 * it; on action the pass goes there and control moves to the receiver.
	 */
	private static void choosePass()
	{
		stopAllPlayers();
		f_inhint = true;
		cur.update();
		if (cur.heldIndex == -1)
		{
			System.out.println("fix");
			int m = player[0].evaluate();
			cur.heldIndex = 0;
			for (int a = 0; a < 20; a++)
			{
				int b = player[a].evaluate();
				if (m > b)
				{
					m = b;
					cur.heldIndex = a;
				}
			}
			System.out.println("fixTo " + cur.heldIndex);
		}
		if (k_ac && player[cur.heldIndex].team == 2)
		{
			comp = player[cur.heldIndex].team2;
			player[cur.heldIndex].moveTo(player[player[cur.heldIndex].team2].x, player[player[cur.heldIndex].team2].y);
			player[comp].selected = true;
			targ = -1;
			state = 17;
		}
		else
		{
			if (player[cur.heldIndex].team == 3)
			{
				scrollCameraTo(player[targ].centerX(), player[targ].centerY());
				player[cur.heldIndex].heading = Piece.directionBetween(player[cur.heldIndex].x, player[cur.heldIndex].y, player[targ].x, player[targ].y);
				if (k_ac)
				{
					player[cur.heldIndex].team2 = targ;
					player[cur.heldIndex].moveTo(player[targ].centerX(), player[targ].centerY());
					turn = targ;
					player[turn].selected = true;
					targ = -1;
					state = 17;
				}
			}
		}
	}

	/**
	 * State 12 lets onKeyPressed turn the holder's heading; the action key then kicks in that
	 * direction and returns to open play.
	 */
	private static void aimKick()
	{
		f_inhint = true;
		if (k_ac)
		{
			player[cur.heldIndex].attack();
			f_inhint = false;
			state = 1;
		}
	}

	private static void takeCorner()
	{
		int spId = 0;
		// Near the bottom end (y >= 510) the corner goes to the team not defending it: when
		// bottomTeam is 3, comp takes it, otherwise turn. The top end works the same way with
		// topTeam.
		if (cur.centerY() >= 510) spId = bottomTeam != 2 ? comp : turn;
		else if (cur.centerY() <= 40) spId = topTeam != 2 ? comp : turn;
		if (cur.heldIndex == -1)
		{
			player[spId].moveToward(cur.centerX(), cur.centerY());
			player[spId].updateClaim();
			cur.update();
		}
		else
		{
			int t = 0;
			int ab = 0;
			if (cur.centerX() <= gateMinX + 10) t = 10;
			else t = 340;
			if (cur.centerY() > 275) ab = 520;
			else ab = 30;
			// distanceSquaredTo > 100 means more than 10 pixels from the corner spot (x 10 or 340,
			// y 30 or 520). The holder keeps walking until it is close or moveToward reports
			// arrival, then picks a receiver and moves to state 9.
			if (Piece.distanceSquaredTo(player[cur.heldIndex], t, ab) > 100 && !player[cur.heldIndex].moveToward(t, ab))
			{
				cur.update();
			}
			else
			{
				int x = player[cur.heldIndex].pickTarget();
				player[cur.heldIndex].heading = Piece.directionBetween(player[cur.heldIndex].x, player[cur.heldIndex].y, player[x].x, player[x].y);
				player[cur.heldIndex].team2 = x;
				targ = x;
				state = 9;
			}
		}
		followCursor();
	}

	private static void takeGoalKick()
	{
		int spId = 0;
		// Goal kicks are taken by a chaser: index 20 is team 3's and 21 team 2's, and the chaser
		// of the team defending that end is chosen. It carries the cursor to the marked spot at x
		// 175, y 80 or 470.
		if (cur.centerY() >= 510) spId = bottomTeam != 2 ? 20 : 21;
		else if (cur.centerY() <= 40) spId = topTeam != 2 ? 20 : 21;
		if (cur.heldIndex == -1)
		{
			player[spId].moveToward(cur.centerX(), cur.centerY());
			player[spId].updateClaim();
			cur.update();
		}
		else
		{
			int t = 175;
			int ab = 0;
			if (cur.centerY() > 275) ab = 470;
			else ab = 80;
			if (Piece.distanceSquaredTo(player[cur.heldIndex], t, ab) > 100 && !player[cur.heldIndex].moveToward(t, ab))
			{
				cur.update();
			}
			else
			{
				int x = player[cur.heldIndex].pickTarget();
				player[cur.heldIndex].heading = Piece.directionBetween(player[cur.heldIndex].x, player[cur.heldIndex].y, player[x].x, player[x].y);
				player[cur.heldIndex].team2 = x;
				targ = x;
				state = 9;
			}
		}
		followCursor();
	}

	private static void ballInFlight()
	{
		int t = cur.x;
		int ab = cur.y;
		int w = cur.width;
		int h = cur.height;
		// Out of bounds the flight continues to its end; then play() resumes, and its out-of-play
		// checks take over.
		if (t + w <= 340 && t >= 10 && ab + h <= 520 && ab >= 30)
		{
			// Inside the field the flight is cut off at three quarters of the path length, or as
			// soon as someone holds the cursor, and play resumes.
			if (cur.pathStep < 3 * Cursor.path.length / 4 && cur.heldIndex < 0) cur.update();
			else state = 1;
			snapToCursor();
			return;
		}
		cur.update();
		// A moveState of 2 is the same stopped value that stopAllPlayers sets.
		if (cur.moveState == 2) state = 1;
		snapToCursor();
	}

	private static void endMatch()
	{
		f_inhint = true;
		// Leaves the result on screen until the queue empties or the action key is pressed.
		if (!k_ac && messageQueue.size() > 0) return;
		switch (matchCode)
		{
		  case 1:
			if (homeGoals < awayGoals)
			{
				MenuScreen.cursor = 0;
				MenuScreen.skipFirst = true;
				inst.switchTo(GameMidlet.menu);
				break;
			}
			if (currentMatch == 5)
			{
				MenuScreen.cursor = 0;
				MenuScreen.skipFirst = true;
				inst.switchTo(GameMidlet.menu);
				break;
			}
			nextRoundSetup();
			playMatch();
			break;

		  case 3:
		  case 4:
			MenuScreen.cursor = 0;
			MenuScreen.skipFirst = true;
			inst.switchTo(GameMidlet.menu);
			break;
		}
	}

	// hands control of each team to the player closest to the ball
	private static void selectNearestPlayers()
	{
		// Control stays with the player holding the cursor; otherwise it moves along the list. For
		// example, with the current player at 5000 a rival at 4200 does not qualify (it is not
		// below 4100) but one at 3000 does, and later candidates are compared with the new holder.
		int current = turn;
		if (current < 0)
		{
			current = 0;
			turn = current;
		}
		if (cur.heldIndex != turn || turn == -1)
		{
			for (int a = 0; a < 10; a++)
			{
				// A player takes over only when his ballDistances value is more than 900 below the current
				// one, which stops control flickering between two nearly equal players.
				if (ballDistances[a] < ballDistances[current] - 900)
				{
					player[a].selected = true;
					player[current].selected = false;
					current = a;
					turn = current;
				}
			}
		}
		int currentComp = comp;
		if (currentComp < 0)
		{
			currentComp = 10;
			comp = currentComp;
		}
		if (cur.heldIndex != comp || comp == -1)
		{
			for (int a = 10; a < 20; a++)
			{
				if (ballDistances[a] < ballDistances[currentComp] - 900)
				{
					player[a].selected = true;
					player[currentComp].selected = false;
					currentComp = a;
					comp = currentComp;
				}
			}
		}
	}

	public final void onKeyReleased(int keyCode)
	{
	}

	/**
	 * Only in open play, and only while the controlled player holds the cursor and findPassTarget
	 * found a receiver; the holder turns toward that receiver's centre and moves to it.
	 */
	private static void quickPass()
	{
		if (state != 1) return;
		if (target >= 0 && turn >= 0 && cur.heldIndex == turn)
		{
			player[turn].heading = player[turn].directionTo(player[target].centerX(), player[target].centerY());
			player[turn].moveTo(player[target].centerX(), player[target].centerY());
		}
	}

	private static void quitToMenu()
	{
		MenuScreen.cursor = 0;
		// skipFirst is false here, while the end-of-match exits in endMatch set it to true.
		MenuScreen.skipFirst = false;
		inst.switchTo(GameMidlet.menu);
	}

	private static void recordCheat(int keyCode)
	{
		// Integer wraps each key code because Vector stores objects; the window keeps at most five
		// entries, dropping the oldest.
		cheatKeysPressed.addElement(new Integer(keyCode));
		if (cheatKeysPressed.size() > 5) cheatKeysPressed.removeElementAt(0);
		if (cheatKeysPressed.size() == 5)
		{
			// Walks the five-key window backwards from the newest key; the loop stops at the first
			// mismatch, so the score is only changed when all five match cheatKeys in order.
			for (int a = 4; a >= 0 && ((Integer) cheatKeysPressed.elementAt(a)).intValue() == cheatKeys[a]; a--)
			{
				if (a == 0)
				{
					homeGoals = 30;
					System.out.println("cheat");
					cheatKeysPressed.removeAllElements();
				}
			}
		}
	}

	/**
	 * recordCheat sees every key. The two action codes first try to dismiss a message, and only
	 * when none is shown do they set k_ac.
	 */
	public final void onKeyPressed(int keyCode)
	{
		recordCheat(keyCode);
		if (keyCode == -6)
		{
			quickPass();
		}
		else if (keyCode == -7)
		{
			quitToMenu();
		}
		if (keyCode == -10 || keyCode == 53)
		{
			if (dismissMessage()) return;
			k_ac = true;
		}
		switch (state)
		{
		  case 3:
			if (keyCode != -10 && keyCode != 53) return;
			state = 1;
			f_inhint = false;
			k_ac = false;
			return;

		  // Keys cycle targ through 0 to 9, wrapping and skipping the controlled player. For
		  // example, targ 9 with turn 0 steps to 10, wraps to 0, skips to 1.
		  case 9:
			if (player[cur.heldIndex].team == 2) break;
			switch (keyCode)
			{
			  case -1:
			  case 50:
			  case -4:
			  case 54:
				targ++;
				if (targ >= 10) targ = 0;
				if (targ == turn) targ++;
				if (targ >= 10) targ = 0;
				break;

			  case -2:
			  case 56:
			  case -3:
			  case 52:
				targ--;
				if (targ < 0) targ = 9;
				if (targ == turn) targ--;
				if (targ < 0) targ = 9;
				break;
			}
			break;

		  // Heading is a direction from 0 to 7, wrapping at both ends.
		  case 12:
			switch (keyCode)
			{
			  case -4:
			  case 54:
				player[cur.heldIndex].heading++;
				if (player[cur.heldIndex].heading > 7) player[cur.heldIndex].heading = 0;
				break;

			  case -3:
			  case 52:
				player[cur.heldIndex].heading--;
				if (player[cur.heldIndex].heading < 0) player[cur.heldIndex].heading = 7;
				break;
			}
			break;
		}
		if (state != 1) return;
		switch (keyCode)
		{
		  // A straight key pressed right after an adjacent straight direction keeps both flags, so
		  // the result is a diagonal. For example, right after up (dirLast 0) gives direction 1.
		  case -4:
		  case 54:
			k_rg = true;
			if (dirLast == 0) k_up = true;
			if (dirLast == 4) k_dn = true;
			break;

		  case -3:
		  case 52:
			k_lf = true;
			if (dirLast == 0) k_up = true;
			if (dirLast == 4) k_dn = true;
			break;

		  case -2:
		  case 56:
			k_dn = true;
			if (dirLast == 2) k_rg = true;
			if (dirLast == 6) k_lf = true;
			break;

		  case -1:
		  case 50:
			k_up = true;
			if (dirLast == 2) k_rg = true;
			if (dirLast == 6) k_lf = true;
			break;
		}
		switch (keyCode)
		{
		  case 55:
			k_dn = true;
			k_lf = true;
			break;

		  case 57:
			k_dn = true;
			k_rg = true;
			break;

		  case 49:
			k_up = true;
			k_lf = true;
			break;

		  case 51:
			k_up = true;
			k_rg = true;
			break;
		}
		computeMoveDir();
		// dirLast is only updated here and only when a direction resulted, so onKeyHeld can keep a
		// diagonal chosen by an earlier press.
		if (dirPressed != -1) dirLast = dirPressed;
	}

	/**
	 * Runs each frame a key is held in open play and sets the flags again, since draw() clears
	 * them. A held straight key keeps the diagonal stored in dirLast; for example, holding up
	 * after direction 1 still yields 1.
	 */
	public final void onKeyHeld(int keyCode)
	{
		if (state != 1) return;
		switch (keyCode)
		{
		  case -1:
		  case 50:
			k_up = true;
			if (dirLast == 1) k_rg = true;
			if (dirLast == 7) k_lf = true;
			break;

		  case -2:
		  case 56:
			k_dn = true;
			if (dirLast == 3) k_rg = true;
			if (dirLast == 5) k_lf = true;
			break;

		  case -3:
		  case 52:
			k_lf = true;
			if (dirLast == 7) k_up = true;
			if (dirLast == 5) k_dn = true;
			break;

		  case -4:
		  case 54:
			k_rg = true;
			if (dirLast == 1) k_up = true;
			if (dirLast == 3) k_dn = true;
			break;
		}
		switch (keyCode)
		{
		  case 55:
			k_dn = true;
			k_lf = true;
			break;

		  case 57:
			k_dn = true;
			k_rg = true;
			break;

		  case 49:
			k_up = true;
			k_lf = true;
			break;

		  case 51:
			k_up = true;
			k_rg = true;
			break;
		}
		computeMoveDir();
	}

	private static void updateBeforeDraw()
	{
	}

	/**
	 * Directions run clockwise from 0 (up) in eighth-turn steps: 1 up-right, 2 right, 3
	 * down-right, 4 down, 5 down-left, 6 left, 7 up-left, and -1 for none. Up wins over down and
	 * left over right when both are set. turn must already be a valid index.
	 */
	private static void computeMoveDir()
	{
		player[turn].moveState = 3;
		if (k_up)
		{
			if (k_lf)
				dirPressed = 7;
			else if (k_rg)
				dirPressed = 1;
			else
				dirPressed = 0;
		}
		else if (k_dn)
		{
			if (k_lf)
				dirPressed = 5;
			else if (k_rg)
				dirPressed = 3;
			else
				dirPressed = 4;
		}
		else if (k_lf)
			dirPressed = 6;
		else if (k_rg)
			dirPressed = 2;
		else
			dirPressed = -1;
	}

	private static void scrollCameraTo(int pX, int pY)
	{
		int mX = 30;
		int oldcx = camx;
		int oldcy = camy;
		// The goal camera centres the point in the 128-pixel window (point minus 64). It is
		// clamped to x 0..222 (350 - 128), and in y it may go 30 pixels past either field edge,
		// giving -30..452.
		if (pX < 64) camx = 0;
		else if (pX > 286) camx = 222;
		else camx = pX - 64;
		if (pY < 64 - mX) camy = -mX;
		else if (pY > 486 + mX) camy = 422 + mX;
		else camy = pY - 64;
		int t = Math.abs(oldcx - camx) + Math.abs(oldcy - camy);
		if (t == 0) return;
		// Eases toward the goal: each axis further than 15 pixels moves by its distance divided by
		// total/15, so the step is about 15 pixels along a straight line. For example, dx 90 and
		// dy 60 give total 150, quo 10, and steps of 9 and 6; an axis within 15 pixels jumps at
		// once.
		int steps = 15;
		int quo = t / steps;
		if (Math.abs(oldcx - camx) > steps)
		{
			int sub = Math.abs(oldcx - camx) / quo;
			if (oldcx - camx > steps) camx = oldcx - sub;
			else camx = oldcx + sub;
		}
		if (Math.abs(oldcy - camy) > steps)
		{
			int sub = Math.abs(oldcy - camy) / quo;
			if (oldcy - camy > steps) camy = oldcy - sub;
			else camy = oldcy + sub;
		}
	}

	/**
	 * Same clamping as scrollCameraTo, but with no easing.
	 */
	private static void snapCamera(int pX, int pY)
	{
		int mX = 30;
		if (pX < 64) camx = 0;
		else if (pX > 286) camx = 222;
		else camx = pX - 64;
		if (pY < 64 - mX) camy = -mX;
		else if (pY > 486 + mX) camy = 422 + mX;
		else camy = pY - 64;
	}

	/**
	 * While the cursor is loose and still moving, the camera follows its last holder; it switches
	 * to the cursor itself when the cursor is ready or in moveState 5, and to the holder whenever
	 * someone holds it.
	 */
	private static void followCursor()
	{
		if (cur.heldIndex == -1)
		{
			if (cur.previousTarget != -1 && !cur.isReady() && cur.moveState != 5) scrollCameraTo(player[cur.previousTarget].centerX(), player[cur.previousTarget].centerY());
			else scrollCameraTo(cur.centerX(), cur.centerY());
		}
		else scrollCameraTo(player[cur.heldIndex].centerX(), player[cur.heldIndex].centerY());
	}

	private static void snapToCursor()
	{
		if (cur.heldIndex == -1) snapCamera(cur.centerX(), cur.centerY());
		else snapCamera(player[cur.heldIndex].centerX(), player[cur.heldIndex].centerY());
	}

	/**
	 * Drawn only when the controlled player is selected but off screen, as a dotted line from that
	 * player to the cursor so the user can find them.
	 */
	private static void drawPassLine(Graphics g)
	{
		int b = turn;
		if (player[b].selected)
		{
			if (player[b].isOnScreen()) return;
			int c1x = player[b].x - camx + player[b].width / 2;
			int c1y = player[b].y - camy + player[b].height / 2;
			g.setClip(0, 0, 128, 128);
			g.setColor(16777215);
			g.setStrokeStyle(Graphics.DOTTED);
			g.drawLine(c1x, c1y, cur.x - camx + cur.width / 2, cur.y - camy + cur.height / 2);
			g.setStrokeStyle(Graphics.SOLID);
		}
	}

	/**
	 * Loops over all 22 slots, so it needs lineUpForKickoff to have placed the chasers in slots 20
	 * and 21.
	 */
	private static void stopAllPlayers()
	{
		for (int a = 0; a < 22; a++)
		{
			player[a].moveState = 2;
			player[a].cameraX = 0;
		}
	}

	// nearest team-mate roughly in the direction the controlled player faces
	private static int findPassTarget()
	{
		if (turn != -1 && cur.heldIndex == turn)
		{
			int heading = player[turn].heading;
			int best = 10000;
			for (int a = 0; a < 10; a++)
			{
				if (a != turn)
				{
					int dir = player[turn].directionTo(player[a].centerX(), player[a].centerY());
					// A team-mate qualifies when the direction to them is within one step of the
					// heading, with 0 and 7 treated as neighbours. For example, heading 2 accepts
					// directions 1, 2 and 3.
					if (heading == dir || heading == 7 && dir == 0 || heading == 0 && dir == 7 || heading == dir + 1 || heading == dir - 1)
					{
						// Only team-mates closer than 100 pixels qualify, since best starts at
						// 10000 squared pixels. If none qualifies, target keeps its old value,
						// which draw() clears when the holder changes.
						int dist = Piece.distanceSquared(player[turn], player[a]);
						if (dist < best)
						{
							best = dist;
							target = a;
						}
					}
				}
			}
			return target;
		}
		return -1;
	}

	// orders the outfield players by their y position so nearer ones are drawn last
	private static void sortDrawOrder()
	{
		// drawOrder starts all zeros, so equal first entries mean it has never been filled; it is seeded
		// with 0..19 before any sorting.
		if (drawOrder[0] == drawOrder[1])
		{
			for (int a = 0; a < 20; a++) drawOrder[a] = a;
		}
		// Runs every 20th frame. Each pass moves the smallest y to slot a and the largest to slot
		// 19 - a, so ten passes sort all twenty players and those lower on the field are painted
		// over those above them.
		if (tickCount % 20 != 0) return;
		for (int a = 0; a < 10; a++)
		{
			int minIdx = a;
			int maxIdx = 20 - a - 1;
			for (int b = a; b < 20 - a; b++)
			{
				if (player[drawOrder[b]].y < player[drawOrder[minIdx]].y) minIdx = b;
				if (player[drawOrder[b]].y > player[drawOrder[maxIdx]].y) maxIdx = b;
			}
			// If the largest sat at slot a, the first swap has moved it to minIdx.
			int tmp = drawOrder[a];
			drawOrder[a] = drawOrder[minIdx];
			drawOrder[minIdx] = tmp;
			if (maxIdx == a) maxIdx = minIdx;
			int tmp2 = drawOrder[20 - a - 1];
			drawOrder[20 - a - 1] = drawOrder[maxIdx];
			drawOrder[maxIdx] = tmp2;
		}
	}

	private static long getTotalTime()
	{
		return timePlayed;
	}

	private static void resetTimer()
	{
		timeStart = System.currentTimeMillis();
		timePlayed = 0L;
	}

	// pauses longer than two seconds are not counted as playing time
	private static void updateTimer()
	{
		// A zero start can occur only before the first resetTimer. For example, frames 60 ms apart
		// add 60 ms each, while a 2500 ms gap adds nothing and restarts the measurement.
		if (timeStart == 0L) timeStart = System.currentTimeMillis();
		timeNow = System.currentTimeMillis();
		if (timeNow - timeStart > 2000L)
		{
			timeStart = timeNow;
			return;
		}
		timePlayed += timeNow - timeStart;
		timeStart = timeNow;
	}

	static
	{
		// Only the twenty outfield slots are filled here; the chasers enter player[] at the first
		// lineUpForKickoff.
		for (int a = 0; a < 20; a++) player[a] = new Piece();
		chasers[0] = new Chaser();
		chasers[1] = new Chaser();
	}
}
