package unnamed;

/**
 * A computer tank in one of the five enemy slots. Its record in /systemData/enemyTanksPro.dat:
 * 0 id, 1 life, 2 attack, 3 defence, 4 critical (percent chance of double damage), 5 speed
 * (pixels a step), 6 fire interval (frames), 7 anim file number (/imData/tank-enemy-n.ani).
 */
public final class EnemyTank extends Tank {
    private final int slot;
    private short hp;
    short attack;
    short defence;
    short critical;
    private short fireInterval;
    private short fireTimer;
    /** How many more times this slot's tank comes, counting the one in play. */
    private byte comings;
    /** Frames left frozen (standing still) and slowed (half speed). */
    short frozen;
    short slowed;
    private Slot gun = new Slot((byte) 0);

    public EnemyTank(int slot) {
        this.slot = slot;
        short[] data = BattleController.getEnemyData(slot);
        maxHp = data[1];
        hp = maxHp;
        attack = data[2];
        defence = data[3];
        critical = data[4];
        speed = (byte) data[5];
        fireInterval = data[6];
        fireTimer = fireInterval;
        side = 0;
        loadAnim("tank-enemy-" + data[7] + ".ani");
        setAnimation(getAnimation(2));
        // Moving unless told otherwise (the tutorial holds its tanks with action 0).
        action = 1;
    }

    public void setLevel(byte level) {
        comings = level;
    }

    public short getHp() {
        return hp;
    }

    /** State 1 = in the fight at full strength (the tutorial brings killed tanks back with it). */
    public void setState(byte state) {
        super.setState(state);
        if (state == 1) {
            hp = maxHp;
        }
    }

    /** The tank also faces the way the anim shows. */
    public void setAnim(int anim, int subType) {
        super.setAnim(anim, subType);
        anim %= 3;
        mode = (byte) (anim == 0 ? 0 : anim == 2 ? 1 : subType == 1 ? 3 : 2);
    }

    /** Drives on in its facing, turns when blocked or now and then, and fires at intervals. */
    protected void update() {
        if (!active) {
            return;
        }
        if (frozen > 0) {
            frozen--;
            return;
        }
        if (slowed > 0) {
            slowed--;
        }
        if (state != 1 || action != 1 || SkillBar.isRunning(3)) {
            return;
        }
        if (animId < 3) {
            face(mode);
        }
        if (!turn(mode, slowed > 0 ? (speed + 1) / 2 : speed) || Display.randomInt(40) == 0) {
            // half the turns head for the hero or the player's base
            int dir = Display.randomInt(4);
            if (Display.randomInt(2) == 0) {
                Tank target = Display.randomInt(2) == 0 ? (Tank) BattleController.playerTank : Vehicle.vehicle;
                int dx = target.posX - posX;
                int dy = target.posY - posY;
                dir = Math.abs(dx) > Math.abs(dy) ? (dx < 0 ? 2 : 3) : (dy < 0 ? 0 : 1);
            }
            face(dir);
        }
        if (--fireTimer <= 0) {
            fireTimer = fireInterval;
            if (gun.state == 0) {
                gun.assign(this);
            }
        }
    }

    // the move anim of a facing
    private void face(int dir) {
        setAnim((dir == 0 ? 0 : dir == 1 ? 2 : 1) + 3, dir == 3 ? 1 : 0);
    }

    void hit(int damage) {
        hp -= damage;
        if (hp <= 0) {
            destroy();
        }
    }

    /** Out of play: counts the kill, and the slot's next tank waits at a spawn for its birth. */
    void destroy() {
        hp = 0;
        active = false;
        state = 0;
        frozen = 0;
        slowed = 0;
        BattleController.killCount++;
        if (--BattleController.enemiesLeft <= 0) {
            BattleController.stageCleared = true;
        }
        BattleController.enemyBornEffects[slot].play(0, 0);
        if (--comings > 0) {
            BattleController.placeTankAtSpawn(this);
            hp = maxHp;
        }
    }

    protected void release() {
        super.release();
        gun.release();
    }
}
