/*
 * Builds preference rows bound to one settings fragment, each for a key the caller passes, through
 * a single init step that applies the factory's context to every row. The fragment and context are
 * fixed at construction, so one factory serves a whole page and every row it makes shares them; a
 * page that wants rows in two contexts needs two factories. Each create call makes a new row and
 * nothing is cached, so two calls with one key give two separate rows.
 */
package org.lansaza.lib.editor.preference;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.lansaza.lib.editor.settings.BasePrefFragment;

/**
 * Creates the preference row of each kind for a key of the fragment's module; with a context set
 * (such as {@link BasePreference#GLOBAL_CONTEXT}) the row reads and writes in that context.
 */
public class PreferenceFactory {

    /**
     * Passed to every row's constructor; all rows made by one factory belong to this fragment.
     */
    @NonNull
    private final BasePrefFragment fragment;
    /**
     * Null leaves each row with the context it starts with; otherwise this value is set on every
     * row made.
     */
    @Nullable
    private final String prefContext;

    public PreferenceFactory(@NonNull BasePrefFragment fragment, @Nullable String prefContext) {
        this.fragment = fragment;
        this.prefContext = prefContext;
    }

    /**
     * Applies the factory's context and hands back the same row typed as its own class, so each
     * create method returns the concrete kind without a cast.
     */
    private <P extends BasePreference> P init(P preference) {
        if (prefContext != null) {
            preference.setPrefContext(prefContext);
        }
        return preference;
    }

    /**
     * The row is built before init sets its context, so its constructor runs under the row's
     * default context.
     */
    public SwitchPreference createSwitch(@NonNull String key) {
        return init(new SwitchPreference(fragment, key));
    }

    public SeekBarPreference createSeekBar(@NonNull String key) {
        return init(new SeekBarPreference(fragment, key));
    }

    public TextPreference createText(@NonNull String key) {
        return init(new TextPreference(fragment, key));
    }

    public ColorPreference createColorPreference(@NonNull String key) {
        return init(new ColorPreference(fragment, key));
    }

    public ListPreference createListPreference(@NonNull String key) {
        return init(new ListPreference(fragment, key));
    }

    public FontPreference createFontPreference(@NonNull String key) {
        return init(new FontPreference(fragment, key));
    }

    public FlowPreference createFlowPreference(@NonNull String key) {
        return init(new FlowPreference(fragment, key));
    }

    public AnimationPreference createAnimationPreference(@NonNull String key) {
        return init(new AnimationPreference(fragment, key));
    }

    public NumberPreference createNumberPreference(@NonNull String key) {
        return init(new NumberPreference(fragment, key));
    }

    public ModulePreference createModulePreference(@NonNull String key) {
        return init(new ModulePreference(fragment, key));
    }

    public ListPreference2 createListPreference2(@NonNull String key) {
        return init(new ListPreference2(fragment, key));
    }

    public BitmapPreference createBitmapPreference(@NonNull String key) {
        return init(new BitmapPreference(fragment, key));
    }

    public LabelPreference createLabelPreference(@NonNull String key) {
        return init(new LabelPreference(fragment, key));
    }

    public FontIconPreference createFontIconPreference(@NonNull String key) {
        return init(new FontIconPreference(fragment, key));
    }

    public TimeZonePreference createTimeZone(@NonNull String key) {
        return init(new TimeZonePreference(fragment, key));
    }

    public DialogPreference createDialogPreference(@NonNull String key) {
        return init(new DialogPreference(fragment, key));
    }

    public IntentPreference createIntentPreference(@NonNull String key) {
        return init(new IntentPreference(fragment, key));
    }

    public TouchEventPreference createTouchEventPreference(@NonNull String key) {
        return init(new TouchEventPreference(fragment, key));
    }

    public FolderPreference createFolderPreference(@NonNull String key) {
        return init(new FolderPreference(fragment, key));
    }

    public GlobalsPreference createGlobalsPreference(@NonNull String key) {
        return init(new GlobalsPreference(fragment, key));
    }
}
