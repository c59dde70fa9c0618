/*
 * Drives one player piece inside the 10..340 by 30..520 field that clampToBounds enforces, working
 * with the shared BallGame.cur marker. think runs once per frame: a selected piece chases, claims
 * or carries the marker, and the others follow a formation centred on their side's active piece
 * through avoidCollision. Claims go through updateClaim and commit into cur.selectTarget, while
 * attack and moveTo launch the marker with moveAlongPath or hopTo only when this piece holds it.
 * evaluate caches each piece's squared distance to the marker in BallGame.ballDistances, which
 * think reads to decide a steal.
 */
import javax.microedition.lcdui.Graphics;

public class Piece extends Actor {

    public boolean selected = false;
    private final int startX = 10;
    public int team2 = 0;
    /**
     * The drawn sprite is 17x22 while the hit box is 10x10; drawing aligns their bottom-right
     * corners.
     */
    private final int spriteWidth = 17;
    private final int spriteHeight = 22;
    /**
     * Maps the walk counter (cameraX) to a sheet column; onTurn cycles the counter through 1..4,
     * so column 0 shows only when the counter has been reset to 0.
     */
    private static final int[] walkFrames = {0, 1, 1, 2, 2};

    public Piece() {
        this.x = 0;
        this.y = 0;
        this.frameIndex = 0;
        this.cameraX = 0;
        this.index = 0;
        this.width = 10;
        this.height = 10;
    }

    public void init(int posX, int posY, int teamType, int pieceIndex) {
        setCenter(posX, posY);
        this.team = teamType;
        this.index = pieceIndex;

        if (teamType == 2) {
            // frameIndex doubles as the step speed in onTurn; team 2 takes it from stored byte 0,
            // every other team from frameCycle[2].
            this.frameIndex = Actor.frameCycle[GameStorage.getCachedByte(0)];
        } else {
            this.frameIndex = Actor.frameCycle[2];
        }

        this.selected = false;
        this.cameraX = 0;
        loadSprite(teamType == 3 ? BallGame.homeTeam : BallGame.awayTeam);
    }

    public final void drawSprite(Graphics graphics) {
        if (!isOnScreen()) {
            return;
        }

        graphics.setClip(-BallGame.camx + this.x - (this.spriteWidth - this.width),
                -BallGame.camy + this.y - (this.spriteHeight - this.height),
                this.spriteWidth, this.spriteHeight);

        int spriteIndex = this.team == 3 ? BallGame.homeTeam : BallGame.awayTeam;

        // Sheet columns are walk frames and rows are headings: counter 2 with heading 3 shows
        // column 1 (x shift 17) and row 3 (y shift 66).
        graphics.drawImage(BallGame.cachedImages[BallGame.imageSlots[spriteIndex]],
                -BallGame.camx + this.x - this.spriteWidth * Piece.walkFrames[this.cameraX]
                - (this.spriteWidth - this.width),
                -BallGame.camy + this.y - this.spriteHeight * this.heading
                - (this.spriteHeight - this.height),
                0);

        graphics.setClip(0, 0, 128, 128);
    }

    public final void drawSelection(Graphics graphics) {
        if (!isOnScreen()) {
            return;
        }

        graphics.drawImage(BallGame.shadowImage,
                -BallGame.camx + this.x + 1 - BallGame.shadowImage.getWidth() / 2,
                -BallGame.camy + this.y + 3 * this.height / 4 - 2,
                0);

        graphics.setColor(16744576);
        // Full-size rings mark the piece named by BallGame.targ and, in state 1, the one named by
        // BallGame.target.
        if (BallGame.targ == this.index) {
            graphics.drawArc(-BallGame.camx + this.x - 10, -BallGame.camy + this.y - 3, 20, 20, 0, 360);
        }

        graphics.setColor(16776960);
        if (BallGame.state == 1) {
            if (BallGame.target == this.index) {
                graphics.drawArc(-BallGame.camx + this.x - 10, -BallGame.camy + this.y - 3, 20, 20, 0, 360);
            }
        }

        // A selected team-3 piece always gets an extra inner ring in the current colour; pieces of
        // other teams draw it only while they hold the marker, and team 2 switches colour first.
        if (this.selected) {
            if (this.team == 3) {
                graphics.setColor(8454016);
                graphics.drawArc(-BallGame.camx + this.x - 10, -BallGame.camy + this.y - 3, 20, 20, 0, 360);
            }
            if (this.team == 2) {
                if (BallGame.cur.heldIndex == this.index) {
                    graphics.setColor(4473924);
                }
            }
            if (this.team != 3) {
                if (BallGame.cur.heldIndex != this.index) {
                    return;
                }
            }

            graphics.drawArc(-BallGame.camx + this.x - 10 + 1, -BallGame.camy + this.y - 3 + 1, 18, 18, 0, 360);
        }
    }

