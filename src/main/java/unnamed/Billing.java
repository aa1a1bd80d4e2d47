package unnamed;

// A stand-in for the billing service: it records, never pays.
public final class Billing {
    // The player's recorded spending, kept in the save.
    public static short spentAmount = 0;
    // Set when a purchase should be saved; nothing reads it yet.
    public static boolean pendingSave = false;
}
