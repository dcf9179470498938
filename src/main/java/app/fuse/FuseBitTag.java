package app.fuse;

/**
 * View tag read by BitToggleListener; bit is the bit number within the section's register.
 */
public class FuseBitTag {
    public int section = 0;
    public int bit = 0;
    public String name = "";
    public String text = "";
    public int defaultValue = 0;

    /**
     * Called by the up button. The tags keep no shared state, so there is nothing to clear.
     */
    public static void reset() {
    }
}