    public void think() {
        // Pieces stay frozen while the marker is mid-hop.
        if (BallGame.cur.moveState == 5) {
            return;
        }

        if (this.team == 2) {
            this.frameIndex = Actor.frameCycle[GameStorage.getCachedByte(0)];
        } else {
            this.frameIndex = Actor.frameCycle[2];
        }

        if (this.selected) {
            // Selection is kept only while BallGame.turn (team 3) or BallGame.comp (team 2) still
            // names this index.
            if (this.team == 3) {
                if (BallGame.turn != this.index) {
                    this.selected = false;
                }
            }
        }
        if (this.selected) {
            if (this.team == 2) {
                if (BallGame.comp != this.index) {
                    this.selected = false;
                }
            }
        }
        if (this.selected) {
            updateClaim();

            if (this.team == 2) {
                if (BallGame.cur.heldIndex != this.index) {
                    // Without the marker, team 2 walks toward it; when moveToward returns true it
                    // claims again and then forces the grab through commit.
                    if (moveToward(BallGame.cur.centerX(), BallGame.cur.centerY())) {
                        updateClaim();
                        commit();
                    }
                } else {
                    seekTarget();
                }
            } else {
                evaluate();
                // A walking team-3 piece steals from a holder at index 10 or above once its cached
                // squared distance is under 500, about 22 px.
                if (this.cameraX != 0 && BallGame.cur.heldIndex >= 10
                        && BallGame.ballDistances[this.index] < 500) {
                    commit();
                }
            }
        } else {
            avoidCollision();
            evaluate();
        }
    }

    private void seekTarget() {
        // offsetX is the horizontal distance from goalX, the middle of the goal; goalY is the goal
        // line.
        int offsetX = Math.abs(this.x - 175);
        int goalX = 175;
        int goalY;
        int distanceY;
        if (BallGame.topTeam != this.team) {
            goalY = 30;
            distanceY = Math.abs(this.y - goalY);
        } else {
            goalY = 520;
            distanceY = Math.abs(this.y - goalY);
        }

        int reposition = 0;
        int recenter = 0;

        if (offsetX > 70 || distanceY > 80) {
            reposition = 1;
        } else if (offsetX + distanceY > 100) {
            reposition = 1;
        } else {
            this.heading = directionTo(goalX, goalY);
            if (this.heading == 2 || this.heading == 6) {
                recenter = 1;
            } else {
                attack();
                return;
            }
        }

        if (reposition != 0) {
            // When BallGame.rndm(40) returns 0 the piece passes to a team-mate instead of walking.
            if (BallGame.rndm(40) == 0) {
                moveToNearest();
            } else {
                moveToward(goalX, goalY);
            }
        }

        if (recenter != 0) {
            if (BallGame.rndm(40) == 0) {
                moveToNearest();
            } else {
                moveToward(175, 275);
            }
        }
        updateClaim();
    }

    /**
     * Turns toward the team-mate chosen by pickTarget and hops the marker there if this piece
     * holds it.
     */
    private void moveToNearest() {
        int seekTargetIndex = pickTarget();
        this.heading = directionTo(
                BallGame.player[seekTargetIndex].centerX(),
                BallGame.player[seekTargetIndex].centerY());
        moveTo(
                BallGame.player[seekTargetIndex].centerX(),
                BallGame.player[seekTargetIndex].centerY());
    }

