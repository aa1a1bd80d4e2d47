package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The battle field: the stage's map, the units and shells on it, their moves and hits.
 * A map (/systemData/map<stage>.dat) is 9 lines of 16 characters, one a cell; a cell's code is
 * the character less '0': 0 ground, 1 wall, 2 breakable wall, 5 the player's spawn, 6 an enemy
 * spawn (five, in reading order), 7 the player's base, 8 the exit portal, 9 a landmark,
 * N O P Q (30..33) the tutorial's targets, a..h (49..56) the tutorial's eight enemy spawns.
 * Spawn cells are ground once read. A spawn record is {column, row}.
 */
public final class HitChecker {
    private static HitChecker instance = null;
    private static final int SHELL_SPEED = 12;
    // fill colours of the cell codes 0..9
    private static final int[] COLOURS = {0x3A5A2A, 0x6E6E6E, 0x9A5A2E, 0, 0, 0, 0, 0x2A5AD8, 0x30C8C8, 0xD8B040};
    private byte stage;
    byte[][] cells = null;
    /** The shells in flight (Companion). */
    Vector shots = new Vector();

    public static HitChecker getInstance() {
        if (instance == null) {
            instance = new HitChecker();
        }
        return instance;
    }

    public void load(byte stage) {
        this.stage = stage;
        String[][] rows = Display.loadStringTable("/systemData/map" + stage + ".dat");
        cells = new byte[9][16];
        Base.units.removeAllElements();
        Base.mapObjects.removeAllElements();
        shots.removeAllElements();
        BattleController.enemySpawns = new byte[5][];
        BattleController.customSpawns = new byte[8][];
        BattleController.customMap = new byte[4][];
        int enemies = 0;
        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 16; c++) {
                int code = rows[r][0].charAt(c) - '0';
                byte[] spot = {(byte) c, (byte) r};
                if (code == 5) {
                    BattleController.playerSpawn = spot;
                    code = 0;
                } else if (code == 6) {
                    BattleController.enemySpawns[enemies++] = spot;
                    code = 0;
                } else if (code == 7) {
                    Vehicle.vehicle = new Vehicle(r, c);
                    Base.mapObjects.addElement(Vehicle.vehicle);
                } else if (code == 8) {
                    Base.base = new Base(102, r, c);
                    Base.mapObjects.addElement(Base.base);
                } else if (code == 9) {
                    Base.mapObjects.addElement(new Base(103, r, c));
                } else if (code >= 30 && code <= 33) {
                    BattleController.customMap[code - 30] = new byte[] {(byte) r, (byte) c};
                } else if (code >= 49) {
                    BattleController.customSpawns[code - 49] = spot;
                    code = 0;
                }
                cells[r][c] = (byte) code;
            }
        }
        if (stage == 100) {
            // the tutorial's tanks start at its first five spawns
            System.arraycopy(BattleController.customSpawns, 0, BattleController.enemySpawns, 0, 5);
        }
    }

    /** The stage's static layer: ground, walls and the map's objects, over the whole field. */
    public void drawMap(Graphics g) {
        for (int r = 0; r < 9; r++) {
            for (int c = 0; c < 16; c++) {
                int code = cells[r][c];
                g.setColor(COLOURS[code < 10 ? code : 0]);
                g.fillRect(c * Display.scaleX, r * Display.scaleY, Display.scaleX, Display.scaleY);
                if (code != 0 && code < 10) {
                    // a dark edge sets a cell apart from the ground
                    g.setColor(0x202020);
                    g.drawRect(c * Display.scaleX, r * Display.scaleY, Display.scaleX - 1, Display.scaleY - 1);
                }
            }
        }
    }

    public void paint(Graphics g) {
        int shift = Shake.offset();
        g.drawImage(MenuScreens.backBuffer, shift, 0, Graphics.TOP | Graphics.LEFT);
        for (int i = 0; i < Base.units.size(); i++) {
            Tank tank = (Tank) Base.units.elementAt(i);
            if (tank.active) {
                tank.self.draw(g, tank.posX + shift, tank.posY);
            }
        }
        BattleController.playerTank.draw(g);
        for (int i = 0; i < shots.size(); i++) {
            Companion shell = (Companion) shots.elementAt(i);
            if (shell.active) {
                shell.draw(g, shift);
            }
        }
    }

    public void update() {
        HeroUnit hero = BattleController.playerTank;
        if (BattleController.airSupportActive) {
            for (int i = 0; i < BattleController.enemyTanks.length; i++) {
                if (BattleController.enemyTanks[i].active) {
                    BattleController.enemyTanks[i].destroy();
                }
            }
            BattleController.airSupportActive = false;
        }
        for (int i = 0; i < Base.units.size(); i++) {
            Tank tank = (Tank) Base.units.elementAt(i);
            if (tank.active) {
                tank.animate();
            }
            tank.update();
        }
        for (int i = shots.size() - 1; i >= 0; i--) {
            Companion shell = (Companion) shots.elementAt(i);
            if (shell.active) {
                shell.posX += Direction.dx[shell.dir] * SHELL_SPEED;
                shell.posY += Direction.dy[shell.dir] * SHELL_SPEED;
                if (!strike(shell)) {
                    continue;
                }
                shell.land();
            }
            shots.removeElementAt(i);
        }
        if (!hero.active && hero.getHp() <= 0) {
            // the burst is over: the hero waits at its spawn, whole again, for its next birth
            hero.setPosition(BattleController.playerSpawn[0], BattleController.playerSpawn[1]);
            hero.setHp(hero.getStat(2));
            BattleController.perfectBonus = false;
            BattleController.playerBornAnim.play(0, 0);
            if (stage == 100) {
                // the tutorial plays no birth after its first, so the hero is back at once
                hero.setAnimation(hero.getAnimation(2));
                hero.setActive(true);
            }
        }
    }

    /** Whether the shell hit something; what it hit takes the hit. */
    private boolean strike(Companion shell) {
        int px = shell.posX;
        int py = shell.posY;
        if (px < 0 || py < 0 || px >= 16 * Display.scaleX || py >= 9 * Display.scaleY) {
            return true;
        }
        int r = py / Display.scaleY;
        int c = px / Display.scaleX;
        switch (cells[r][c]) {
            case 1:
            case 9:
                return true;
            case 2:
                cells[r][c] = 0;
                BattleController.drawBackdrop();
                return true;
            case 7:
                if (shell.owner.getSide() != 1) {
                    Vehicle.vehicle.hit(damage(shell, 0));
                }
                return true;
        }
        for (int i = 0; i < Base.units.size(); i++) {
            Tank tank = (Tank) Base.units.elementAt(i);
            if (tank.active && tank.action != 5 && tank.getSide() != shell.owner.getSide()
                    && Math.abs(px - tank.posX) < Tank.SIZE / 2 && Math.abs(py - tank.posY) < Tank.SIZE / 2) {
                if (tank == BattleController.playerTank) {
                    HeroUnit hero = (HeroUnit) tank;
                    // no harm while the hero has just come back or wears the cloak
                    if (!hero.isCoolingDown() && !SkillBar.isRunning(6)) {
                        int hurt = damage(shell, hero.getStat(5));
                        hero.setHp((short) (hero.getHp() - (SkillBar.isRunning(5) ? hurt / 4 : hurt)));
                        Shake.start();
                        if (hero.getHp() <= 0) {
                            hero.setAction((byte) 5);
                        }
                    }
                } else {
                    EnemyTank enemy = (EnemyTank) tank;
                    if (SkillBar.isRunning(1)) {
                        enemy.frozen = 60;
                    }
                    if (SkillBar.isRunning(2)) {
                        enemy.slowed = 120;
                    }
                    enemy.hit(damage(shell, enemy.defence));
                }
                return true;
            }
        }
        return false;
    }

    /** Attack less defence, at least 1; the critical stat is the percent chance of double. */
    private static int damage(Companion shell, int defence) {
        int attack;
        int critical;
        if (shell.owner == BattleController.playerTank) {
            attack = BattleController.playerTank.getStat(4);
            critical = BattleController.playerTank.getStat(9);
        } else {
            attack = ((EnemyTank) shell.owner).attack;
            critical = ((EnemyTank) shell.owner).critical;
        }
        int hurt = attack - defence < 1 ? 1 : attack - defence;
        if (Display.randomInt(100) < critical) {
            hurt *= 2;
        }
        return shell.big ? hurt * 3 : hurt;
    }

    /**
     * Whether tank may stand at (px, py): its box stays on the map, off the blocking cells, and off
     * every other tank in play that it did not overlap already.
     */
    boolean isFree(Tank tank, int px, int py) {
        int half = Tank.SIZE / 2;
        if (px < half || py < half || px + half > 16 * Display.scaleX || py + half > 9 * Display.scaleY) {
            return false;
        }
        for (int r = (py - half) / Display.scaleY; r <= (py + half - 1) / Display.scaleY; r++) {
            for (int c = (px - half) / Display.scaleX; c <= (px + half - 1) / Display.scaleX; c++) {
                int code = cells[r][c];
                if (code == 1 || code == 2 || code == 7 || code == 9) {
                    return false;
                }
            }
        }
        for (int i = 0; i < Base.units.size(); i++) {
            Tank other = (Tank) Base.units.elementAt(i);
            if (other != tank && other.active && Math.abs(px - other.posX) < Tank.SIZE
                    && Math.abs(py - other.posY) < Tank.SIZE && !collides(tank, other)) {
                return false;
            }
        }
        return true;
    }

    /** Drops the stage and releases its units, the hero's instance with them. */
    public void clear() {
        for (int i = 0; i < Base.units.size(); i++) {
            ((Tank) Base.units.elementAt(i)).release();
        }
        Base.units.removeAllElements();
        Base.mapObjects.removeAllElements();
        Base.base = null;
        Vehicle.vehicle = null;
        shots.removeAllElements();
        cells = null;
        // a battle left from the pause menu must not leave the next one paused
        reset();
    }

    /** A paused battle resumes. */
    public static void reset() {
        GameCanvas.paused = false;
    }

    public static boolean collides(Tank a, Tank b) {
        return Math.abs(a.posX - b.posX) < Tank.SIZE && Math.abs(a.posY - b.posY) < Tank.SIZE;
    }
}
