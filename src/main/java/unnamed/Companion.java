package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A shell: it flies from a tank's front in the tank's facing until it hits something
 * (HitChecker moves it and checks its hits). One that is not fired just waits.
 */
public final class Companion {
    /** 0 ready, 1 flying. */
    public byte action;
    public boolean active;
    int posX, posY;
    byte dir;
    Tank owner;
    /** Fired while the big-shell card runs: triple damage. */
    boolean big;
    /** The slot that fired it, freed when it lands. */
    Slot slot;
    /** The sequence of the shell anim: 0 plain, 1 big. */
    private int kind;
    private Animation self;

    public Companion(int kind) {
        this.kind = kind;
    }

    public void follow(int x, int y) {
        posX = x;
        posY = y;
    }

    void launch(Tank tank) {
        owner = tank;
        dir = tank.mode;
        big = tank == BattleController.playerTank && SkillBar.isRunning(0);
        follow(tank.posX + Direction.dx[dir] * Tank.SIZE / 2, tank.posY + Direction.dy[dir] * Tank.SIZE / 2);
        if (self == null) {
            self = Animation.load("tank-bullet.ani", (byte) 0);
        }
        self.play(big ? 1 : kind, 0);
        action = 1;
        active = true;
        HitChecker.getInstance().shots.addElement(this);
    }

    void land() {
        action = 0;
        active = false;
        if (slot != null) {
            slot.setState((byte) 0);
        }
    }

    void draw(Graphics g, int shift) {
        self.draw(g, posX + shift, posY);
    }

    void release() {
        active = false;
        if (self != null) {
            self.release();
            self = null;
        }
    }
}
