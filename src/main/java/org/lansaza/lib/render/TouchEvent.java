/*
 * Holds one touch action configuration read from JSON, derives from it the update flags, feature
 * flags and setting keys it depends on, writes it back to JSON and runs it when a tap arrives. The
 * constructor copies each JSON field and then calls refreshFlags, which rebuilds the three derived
 * sets that fillUsedFlags, updateUri and isKeyUsed later read. execute3 first applies tap feedback
 * and the adapter's veto or consumption, then dispatches on the action to globals, brokers, the
 * network scheduler, flows or intent launching, returning whether the touch counts as handled. A
 * lazily created TemplateParser serves every template evaluation, and resolvedUri caches the
 * evaluated link until updateUri refreshes it.
 */
package org.lansaza.lib.render;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.lansaza.config.AppSettings;
import org.lansaza.lib.AppContext;
import org.lansaza.lib.AppLog;
import org.lansaza.lib.FeatureFlags;
import org.lansaza.lib.KContext;
import org.lansaza.lib.KProxyActivity;
import org.lansaza.lib.UpdateFlags;
import org.lansaza.lib.brokers.BrokerType;
import org.lansaza.lib.brokers.MusicBroker;
import org.lansaza.lib.brokers.NotificationBroker;
import org.lansaza.lib.brokers.VolumeBroker;
import org.lansaza.lib.extensions.IntentExtensionsKt;
import org.lansaza.lib.options.GlobalType;
import org.lansaza.lib.options.KustomAction;
import org.lansaza.lib.options.MusicAction;
import org.lansaza.lib.options.ScrollDirection;
import org.lansaza.lib.options.TouchAction;
import org.lansaza.lib.options.TouchTarget;
import org.lansaza.lib.options.TouchType;
import org.lansaza.lib.options.VolumeAction;
import org.lansaza.lib.options.VolumeStream;
import org.lansaza.lib.parser.TemplateParser;
import org.lansaza.lib.scheduler.NetworkUpdateJob;
import org.lansaza.lib.utils.DebugInfoCollector;
import org.lansaza.lib.utils.JsonExtensionsKt;
import org.lansaza.lib.utils.JsonUtils;
import org.lansaza.lib.utils.LauncherProxyHelper;
import org.lansaza.lib.utils.MathUtils;

/**
 * Touch Handling code for the System: parse, configure and run each touch event
 */
public class TouchEvent {

    private static final String LOG_TAG = AppLog.tagFor(TouchEvent.class);
    /**
     * Shared stateless adapter used when execute3 receives none: it handles every event and
     * consumes none, so the action itself runs.
     */
    private static final DefaultAdapter DEFAULT_ADAPTER = new DefaultAdapter();

    /**
     * Setting keys read by the link template; filled only by refreshFlags and queried by
     * isKeyUsed.
     */
    private final HashSet<String> usedKeys = new HashSet<>();
    /**
     * Update flags this event depends on, rebuilt by refreshFlags, copied out by fillUsedFlags and
     * matched in updateUri.
     */
    private final UpdateFlags requiredFlags = new UpdateFlags();
    private final FeatureFlags requiredGlobals = new FeatureFlags();
    private final RenderModule module;
    private final KContext context;
    /**
     * Position given by the creator; the string constructor always passes 0.
     */
    private final int index;

    /**
     * These defaults stand only when the config is null, in which case switchText, switchList,
     * url, flowId and notification stay null; a non-null config overwrites every field below.
     */
    private TouchType type = TouchType.SINGLE_TAP;

    private TouchAction action = TouchAction.NONE;
    private TouchTarget target = TouchTarget.PHONE;
    private ScrollDirection scrollDirection = ScrollDirection.RIGHT;
    private KustomAction kustomAction = KustomAction.ADVANCED_EDITOR;
    private String switchKey = "";
    private String switchText;
    private String switchList;
    private String intentUri = "";
    private MusicAction musicAction = MusicAction.PLAY_PAUSE;
    private VolumeStream volumeStream = VolumeStream.MEDIA;
    private VolumeAction volumeAction = VolumeAction.RAISE;
    private String url;
    private TemplateParser parser;
    /**
     * Evaluated form of url, filled on the first resolveIntent call and replaced by updateUri.
     */
    private String resolvedUri;

    private String flowId;
    private boolean volumeSilent = false;
    private int volumeLevel = 0;

