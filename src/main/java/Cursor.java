/*
 * Moves a single marker either straight or in a hop, and can attach it to a piece in
 * BallGame.player. moveAlongPath and hopTo first call selectTarget(-1), which drops the marker
 * into state 2, and only then fill the static path with evenly spaced points and set state 4 or 5.
 * Each update then consumes one point into x/y and sets clipX/clipY to that point raised by an
 * amount that grows toward the middle of the path and shrinks after it. draw puts a dot at x/y and
 * the image at clipX/clipY, and the marker returns to state 2 once the last point is used. path,
 * clipX and clipY are static, so every instance shares one path.
 */
import java.util.Date;

import javax.microedition.lcdui.Graphics;

/**
 * One movable marker: it follows a straight path in state 4, a hop in state 5 and rests in state
 * 2. While heldIndex is not -1 it sits on that piece. The inherited cameraX is used as its 0..5
 * animation counter.
 */
public final class Cursor extends Actor {

    /**
     * Index into BallGame.player of the piece carrying the marker, or -1 when free; update
     * re-centres on that piece on every call.
     */
    public int heldIndex = -1;
    public int previousTarget = -1;
    /**
     * Time of the last accepted non-negative selection; selectTarget ignores new picks for 1000 ms
     * after it.
     */
    private long lastSelectTime;
    private int moveDistance = 0;
    /**
     * Pixels per path point: a move gets one point per 10 px of its longer axis, plus one.
     */
    private final int stepSize = 10;
    public int pathStep = 0;
    /**
     * Start of the latest move, which isReady compares against its 800 ms wait.
     */
    private Date moveStartTime;
    private static int clipX = 0;
    private static int clipY = 0;
    public static int[][] path;

    public Cursor() {
        this.moveStartTime = new Date();
        this.x = 0;
        this.y = 0;
        this.frameIndex = 0;
        this.cameraX = 0;
        this.index = 0;
        // Each frame is a third of the sheet in each direction; draw picks a cell by shifting the
        // whole image by whole frames.
        this.width = BallGame.ballsImage.getWidth() / 3;
        this.height = BallGame.ballsImage.getHeight() / 3;
        reset(100, 100);
    }

    public final void reset(int posX, int posY) {
        setCenter(posX, posY);
        this.moveState = 2;
        this.frameIndex = 0;
        this.moveDistance = 0;
        this.heldIndex = -1;
        this.previousTarget = -1;
    }

    public final void draw(Graphics graphics) {
        // Maps the 0..5 counter to a frame shift: 0 and 1 give 0, 2 and 3 give -1, 4 and 5 give 1,
        // so the cell steps one frame along the heading's unit offset and back.
        int n = this.cameraX / 2;
        if (n == 1) {
            n = -1;
        }
        if (n == 2) {
            n = 1;
        }

        if (this.moveState == 4 || this.moveState == 5) {
            graphics.setClip(0, 0, 128, 128);
            graphics.setColor(0);
            // During a move a 5x5 filled circle marks the ground point x,y, while the image is
            // drawn at the raised clipX/clipY.
            graphics.fillArc(-BallGame.camx + this.x, -BallGame.camy + this.y, 5, 5, 0, 360);

            graphics.setClip(-BallGame.camx + Cursor.clipX, -BallGame.camy + Cursor.clipY,
                    this.width, this.height);
            graphics.drawImage(BallGame.ballsImage, -BallGame.camx + Cursor.clipX
                    - Actor.unitOffsets[this.heading][0] * n * this.width - this.width,
                    -BallGame.camy + Cursor.clipY
                    - Actor.unitOffsets[this.heading][1] * n * this.height - this.height,
                    0);
            graphics.setClip(0, 0, 128, 128);
        } else {
            graphics.setClip(-BallGame.camx + this.x, -BallGame.camy + this.y, this.width, this.height);
            graphics.drawImage(BallGame.ballsImage, -BallGame.camx + this.x
                    - Actor.unitOffsets[this.heading][0] * n * this.width - this.width,
                    -BallGame.camy + this.y
                    - Actor.unitOffsets[this.heading][1] * n * this.height - this.height,
                    0);
            graphics.setClip(0, 0, 128, 128);
        }
    }

