/**
 * Steers one piece in response to BallGame.cur, using two bands split at y 275. think runs each
 * frame: it records its squared distance to cur and does nothing beyond 100 pixels. Within that
 * range it chases cur while cur is inside a band, otherwise follows cur sideways or heads to a
 * home point, and passes cur on when it holds it. init sets position, team, index and sprite
 * before use.
 */
public final class Chaser extends Piece {

    public final void init(int xi, int yi, int teami, int indexi) {
        this.setCenter(xi, yi);
        this.team = teami;
        this.index = indexi;
        if(this.team == 2) {
            // Stored setting byte 0 selects the frame, so it must stay within 0 to 2 to index
            // frameCycle.
            this.frameIndex = frameCycle[GameStorage.getCachedByte(0)];
        }
        else {
            this.frameIndex = frameCycle[2];
        }
        this.selected = false;

        this.loadSprite(16);
    }

    public final void think() {
        int j = distanceSquared(this, BallGame.cur);
        // Stored before the range check, so the entry is refreshed even when the piece is too far
        // to act; 10000 is 100 pixels squared.
        BallGame.ballDistances[this.index] = j;
        if(j > 10000) {
            return;
        }

        if(this.index == 20) {
            if(Math.abs(this.centerX() - BallGame.cur.centerX()) < 30
                    && Math.abs(this.centerY() - BallGame.cur.centerY()) < 30) {
                this.commit();
            }
        }

        // The piece only reacts when cur is loose or held by the other team.
        if(BallGame.cur.heldIndex == -1 || BallGame.player[BallGame.cur.heldIndex].team != this.team) {
            if(this.isInsideArena(BallGame.cur.centerX(), BallGame.cur.centerY())) {
                if(this.moveToward(BallGame.cur.centerX(), BallGame.cur.centerY())) {
                    this.commit();
                }
            }
            else if(BallGame.cur.centerX() < 276 && BallGame.cur.centerX() > 74) {
                this.moveToward(BallGame.cur.centerX(), this.centerY());
            }
            else if(this.y < 275) {
                // The home point is chosen by which side of y 275 the piece's top edge is on; on
                // arrival the piece turns to face cur.
                if(this.moveToward(175, 80)) {
                    this.heading = directionBetween(this.centerX(), this.centerY(),
                            BallGame.cur.centerX(), BallGame.cur.centerY());
                }
                else {
                    this.moveState = 2;
                }
            }
            else if(this.y >= 275) {
                if(this.moveToward(175, 470)) {
                    this.heading = directionBetween(this.centerX(), this.centerY(),
                            BallGame.cur.centerX(), BallGame.cur.centerY());
                }
                else {
                    this.moveState = 2;
                }
            }
        }

        if(BallGame.cur.heldIndex == this.index) {
            int k = this.pickTarget();
            // Pushes cur 10 pixels toward the dividing line at y 275 before it is passed.
            BallGame.cur.y += BallGame.cur.y < 275 ? 10 : -10;

            if(this.team == 2) {
                this.moveTo(BallGame.player[k].centerX(), BallGame.player[k].centerY());
            }
            else {
                BallGame.targ = k;
                BallGame.state = 9;
            }
        }

        this.updateClaim();
    }

    /**
     * The bands are x 74 to 276 and, split at y 275, either y 20 to 100 above or y 450 to 530
     * below; (100, 60) is inside and (100, 300) is not.
     */
    private static boolean isInsideArena(int xi, int yi) {
        if(xi > 276) {
            return false;
        }
        else if(xi < 74) {
            return false;
        }
        else if(yi < 275) {
            if(yi < 20) {
                return false;
            }
            else if(yi > 100) {
                return false;
            }
        }
        else {
            if(yi < 450) {
                return false;
            }
            else if(yi > 530) {
                return false;
            }
        }
        return true;
    }

    /**
     * Keeps the box within tighter limits than isInsideArena: y 30 to 90 above or 460 to 520
     * below, chosen by which side of 275 the top edge is on.
     */
    public final void clampToBounds() {
        if(this.x + this.width > 276) {
            this.x = 276 - this.width;
        }
        if(this.x < 74) {
            this.x = 74;
        }
        if(this.y < 275) {
            if(this.y < 30) {
                this.y = 30;
            }
            if(this.y + this.height > 90) {
                this.y = 90 - this.height;
            }
        }
        else {
            if(this.y < 460) {
                this.y = 460;
            }
            if(this.y + this.height > 520) {
                this.y = 520 - this.height;
            }
        }
    }

}