    /**
     * 1 is both the default and the JSON fallback, so toJson omits it.
     */
    private int complicationId = 1;

    private String notification;

    /**
     * Ctor which builds a TouchEvent from an string json configuration
     *
     * @param module     the module
     * @param jsonString the JSON configuration
     */
    public TouchEvent(@NonNull RenderModule module, @NonNull String jsonString) {
        // If parseOrNull turns the string into null, the event keeps all default fields and empty
        // derived sets.
        this(module, JsonExtensionsKt.parseOrNull(jsonString, JsonObject.class), 0);
    }

    /**
     * Ctor which builds a TouchEvent from an object json configuration
     *
     * @param module the module
     * @param config the JSON configuration
     * @param index  optional index value
     */
    public TouchEvent(@NonNull RenderModule module, @Nullable JsonObject config, int index) {
        this.module = module;
        this.context = module.getKContext();
        this.index = index;
        if (config != null) {
            type = JsonUtils.getEnum(TouchType.class, config, "type");

            action = JsonUtils.getEnum(TouchAction.class, config, "action");
            target = JsonUtils.getEnum(TouchTarget.class, config, "target");
            scrollDirection = JsonUtils.getEnum(ScrollDirection.class, config, "scroll_dir");
            kustomAction = JsonUtils.getEnum(KustomAction.class, config, "kustom_action");
            switchText = JsonUtils.getStringOrDefault(config, "switch_text", "");
            switchList = JsonUtils.getStringOrDefault(config, "switch_list", "");
            switchKey = JsonUtils.getStringOrDefault(config, "switch", "");
            intentUri = JsonUtils.getStringOrDefault(config, "intent", "");
            musicAction = JsonUtils.getEnum(MusicAction.class, config, "music_action");
            url = JsonUtils.getStringOrDefault(config, "url", "");

            flowId = JsonUtils.getStringOrDefault(config, "flow_id", "");
            notification = JsonUtils.getStringOrDefault(config, "notification", "");
            volumeStream = JsonUtils.getEnum(VolumeStream.class, config, "volume_stream");
            volumeAction = JsonUtils.getEnum(VolumeAction.class, config, "volume_action");
            // Any positive stored value means silent; toJson writes it back as 1.
            volumeSilent = JsonUtils.getInt(config, "volume_silent", 0) > 0;
            volumeLevel = JsonUtils.getInt(config, "volume_level", 0);
            complicationId = JsonUtils.getInt(config, "complication_id", 1);
            // Runs last because it reads action, kustomAction, intentUri and url, which must
            // already hold the config's values.
            refreshFlags();
        }
    }

    /**
     * Clears and refills all three derived sets, so calling it again replaces earlier results
     * instead of adding to them; synchronized on this object.
     */
    private synchronized void refreshFlags() {
        requiredFlags.clear();
        requiredGlobals.clear();
        usedKeys.clear();
        if (action == TouchAction.MUSIC) {
            // Music updates
            requiredFlags.add(16384L);
        }
        if (action == TouchAction.SWITCH_GLOBAL) {
            // Global updates
            requiredFlags.add(1048576L);
        }
        // Checked regardless of action, so a notification kustomAction adds the flag whatever the
        // action is.
        if (kustomAction.isNotification() || kustomAction == KustomAction.NOTIF_CLOSE_ALL) {
            // Notification updates
            requiredFlags.add(2097152L);
        }
        if (action == TouchAction.LAUNCH_SHORTCUT) {
            // A malformed intent URI is ignored here and leaves the call feature unrequested, so
            // construction does not fail on it.
            try {
                Intent intent = toIntent();
                if (intent != null) {
                    if ("android.intent.action.CALL".equals(intent.getAction())
                            || "android.intent.action.CALL_PRIVILEGED".equals(intent.getAction())) {
                        // Call feature
                        requiredGlobals.add(65536);
                    }
                }
            } catch (Exception ignore) {}
        }
        // Only link events read a template here: its variables, function flags and variable names
        // fill the derived sets, and this is the only place usedKeys is filled.
        if (action == TouchAction.OPEN_LINK && !TextUtils.isEmpty(url)) {
            TemplateParser parser = getParser().setText(url);
            requiredFlags.addAll(parser.getVariables());
            requiredGlobals.addAll(parser.getFunctionRegistry());
            usedKeys.addAll(parser.getVariableNames());
        }
    }

