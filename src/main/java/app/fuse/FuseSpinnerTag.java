/*
 * Spinner tag holding a register section, its selectable options and the mask the options replace.
 */
package app.fuse;

import java.util.ArrayList;
import java.util.List;

public class FuseSpinnerTag {
    public int section = 0;
    public List<OptionItem> items = new ArrayList<OptionItem>();
    public int mask = 0;
}
