/*
 * Finds the newest released version of this mod for the running game on a background thread, and
 * tells the player once if it is newer than the installed one. start spawns at most one check,
 * check fetches each feed in turn, and newestRelease picks the highest matching jar version via
 * compare, which is stored in latest. announceOnce can be called repeatedly: it decides only after
 * finished is set, and announced limits that decision to a single time. The volatile fields are
 * the state shared between the checking thread and callers.
 */
package de.lanviria.menu;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.SharedConstants;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.network.chat.Component;
import net.neoforged.fml.ModList;

/**
 * Update notice: asks the CurseForge file list for the newest release matching
 * the running Minecraft version and compares it with the installed one.
 * Tries the CurseForge API first, cfwidget as fallback; everything silent,
 * on any error no hint at all. Disabled by option `checkForUpdates`.
 */
final class UpdateHint
{
    static final int PROJECT_ID = 1744371;
    static final String PROJECT_URL = "https://www.curseforge.com/projects/" + PROJECT_ID;
    /**
     * Captures the version between the prefix and ".jar", case-insensitively and anywhere in the
     * name; the lazy group stops at the first ".jar", so "rootappmenu-1.2.0+mc.jar" yields
     * "1.2.0+mc".
     */
    private static final Pattern FILE = Pattern.compile("rootappmenu-([0-9][0-9A-Za-z.+-]*?)\\.jar", Pattern.CASE_INSENSITIVE);

    /**
     * Empty until a check finds a matching release; written once by the check thread.
     */
    private static volatile String latest = "";
    private static volatile boolean finished, started, announced;

    private UpdateHint() {}

    /** Installed mod version. */
    static String installedVersion()
    {
        // JVM property overriding the installed version, for testing.
        String override = System.getProperty("rootapp.testVersion");
        if (override != null) return override;
        return ModList.get().getModContainerById("rootappmenu")
                .map(m -> m.getModInfo().getVersion().toString()).orElse("0");
    }

    /** True when a release newer than the installed version was found. */
    static boolean outdated() { return !latest.isEmpty() && compare(latest, installedVersion()) > 0; }
    static String target() { return latest; }

    static void start()
    {
        // started is set only after the option check, so a later call can still start the check if
        // the option has been switched on in the meantime.
        if (started || !RootAppConfig.checkForUpdates()) return;
        started = true;
        Thread t = new Thread(UpdateHint::check, "RootApp update check");
        t.setDaemon(true);
        t.start();
    }

    private static void check()
    {
        // The finally block sets finished even when the check fails, so announceOnce stops waiting
        // and shows nothing.
        try
        {
            String gameVersion = SharedConstants.getCurrentVersion().id();
            HttpClient client = HttpClient.newBuilder()
                    .connectTimeout(Duration.ofSeconds(6)).followRedirects(HttpClient.Redirect.NORMAL).build();
            String best = "";
            // JVM property pointing the check at one other feed URL instead, for testing.
            String feed = System.getProperty("rootapp.testFeed");
            for (String url : feed != null ? new String[]{feed} : new String[]{
                    "https://www.curseforge.com/api/v1/mods/" + PROJECT_ID
                            + "/files?pageIndex=0&pageSize=20&sort=dateCreated&sortDescending=true&removeAlphas=true",
                    "https://api.cfwidget.com/" + PROJECT_ID})
            {
                try
                {
                    HttpResponse<String> response = client.send(HttpRequest.newBuilder(URI.create(url))
                            .timeout(Duration.ofSeconds(8)).header("User-Agent", "RootAppMenu/" + installedVersion() + " (update check)").GET().build(),
                            HttpResponse.BodyHandlers.ofString());
                    // A non-200 answer or any exception moves on to the next feed, and a feed that
                    // parses but has no matching file also falls through, so the fallback is still
                    // tried.
                    if (response.statusCode() != 200) continue;
                    best = newestRelease(response.body(), gameVersion);
                    if (!best.isEmpty()) break;
                }
                catch (Exception ignored) {}
            }
            latest = best;
        }
        catch (Exception | LinkageError ignored) {}
        finally { finished = true; }
    }

    /** Newest {@code rootappmenu-X.jar} among STABLE files for {@code gameVersion}. */
    static String newestRelease(String json, String gameVersion)
    {
        JsonElement root = JsonParser.parseString(json);
        JsonArray files = null;
        if (root.isJsonObject())
        {
            JsonObject object = root.getAsJsonObject();
            // Accepts either an object with a "data" array or one with a "files" array; any other
            // shape leaves an empty list and the result is "".
            if (object.has("data") && object.get("data").isJsonArray()) files = object.getAsJsonArray("data");
            else if (object.has("files") && object.get("files").isJsonArray()) files = object.getAsJsonArray("files");
        }
        if (files == null) files = new JsonArray();
        List<String> candidates = new ArrayList<>();
        for (JsonElement element : files)
        {
            // A non-object entry or a non-string field throws here; the exception reaches the
            // per-feed catch in check.
            JsonObject file = element.getAsJsonObject();
            String fileName = file.has("fileName") ? file.get("fileName").getAsString()
                    : file.has("name") ? file.get("name").getAsString() : "";
            // A file with no type field counts as stable, since the default is "1".
            String type = file.has("releaseType") ? file.get("releaseType").getAsString()
                    : file.has("type") ? file.get("type").getAsString() : "1";
            boolean stable = type.equals("1") || type.equalsIgnoreCase("release");
            boolean versionMatch = true;
            JsonElement versions = file.has("gameVersions") ? file.get("gameVersions")
                    : file.has("versions") ? file.get("versions") : null;
            // An absent or empty version list matches every game version; otherwise an exact
            // string match against the game id is required.
            if (versions != null && versions.isJsonArray() && versions.getAsJsonArray().size() > 0)
            {
                versionMatch = false;
                for (JsonElement v : versions.getAsJsonArray())
                    if (v.getAsString().equals(gameVersion)) versionMatch = true;
            }
            Matcher jar = FILE.matcher(fileName);
            if (stable && versionMatch && jar.find()) candidates.add(jar.group(1));
        }
        String best = "";
        for (String version : candidates)
            if (best.isEmpty() || compare(version, best) > 0) best = version;
        return best;
    }

    /** Compares {@code a} to {@code b}; positive = a newer. Compares numeric segments only. */
    static int compare(String a, String b)
    {
        // Splitting on non-digit runs keeps only numbers, and missing or empty segments count as
        // 0, so "1.2" equals "1.2.0" and "1.10" beats "1.9" (10 against 9). Suffixes such as
        // "-beta" are ignored.
        String[] pa = a.split("[^0-9]+"), pb = b.split("[^0-9]+");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++)
        {
            int va = i < pa.length && !pa[i].isEmpty() ? Integer.parseInt(pa[i]) : 0;
            int vb = i < pb.length && !pb[i].isEmpty() ? Integer.parseInt(pb[i]) : 0;
            if (va != vb) return Integer.compare(va, vb);
        }
        return 0;
    }

    /** Toast at most once, and only after the asynchronous check has finished. */
    static void announceOnce()
    {
        start();
        if (announced || !finished) return;
        announced = true;
        // The option is read again, so turning update checks off after the check started still
        // suppresses the toast; announced is already set, so a result that is not outdated is
        // never revisited.
        if (outdated() && RootAppConfig.checkForUpdates())
            SystemToast.add(Minecraft.getInstance().gui.toastManager(),
                    SystemToast.SystemToastId.PERIODIC_NOTIFICATION,
                    Component.literal(T.t("update.title")),
                    Component.literal(T.t("update.msg", latest)));
    }
}
