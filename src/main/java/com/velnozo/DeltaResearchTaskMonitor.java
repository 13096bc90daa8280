package com.velnozo;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_310;
import net.minecraft.class_8710;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Monitors Delta Client's Research Tasks Pokedex for resets and automatically
 * re-sends the Delta handshake packet.
 *
 * <p>Only activates when:</p>
 * <ul>
 *   <li>Delta Client mod is loaded</li>
 *   <li>{@code enableDeltaAutoRehandshake} is {@code true} in the config</li>
 * </ul>
 *
 * <h3>State Machine</h3>
 * <ol>
 *   <li>{@link MonitorState#UNINITIALIZED} – waiting for player join + delay</li>
 *   <li>{@link MonitorState#MONITORING} – randomly checking watched entries</li>
 *   <li>{@link MonitorState#REHANDSHAKING} – handshake sent, waiting for the
 *       backoff to expire before scanning all tasks again</li>
 * </ol>
 */
@Environment(EnvType.CLIENT)
public final class DeltaResearchTaskMonitor {

    private static final Logger LOGGER = LoggerFactory.getLogger("cobblemon-detail-viewer");

    private static final DeltaResearchTaskMonitor INSTANCE = new DeltaResearchTaskMonitor();

    public static DeltaResearchTaskMonitor getInstance() {
        return INSTANCE;
    }

    // ---- constants ----

    /** Minimum cooldown between any two handshake sends (ms). */
    private static final long HANDSHAKE_COOLDOWN_MS = 1500L;

    /** Time to wait after a re-handshake before scanning the tasks again (ms). */
    private static final long REHANDSHAKE_BACKOFF_MS = 8000L;

    /** Default min/max interval for random dex checks (ticks at 20 TPS). */
    private static final int POLL_INTERVAL_MIN_TICKS = 60;
    /**
     * Used only when the configured seconds give 0 or fewer ticks.
     */
    private static final int POLL_INTERVAL_MAX_TICKS = 100;

    /** Delay before the first monitoring scan after joining a world (ticks). */
    private static final int INITIAL_SCAN_DELAY_TICKS = 40;

    private static final int TICKS_PER_SECOND = 20;

    // ---- state ----

    @Environment(EnvType.CLIENT)
    private enum MonitorState {
        UNINITIALIZED,
        MONITORING,
        REHANDSHAKING,
        /**
         * DISABLED is set only by initialize when deltaclient is absent. onWorldJoin and
         * onWorldLeave keep it, and onTick ignores every other step while it holds.
         */
        DISABLED
    }

    private MonitorState state = MonitorState.UNINITIALIZED;

    /** Entries that had non-zero progress during the last scan. */
    private final List<WatchEntry> watchList = new ArrayList<>();

    /** Value of {@code ticksSinceJoin} at which the next random check runs. */
    private long nextPollTick;

    /** Wall-clock time of the last handshake send. */
    private long lastHandshakeAtMs;

    /** Wall-clock time when we entered REHANDSHAKING. */
    private long lastRehandshakeAtMs;

    /** Total ticks elapsed since the world was joined (resets on rejoin). */
    private long ticksSinceJoin;

    private final Random random = new Random();

    /** Whether we've registered the server request listener. */
    private boolean serverRequestRegistered;

    /** Cached Delta Client version. */
    private String cachedDeltaVersion;

    // ---- data ----

    @Environment(EnvType.CLIENT)
    private record WatchEntry(int dexNumber) {}

    private DeltaResearchTaskMonitor() {
    }

    // ==================== initialization ====================

    /** Enables monitoring if Delta Client is present, otherwise disables it. */
    public void initialize() {
        // The same mod id is used by getDeltaClientVersion. Both must agree, or the version lookup
        // returns null.
        boolean deltaPresent = FabricLoader.getInstance().getModContainer("deltaclient").isPresent();
        if (!deltaPresent) {
            state = MonitorState.DISABLED;
            String msg = "Cobblemon Detail Viewer - Log Code 4";
            LOGGER.info(msg);
            CobblemonDetailViewerClient.logToChat(msg);
            return;
        }
        cachedDeltaVersion = getDeltaClientVersion();
        registerServerRequestListener();
        state = MonitorState.UNINITIALIZED;
        String msg = "Cobblemon Detail Viewer - Log Code 5: " + cachedDeltaVersion;
        LOGGER.info(msg);
        CobblemonDetailViewerClient.logToChat(msg);
    }

    /** Resets monitoring when a world is joined. */
    public void onWorldJoin() {
        if (state == MonitorState.DISABLED) {
            return;
        }
        watchList.clear();
        state = MonitorState.UNINITIALIZED;
        ticksSinceJoin = 0L;
    }

    /** Resets monitoring when the world is left. */
    public void onWorldLeave() {
        watchList.clear();
        // Leaving never re-enables a disabled monitor.
        state = (state == MonitorState.DISABLED) ? MonitorState.DISABLED : MonitorState.UNINITIALIZED;
        ticksSinceJoin = 0L;
    }

    /** Called on each client tick. */
    public void onTick() {
        if (state == MonitorState.DISABLED) {
            return;
        }
        // While the option is off, ticksSinceJoin stops advancing, so monitoring resumes where it
        // stopped.
        if (!CobblemonDetailViewerConfig.INSTANCE.enableDeltaAutoRehandshake) {
            return;
        }

        class_310 mc = class_310.method_1551();
        // onWorldLeave runs once per absence. In UNINITIALIZED it is skipped, so ticksSinceJoin
        // keeps its count until onWorldJoin resets it.
        if (mc.field_1724 == null) {
            if (state != MonitorState.UNINITIALIZED) {
                onWorldLeave();
            }
            return;
        }

        ticksSinceJoin++;

        switch (state) {
            case UNINITIALIZED -> {
                if (ticksSinceJoin >= INITIAL_SCAN_DELAY_TICKS) {
                    performInitialScan();
                    // On an empty result the counter drops to 40 - min(40, 100) = 0, so the scan
                    // repeats after another full 40-tick delay.
                    if (!watchList.isEmpty()) {
                        state = MonitorState.MONITORING;
                        scheduleNextPoll();
                    } else {
                        // Retry after a short delay if no entries were found
                        ticksSinceJoin = INITIAL_SCAN_DELAY_TICKS - Math.min(INITIAL_SCAN_DELAY_TICKS, POLL_INTERVAL_MAX_TICKS);
                    }
                }
            }
            case MONITORING -> {
                if (ticksSinceJoin >= nextPollTick) {
                    performRandomCheck();
                    scheduleNextPoll();
                }
            }
            case REHANDSHAKING -> {
                // Once the backoff window expires, go back to UNINITIALIZED so the
                // full Pokédex is scanned again shortly after.
                if (System.currentTimeMillis() - lastRehandshakeAtMs >= REHANDSHAKE_BACKOFF_MS) {
                    state = MonitorState.UNINITIALIZED;
                    // Restarts at 20, so the full rescan runs 20 ticks later, half the join delay.
                    // The backoff uses wall-clock time, so it keeps elapsing while onTick returns
                    // early.
                    ticksSinceJoin = INITIAL_SCAN_DELAY_TICKS / 2;
                }
            }
        }
    }

    // ==================== scanning ====================

    /**
     * Scans the entire research task Pokédex and catalogs entries with non-zero
     * progress. These are the "watched" entries that we poll randomly.
     */
    private void performInitialScan() {
        Object pokedexData = PokemonDetailsExtractor.getPokedexDataInstance();
        if (pokedexData == null) {
            return;
        }

        // The getter is tried first, then the field. If neither yields a Map, the method returns
        // before watchList.clear(), so the previous entries stay. onTick then treats a non-empty
        // list as ready.
        Object tasksMapObj = ReflectionUtil.tryInvoke(pokedexData, "getResearchTasks")
                .or(() -> ReflectionUtil.tryGetField(pokedexData, "researchTasks"))
                .orElse(null);

        if (!(tasksMapObj instanceof Map<?, ?> tasksMap)) {
            return;
        }

        watchList.clear();
        for (Map.Entry<?, ?> entry : tasksMap.entrySet()) {
            // Keys of any Number type are accepted and narrowed with intValue.
            if (!(entry.getKey() instanceof Number key)) {
                continue;
            }
            int dexNum = key.intValue();
            Object taskData = entry.getValue();
            String fingerprint = buildFingerprint(taskData);

            if (hasNonZeroTasks(fingerprint)) {
                watchList.add(new WatchEntry(dexNum));
            }
        }

        String msg = "Cobblemon Detail Viewer - Log Code 6: " + watchList.size();
        LOGGER.info(msg);
        CobblemonDetailViewerClient.logToChat(msg);
    }

    /**
     * Picks a random watched entry, checks whether its progress was reset,
     * and re-sends the handshake if so.
     */
    private void performRandomCheck() {
        if (watchList.isEmpty()) {
            return;
        }

        // Pick one random entry to check
        int idx = random.nextInt(watchList.size());
        WatchEntry entry = watchList.get(idx);

        // Read current state for that single entry to detect resets
        Object pokedexData = PokemonDetailsExtractor.getPokedexDataInstance();
        if (pokedexData == null) {
            return;
        }

        Object tasksMapObj = ReflectionUtil.tryInvoke(pokedexData, "getResearchTasks")
                .or(() -> ReflectionUtil.tryGetField(pokedexData, "researchTasks"))
                .orElse(null);

        if (!(tasksMapObj instanceof Map<?, ?> tasksMap)) {
            return;
        }

        // get() uses a boxed Integer, which does not equal a Long or Short key. Hence the fallback
        // scan that compares intValue.
        Object taskData = tasksMap.get(entry.dexNumber());
        if (taskData == null) {
            // Key not present by exact match — check all keys
            for (Map.Entry<?, ?> e : tasksMap.entrySet()) {
                if (e.getKey() instanceof Number n && n.intValue() == entry.dexNumber()) {
                    taskData = e.getValue();
                    break;
                }
            }
        }

        boolean resetDetected;
        // An entry that vanished from the map counts as a reset.
        if (taskData == null) {
            resetDetected = true;
        } else {
            // All tasks zero = reset
            String newFingerprint = buildFingerprint(taskData);
            resetDetected = !hasNonZeroTasks(newFingerprint);
        }

        if (resetDetected) {
            String msg = "Cobblemon Detail Viewer - Log Code 7: " + entry.dexNumber();
            LOGGER.info(msg);
            CobblemonDetailViewerClient.logToChat(msg);
            resendHandshake("auto-task-reset");

            // Transition to REHANDSHAKING and wait for the backoff period.
            // After that, DeltaResearchTaskMonitor will go to UNINITIALIZED,
            // then rescan the full Pokédex to rebuild the watch list with fresh data.
            state = MonitorState.REHANDSHAKING;
            // The backoff starts even when resendHandshake returned early because of the cooldown,
            // a missing version or a failed payload.
            lastRehandshakeAtMs = System.currentTimeMillis();
        }
    }

    // ==================== timing ====================

    /**
     * Schedules the next random poll using the configured min/max intervals
     * from config.
     */
    private void scheduleNextPoll() {
        CobblemonDetailViewerConfig cfg = CobblemonDetailViewerConfig.INSTANCE;
        // Seconds become ticks at 20 per second. For example, 3 s gives 60 and 5 s gives 100, the
        // same as the constants.
        int minTicks = cfg.deltaCheckIntervalMinSeconds * TICKS_PER_SECOND;
        int maxTicks = cfg.deltaCheckIntervalMaxSeconds * TICKS_PER_SECOND;
        // Fall back to constants if config gave nonsense
        if (minTicks <= 0) minTicks = POLL_INTERVAL_MIN_TICKS;
        if (maxTicks <= 0) maxTicks = POLL_INTERVAL_MAX_TICKS;
        // Keeps maxTicks - minTicks + 1 at 1 or more, so nextInt gets a positive bound.
        if (minTicks > maxTicks) minTicks = maxTicks;
        // The delay is uniform and inclusive: min 60 and max 100 schedule the next check 60 to 100
        // ticks from now.
        nextPollTick = ticksSinceJoin + minTicks + random.nextInt(maxTicks - minTicks + 1);
    }

    // ==================== fingerprinting ====================

    /**
     * Builds a comparable string from a research task entry, reading each
     * value through a getter or a field.
     */
    private static String buildFingerprint(Object taskData) {
        // A value that cannot be read becomes "", which hasNonZeroTasks counts as no progress.
        String catchVal = ReflectionUtil.tryGetString(taskData, "getCatch", "catch").orElse("");
        String defeat = ReflectionUtil.tryGetString(taskData, "getDefeat", "defeat").orElse("");
        String movesUsed = ReflectionUtil.tryGetString(taskData, "getMovesUsed", "movesUsed").orElse("");
        return "catch=" + catchVal + "|defeat=" + defeat + "|movesUsed=" + movesUsed;
    }

    /** True if at least one field in the fingerprint has some progress. */
    private static boolean hasNonZeroTasks(String fingerprint) {
        for (String segment : fingerprint.split("\\|")) {
            int eqIdx = segment.indexOf('=');
            if (eqIdx < 0) {
                continue;
            }
            String value = segment.substring(eqIdx + 1);
            // Only text after the first '=' is checked, so an '=' inside a value stays in it.
            if (!value.isEmpty() && !isAllZero(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches "done/total" progress pairs, such as in "0/24,0/13".
     * Any done count > 0 means progress exists.
     */
    private static final Pattern PROGRESS_PATTERN = Pattern.compile("(\\d+)/\\d+");

    /**
     * Returns true when every "done/total" pair has done 0. "0/24,0/13" gives true, and "3/24"
     * gives false. A non-blank string with no pairs gives false, and a blank one gives true. A
     * done count beyond int range throws NumberFormatException.
     */
    private static boolean isAllZero(String value) {
        Matcher m = PROGRESS_PATTERN.matcher(value);
        boolean foundAny = false;
        while (m.find()) {
            foundAny = true;
            if (Integer.parseInt(m.group(1)) > 0) {
                return false;
            }
        }
        // If no progress patterns found and the string isn't blank, treat as progress
        if (!foundAny && !value.isBlank()) {
            return false;
        }
        return true;
    }

    // ==================== handshake send ====================

    /**
     * Sends a fresh Delta handshake packet to the server.
     * Uses reflection so there is no compile-time dependency on Delta Client.
     */
    private void resendHandshake(String reason) {
        long now = System.currentTimeMillis();
        // Both the tick-driven reset and the server request share this cooldown. The time is
        // stored before the checks below, so an attempt that sends nothing still uses up the 1500
        // ms window.
        if (now - lastHandshakeAtMs < HANDSHAKE_COOLDOWN_MS) {
            return;
        }
        lastHandshakeAtMs = now;

        class_310 mc = class_310.method_1551();
        if (mc.field_1724 == null) {
            return;
        }

        String deltaVersion = getDeltaClientVersion();
        if (deltaVersion == null) {
            String msg = "Cobblemon Detail Viewer - Log Code 8";
            LOGGER.warn(msg);
            CobblemonDetailViewerClient.logToChat(msg);
            return;
        }

        try {
            class_8710 payload = newHandshakePayload(deltaVersion);
            if (payload == null) {
                String msg = "Cobblemon Detail Viewer - Log Code 9";
                LOGGER.warn(msg);
                CobblemonDetailViewerClient.logToChat(msg);
                return;
            }
            ClientPlayNetworking.send(payload);
            String msg = "Cobblemon Detail Viewer - Log Code 10: " + deltaVersion + ", " + reason;
            LOGGER.info(msg);
            CobblemonDetailViewerClient.logToChat(msg);
        } catch (Throwable t) {
            String msg = "Cobblemon Detail Viewer - Log Code 11: " + reason;
            // Failures go to the log only at debug level, but they always reach chat.
            LOGGER.debug(msg, t);
            CobblemonDetailViewerClient.logToChat(msg);
        }
    }

    // ==================== server-request listener ====================

    /**
     * Registers for server-initiated {@code RequestHandshakePacket} and answers
     * each request with a fresh handshake.
     */
    private void registerServerRequestListener() {
        if (serverRequestRegistered) {
            return;
        }

        class_8710.class_9154<?> type = findPayloadType(
                "com.symstudios.deltaclient.network.handshake.RequestHandshakePacket");
        if (type == null) {
            String msg = "Cobblemon Detail Viewer - Log Code 12";
            LOGGER.warn(msg);
            CobblemonDetailViewerClient.logToChat(msg);
            return;
        }

        try {
            // The reply is deferred through method_1551().execute, so resendHandshake and its
            // timing fields are touched from there, not from the receiver callback.
            ClientPlayNetworking.registerGlobalReceiver(type, (payload, context) ->
                    class_310.method_1551().execute(() ->
                            resendHandshake("server-request"))
            );
            // Set only after a successful registration, so a later initialize call can try again.
            serverRequestRegistered = true;
            String msg = "Cobblemon Detail Viewer - Log Code 13";
            LOGGER.info(msg);
            CobblemonDetailViewerClient.logToChat(msg);
        } catch (Throwable t) {
            String msg = "Cobblemon Detail Viewer - Log Code 14";
            LOGGER.warn(msg, t);
            CobblemonDetailViewerClient.logToChat(msg);
        }
    }

    // ==================== reflection helpers ====================

    private static class_8710.class_9154<?> findPayloadType(String className) {
        try {
            Class<?> cls = Class.forName(className);
            Class<?> typeClass = class_8710.class_9154.class;

            // Public fields are checked first, then all declared fields. The first field whose
            // type fits wins. f.get(null) needs a static field; a non-static match throws and ends
            // in null.
            for (Field f : cls.getFields()) {
                if (typeClass.isAssignableFrom(f.getType())) {
                    return (class_8710.class_9154<?>) f.get(null);
                }
            }
            for (Field f : cls.getDeclaredFields()) {
                if (typeClass.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    return (class_8710.class_9154<?>) f.get(null);
                }
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    private static class_8710 newHandshakePayload(String deltaVersion) {
        try {
            Class<?> cls = Class.forName("com.symstudios.deltaclient.network.handshake.HandshakePacket");
            // Uses the first declared constructor taking exactly one String, whatever its
            // visibility.
            for (Constructor<?> ctor : cls.getDeclaredConstructors()) {
                Class<?>[] params = ctor.getParameterTypes();
                if (params.length == 1 && params[0] == String.class) {
                    ctor.setAccessible(true);
                    return (class_8710) ctor.newInstance(deltaVersion);
                }
            }
            return null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * A null lookup is not remembered, so an absent mod is queried again on each call.
     */
    private String getDeltaClientVersion() {
        if (cachedDeltaVersion != null) {
            return cachedDeltaVersion;
        }
        cachedDeltaVersion = FabricLoader.getInstance().getModContainer("deltaclient")
                .map(c -> c.getMetadata().getVersion().getFriendlyString())
                .orElse(null);
        return cachedDeltaVersion;
    }
}
