/*
 * Builds a color chooser from a picker, an old and a new color panel, a hex field and four helper
 * panels that show either recent colors or a scheme derived from the current color. The
 * constructors inflate the layout, and onFinishInflate binds the children. It then restores the
 * scheme mode and the recent colors from shared preferences and wires every listener. Picker
 * changes go through onColorChanged, which refreshes the new panel, the helpers and the hex text.
 * Typed hex goes through onTextChanged back into the picker. Clicking the new panel stores the
 * color as a recent one and notifies the listener. setColor seeds the old color and needs the
 * views bound first.
 */
package net.margaritov.preference.colorpicker;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Locale;

import com.mattyork.colours.Colour;
import org.lansaza.lib.AppResources;
import org.lansaza.lib.utils.UnitHelper;

/**
 * Color picker view with a hex input, old and new color panels and helper
 * colors taken from recent colors or from a color scheme of the current color.
 */
public class ColorPickerDialogView extends FrameLayout implements
        ColorPickerView.OnColorChangedListener, View.OnClickListener, TextWatcher,
        AdapterView.OnItemSelectedListener {

    /**
     * The scheme values equal spinner positions, because onItemSelected stores the position
     * directly as mColorScheme. The spinner entries must therefore follow this order, and any
     * position above 4 leaves the helper panels unchanged.
     */
    private static final int SCHEME_NONE = 0;
    private static final int SCHEME_COMPLEMENTARY = 1;
    private static final int SCHEME_ANALOGOUS = 2;
    private static final int SCHEME_TRIAD = 3;
    private static final int SCHEME_MONOCHROMATIC = 4;
    /**
     * PREF_COLOR doubles as the name of the preferences file. PREF_MODE and PREF_RECENTS are keys
     * inside that file.
     */
    private static final String PREF_COLOR = "color";
    private static final String PREF_MODE = "mode";
    private static final String PREF_RECENTS = "recents";

    private ColorPickerView mColorPicker;

    private ColorPickerPanelView mOldColor;
    private ColorPickerPanelView mNewColor;

    /**
     * The spinner and the four helper panels may be absent from the inflated layout, so every use
     * of them checks for null.
     */
    private Spinner mModeSpinner;
    private ColorPickerPanelView mSchemeColor1;
    private ColorPickerPanelView mSchemeColor2;
    private ColorPickerPanelView mSchemeColor3;
    private ColorPickerPanelView mSchemeColor4;

    private EditText mNewHex;
    private TextView mOldHex;

    private OnColorSelectedListener mColorSelectedListener;

    private int mColorScheme = SCHEME_NONE;
    /**
     * These defaults stay until onFinishInflate replaces entries from PREF_RECENTS. The length of
     * four sets how many recent colors are restored and matches the four helper panels.
     */
    private int[] mRecentColors = new int[] {Color.YELLOW,Color.RED,Color.BLUE,Color.GRAY};
    /**
     * This flag is true while typed hex is being pushed into the picker, so onColorChanged does
     * not rewrite the text being edited.
     */
    private boolean mIgnoreTextChange;

    public interface OnColorSelectedListener {
        /**
         * Callback when the color has been selected.
         *
         * @param color
         */
        void onColorSelected(int color);
    }

    public ColorPickerDialogView(Context context) {
        super(context);
        inflateLayout(context);
    }

    public ColorPickerDialogView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public ColorPickerDialogView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflateLayout(context);
    }


    private void inflateLayout(Context context)
    {
        LayoutInflater layoutInflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view makes the layout's children children of this FrameLayout, which
        // is where the findViewById lookups in onFinishInflate search.
        layoutInflater.inflate(AppResources.layout.kw_dialog_color_picker, this, true);
    }

    /**
     * Writes entries 0 to 3 to the helper panels, so colors needs at least four entries. With
     * setAlpha, each entry is overwritten in place with the alpha of getColor() and its own RGB,
     * so alpha 0x80 turns 0xFF00FF00 into 0x8000FF00. Recent colors are passed with false so the
     * stored array is not rewritten.
     */
    private void updateHelperColors(int[] colors, boolean setAlpha)
    {
        if (setAlpha) {
            for (int i = 0; i < colors.length; i++) {
                colors[i] = Color.argb(Color.alpha(getColor()), Color.red(colors[i]), Color.green(colors[i]), Color.blue(colors[i]));
            }
        }
        if (mSchemeColor1 != null) {
            mSchemeColor1.setColor(colors[0]);
        }
        if (mSchemeColor2 != null) {
            mSchemeColor2.setColor(colors[1]);
        }
        if (mSchemeColor3 != null) {
            mSchemeColor3.setColor(colors[2]);
        }
        if (mSchemeColor4 != null) {
            mSchemeColor4.setColor(colors[3]);
        }
    }

    private void updateHexText(int color)
    {
        // Detaching the watcher keeps setText from reaching onTextChanged and feeding the same
        // color back into the picker.
        this.mNewHex.removeTextChangedListener(this);
        this.mNewHex.setText(UnitHelper.toHexArgb(color).toUpperCase(Locale.getDefault()));
        this.mNewHex.addTextChangedListener(this);
    }

    private int getPickerColor()
    {
        return mColorPicker.getColor();
    }

    private SharedPreferences getSharedPreferences() {
        // Every instance shares this one private preferences file.
        return getContext().getSharedPreferences(PREF_COLOR, Context.MODE_PRIVATE);
    }

    /**
     * The picker calls this method, and onClick, onItemSelected and setColor call it directly to
     * refresh the new panel, the helpers and the hex text.
     */
    @Override
    public void onColorChanged(int color)
    {
        mNewColor.setColor(color);

        // SCHEME_NONE shows the recent colors as they are. The other modes ask Colour for a scheme
        // around the color and give each entry the current alpha.
        if (mColorScheme == SCHEME_NONE) {
            updateHelperColors(mRecentColors, false);
        } else if (mColorScheme == SCHEME_COMPLEMENTARY) {
            updateHelperColors(Colour.colorSchemeOfType(color, Colour.ColorScheme.ColorSchemeComplementary), true);
        } else if (mColorScheme == SCHEME_ANALOGOUS) {
            updateHelperColors(Colour.colorSchemeOfType(color, Colour.ColorScheme.ColorSchemeAnalagous), true);
        } else if (mColorScheme == SCHEME_TRIAD) {
            updateHelperColors(Colour.colorSchemeOfType(color, Colour.ColorScheme.ColorSchemeTriad), true);
        } else if (mColorScheme == SCHEME_MONOCHROMATIC) {
            updateHelperColors(Colour.colorSchemeOfType(color, Colour.ColorScheme.ColorSchemeMonochromatic), true);
        }

        // Do not update hex text, if the color changed event came from it
        if (!mIgnoreTextChange) {
            updateHexText(color);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Removing both click listeners means the new panel can no longer confirm a color. The new
     * panel stays visible while the old panel and the old hex are hidden.
     */
    public void hideColorPanels()
    {
        mOldColor.setOnClickListener(null);
        mNewColor.setOnClickListener(null);
        mOldColor.setVisibility(View.INVISIBLE);
        mOldHex.setVisibility(View.INVISIBLE);
    }

    public void saveRecentColor() {
        int color = getColor();
        // If the color is already among the recent colors, nothing is written, not even the mode.
        for (int recentColor : this.mRecentColors) {
            if (color == recentColor) {
                // Recent color already exists
                return;
            }
        }
        SharedPreferences.Editor edit = getSharedPreferences().edit();
        edit.putInt(PREF_MODE, this.mColorScheme);

        // Save new color
        String colorString = Integer.toString(color);
        // The new color goes first, followed by the first three old recent colors, and the last
        // one is dropped: recent colors 1,2,3,4 with color 9 give "9;1;2;3". mRecentColors itself
        // stays unchanged until onFinishInflate next reads the preference.
        for (int i = 0; i < Math.min(3, mRecentColors.length); i++) {
            colorString += ";" + mRecentColors[i];
        }
        edit.putString(PREF_RECENTS, colorString);
        edit.apply();
    }

    /**
     * Set a OnColorSelectedListener to get notified when the user selects a new color
     * @param onColorSelectedListener
     */
    public void setOnColorSelected(OnColorSelectedListener onColorSelectedListener)
    {
        this.mColorSelectedListener = onColorSelectedListener;
    }

    public int getColor() {
        String hex = mNewHex.getText().toString();
        // The typed hex takes priority, and the picker's color is returned only when the text does
        // not parse.
        return UnitHelper.parseColorOrDefault(hex, this.getPickerColor());
    }

    @Override
    public void onClick(View v) {
        // Confirming saves the color to the recent colors before the listener hears about it.
        if (v.getId() == AppResources.id.new_color_panel) {
            int color = getColor();
            saveRecentColor();
            if (mColorSelectedListener != null) {
                mColorSelectedListener.onColorSelected(color);
            }
        } else {
            // Any other panel makes its color the new picker color
            int color = ((ColorPickerPanelView) v).getColor();
            // The cast relies on every other view registered here being a ColorPickerPanelView,
            // namely the old panel and the helper panels. onColorChanged then refreshes the rest
            // of the view.
            mColorPicker.setColor(color);
            onColorChanged(color);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mColorPicker = (ColorPickerView) findViewById(AppResources.id.color_picker_view);
        mOldColor = (ColorPickerPanelView) findViewById(AppResources.id.old_color_panel);
        mNewColor = (ColorPickerPanelView) findViewById(AppResources.id.new_color_panel);

        this.mOldHex = (TextView) findViewById(AppResources.id.old_hex_val);
        this.mNewHex = (EditText) findViewById(AppResources.id.new_hex_val);
        this.mModeSpinner = (Spinner) findViewById(AppResources.id.helper_spinner);
        this.mSchemeColor1 = (ColorPickerPanelView) findViewById(AppResources.id.helper_color_1);
        this.mSchemeColor2 = (ColorPickerPanelView) findViewById(AppResources.id.helper_color_2);
        this.mSchemeColor3 = (ColorPickerPanelView) findViewById(AppResources.id.helper_color_3);
        this.mSchemeColor4 = (ColorPickerPanelView) findViewById(AppResources.id.helper_color_4);

        // Hex input without suggestions, at most 9 characters
        mNewHex.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        mNewHex.setFilters(new InputFilter[]{ new InputFilter.LengthFilter(9)});

        // Enable the alpha slider
        mColorPicker.setAlphaSliderVisible(true);

        mNewHex.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView mNewHex, int action, KeyEvent keyEvent) {
                // DONE hides the keyboard and returns true to consume the action. Other actions
                // return false and get default handling.
                if (action == EditorInfo.IME_ACTION_DONE) {
                    // Hide the soft keyboard
                    InputMethodManager imm = (InputMethodManager) mNewHex.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mNewHex.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });


        // Restore the saved scheme mode
        SharedPreferences prefs = getSharedPreferences();
        // The default 0 is SCHEME_NONE.
        mColorScheme = prefs.getInt(PREF_MODE, 0);

        // Lookup recent colours
        String recentsPref = prefs.getString(PREF_RECENTS, null);
        if (recentsPref != null) {
            // Only mRecentColors.length entries are read. A short or non-numeric entry throws, and
            // the catch keeps that slot's default, so "5;x" replaces only the first slot.
            String[] recents = recentsPref.split(";");
            for (int i = 0; i < mRecentColors.length; i++) {
                try {
                    mRecentColors[i] = Integer.parseInt(recents[i]);
                } catch (Exception e) {
                    // Keep the default for missing or invalid entries
                }
            }
        }

        if (mSchemeColor1 != null) {
            mSchemeColor1.setOnClickListener(this);
        }
        if (mSchemeColor2 != null) {
            mSchemeColor2.setOnClickListener(this);
        }
        if (mSchemeColor3 != null) {
            mSchemeColor3.setOnClickListener(this);
        }
        if (mSchemeColor4 != null) {
            mSchemeColor4.setOnClickListener(this);
        }
        if (mModeSpinner != null) {
            mModeSpinner.setOnItemSelectedListener(this);
            // Restore the saved mode
            mModeSpinner.setSelection(mColorScheme);
        }

        // Listeners are attached after the state is restored, so callbacks see the saved mode and
        // recent colors.
        mOldColor.setOnClickListener(this);
        mNewColor.setOnClickListener(this);
        mColorPicker.setOnColorChangedListener(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        mColorScheme = position;
        SharedPreferences prefs = getSharedPreferences();
        // commit writes synchronously, unlike the apply in saveRecentColor.
        prefs.edit().putInt(PREF_MODE, mColorScheme).commit();
        // The helpers are refreshed for the new mode from the picker's color rather than from the
        // hex text.
        onColorChanged(getPickerColor());
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Nothing to do
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() > 5 || s.length() < 10) {
            try {
                // The flag is set before the picker is touched, so any onColorChanged that follows
                // skips updateHexText while the user types.
                mIgnoreTextChange = true;
                // 0 is both the fallback for unparseable text and a parsed zero, and either one
                // leaves the picker unchanged.
                int newColor = UnitHelper.parseColorOrDefault(s.toString(), 0);
                if (newColor != 0) {
                    this.mColorPicker.updateColor(newColor, true);
                }
                mIgnoreTextChange = false;
            } catch (IllegalArgumentException iae) {
                // Ignore invalid input
            }
        }
    }

    public void setColor(int color)
    {
        // The old panel and the old hex keep this color while the user edits. mOldColor and
        // mColorPicker are used without a null check, so onFinishInflate must have run.
        this.mOldColor.setColor(color);
        if (this.mOldHex != null) {
            this.mOldHex.setText(UnitHelper.toHexArgb(color));
        }
        mColorPicker.setColor(color);
        // Re-fire event. The dialog needs to be pre-init before this to catch up and take over.
        onColorChanged(color);
    }
}