    public final void update() {
        if (this.moveState == 4) {
            this.x = Cursor.path[this.pathStep][0];
            this.y = Cursor.path[this.pathStep][1];
            ++this.pathStep;
            // Lift rises by one every two points and falls after the midpoint: on a 10-point path,
            // pathStep 3 gives 1, 5 gives 2 and 8 gives (10-8)/2 = 1.
            int n = this.pathStep / 2;
            if (this.pathStep > Cursor.path.length / 2) {
                n = (Cursor.path.length - this.pathStep) / 2;
            }

            // Lift direction per axis: an offset of 0 becomes 3 across or -3 down, an offset of 3
            // or -3 becomes 0, and any other value is used unchanged.
            int dx = Actor.ringOffsets[this.heading][0] == 0 ? 3
                    : Actor.ringOffsets[this.heading][0] == 3 ? 0
                    : Actor.ringOffsets[this.heading][0] == -3 ? 0
                    : Actor.ringOffsets[this.heading][0];
            int dy = Actor.ringOffsets[this.heading][1] == 0 ? -3
                    : Actor.ringOffsets[this.heading][1] == 3 ? 0
                    : Actor.ringOffsets[this.heading][1] == -3 ? 0
                    : Actor.ringOffsets[this.heading][1];
            Cursor.clipX = this.x + dx * n;
            Cursor.clipY = this.y + dy * n;

            // pathStep reaches the length only after the last point has been read, so the marker
            // rests before any index past the end is used.
            if (this.pathStep == Cursor.path.length) {
                this.moveState = 2;
            }
        } else if (this.moveState == 5) {
            this.x = Cursor.path[this.pathStep][0];
            this.y = Cursor.path[this.pathStep][1];
            ++this.pathStep;
            // A hop lifts by the full step count instead of half, so its arc is twice as tall as a
            // straight move of the same length.
            int n = this.pathStep;
            if (this.pathStep > Cursor.path.length / 2) {
                n = Cursor.path.length - this.pathStep;
            }
            int dx = Actor.ringOffsets[this.heading][0] == 0 ? 3
                    : Actor.ringOffsets[this.heading][0] == 3 ? 0
                    : Actor.ringOffsets[this.heading][0] == -3 ? 0
                    : Actor.ringOffsets[this.heading][0];
            int dy = Actor.ringOffsets[this.heading][1] == 0 ? -3
                    : Actor.ringOffsets[this.heading][1] == 3 ? 0
                    : Actor.ringOffsets[this.heading][1] == -3 ? 0
                    : Actor.ringOffsets[this.heading][1];
            Cursor.clipX = this.x + dx * n;
            Cursor.clipY = this.y + dy * n;

            if (this.pathStep == Cursor.path.length) {
                this.moveState = 2;
            }
        }

        // Attached: centre on the piece, then push out 3 px per unit of its ring offset, plus 3 px
        // to the left.
        if (this.heldIndex != -1) {
            setCenter(BallGame.player[this.heldIndex].x + BallGame.player[this.heldIndex].width / 2,
                    BallGame.player[this.heldIndex].y + BallGame.player[this.heldIndex].height / 2);

            int pieceHeading = BallGame.player[this.heldIndex].heading;
            this.x += Actor.ringOffsets[pieceHeading][0] * 3 - 3;
            this.y += Actor.ringOffsets[pieceHeading][1] * 3;
        }

        if (this.moveState == 2) {
            return;
        }

        // The animation counter advances only while the marker is not resting, wrapping from 5 to
        // 0.
        ++this.cameraX;
        if (this.cameraX > 5) {
            this.cameraX = 0;
        }
        if (this.moveState == 4 || this.moveState == 5) {
            return;
        }
        // Any other non-rest state, such as the 3 set by Piece.onTurn, lasts only for this one
        // call.
        this.moveState = 2;
    }