    public final void updateClaim() {
        // There is no claim while the holder index is 20 or more, while a holder exists and this
        // piece is resting, or while this piece already holds the marker; these early returns
        // leave ballDistances unchanged.
        if (BallGame.cur.heldIndex >= 20) {
            return;
        }
        if (BallGame.cur.heldIndex != -1 && this.moveState == 2) {
            return;
        }
        if (BallGame.cur.heldIndex == this.index) {
            return;
        }
        int distance = distanceSquared(this, BallGame.cur);

        // Both axis gaps must be at most 20, and isReady must be true, which excludes a hop or the
        // first 800 ms of a kick.
        if (distanceX(this, BallGame.cur) <= 20
                && distanceY(this, BallGame.cur) <= 20
                && BallGame.cur.isReady()) {

            if (BallGame.cur.heldIndex == -1) {
                BallGame.cur.selectTarget(this.index);
            } else {
                int direction = directionBetween(
                        centerX(), centerY(),
                        BallGame.cur.centerX(), BallGame.cur.centerY());

                // A steal needs the marker within one step of this piece's heading, with 7 and 0
                // adjacent: heading 3 accepts directions 2, 3 and 4.
                if (direction == this.heading
                        || (direction > 0 && direction - 1 == this.heading)
                        || (direction == 0 && this.heading == 7)
                        || (direction < 7 && direction + 1 == this.heading)
                        || (direction == 7 && this.heading == 0)) {
                    BallGame.cur.selectTarget(this.index);
                }
            }
        }
        BallGame.ballDistances[this.index] = distance;
    }

    public void commit() {
        if (BallGame.cur.heldIndex >= 20) {
            return;
        }
        // update right after the selection snaps the marker onto this piece in the same frame,
        // though selectTarget may still refuse within its 1000 ms window.
        BallGame.cur.selectTarget(this.index);
        BallGame.cur.update();
    }

    public final int evaluate() {
        // In state 1 after tick 10, the distance is recomputed only on every tenth tick and the
        // cached value is returned otherwise.
        if (!(BallGame.state == 1) || BallGame.tickCount <= 10 || BallGame.tickCount % 10 == 0) {
            int sq = distanceSquared(this, BallGame.cur);
            BallGame.ballDistances[this.index] = sq;
            return sq;
        }
        return BallGame.ballDistances[this.index];
    }

    public final void onTurn(int direction) {
        if (direction == -1) {
            return;
        }
        // A turn moves the piece only if moveState was set to 3 beforehand; otherwise the walk
        // counter returns to frame 0.
        if (this.moveState != 3) {
            this.cameraX = 0;
            return;
        }

        int speed = this.frameIndex;
        // The step is offset*speed/3, so an offset of 3 moves exactly frameIndex pixels.
        this.x += Actor.ringOffsets[direction][0] * speed / 3;
        this.y += Actor.ringOffsets[direction][1] * speed / 3;

        if (BallGame.cur.heldIndex == this.index) {
            BallGame.cur.moveState = 3;
        }

        // Resetting to 2 means each further step needs moveState set to 3 again.
        this.moveState = 2;
        this.heading = direction;
        ++this.cameraX;
        if (this.cameraX > Piece.walkFrames.length - 1) {
            this.cameraX = 1;
        }
    }

    public void clampToBounds() {
        if (this.x + this.width > 340) {
            this.x = 340 - this.width;
        }
        if (this.x < 10) {
            this.x = 10;
        }
        if (this.y + this.height > 520) {
            this.y = 520 - this.height;
        }
        if (this.y < 30) {
            this.y = 30;
        }
    }

    public final void attack() {
        if (BallGame.cur.heldIndex == this.index) {
            SoundPlayer.playTrack(1);
            BallGame.cur.moveAlongPath(10, this.heading);
        }
    }

    public final void moveTo(int anchorX, int anchorY) {
        if (BallGame.cur.heldIndex == this.index) {
            BallGame.cur.hopTo(anchorX, anchorY);
        }
    }

