public final class Chaser extends Piece {

    public final void spawn(int xi, int yi, int teami, int indexi) {
        this.setCenter(xi, yi);
        this.team = teami;
        this.index = indexi;
        if(this.team == 2) {
            // Team 2's frame comes from cached byte 0 as an index into frameCycle, so that byte
            // must be 0-2.
            this.frameIndex = frameCycle[GameStorage.getCachedByte(0)];
        }
        else {
            this.frameIndex = frameCycle[2];
        }
        this.idle = false;

        this.pause(16);
    }

    public final void think() {
        int j = distanceSquared(this, BallGame.cursor);
        BallGame.ballDistances[this.index] = j;
        // Squared distance; beyond 100 px the piece does nothing this tick, not even animate.
        if(j > 10000) {
            return;
        }

        if(this.index == 20) {
            if(Math.abs(this.centerX() - BallGame.cursor.centerX()) < 30
                    && Math.abs(this.centerY() - BallGame.cursor.centerY()) < 30) {
                this.catchTarget();
            }
        }

        if(BallGame.cursor.pieceIndex == -1 || BallGame.pieces[BallGame.cursor.pieceIndex].team != this.team) {
            if(this.isInsideArena(BallGame.cursor.centerX(), BallGame.cursor.centerY())) {
                if(this.moveToward(BallGame.cursor.centerX(), BallGame.cursor.centerY())) {
                    this.catchTarget();
                }
            }
            else if(BallGame.cursor.centerX() < 276 && BallGame.cursor.centerX() > 74) {
                this.moveToward(BallGame.cursor.centerX(), this.centerY());
            }
            else if(this.y < 275) {
                if(this.moveToward(175, 80)) {
                    this.heading = directionBetween(this.centerX(), this.centerY(),
                            BallGame.cursor.centerX(), BallGame.cursor.centerY());
                }
                else {
                    this.moveState = 2;
                }
            }
            else if(this.y >= 275) {
                if(this.moveToward(175, 470)) {
                    this.heading = directionBetween(this.centerX(), this.centerY(),
                            BallGame.cursor.centerX(), BallGame.cursor.centerY());
                }
                else {
                    this.moveState = 2;
                }
            }
        }

        if(BallGame.cursor.pieceIndex == this.index) {
            int k = this.nearestPieceIndex();
            // Nudges the ball 10 px toward the centre line (y 275) so it leaves the catcher's
            // area.
            BallGame.cursor.y += BallGame.cursor.y < 275 ? 10 : -10;

            if(this.team == 2) {
                this.chaseTo(BallGame.pieces[k].centerX(), BallGame.pieces[k].centerY());
            }
            else {
                BallGame.targetIndex = k;
                BallGame.state = 9;
            }
        }

        this.advanceFrame();
    }

    private static boolean isInsideArena(int xi, int yi) {
        // Two arena zones share x 74-276: top y 20-100 and bottom y 450-530, split at y 275.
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

    public final void clampPosition() {
        if(this.x + this.width > 276) {
            this.x = 276 - this.width;
        }
        if(this.x < 74) {
            this.x = 74;
        }
        // Clamping is slightly tighter than isInsideArena: y 30-90 on top, 460-520 on the bottom.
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
