/*
 * Checkbox tag holding a register section, bit mask, label text and the value written.
 */
package app.fuse;

public class FuseRegisterTag {
    public int section = 0;
    public int mask = 0;
    public String text = "";
    public int value = 0;
}
