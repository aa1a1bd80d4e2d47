package unnamed;

/**
 * Everything that stands on the battle map: the hero, the enemy tanks and the map's objects (the
 * player's base, the exit portal, the landmarks). posX/posY is the pixel centre of its box.
 */
public class Tank {
    /** Width and height of a tank's box in pixels, a little under a map cell so it fits a lane. */
    static final int SIZE = 36;

    public int posX, posY;
    /** Pixels a step. */
    public byte speed;
    /** Facing: 0 up, 1 down, 2 left, 3 right. */
    public byte mode;
    /** 0 idle, 1 moving, 5 dying. */
    public byte action;
    public boolean active;
    public byte animId;
    /** 1 = the anim is drawn mirrored. */
    public byte subType;
    public short maxHp;
    public String animFile;
    public Animation self;
    byte type;
    /** 1 the player's (the hero, the map's objects), 0 the enemy's; shells hurt the other side. */
    byte side = 1;
    byte state;
    // playAnim: rounds left of the anim, then the anim that follows
    private int rounds;
    private int nextAnim;
    private int nextSub;

    public void loadAnim(String file) {
        self = Animation.load(file, (byte) 0);
        animFile = file;
    }

    public void initAnim() {
        rounds = 0;
        self.play(animId, subType);
    }

    public void setAnim(int anim, int subType) {
        animId = (byte) anim;
        this.subType = (byte) subType;
        rounds = 0;
        self.play(anim, subType);
    }

    public void playAnim(int anim, int times, int thenAnim, int subType) {
        setAnim(anim, subType);
        rounds = times;
        nextAnim = thenAnim;
        nextSub = subType;
    }

    /** Advances the anim one frame; HitChecker calls it once a frame for a tank in play. */
    final void animate() {
        if (rounds > 0 && self.isLastFrame() && --rounds == 0) {
            setAnim(nextAnim, nextSub);
            return;
        }
        self.update();
    }

    /**
     * Moves step pixels toward dir, one pixel at a time. A blocked tank slides toward the middle
     * of its lane instead, so it can turn into gaps. Returns false when it could not move at all.
     */
    public boolean turn(int dir, int step) {
        HitChecker world = HitChecker.getInstance();
        boolean moved = false;
        for (int i = 0; i < step; i++) {
            int dx = Direction.dx[dir];
            int dy = Direction.dy[dir];
            if (!world.isFree(this, posX + dx, posY + dy)) {
                if (dx == 0) {
                    dx = Display.scaleX / 2 - posX % Display.scaleX;
                    dx = dx > 0 ? 1 : dx < 0 ? -1 : 0;
                    dy = 0;
                } else {
                    dy = Display.scaleY / 2 - posY % Display.scaleY;
                    dy = dy > 0 ? 1 : dy < 0 ? -1 : 0;
                    dx = 0;
                }
                if ((dx == 0 && dy == 0) || !world.isFree(this, posX + dx, posY + dy)) {
                    return moved;
                }
            }
            posX += dx;
            posY += dy;
            moved = true;
        }
        return moved;
    }

    public boolean canAct() {
        return active && action != 5;
    }

    protected void update() {
    }

    protected void release() {
        if (self != null) {
            self.release();
            self = null;
        }
    }

    public int getType() {
        return type;
    }

    public int getSide() {
        return side;
    }

    public byte getRow() {
        return (byte) (posY / Display.scaleY);
    }

    public byte getColumn() {
        return (byte) (posX / Display.scaleX);
    }

    /** True while the tank is in play (born and not yet destroyed). */
    public boolean isSpawned() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /** Idle anim n (0 up, 1 side, 2 down); a birth hands the tank over with anim 2, facing down. */
    public int getAnimation(int n) {
        return n;
    }

    /** Plays idle anim id (0 up, 1 side, 2 down) and faces that way; side faces left. */
    public void setAnimation(int id) {
        mode = (byte) (id == 0 ? 0 : id == 2 ? 1 : 2);
        setAnim(id, 0);
    }

    /** Sets the spot from a spawn record {column, row}: the centre of that cell. */
    public void setPosition(int column, int row) {
        posX = column * Display.scaleX + Display.scaleX / 2;
        posY = row * Display.scaleY + Display.scaleY / 2;
    }

    /** Puts the tank at pixel spot (px, py). */
    public void place(int px, int py) {
        posX = px;
        posY = py;
    }

    public void setState(byte state) {
        this.state = state;
    }

    public void setSpeed(byte speed) {
        this.speed = speed;
    }

    public void setAction(byte action) {
        this.action = action;
    }

    public int getX() {
        return posX;
    }

    public int getY() {
        return posY;
    }
}
