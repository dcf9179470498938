/*
 * Lets the user pick a microcontroller description from the app's Fuse asset folder, builds a
 * screen of checkboxes and drop-downs from it, and keeps three fuse bytes in step with those
 * controls. showDeviceDialog parses the chosen XML into three per-section maps and computes
 * default bytes from the bit defaults. It then rebuilds the view list and calls refreshFuseViews,
 * which reads lowFuse, highFuse and extFuse back into every tagged control and into the three hex
 * text fields. The tag on each control links it to a section and to its mask or bit, and the
 * listener objects on the controls are given the activity itself. The options menu restores
 * defaults, toggles a favourite kept as a colon-separated string in shared preferences, and shows
 * an avrdude command built from the current bytes.
 */
package xyz.fendetix.avrfusecalculator;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;

import app.fuse.BitToggleListener;
import app.fuse.DismissListener;
import app.fuse.FuseBitTag;
import app.fuse.FuseCheckListener;
import app.fuse.FuseRegisterTag;
import app.fuse.FuseSpinnerListener;
import app.fuse.FuseSpinnerTag;
import app.fuse.FuseValueListener;
import app.fuse.HexKeyboard;
import app.fuse.KeyboardClickListener;
import app.fuse.KeyboardFocusListener;
import app.fuse.NoKeyboardTouchListener;
import app.fuse.OptionItem;
import app.fuse.rate.RateDialogRunnable;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import me.chayan.avrfusecalculator.R;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * State lives in public fields, and the listener objects attached to the controls are built with a
 * reference to this activity.
 */
public class AVRFuseActivity extends AppCompatActivity {

    /**
     * Used as the log tag when listing the Fuse assets fails.
     */
    public static final String TAG = AVRFuseActivity.class.getSimpleName();
    /**
     * Bit entries keyed by section name; a key exists only for sections present in the loaded
     * device file, and the Extended key decides whether the extended field is visible and whether
     * efuse appears in the avrdude command.
     */
    public HashMap<String, List<FuseBitTag>> fuses = new HashMap<>();
    /**
     * Drop-down entries per section, each a mask plus the items whose values that masked field may
     * take.
     */
    public HashMap<String, List<FuseSpinnerTag>> listOptions = new HashMap<>();
    /**
     * Feature checkboxes per section, each counted as on when the section byte masked with its
     * mask equals its value.
     */
    public HashMap<String, List<FuseRegisterTag>> checkOptions = new HashMap<>();

    /**
     * Serves both as the XML element names searched in a device file and as the index order 0, 1,
     * 2 stored in each tag's section and used by getFuseValue and setFuseValue.
     */
    public String[] sections = new String[]{"Low", "High", "Extended"};
    /**
     * Holds the asset name without its .xml suffix, the same form stored in the favourites string.
     */
    public String deviceName;
    /**
     * Whether deviceName is in the favourites string; it selects the menu icon and the direction
     * of the favourite toggle.
     */
    public boolean favorite = false;
    /**
     * Current and default bytes for each section; the defaults are rebuilt from the bit defaults
     * on every device load and copied back by Restore Default.
     */
    public int extFuse = 0;
    public int defaultExtFuse = 0;
    public int highFuse = 0;
    public int defaultHighFuse = 0;
    public int lowFuse = 0;
    public int defaultLowFuse = 0;
    public Toolbar toolbar;


    /**
     * Opens a modal dialog with a hex keypad for typing one fuse byte; the index 1, 2 or 3
     * supplied by the low, high and extended fields is passed unchanged to FuseValueListener,
     * which handles the Ok button.
     */
    public static void showFuseInputDialog(final AVRFuseActivity activity, int index) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View myView = inflater.inflate(R.layout.enter_fuse, null);

        KeyboardView kv = myView.findViewById(R.id.keyboardview); //popup keypad


