package unnamed;

/**
 * The player's base: the enemies' shells wear it down, and when it is destroyed the battle is lost.
 */
public final class Vehicle extends Base {
    public static Vehicle vehicle = null;
    private int hp = 2000;

    public Vehicle(int row, int column) {
        super(101, row, column);
    }

    void hit(int damage) {
        Shake.start();
        if (hp > 0 && (hp -= damage) <= 0) {
            BattleController.setTimeUp(true);
            GameCanvas.changeScene((byte) 13);
        }
    }
}