    private void avoidCollision() {
        int teamIndex;
        int opponentTeam;

        if (this.team == 3) {
            teamIndex = BallGame.turn;
            opponentTeam = 0;
        } else {
            teamIndex = BallGame.comp;
            opponentTeam = 1;
        }

        // Formation centre: the mid x of the slots named in boundaries[row][0] and [1], and the
        // mid y of those in [2] and [3], taken from BallGame.ballPositions.
        int centerX = (BallGame.ballPositions[BallGame.boundaries[opponentTeam][0]][0]
                + BallGame.ballPositions[BallGame.boundaries[opponentTeam][1]][0]) / 2;
        int centerY = (BallGame.ballPositions[BallGame.boundaries[opponentTeam][2]][1]
                + BallGame.ballPositions[BallGame.boundaries[opponentTeam][3]][1]) / 2;

        if (this.team == 3) {
            // For team 3, stored byte 7 scales the centre's y: 0 gives 2/3 when this team is
            // topTeam and 3/2 otherwise, and 2 gives the reverse, so 300 becomes 200 or 450.
            if (GameStorage.getCachedByte(7) == 0) {
                if (BallGame.topTeam == this.team) {
                    centerY = centerY * 2 / 3;
                } else {
                    centerY = 3 * centerY / 2;
                }
            } else if (GameStorage.getCachedByte(7) == 2) {
                if (BallGame.topTeam == this.team) {
                    centerY = centerY * 3 / 2;
                } else {
                    centerY = 2 * centerY / 3;
                }
            }
        }

        // This slot's offset from the centre is added to the active piece's position, so the
        // formation moves with that piece.
        int targetX = BallGame.ballPositions[this.index][0] - centerX
                + BallGame.player[teamIndex].x;
        int targetY = BallGame.ballPositions[this.index][1] - centerY
                + BallGame.player[teamIndex].y;

        int[] limits = new int[4];
        // Each limit is the target at which a boundary slot, shifted by the same amount, would sit
        // 20 px inside the field edge (10, 340, 30 or 520); past a limit, that axis keeps its
        // current coordinate.
        limits[0] = BallGame.ballPositions[this.index][0]
                - BallGame.ballPositions[BallGame.boundaries[opponentTeam][0]][0]
                + 10 + 20;
        limits[1] = BallGame.ballPositions[this.index][0]
                - BallGame.ballPositions[BallGame.boundaries[opponentTeam][1]][0]
                + 340 - 20;
        limits[2] = BallGame.ballPositions[this.index][1]
                - BallGame.ballPositions[BallGame.boundaries[opponentTeam][2]][1]
                + 30 + 20;
        limits[3] = BallGame.ballPositions[this.index][1]
                - BallGame.ballPositions[BallGame.boundaries[opponentTeam][3]][1]
                + 520 - 20;

        if (targetX < limits[0]) {
            targetX = this.x;
        }
        if (targetX > limits[1]) {
            targetX = this.x;
        }
        if (targetY < limits[2]) {
            targetY = this.y;
        }
        if (targetY > limits[3]) {
            targetY = this.y;
        }

        if (wanderNear(targetX, targetY)) {
            this.cameraX = 0;
        }
    }

    public final int pickTarget() {
        // Uses the same goal line as seekTarget; team 2 searches indices 10..19 and other teams
        // 0..9.
        int targetY = BallGame.topTeam == this.team ? 520 : 30;
        int firstIndex = this.team == 2 ? 10 : 0;
        int bestIndex = this.index;

        // Picks the team-mate closest to the chosen goal line.
        for (int i = firstIndex; i < 10 + firstIndex; ++i) {
            // Seeds the best choice with the first index other than this piece, so this piece is
            // never compared with itself.
            if (bestIndex == this.index && bestIndex != i) {
                bestIndex = i;
            }
            if (i != this.index) {
                // Using <= lets later indices win ties.
                if (Math.abs(BallGame.player[i].y - targetY)
                        <= Math.abs(BallGame.player[bestIndex].y - targetY)) {
                    bestIndex = i;
                }
            }
        }

        if (bestIndex == this.index) {
            bestIndex = 3 * bestIndex / 4 + 1;
        }

        return bestIndex;
    }

    public static final void loadSprite(int n) {
        // A negative slot means the kit is not loaded; it then takes slot 0 if that is empty,
        // otherwise slot 1.
        if (BallGame.imageSlots[n] < 0) {
            if (BallGame.cachedImages[0] == null) {
                BallGame.cachedImages[0] = LocalizedText.loadPatchedImage(
                        "/players/pm.png", 2512,
                        "/players/p.act", n * 772, 772);
                BallGame.imageSlots[n] = 0;
                System.out.println("Set " + n + " to " + 0);
            } else {
                BallGame.cachedImages[1] = LocalizedText.loadPatchedImage(
                        "/players/pm.png", 2512,
                        "/players/p.act", n * 772, 772);
                BallGame.imageSlots[n] = 1;
                System.out.println("Set " + n + " to " + 1);
            }
        }
    }
}
