/**
 * Holds a box's top-left position, size and eight-way heading, and steers it toward points.
 * Distances, directions and arrival all use centres found by integer halving of width and height.
 * Headings run clockwise from 0 for north (y decreasing) to 7 for north-west, and the offset
 * tables share that indexing. moveToward turns the heading gradually and then calls onTurn, which
 * does any actual moving. wanderNear walks toward a remembered random target near an anchor.
 */
public class Actor {

    public int x = 0;
    public int y = 0;
    private int targetX = 0;
    private int targetY = 0;
    public int width = 0;
    public int height = 0;
    public int heading = 0;
    public int frameIndex = 0;
    public int cameraX = 0;
    public int team = 0;
    public int index = 0;
    public int moveState = 2;

    public static final int[][] ringOffsets = new int[][]{{0, -3}, {2, -2}, {3, 0}, {2, 2}, {0, 3}, {-2, 2}, {-3, 0}, {-2, -2}};
    public static final int[][] unitOffsets = new int[][]{{0, -1}, {1, -1}, {1, 0},
            {1, 1}, {0, 1}, {-1, 1}, {-1, 0}, {-1, -1}};
    /**
     * oppositeDir[d] is (d + 4) mod 8, so north-east 1 maps to south-west 5.
     */
    public static final int[] oppositeDir = new int[]{4, 5, 6, 7, 0, 1, 2, 3};
    public static final int[] frameCycle = new int[]{3, 5, 6};

    public static final int distanceX(Actor actor1, Actor actor2) {
        return Math.abs(actor1.x + actor1.width / 2 - (actor2.x + actor2.width / 2));
    }

    public static final int distanceY(Actor actor1, Actor actor2) {
        return Math.abs(actor1.y + actor1.height / 2 - (actor2.y + actor2.height / 2));
    }

    /**
     * Kept squared to avoid a square root: centres (10,20) and (13,24) give 9 + 16 = 25, and
     * callers compare the result against squared limits.
     */
    public static final int distanceSquared(Actor actor1, Actor actor2) {
        int i = Math.abs(actor1.x + actor1.width / 2 - (actor2.x + actor2.width / 2));
        int j = Math.abs(actor1.y + actor1.height / 2 - (actor2.y + actor2.height / 2));
        return i * i + j * j;
    }

    public static final int distanceSquaredTo(Actor actor1, int i, int j) {
        int k = Math.abs(actor1.x + actor1.width / 2 - i);
        int l = Math.abs(actor1.y + actor1.height / 2 - j);
        return k * k + l * l;
    }

    private static int squaredDistance(int iA, int jA, int iB, int jB) {
        int k = Math.abs(iA - iB);
        int l = Math.abs(jA - jB);
        return k * k + l * l;
    }

    /**
     * Called by moveToward on each step with the chosen heading; this version does nothing, so a
     * plain Actor turns without moving.
     */
    public void onTurn(int heading){

    }

    /**
     * Off screen only when the box lies wholly outside the 128 by 128 view whose corner is
     * BallGame.camx, camy; a box that only touches an edge counts as visible.
     */
    public final boolean isOnScreen() {
        if(this.x + this.width < BallGame.camx
                || this.y + this.height < BallGame.camy
                || this.x > BallGame.camx + 128
                || this.y > BallGame.camy + 128) {
            return false;
        }
        return true;
    }

    public final void setCenter(int cx, int cy) {
        this.x = cx - this.width / 2;
        this.y = cy - this.height / 2;
    }

    public final int centerX() {
        return this.x + this.width / 2;
    }

    public final int centerY() {
        return this.y + this.height / 2;
    }

    public final int directionTo(int tx, int ty) {
        return directionBetween(this.centerX(), this.centerY(), tx, ty);
    }

