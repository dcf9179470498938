package app.fuse;

/**
 * One spinner choice; its value is masked by FuseSpinnerTag.mask.
 */
public class OptionItem {
    public String label = "";
    public int value = 0;
}
