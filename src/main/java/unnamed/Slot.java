package unnamed;

/**
 * A gun's shot: it owns one Companion, the shell it fires, and is taken while that shell flies.
 */
public final class Slot {
    /** 0 free; otherwise taken by a shot. */
    public byte state;
    private Companion companion;

    public Slot(byte state) {
        this.state = state;
        companion = new Companion(0);
        companion.slot = this;
    }

    public Companion getCompanion() {
        return companion;
    }

    /** Fires the shell from the front of the tank; the slot frees itself when the shell lands. */
    public void assign(Tank tank) {
        companion.launch(tank);
        use((byte) 1);
    }

    public void setState(byte state) {
        this.state = state;
    }

    /** Takes the slot for a shot. */
    public void use(byte state) {
        this.state = state;
    }

    public void release() {
        companion.release();
    }
}
