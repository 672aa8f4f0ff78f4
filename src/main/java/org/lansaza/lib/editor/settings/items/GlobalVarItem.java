/*
 * Turns one GlobalVar into a checkable, reorderable settings row whose preference kind depends on
 * the variable's type. createPreferenceView picks the preference per type, applies type-specific
 * limits or options, then tags it with the global context, the type's icon and the title.
 * onBindCustom refreshes title and description and, for number and list globals, re-applies the
 * range or entries so changes to the GlobalVar appear on rebind. getType uses the type's ordinal,
 * so views built for one kind of global go to items of the same kind.
 */
package org.lansaza.lib.editor.settings.items;

import androidx.annotation.NonNull;

import java.util.List;

import org.lansaza.lib.editor.preference.BasePreference;
import org.lansaza.lib.editor.preference.ListPreference2;
import org.lansaza.lib.editor.preference.NumberPreference;
import org.lansaza.lib.editor.preference.PreferenceFactory;
import org.lansaza.lib.editor.settings.GlobalRListPrefFragment;
import org.lansaza.lib.options.AnchorMode;
import org.lansaza.lib.render.GlobalVar;

public class GlobalVarItem extends BaseSettingItem<GlobalVarItem, BasePreference> {

    private final GlobalVar globalVar;

    /**
     * Instantiates a new GlobalVarItem.
     *
     * @param parent the fragment
     * @param globalVar the {@link GlobalVar}
     */
    public GlobalVarItem(@NonNull GlobalRListPrefFragment parent, @NonNull GlobalVar globalVar) {
        super(parent, globalVar.getKey());
        this.globalVar = globalVar;

        setCheckable(true);
        setReorderable(true);
    }

    public GlobalVar getGlobalVar() {
        return globalVar;
    }

    @NonNull
    @Override
    public BasePreference createPreferenceView() {
        PreferenceFactory pref = createPreference();
        BasePreference p;
        switch (globalVar.getType()) {
            case COLOR:
                p = pref.createColorPreference(globalVar.getKey());
                break;
            case NUMBER:
                // Bounds come from the GlobalVar; the fast step is fixed at 10.
                p = pref.createNumberPreference(globalVar.getKey())
                    .setMinValue(globalVar.getMin())
                    .setMaxValue(globalVar.getMax())
                    .setFastStep(10);
                break;
            case SWITCH:
                p = pref.createSwitch(globalVar.getKey());
                break;
            case ANCHORMODE:
                // Anchor-mode globals reuse the enum-backed list preference with AnchorMode as its
                // choices.
                p = pref.createListPreference(globalVar.getKey())
                    .setEnumClass(AnchorMode.class);
                break;
            case LIST:
                p = pref.createListPreference2(globalVar.getKey())
                    .setOptions(globalVar.getEntryMap());
                break;
            case FONT:
                p = pref.createFontPreference(globalVar.getKey());
                break;
            case TEXT:
                p = pref.createText(globalVar.getKey())
                        .setGlobalMode(true);
                break;
            case SECRET:
                // Secret globals are text preferences flagged as secret in addition to global
                // mode.
                p = pref.createText(globalVar.getKey())
                        .setSecret(true)
                        .setGlobalMode(true);
                break;
            case BITMAP:
                p = pref.createBitmapPreference(globalVar.getKey());
                break;
            case FOLDER:
                p = pref.createFolderPreference(globalVar.getKey());
                break;
            default: {
                // Any type without a case here ends creation with this exception, so each
                // GlobalType that reaches this method needs its own branch.
                throw new IllegalArgumentException("Unhandled Global Type: " +
                        globalVar.getType());
            }
        }
        // These three apply to every preference built above.
        p.setPrefContext("global");
        p.setIcon(globalVar.getType().getIcon());
        p.setTitle2(globalVar.getTitle());
        return p;
    }

    @Override
    protected void onBindCustom(PrefViewHolder holder, List<Object> payloads) {
        BasePreference pref = holder.getPreference();

        pref.setTitle2(globalVar.getTitle());
        pref.setDescription(globalVar.getDescription());

        // Only number and list globals carry data beyond title and description; the casts hold
        // because getType keeps such rows on views built for the same type.
        switch (globalVar.getType()) {
            case NUMBER:
                ((NumberPreference) pref)
                    .setMinValue(globalVar.getMin())
                    .setMaxValue(globalVar.getMax());
                break;
            case LIST:
                ((ListPreference2) pref)
                    .setOptions(globalVar.getEntryMap());
                break;
        }
    }

    @Override
    public int getType() {
        return globalVar.getType().ordinal();
    }

}