    public final void selectTarget(int targetId) {
        // A repeat of the current holder, or any pick within 1000 ms of the last accepted one, is
        // ignored; -1 always passes, so a release is never blocked.
        if ((targetId == this.heldIndex
                || System.currentTimeMillis() - this.lastSelectTime < 1000L)
                && targetId != -1) {
            return;
        }

        if (this.heldIndex != -1) {
            this.previousTarget = this.heldIndex;
        }
        this.heldIndex = targetId;
        // Selecting also ends any move in progress, so callers that start a move must set their
        // state after calling this.
        this.moveState = 2;

        if (targetId >= 0) {
            this.lastSelectTime = System.currentTimeMillis();
        }
    }

    public final void moveAlongPath(int distance, int direction) {
        this.moveDistance = distance * this.stepSize;
        this.heading = direction;
        selectTarget(-1);

        // Target lies distance*10*offset/2 away; for example, attack's distance 10 with an offset
        // of 3 gives 100*3/2 = 150 px.
        int targetX = this.x + this.moveDistance * Actor.ringOffsets[direction][0] / 2;
        int targetY = this.y + this.moveDistance * Actor.ringOffsets[direction][1] / 2;

        if (targetX < 0) {
            targetX = 0;
        }
        if (targetY < 0) {
            targetY = 0;
        }
        if (targetX > 350) {
            targetX = 350;
        }
        if (targetY > 550) {
            targetY = 550;
        }

        // One point per 10 px on the longer axis, plus one, so a zero-length move still gets one
        // point.
        int steps = Math.max(Math.abs(this.x - targetX), Math.abs(this.y - targetY)) / this.stepSize + 1;
        Cursor.path = new int[steps][2];

        int dx = targetX - this.x;
        int dy = targetY - this.y;

        for (int i = 0; i < Cursor.path.length; ++i) {
            // Points are evenly spaced from the start and stop short of the target: from x 100 to
            // 150 the six points are 100, 108, 116, 125, 133 and 141.
            Cursor.path[i][0] = dx * i / Cursor.path.length + this.x;
            Cursor.path[i][1] = dy * i / Cursor.path.length + this.y;
        }

        this.pathStep = 0;
        this.moveState = 4;
        this.moveStartTime = new Date();
    }

    /**
     * Unlike moveAlongPath, the target here is not clamped to the field.
     */
    public final void hopTo(int targetX, int targetY) {
        selectTarget(-1);

        int steps = Math.max(Math.abs(this.x - targetX), Math.abs(this.y - targetY)) / this.stepSize + 1;
        Cursor.path = new int[steps][2];

        int dx = targetX - this.x;
        int dy = targetY - this.y;

        for (int i = 0; i < Cursor.path.length; ++i) {
            Cursor.path[i][0] = dx * i / Cursor.path.length + this.x;
            Cursor.path[i][1] = dy * i / Cursor.path.length + this.y;
        }

        // The last point lies halfway between the previous step and the target.
        Cursor.path[Cursor.path.length - 1][0] = (targetX + Cursor.path[Cursor.path.length - 1][0]) / 2;
        Cursor.path[Cursor.path.length - 1][1] = (targetY + Cursor.path[Cursor.path.length - 1][1]) / 2;

        this.pathStep = 0;
        this.moveState = 5;
        this.moveStartTime = new Date();
    }

    public final boolean isReady() {
        // Ready once resting, or 800 ms into a straight move; a hop stays not ready until it
        // lands.
        return (System.currentTimeMillis() - this.moveStartTime.getTime() >= 800L && this.moveState != 5)
                || this.moveState == 2;
    }

    public final void cancelMove() {
        if (this.moveState == 5 || this.moveState == 4) {
            // Snaps to the raised drawn position rather than the ground point, so the marker stops
            // where it was last seen.
            this.x = Cursor.clipX;
            this.y = Cursor.clipY;
            this.moveState = 2;
        }
    }
}