    /**
     * Creates the parser on first use; each caller sets its text before evaluating, so the parser
     * keeps only the last template given.
     */
    private TemplateParser getParser() {
        if (parser == null) {
            parser = new TemplateParser(context);
        }
        return parser;
    }


    /**
     * Intents aimed at KProxyActivity go through its launch helper, service environments go
     * through the launcher proxy, and otherwise FLAG_ACTIVITY_NEW_TASK is added, which Android
     * requires when starting an activity from a non-Activity context.
     */
    private void startIntent(@NonNull Context ctx, @NonNull Intent intent) {
        if (intent.getComponent() != null && intent.getComponent().getClassName().equals(KProxyActivity.class.getCanonicalName())) {
            KProxyActivity.launch(ctx, intent);
        } else if (AppContext.getEnvType().isService()) {
            // Executing from outside the activity?
            LauncherProxyHelper.launchProxied(ctx, intent);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        }
    }

    /**
     * Returns true only when the intent was sent; a null intent, or a CanceledException (which is
     * logged), gives false.
     */
    private boolean sendPendingIntent(PendingIntent pendingIntent) {
        if (pendingIntent != null) {
            // In environments that need it, the launcher's five second rule is cleared before
            // sending.
            if (AppContext.getEnvType().requires5SecsResetOnLauncher()) {
                LauncherProxyHelper.clearLauncherFiveSecondRule(context.getAndroidContext());
            }
            try {
                pendingIntent.send();
                return true;
            } catch (PendingIntent.CanceledException e) {
                AppLog.warnWithCause(LOG_TAG, "Unable to execute notification pending intent", e);
            }
        }
        return false;
    }

    /**
     * Type and action are always written, enums go through putEnum, strings are written only when
     * not blank, and numbers only when off their defaults. The constructor's fallbacks (0, 0, 1)
     * restore omitted numbers, e.g. a volumeLevel of 0 is left out and read back as 0.
     */
    public JsonObject toJson() {
        JsonObject jo = new JsonObject();
        jo.addProperty("type", type.toString());
        jo.addProperty("action", action.toString());
        JsonUtils.putEnum("scroll_dir", scrollDirection, jo);
        JsonUtils.putEnum("target", target, jo);
        JsonUtils.putEnum("kustom_action", kustomAction, jo);
        JsonUtils.putEnum("music_action", musicAction, jo);
        JsonUtils.putEnum("volume_stream", volumeStream, jo);
        JsonUtils.putEnum("volume_action", volumeAction, jo);
        JsonUtils.putIfNotBlank("switch_text", switchText, jo);
        JsonUtils.putIfNotBlank("switch_list", switchList, jo);
        JsonUtils.putIfNotBlank("switch", switchKey, jo);
        JsonUtils.putIfNotBlank("intent", intentUri, jo);
        JsonUtils.putIfNotBlank("url", url, jo);
        JsonUtils.putIfNotBlank("flow_id", flowId, jo);
        JsonUtils.putIfNotBlank("notification", notification, jo);

        if (volumeSilent) {
            jo.addProperty("volume_silent", 1);
        }
        if (volumeLevel > 0) {
            jo.addProperty("volume_level", volumeLevel);
        }
        if (complicationId > 1) {
            jo.addProperty("complication_id", complicationId);
        }
        return jo;
    }

    public String toJsonString() {
        return toJson().toString();
    }

    /**
     * Copies the sets built by refreshFlags without recomputing them.
     */
    public void fillUsedFlags(UpdateFlags flags, FeatureFlags globalFlags) {
        flags.addAll(requiredFlags);
        globalFlags.addAll(requiredGlobals);
    }

    public int getComplicationId() {
        return complicationId;
    }

    public int getIndex() {
        return index;
    }

    public String getFlowId() {
        return flowId;
    }

    public String getSwitchKey() {
        return switchKey;
    }