        kv.setKeyboard(new Keyboard(activity, R.xml.hexkeyboard));
        kv.setPreviewEnabled(false);
        // Keeps the system soft keyboard hidden so input comes from the keypad view in the
        // inflated layout.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        final HexKeyboard keyboard = new HexKeyboard(activity, myView, R.id.keyboardview, R.xml.hexkeyboard);
        // Searches the keyboard's container when one is set and the activity otherwise, then
        // retries in the activity if the first lookup found nothing.
        EditText valueEditText = (AppCompatEditText) (keyboard.container == null
                ? keyboard.activity.findViewById(R.id.fuse_value)
                : keyboard.container.findViewById(R.id.fuse_value));
        if (valueEditText == null) {
            valueEditText = (AppCompatEditText) keyboard.activity.findViewById(R.id.fuse_value);
        }
        valueEditText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // All three listeners share the one HexKeyboard instance built above.
        valueEditText.setOnFocusChangeListener(new KeyboardFocusListener(keyboard));
        valueEditText.setOnClickListener(new KeyboardClickListener(keyboard));
        valueEditText.setOnTouchListener(new NoKeyboardTouchListener(keyboard));

        // Not cancelable, so the dialog closes only through Ok or Cancel.
        new AlertDialog.Builder(activity).setView(myView).setTitle("Enter fuse value").setPositiveButton("Ok", new FuseValueListener(activity, myView, index))
                .setNegativeButton("Cancel", new DismissListener(activity)).setCancelable(false).show();
    }


    /**
     * Pushes the three current bytes into every control in the fuse list, choosing how to read
     * each one from the class of its tag, then rewrites the hex fields; untagged children such as
     * section headers are skipped.
     */
    public void refreshFuseViews() {
        LinearLayout fuseList = findViewById(R.id.fuselist);
        for (int i = 0; i < fuseList.getChildCount(); i++) {
            View v = fuseList.getChildAt(i);
            if (v.getTag() == null) {
                continue;
            }
            if (v.getTag().getClass().equals(FuseBitTag.class)) {
                FuseBitTag fo = (FuseBitTag) v.getTag();
                CheckBox cb = (CheckBox) v;
                // Shift binds tighter than &, so this tests bit fo.bit of the section byte; the
                // box is checked when that bit is 0, e.g. bit 7 of 0x62 is 0, so it shows checked.
                boolean bitIsOneToProgram = ((1 << fo.bit & getFuseValue(fo.section)) != 0);
                cb.setChecked(!bitIsOneToProgram);
            }
            if (v.getTag().getClass().equals(FuseRegisterTag.class)) {
                FuseRegisterTag fo = (FuseRegisterTag) v.getTag();
                CheckBox cb = (CheckBox) v;
                // On only when every masked bit matches; with mask 0x0F and value 0x02, the byte
                // 0x62 masks to 0x02 and the box is checked.
                boolean isChecked = ((getFuseValue(fo.section) & fo.mask) == fo.value);
                cb.setChecked(isChecked);
            }
            if (v.getTag().getClass().equals(FuseSpinnerTag.class)) {
                FuseSpinnerTag fo = (FuseSpinnerTag) v.getTag();
                Spinner sp = (Spinner) v;
                int value = getFuseValue(fo.section) & fo.mask;
                // Selects the first item whose value equals the masked byte, or item 0 when none
                // does.
                int selectedOption = 0;
                for (int s = 0; s < fo.items.size(); s++) {
                    if (fo.items.get(s).value == value) {
                        selectedOption = s;
                        break;
                    }
                }
                sp.setSelection(selectedOption);
            }
        }

        EditText low = findViewById(R.id.low_fuse);
        EditText high = findViewById(R.id.high_fuse);
        final EditText ext = findViewById(R.id.ext_fuse);
        // Two uppercase hex digits with a prefix, e.g. 98 becomes 0x62 and 5 becomes 0x05.
        String fuseValue = String.format("0x%02X", lowFuse);
        low.setText(fuseValue);
        low.setTextSize(16);
        // Not focusable, so a tap reaches the click listener that opens the keypad dialog instead
        // of editing the text in place.
        low.setFocusable(false);
        low.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFuseInputDialog(AVRFuseActivity.this, 1);
            }
        });


        fuseValue = String.format("0x%02X", highFuse);
        high.setText(fuseValue);
        high.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFuseInputDialog(AVRFuseActivity.this, 2);
            }
        });
        high.setTextSize(16);
        high.setFocusable(false);


        fuseValue = String.format("0x%02X", extFuse);
        ext.setText(fuseValue);
        ext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFuseInputDialog(AVRFuseActivity.this, 3);
            }
        });
        ext.setTextSize(16);
        ext.setFocusable(false);
        // Invisible rather than gone, so the field and its label keep their space in the layout
        // when the device has no Extended section.
        if (fuses.containsKey("Extended")) {
            ext.setVisibility(View.VISIBLE);
            findViewById(R.id.ext_fuse_txt).setVisibility(View.VISIBLE);
        } else {
            ext.setVisibility(View.INVISIBLE);
            findViewById(R.id.ext_fuse_txt).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds a non-cancelable device picker listing the favourites followed by every asset under
     * Fuse; on Select it loads that device file and rebuilds the whole fuse screen.
     */
    public void showDeviceDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getString(R.string.select_device));

        final Spinner spinner = new Spinner(this, Spinner.MODE_DIALOG);

        AssetManager assetManager = getAssets();

        List<String> files = new ArrayList<>();
        try {
            // A failure to list assets is only logged, and the picker then shows the favourites
            // alone.
            String list[] = assetManager.list("Fuse");
            if (list != null) {
                files.addAll(Arrays.asList(list));
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.v(TAG, "List error: Fuse");
        }


        SharedPreferences prefs = getSharedPreferences("AVRFuse", Activity.MODE_PRIVATE);
        String currentFavorites = prefs.getString("favorites", "");

        // Strips trailing and then leading colons so split yields no empty edge entries;
        // setFavorite writes a colon after every name.
        while (currentFavorites.length() > 0
                && currentFavorites.endsWith(":")) {
            currentFavorites = currentFavorites.substring(0,
                    currentFavorites.length() - 1);
        }

        while (currentFavorites.length() > 0
                && currentFavorites.startsWith(":")) {
            currentFavorites = currentFavorites.substring(1);
        }

        final String currFav[] = currentFavorites.split(":");
        // An empty string splits into a single empty entry, so a lone entry shorter than three
        // characters after trimming counts as no favourites.
        final boolean hasFavorites = !(currFav.length == 1 && currFav[0].trim().length() < 3);

        List<String> filesList = new ArrayList<>();
        if (hasFavorites) {
            // Favourites are not removed from the asset list, so each favourite appears twice:
            // highlighted at the top and again in its normal place.
            filesList.addAll(Arrays.asList(currFav));
        }

        for (int i = 0; i < files.size(); i++) {
            filesList.add(files.get(i));
        }

        final String fileArray[] = new String[filesList.size()];
        for (int i = 0; i < filesList.size(); i++) {
            // Removes .xml from each name, e.g. m.xml shows as m; the suffix is added back when
            // the asset is opened.
            fileArray[i] = filesList.get(i).replace(".xml", "");
        }

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
                this,
                R.layout.simple_spinner_item_dialog,
                fileArray) {

            @Override
            public boolean isEnabled(int position) {
                return true;
            }

            @Override
            public boolean areAllItemsEnabled() {
                return false;
            }

            // shows favorites as bold entries at the top
            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                View mView = convertView;
                if (mView == null) {
                    mView = LayoutInflater.from(parent.getContext()).inflate(
                            R.layout.spinner_dropdown_item, parent, false);
                }
                CheckedTextView mTextView = mView.findViewById(R.id.text1);

                // Positions below the favourites count hold the favourites because they were added
                // first; rows may be recycled, so both branches set the color.
                if (position < currFav.length && hasFavorites) {
                    //favorites
                    mTextView.setTextColor(getResources().getColor(R.color.colorAccent));
                    mTextView.setText(Html.fromHtml("<b>" + fileArray[position] + "</b>"));
                } else {
                    mTextView.setText(fileArray[position]);
                    mTextView.setTextColor(getResources().getColor(R.color.md_grey_900));
                }
                return mView;
            }
        };
        spinner.setAdapter(
                spinnerArrayAdapter
        );
        dialog.setView(spinner);

        dialog.setPositiveButton(getString(R.string.select_btn),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // deviceName is the bare name. It is compared with favorites and
                        // re-suffixed when the asset is opened.
                        deviceName = fileArray[spinner.getSelectedItemPosition()];

                        // Emptied before parsing so a device without an Extended section keeps
                        // none of the previous device's entries.
                        fuses.clear();
                        checkOptions.clear();
                        listOptions.clear();

                        SharedPreferences prefs = getSharedPreferences("AVRFuse", Activity.MODE_PRIVATE);
                        // A missing preference defaults to a lone colon, which splits into no
                        // entries and leaves favorite false.
                        String currentFavorites = prefs.getString("favorites", ":");
                        String currFav[] = currentFavorites.split(":");

                        favorite = false;
                        for (String fav : currFav) {
                            if (fav.equals(deviceName)) {
                                favorite = true;
                                break;
                            }
                        }

                        boolean success = true;
                        try {

                            final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                            final DocumentBuilder builder = factory.newDocumentBuilder();

                            // Any failure from here on, from a missing asset to a malformed number
                            // or an element with no text child, is caught below and reopens the
                            // picker.
                            final Document document = builder.parse(getAssets().open("Fuse/" + deviceName + ".xml"));

                            final Element rootElement = document.getDocumentElement();
                            for (int i = 0; i < sections.length; i++) {
                                // getElementsByTagName searches all descendants and only the first
                                // match is read; a section with no such element gets no key in any
                                // of the three maps.
                                final NodeList nodes = rootElement.getElementsByTagName(sections[i]);
                                if (nodes.getLength() == 0) {
                                    continue;
                                }
                                final Node firstNode = nodes.item(0);
                                final NodeList childNodes = firstNode.getChildNodes();

                                final List<FuseBitTag> fuse = new ArrayList<>();
                                final List<FuseRegisterTag> opt = new ArrayList<>();
                                final List<FuseSpinnerTag> list = new ArrayList<>();
                                for (int n = 0; n < childNodes.getLength(); n++) {
                                    Node n2 = childNodes.item(n);

                                    if (n2.getNodeName().equals("Fuse")) {
                                        FuseBitTag fob = new FuseBitTag();

                                        // The section index, not its name, is stored so later code
                                        // can pass it straight to getFuseValue.
                                        fob.section = i;
                                        final NodeList internalNodes = n2.getChildNodes();
                                        for (int i2 = 0; i2 < internalNodes.getLength(); i2++) {
                                            final Node n3 = internalNodes.item(i2);
                                            final String name = n3.getNodeName();
                                            if (name.equals("ID")) {
                                                // ID and Default are parsed as decimal; Default is
                                                // later shifted left by this bit position when the
                                                // default byte is built.
                                                fob.bit = Integer.parseInt(n3.getFirstChild().getNodeValue());
                                            }
                                            if (name.equals("Name")) {
                                                fob.name = n3.getFirstChild().getNodeValue();
                                            }
                                            if (name.equals("Text")) {
                                                fob.text = n3.getFirstChild().getNodeValue();
                                            }
                                            if (name.equals("Default")) {
                                                fob.defaultValue = Integer.parseInt(n3.getFirstChild().getNodeValue());
                                            }
                                        }
                                        fuse.add(fob);
                                    }
                                    if (n2.getNodeName().equals("Option")) {
                                        FuseRegisterTag ro = new FuseRegisterTag();
                                        ro.section = i;

                                        final NodeList internalNodes = n2.getChildNodes();
                                        for (int i2 = 0; i2 < internalNodes.getLength(); i2++) {
                                            final Node n3 = internalNodes.item(i2);
                                            final String name = n3.getNodeName();
                                            if (name.equals("Text")) {
                                                ro.text = n3.getFirstChild().getNodeValue().trim();
                                            }
                                            if (name.equals("Mask")) {
                                                // Hex text with an optional lowercase 0x prefix,
                                                // e.g. 0x1F parses to 31.
                                                ro.mask = Integer.parseInt(n3.getFirstChild().getNodeValue().replace("0x", ""), 16);
                                            }
                                            if (name.equals("Value")) {
                                                ro.value = Integer.parseInt(n3.getFirstChild().getNodeValue().replace("0x", ""), 16);
                                            }
                                        }
                                        // Options whose trimmed text has five characters or fewer
                                        // get no checkbox.
                                        if (ro.text.length() > 5) {
                                            opt.add(ro);
                                        }
                                    }

                                    if (n2.getNodeName().equals("List")) {
                                        FuseSpinnerTag ro = new FuseSpinnerTag();
                                        ro.section = i;

                                        final NodeList internalNodes = n2.getChildNodes();
                                        for (int i2 = 0; i2 < internalNodes.getLength(); i2++) {
                                            final Node n3 = internalNodes.item(i2);
                                            final String name = n3.getNodeName();

                                            if (name.equals("Mask")) {
                                                ro.mask = Integer.parseInt(n3.getFirstChild().getNodeValue().replace("0x", ""), 16);
                                            }
                                            if (name.equals("Item")) {
                                                OptionItem oi = new OptionItem();
                                                final NodeList internalNodes2 = n3.getChildNodes();
                                                for (int i3 = 0; i3 < internalNodes2.getLength(); i3++) {
                                                    final Node n4 = internalNodes2.item(i3);
                                                    final String name2 = n4.getNodeName();

                                                    if (name2.equals("Text")) {
                                                        oi.text = n4.getFirstChild().getNodeValue().trim();
                                                    }
                                                    if (name2.equals("Value")) {
                                                        oi.value = Integer.parseInt(n4.getFirstChild().getNodeValue().replace("0x", ""), 16);
                                                    }
                                                }
                                                // Items keep document order, which is the spinner
                                                // position refreshFuseViews selects by.
                                                ro.items.add(oi);
                                            }
                                        }
                                        list.add(ro);
                                    }
                                }
                                // Lists are stored even when empty, so containsKey is true for
                                // every section element found in the file.
                                fuses.put(sections[i], fuse);
                                checkOptions.put(sections[i], opt);
                                listOptions.put(sections[i], list);
                            }
                        } catch (Exception e) {
                            success = false;
                        }
                        // The picker is shown again until a device loads, and the maps may still
                        // hold the sections parsed before the failure.
                        if (!success) {
                            showDeviceDialog();
                            return;
                        }
                        LinearLayout fuseList = findViewById(R.id.fuselist);
                        fuseList.removeAllViews();

                        // read defaults
                        defaultLowFuse = 0;
                        // Each default byte is the sum of defaultValue shifted by its bit, e.g.
                        // bits 7 and 6 defaulting to 1 give 0x80 + 0x40 = 0xC0; bits with no Fuse
                        // element stay 0.
                        defaultHighFuse = 0;
                        defaultExtFuse = 0;

                        if (fuses.containsKey("Low")) {
                            List<FuseBitTag> fo = fuses.get("Low");
                            for (int ko = 0; ko < fo.size(); ko++) {
                                defaultLowFuse += ((fo.get(ko).defaultValue << fo.get(ko).bit));
                            }
                        }
                        if (fuses.containsKey("High")) {
                            List<FuseBitTag> fo = fuses.get("High");
                            for (int ko = 0; ko < fo.size(); ko++) {
                                defaultHighFuse += ((fo.get(ko).defaultValue << fo.get(ko).bit));
                            }
                        }
                        if (fuses.containsKey("Extended")) {
                            List<FuseBitTag> fo = fuses.get("Extended");
                            for (int ko = 0; ko < fo.size(); ko++) {
                                defaultExtFuse += ((fo.get(ko).defaultValue << fo.get(ko).bit));
                            }
                        }

                        // Every newly selected device therefore starts from its default bytes.
                        lowFuse = defaultLowFuse;
                        highFuse = defaultHighFuse;
                        extFuse = defaultExtFuse;

                        // heading
                        fuseList.addView(createHeaderView(getString(R.string.features)));
                        // Feature checkboxes from all sections go under one heading, each tagged
                        // with its FuseRegisterTag; the state is set before the listener is
                        // attached, so building the list does not call FuseCheckListener.
                        for (int r = 0; r < sections.length; r++) {
                            if (checkOptions.containsKey(sections[r])) {
                                List<FuseRegisterTag> h = checkOptions.get(sections[r]);
                                for (int i = 0; i < h.size(); i++) {
                                    CheckBox cb = new CheckBox(AVRFuseActivity.this);
                                    cb.setText(h.get(i).text);
                                    cb.setTag(h.get(i));
                                    cb.setChecked((getFuseValue(r) & h.get(i).mask) == h.get(i).value);
                                    cb.setOnCheckedChangeListener(new FuseCheckListener(AVRFuseActivity.this));
                                    fuseList.addView(cb);
                                }
                            }
                        }

                        // drop downs
                        for (int section = 0; section < sections.length; section++) {
                            if (listOptions.containsKey(sections[section])) {
                                List<FuseSpinnerTag> options = listOptions.get(sections[section]);
                                for (int i = 0; i < options.size(); i++) {
                                    Spinner dFieldSpinner = new Spinner(AVRFuseActivity.this, Spinner.MODE_DIALOG);
                                    List<String> spinnerArray = new ArrayList<>();
                                    for (int k = 0; k < listOptions.get(sections[section]).get(i).items.size(); k++) {
                                        spinnerArray.add(listOptions.get(sections[section]).get(i).items.get(k).text);
                                    }

                                    final String memfields[] = new String[spinnerArray.size()];
                                    for (int q = 0; q < spinnerArray.size(); q++) {
                                        // Removes line breaks, collapses runs of spaces and starts
                                        // a new line before each bracket, e.g. "Int RC
                                        // [Default]" becomes "Int RC \r\n[Default]".
                                        memfields[q] = spinnerArray.get(q).replace("\n", "").replace("\r", "").replaceAll("( )+", " ").replace("[", "\r\n[");
                                    }
                                    ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(AVRFuseActivity.this, R.layout.simple_spinner_item, memfields);
                                    spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
                                    dFieldSpinner.setAdapter(spinnerArrayAdapter);
                                    dFieldSpinner.setTag(listOptions.get(sections[section]).get(i));
                                    // Spinners start at position 0 here; refreshFuseViews selects
                                    // the matching item at the end.
                                    dFieldSpinner.setOnItemSelectedListener(new FuseSpinnerListener(AVRFuseActivity.this));

                                    fuseList.addView(dFieldSpinner);
                                }
                            }
                        }

                        // options
                        for (String section : sections) {
                            if (fuses.containsKey(section)) {
                                // Each section present gets its own header, followed by one
                                // checkbox per bit tagged with its FuseBitTag.
                                fuseList.addView(createHeaderView(section + " Fuse"));
                                List<FuseBitTag> fos = fuses.get(section);
                                for (int ko = 0; ko < fos.size(); ko++) {
                                    CheckBox cb = new CheckBox(AVRFuseActivity.this);
                                    cb.setText(fos.get(ko).name + "\r\n" + fos.get(ko).text);
                                    // on are zero
                                    cb.setChecked(fos.get(ko).defaultValue == 0);
                                    cb.setTag(fos.get(ko));
                                    cb.setOnCheckedChangeListener(new BitToggleListener(AVRFuseActivity.this));
                                    fuseList.addView(cb);
                                }
                            }
                        }

                        // invalidateOptionsMenu makes onPrepareOptionsMenu redraw the favourite
                        // icon for the new device.
                        toolbar.setTitle(deviceName);
                        invalidateOptionsMenu();

                        findViewById(R.id.header).setVisibility(View.VISIBLE);
                        // Runs only after every control is tagged and added, since it walks the
                        // fuse list and dispatches on each tag's class.
                        refreshFuseViews();
                    }
                });

        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);

        final SharedPreferences prefs = getSharedPreferences("avr_fuse_apprater", Activity.MODE_PRIVATE);
        // Once dontshowagain is true, the counters are no longer updated.
        if (!prefs.getBoolean("dontshowagain", false)) {
            SharedPreferences.Editor editor = prefs.edit();

            // Increment launch counter
            long launch_count = prefs.getLong("launch_count", 0) + 1;
            editor.putLong("launch_count", launch_count);

            // Get date of first launch
            Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
            // The first-launch time is stored only when no value has been saved yet.
            if (date_firstLaunch == 0) {
                date_firstLaunch = System.currentTimeMillis();
                editor.putLong("date_firstlaunch", date_firstLaunch);
            }

            // Wait for at least 4 launches and 3 days before opening
            if (launch_count >= 4) {
                // Three days is 1000 * 60 * 60 * 24 * 3 = 259,200,000 ms, which still fits in an
                // int.
                if (System.currentTimeMillis() >= date_firstLaunch + (1000 * 60 * 60 * 24 * 3)) {
                    // open the rating dialog
                    Handler handler = new Handler();
                    // The runnable gets this same editor and runs 500 ms later on the thread that
                    // created the Handler, after the apply below has saved the counters.
                    handler.postDelayed(new RateDialogRunnable(AVRFuseActivity.this, editor), 500);
                }
            }

            editor.apply();
        }
        this.showDeviceDialog();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case 2: {
                String favoritename;
                // Toggles membership, persists it through setFavorite, then has the icon redrawn.
                if (favorite) {
                    setFavorite(false);
                    favoritename = " is removed from favourite.";
                    Snackbar.make(toolbar, deviceName + favoritename, Snackbar.LENGTH_SHORT).show();
                } else {
                    setFavorite(true);
                    favoritename = " is added to favourite.";
                    Snackbar.make(toolbar, deviceName + favoritename, Snackbar.LENGTH_SHORT).show();
                }
                invalidateOptionsMenu();


                break;
            }
            case 4: {
                // Copies back the bytes computed at device load; the setChecked and setSelection
                // calls in refreshFuseViews can call the controls' listeners wherever a state
                // changes.
                lowFuse = defaultLowFuse;
                highFuse = defaultHighFuse;
                extFuse = defaultExtFuse;

                refreshFuseViews();
                break;
            }
            case 5: {
                // Lowercase hex, e.g. bytes 0x62 and 0xD9 give -U lfuse:w:0x62:m -U
                // hfuse:w:0xd9:m; efuse is appended only when the device has an Extended section.
                String s = "-U lfuse:w:" + String.format("0x%02x", lowFuse) + ":m -U hfuse:w:" + String.format("0x%02x", highFuse) + ":m";
                if (fuses.containsKey("Extended")) {
                    s += " -U efuse:w:" + String.format("0x%02x", extFuse) + ":m";
                }

                TextView view = new TextView(this);
                view.setText(s);
                view.setPadding(56, 26, 56, 56);
                view.setTextColor(getResources().getColor(R.color.md_grey_900));
                view.setTextSize(16);
                // Tapping the command text copies it; when the clipboard service is unavailable
                // nothing is copied and no toast appears.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("avr_fuse_cal", ((TextView) view).getText());
                        if (clipboard != null) {
                            clipboard.setPrimaryClip(clip);
                            Toast.makeText(view.getContext(), "Command copied in clipboard", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

               AlertDialog.Builder builder = new AlertDialog.Builder(this);
              builder.setView(view);
               AlertDialog d = builder.create();
                d.setTitle(getString(R.string.avrdude_cmdline));
                d.show();
                break;
            }
            case 6:
                showDeviceDialog();
                break;
            case 7: {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "AVR Fuse Calculator Error");
                // Prefills the mail body with the current device name so a report names the file
                // in question.
                emailIntent.putExtra(Intent.EXTRA_TEXT, "Device: " + deviceName + "\r\nApp Version: 1.0.0\r\n-----------------------\r\nError: ");

                try {
                    // When no app can handle the chooser, a snackbar is shown instead.
                    startActivity(Intent.createChooser(emailIntent, getString(R.string.send_mail)));
                } catch (ActivityNotFoundException ex) {
                    Snackbar.make(toolbar, getString(R.string.no_mail_client), Snackbar.LENGTH_SHORT).show();
                }
                break;
            }
            case android.R.id.home:
                FuseBitTag.reset();

                break;
            case 3:
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle("AVR Fuse Calculator V1.0.0")
                        .setMessage(getString(R.string.about_message))
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .show();
                break;
        }
        return true;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, 6, Menu.NONE, "Select Device");
        menu.add(Menu.NONE, 4, Menu.NONE, "Restore Default");
        menu.add(Menu.NONE, 5, Menu.NONE, "AVRDude Command");
        menu.add(Menu.NONE, 7, Menu.NONE, "Report Error");
        menu.add(Menu.NONE, 3, Menu.NONE, "About");
        menu.add(Menu.NONE, 2, Menu.NONE, "Favourite").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Filled icon for a favourite device and outline otherwise; reruns each time
        // invalidateOptionsMenu is called.
        menu.findItem(2).setIcon(favorite ? R.drawable.ic_favorite_white_24dp : R.drawable.ic_favorite_border_white_24dp);
        return super.onPrepareOptionsMenu(menu);
    }

    @SuppressLint("SetTextI18n")
    public TextView createHeaderView(String memName) {
        TextView txtInfo = new TextView(AVRFuseActivity.this);
        txtInfo.setText(" " + memName);
        txtInfo.setBackgroundColor(getResources().getColor(R.color.md_grey_250));
        txtInfo.setTextColor(getResources().getColor(R.color.md_black_1000));
        txtInfo.setPadding(6, 6, 6, 6);
        txtInfo.setTextSize(16);
        return txtInfo;
    }

    /**
     * Indexes 0, 1 and 2 follow the order of sections; any other index is ignored.
     */
    public void setFuseValue(int index, int value) {
        if (index == 0) {
            lowFuse = value;
        } else if (index == 1) {
            highFuse = value;
        } else if (index == 2) {
            extFuse = value;
        }
    }


    /**
     * Rebuilds the colon-terminated favourites string: adding keeps every entry and appends
     * deviceName if absent, while removing drops every entry equal to it. For example, removing b
     * from a:b: gives a:, and adding c gives a:b:c:.
     */
    public void setFavorite(boolean isFavorite) {
        SharedPreferences prefs = getSharedPreferences("AVRFuse", Activity.MODE_PRIVATE);
        String currentFavorites = prefs.getString("favorites", ":");
        // The default lone colon splits into no entries, so newFav then starts empty.
        String currFav[] = currentFavorites.split(":");

        String newFav = "";
        boolean found = false;
        for (int i = 0; i < currFav.length; i++) {
            if (isFavorite || !currFav[i].equals(deviceName)) {
                if (isFavorite && currFav[i].equals(deviceName)) {
                    found = true;
                }
                newFav += currFav[i] + ":";
            }
        }

        // append the device if it is not in the list yet
        if (isFavorite && !found) {
            newFav += deviceName + ":";
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("favorites", newFav);
        editor.apply();
        favorite = isFavorite;
    }

    /**
     * Returns 0 for any index outside 0 to 2.
     */
    public int getFuseValue(int index) {
        if (index == 0) {
            return lowFuse;
        } else if (index == 1) {
            return highFuse;
        } else if (index == 2) {
            return extFuse;
        }
        return 0;
    }
}