    public static final int directionBetween(int fromX, int fromY, int toX, int toY) {
        final int deltaX = toX - fromX;
        final int deltaY = toY - fromY;
        // Identical points land here and give 6.
        if (deltaY == 0) {
            if (deltaX > 0) {
                return 2;//E   
            }
            return 6;//W   
        }

        if (deltaX == 0) {
            if (deltaY > 0) {
                return 4; //S   
            }
            return 0;  //N  
        }
        // The ratio |dx|/|dy| is scaled by 100. For example, dx=9 and dy=10 gives 90, which is
        // diagonal; 80 exactly falls to north or south and 120 exactly to east or west.
        int k = Math.abs(deltaX * 100) / Math.abs(deltaY);
        if (k > 80 && k < 120) {
            if (deltaX > 0 && deltaY < 0) {
                return 1; //NE   
            }
            if (deltaX > 0 && deltaY > 0) {
                return 3;//SE   
            }
            if (deltaX < 0 && deltaY > 0) {
                return 5;//SW 
            }
            return 7;//NW  
        }
        if (k <= 80) {
            if (deltaY > 0) {
                return 4; //S   
            }
            return 0;  //N  
        }
        if (deltaX > 0) {
            return 2;//E   
        }
        return 6;//W    
    }

    public final boolean moveToward(int toX, int toY) {
        // Both axes must be strictly within 10 pixels; on arrival heading and moveState are left
        // as they were.
        if (Math.abs(this.centerX() - toX) < 10 && Math.abs(this.centerY() - toY) < 10) {
            return true;
        }
        final int newHeading = directionBetween(this.centerX(), this.centerY(), toX, toY);
        // The second half is true whenever the new heading equals the current one or is more than
        // one step away. A one-step difference, 7 and 0 included, goes to the else branch, where
        // the heading changes only on a 1-in-20 roll.
        if (this.team != 3 && (this.team != 2 || BallGame.state == 1) && newHeading == this.heading
                || (newHeading != 0 || this.heading != 7) && (newHeading != 7 || this.heading != 0) && newHeading + 1 != this.heading && newHeading - 1 != this.heading) {
            // Headings two steps apart turn halfway: 0 and 6 meet at 7, 7 and 1 meet at 0, and 2
            // and 4 average to 3. Wider gaps snap straight to the new heading.
            if (newHeading == 0 && this.heading == 6 || newHeading == 6 && this.heading == 0) {
                this.heading = 7;
            } else if (newHeading == 7 && this.heading == 1 || newHeading == 1 && this.heading == 7) {
                this.heading = 0;
            } else if (this.heading != newHeading + 2 && this.heading != newHeading - 2) {
                this.heading = newHeading;
            } else {
                this.heading = (this.heading + newHeading) / 2;
            }
        } else if (BallGame.rndm(20) == 0) {
            this.heading = newHeading;
        }
        this.moveState = 3;
        // Records which side of the target the centre is on before the step; a centre exactly on
        // the target counts as -1.
        int signX = this.centerX() - toX > 0 ? 1 : -1;
        int signY = this.centerY() - toY > 0 ? 1 : -1;
        onTurn(heading);
        int dirX = this.centerX() - toX > 0 ? 1 : -1;
        int dirY = this.centerY() - toY > 0 ? 1 : -1;
        // A flipped sign means onTurn overshot, so that axis is pinned to the target. For example,
        // a centre at 100 aiming at 105 gives -1 before the step, a step to 108 gives +1, and x is
        // reset to 105.
        if (signX == -dirX) {
            this.setCenter(toX, this.centerY());
        }
        if (signY == -dirY) {
            this.setCenter(this.centerX(), toY);
        }
        return false;
    }

    public final boolean wanderNear(int i, int j) {
        // The stored target is kept while it lies within 30 pixels (900 squared) of the anchor;
        // otherwise a new one is drawn around the anchor.
        if (squaredDistance(this.targetX, this.targetY, i, j) < 900) {
            return this.moveToward(this.targetX, this.targetY);
        }
        this.targetX = BallGame.rndm(60) - 30 + i;
        // Target limits are x from 10 to 340 - width and y from 30 to 520 - height; with anchor x
        // 330 and width 20, a draw of 345 becomes 320.
        if (this.targetX + this.width > 340) {
            this.targetX = 340 - this.width;
        } else if (this.targetX < 10) {
            this.targetX = 10;
        }
        this.targetY = BallGame.rndm(60) - 30 + j;
        if (this.targetY + this.height > 520) {
            this.targetY = 520 - this.height;
        } else if (this.targetY < 30) {
            this.targetY = 30;
        }
        return this.moveToward(this.targetX, this.targetY);
    }
}
