/*
 * One selectable option: the text shown and the value written under a mask.
 */
package app.fuse;

public class OptionItem {
    public String text = "";
    public int value = 0;
}
