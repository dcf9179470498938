package app.fuse;

/**
 * View tag read by FuseCheckListener to set or clear masked register bits.
 */
public class FuseRegisterTag {
    public int register = 0;
    public int clearMask = 0;
    public String label = "";
    public int setMask = 0;
}