    /**
     * Parses intentUri as an intent: scheme URI and throws URISyntaxException when it is
     * malformed. CALL_PRIVILEGED becomes ACTION_CALL, and LAUNCH_APP always gets ACTION_MAIN with
     * the launcher category, whatever action the URI held.
     */
    public Intent toIntent() throws URISyntaxException {
        Intent intent = Intent.parseUri(intentUri, Intent.URI_INTENT_SCHEME);
        if ("android.intent.action.CALL_PRIVILEGED".equals(intent.getAction())) {
            intent.setAction(Intent.ACTION_CALL);
        }
        if (action==TouchAction.LAUNCH_APP) {
            intent.setAction(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
        }
        return intent;

    }

    public KustomAction getKustomAction() {
        return kustomAction;
    }

    public MusicAction getMusicAction() {
        return musicAction;
    }

    public RenderModule getModule() {
        return module;
    }

    public ScrollDirection getScrollDirection() {
        return scrollDirection;
    }

    public @NonNull TouchAction getAction() {
        return action;
    }

    public @NonNull TouchTarget getTarget() {
        return target;
    }

    public TouchType getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Evaluates the url template only while resolvedUri is empty, so later calls reuse the cached
     * string until updateUri replaces it; returns null when the string does not convert to an
     * intent.
     */
    public @Nullable Intent resolveIntent() {
        if (StringUtils.isEmpty(resolvedUri)) {
            resolvedUri = getParser().setText(url).evaluateForModule(getModule());
        }
        Intent intent = IntentExtensionsKt.toIntentOrNull(resolvedUri);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public VolumeAction getVolumeAction() {
        return volumeAction;
    }

    public VolumeStream getVolumeStream() {
        return volumeStream;
    }

    /**
     * Execute the current event, optional with a provided adapter
     *
     * @param updateFlags flags which should be marked as dirty
     * @param adapter       adapter to be used
     * @param ignoreFeedback       silently execute, without tap feedback
     * @return true if the touch was handled
     */
    @androidx.annotation.AnyThread
    public boolean execute3(@NonNull UpdateFlags updateFlags, @Nullable TouchAdapter adapter, boolean ignoreFeedback) {
        // NONE reports unhandled and DISABLED reports handled, both before any feedback or adapter
        // call.
        if (action == TouchAction.NONE) {
            return false;
        }
        if (action == TouchAction.DISABLED) {
            return true;
        }

        boolean consumed = false;
        Context ctx = context.getAndroidContext();
        // Feedback plays before the adapter is asked, so it plays even when the adapter then
        // declines or consumes the touch.
        if (!ignoreFeedback) {
            AppSettings.Companion.get(ctx).getTapFeedback().execute(ctx);
        }
        if (adapter == null) {
            adapter = DEFAULT_ADAPTER;
        }
        // shouldHandle returning false means unhandled; consumesTouch returning true means handled
        // without running the action.
        if (!adapter.shouldHandle(this)) {
            return false;
        }
        if (adapter.consumesTouch(this)) {
            return true;
        }

        if (action == TouchAction.SWITCH_GLOBAL) {
            // Counts as handled even when the global is missing or left unchanged.
            consumed = true;
            GlobalsContext globals = context.getGlobals();
            if (globals != null && globals.hasGlobal(switchKey)) {
                GlobalVar var = globals.getGlobalVar(switchKey);
                if (var != null && GlobalType.SWITCH.equals(var.getType())) {
                    Object value = globals.getGlobalValue(switchKey);
                    // Switch globals toggle: 0 becomes 1 and any other number becomes 0, e.g. "2"
                    // gives 0; a null or non-numeric value parses as 0 and so becomes 1.
                    int i = MathUtils.parseIntOr(value != null ? value.toString() : "0", 0);
                    globals.setGlobalValue(switchKey, i == 0 ? 1 : 0);
                } else if (var != null && GlobalType.LIST.equals(var.getType())) {
                    Object currentValue = globals.getGlobalRawValue(switchKey);
                    Map<String, String> items = var.getEntryMap();
                    // A switchList naming an existing entry key is set directly; otherwise the
                    // value steps through the keys in the map's iteration order, backward for
                    // "PREV" and forward for anything else.
                    if (!TextUtils.isEmpty(switchList) && items.containsKey(switchList)) {
                        globals.setGlobalValue(switchKey, switchList);
                    } else {
                        boolean previous = "PREV".equals(switchList);
                        boolean markNext = false;
                        boolean hasNext = false;
                        String next = null, previousValue = null, first = null;
                        // Trace with keys a, b, c: forward from b stops at c; forward from c finds
                        // no next and wraps to the first key, a; backward from b takes
                        // previousValue a; backward from a runs to the end, leaving previousValue
                        // c. A current value absent from the keys gives a going forward and c
                        // going backward, and a null current value skips the loop, so null is
                        // stored.
                        if (currentValue != null) {
                            for (String key : items.keySet()) {
                                if (first == null) {
                                    first = key;
                                }
                                if (currentValue.equals(key)) {
                                    if (previous && previousValue != null) {
                                        next = previousValue;
                                        hasNext = true;
                                        break;
                                    }
                                    markNext = true;
                                } else if (markNext && !previous) {
                                    next = key;
                                    hasNext = true;
                                    break;
                                }
                                previousValue = key;
                            }
                        }
                        if (!hasNext) {
                            if (!previous) {
                                next = first;
                            } else {
                                next = previousValue;
                            }
                        }
                        globals.setGlobalValue(switchKey, next);
                    }
                } else if (!TextUtils.isEmpty(switchText)) {
                    String newValue = getParser().setText(switchText).evaluateForModule(getModule());
                    globals.setGlobalValue(switchKey, newValue);
                }
            }
            // Global updates
            updateFlags.add(1048576L);
        } else if (action == TouchAction.KUSTOM_ACTION) {
            // Only the editor branch and a successfully sent notification intent mark the touch
            // handled; every other Kustom action returns false.
            if (kustomAction == KustomAction.ADVANCED_EDITOR) {
                consumed = true;
                Intent editorIntent = AppContext.getEditorIntent(context.getAndroidContext(), context.getScreenState().getVariant());
                editorIntent.putExtra("kustom.editor.CALLING_ACTION", "TOUCH_ACTION");
                startIntent(ctx, editorIntent);
            } else if (kustomAction == KustomAction.WEATHER_UPDATE) {
                // The three update branches differ only in which of the first three booleans is
                // true.
                NetworkUpdateJob.SCHEDULER.requestUpdate(context.getAndroidContext(), true, false, false, true);
            } else if (kustomAction == KustomAction.BITMAP_UPDATE) {
                NetworkUpdateJob.SCHEDULER.requestUpdate(context.getAndroidContext(), false, true, false, true);
            } else if (kustomAction == KustomAction.TEXT_UPDATE) {
                NetworkUpdateJob.SCHEDULER.requestUpdate(context.getAndroidContext(), false, false, true, true);
            } else if (kustomAction == KustomAction.NOTIF_CLOSE_ALL) {
                NotificationBroker broker = (NotificationBroker) context.getBroker(BrokerType.NOTIFICATION);
                // Every pending intent is read from the broker before any is sent, so each index
                // is read before any action runs; send results are ignored.
                List<PendingIntent> actions = new ArrayList<>();
                int count = broker.getNotificationCount(false);
                for (int i = 0; i < count; i++) {
                    actions.add(broker.getNotificationAction(i, false));
                }
                for (PendingIntent pi : actions) {
                    sendPendingIntent(pi);
                }
            } else if (kustomAction.isNotification()) {
                String notification = getParser().setText(this.notification).evaluateForModule(getModule());
                boolean secondaryAction = false;
                // A leading "s" or "S" on a value longer than one character selects the secondary
                // intent and is stripped, e.g. "s2" gives index 2 secondary and "3" gives index 3
                // primary; "s" alone or non-numeric text parses to -1, and nothing is sent.
                if (notification.length() > 1 && notification.toLowerCase().charAt(0) == 's') {
                    notification = notification.substring(1);
                    secondaryAction = true;
                }
                int index = MathUtils.parseIntOr(notification, -1);
                if (index >= 0) {
                    NotificationBroker broker = (NotificationBroker) context.getBroker(BrokerType.NOTIFICATION);
                    // NOTIF_OPEN sends the notification's content intent; every other notification
                    // action sends its action intent.
                    PendingIntent intent = kustomAction == KustomAction.NOTIF_OPEN ?
                            broker.getNotificationIntent(index, secondaryAction) :
                            broker.getNotificationAction(index, secondaryAction);
                    consumed = sendPendingIntent(intent);
                }
            } else if (kustomAction.isToggle()) {
                kustomAction.doToggle(ctx);
            } else if (kustomAction == KustomAction.CRASH) {
                DebugInfoCollector.INSTANCE.handleException(ctx, new RuntimeException("Forced Crash"));
            }
        } else if (action == TouchAction.MUSIC) {
            // Opens the launch intent of the broker's current music package: an empty package does
            // nothing, a missing launch intent is logged, and any exception is swallowed.
            if (musicAction == MusicAction.OPEN_APP) {
                try {
                    MusicBroker broker = (MusicBroker) context.getBroker(BrokerType.MUSIC);
                    String pkg = broker.getMusicPackage();
                    if (!StringUtils.isEmpty(pkg)) {
                        Intent launcherIntent = ctx.getPackageManager().getLaunchIntentForPackage(pkg);
                        if (launcherIntent != null) {
                            startIntent(ctx, launcherIntent);
                        } else {
                            AppLog.warn(LOG_TAG, "Null intent for pkg: " + pkg);
                        }
                    }
                } catch(Exception ignore) {}
            }
            else if (musicAction == MusicAction.VOLUME_DOWN || musicAction == MusicAction.VOLUME_UP) {
                VolumeBroker broker = (VolumeBroker) context.getBroker(BrokerType.VOLUME);
                // Volume keys act on the media stream only, with level 0 and silent off.
                broker.changeVolume(VolumeStream.MEDIA,
                        musicAction == MusicAction.VOLUME_UP ? VolumeAction.RAISE : VolumeAction.LOWER,
                        0, false);
            } else {
                MusicBroker broker = (MusicBroker) context.getBroker(BrokerType.MUSIC);
                broker.sendMusicAction(musicAction);
                // Music updates
                updateFlags.add(16384L);
            }
            // Every music branch counts as handled, even when no app was opened.
            consumed = true;
        } else if (action == TouchAction.OPEN_LINK && !TextUtils.isEmpty(url)) {
            try {
                Intent linkIntent = resolveIntent();
                // Handled only when the URI yields an intent and launching does not throw;
                // failures are logged with the raw url.
                if (linkIntent != null) {
                    startIntent(ctx, linkIntent);
                    consumed = true;
                }
            }
            catch(Exception e) {
                AppLog.warn(LOG_TAG, "Unable to open Uri: " + url + ", " + e.getMessage());
            }
        } else if (action == TouchAction.CHANGE_VOLUME) {
            // Volume changes and flow triggers leave the touch reported as unhandled.
            VolumeBroker broker = (VolumeBroker) context.getBroker(BrokerType.VOLUME);
            broker.changeVolume(volumeStream, volumeAction, volumeLevel, volumeSilent);
        } else if (action == TouchAction.TRIGGER_FLOW && !TextUtils.isEmpty(flowId)) {
            GlobalsContext globals = context.getGlobals();
            // Flows run only when the globals object is a FlowsContext.
            if (globals instanceof FlowsContext) {
                ((FlowsContext) globals).triggerFlow(flowId);
            }
        } else if (action.isIntent()) {
            // Remaining intent actions launch from intentUri through toIntent, so LAUNCH_APP gets
            // its launcher intent; any failure is logged and the touch stays unhandled.
            try {
                startIntent(ctx, toIntent());
                consumed = true;
            } catch (Exception e) {
                AppLog.warnWithCause(LOG_TAG, "Invalid Intent uri: " + intentUri, e);
            }
        }

        return consumed;
    }

    /**
     * True only for keys read by an OPEN_LINK url template, since refreshFlags fills the set
     * nowhere else.
     */
    public boolean isKeyUsed(String key) {
        return usedKeys.contains(key);
    }

    public boolean hasAction() {
        return this.action != TouchAction.NONE;
    }

    public boolean isIntent() {
        return this.action.isIntent();
    }

    protected void updateUri(UpdateFlags flags) {
        // Re-evaluates the link when the given flags overlap its required flags or include
        // UPDATE_USER, keeping resolvedUri in step with the template's inputs.
        if ((requiredFlags.containsAny(flags) || flags.containsAny(UpdateFlags.UPDATE_USER)) && action == TouchAction.OPEN_LINK &&  !TextUtils.isEmpty(url)) {
            this.resolvedUri = getParser().setText(url).evaluateForModule(getModule());
        }
    }

    private static class DefaultAdapter implements TouchAdapter {
        @Override
        public boolean shouldHandle(TouchEvent touchEvent) {
            return true;
        }

        @Override
        public boolean consumesTouch(TouchEvent touchEvent) {
            return false;
        }
    }
}
