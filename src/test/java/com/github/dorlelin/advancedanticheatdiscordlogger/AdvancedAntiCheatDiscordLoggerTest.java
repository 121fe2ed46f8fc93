/*
 * Runs the plug-in built in target/classes inside StandInServer with a temporary data folder, and
 * checks what it does in three places: lines logged to its logger, replies sent to command
 * senders, and webhook posts captured by DiscordStandIn. One DiscordStandIn serves every test, and
 * JVM-wide proxy and trust-store properties send HTTPS traffic to it. Each test gets its own
 * webhook id, so receive() can tell its posts apart from those left by earlier tests. Most tests
 * write config.yml with writeConfig before enable(), then drive the plug-in with the aacdl and
 * violation commands.
 */
package com.github.dorlelin.advancedanticheatdiscordlogger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.DiscordStandIn;
import standin.StandInServer;

/** Loads the plug-in into the stand-in server, as a server owner's server would, and posts to the Discord stand-in. */
class AdvancedAntiCheatDiscordLoggerTest {
    /**
     * Fetched by name, so it is the same logger object the plug-in gets from getLogger(), and the
     * handler below sees its records.
     */
    private static final Logger LOGGER = Logger.getLogger("AdvancedAntiCheatDiscordLogger");
    private static DiscordStandIn discord;
    /**
     * Static so the count goes up across all tests in the run, giving webhook ids 1, 2, 3 and so
     * on.
     */
    private static int webhooks;
    private final List<String> log = new ArrayList<>();
    /**
     * Stores only the raw message of each record, which is why the assertions compare plain text
     * with no level or prefix.
     */
    private final Handler handler = new Handler() {
        @Override
        public void publish(LogRecord record) {
            log.add(record.getMessage());
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };
    @TempDir
    Path dir;
    private String webhookId;
    private File config;
    private StandInServer server;

    @BeforeAll
    static void startDiscord() throws Exception {
        // Port 0 makes the socket take any free port, and getPort() reports which one.
        discord = new DiscordStandIn(0, new File("stubs/discord.p12"), "standin".toCharArray());
        discord.start();
        // The HTTPS proxy properties send the webhook client's HTTPS requests through the local
        // listener, and the trust store lets it accept the certificate that listener presents for
        // discord.com; without both, posts would leave the machine or fail the TLS handshake.
        System.setProperty("https.proxyHost", "localhost");
        System.setProperty("https.proxyPort", String.valueOf(discord.getPort()));
        System.setProperty("javax.net.ssl.trustStore", new File("stubs/discord.p12").getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
    }

    @BeforeEach
    void setUp() {
        LOGGER.addHandler(handler);
        // Keeps the plug-in's records off the console; the handler added above still collects
        // them.
        LOGGER.setUseParentHandlers(false);
        // A new id per test, because messages is one shared queue and a late post from an earlier
        // test could otherwise be taken as this test's.
        webhookId = String.valueOf(++webhooks);
        config = dir.resolve("plugins/AdvancedAntiCheatDiscordLogger/config.yml").toFile();
        // Lists all three anti-cheats as present, so each of their violation events can be fired.
        server = new StandInServer(dir.toFile(), "AAC", "Matrix", "Spartan");
    }

    @AfterEach
    void tearDown() {
        LOGGER.removeHandler(handler);
    }

    private static String read(Path file) throws Exception {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }

    private static String bundled() throws Exception {
        return read(new File("target/classes/config.yml").toPath());
    }

    /** Writes the bundled config.yml with these keys set: key, value, key, value... */
    private void writeConfig(String... keysAndValues) throws Exception {
        String text = bundled();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // Digits and false stay bare so YAML reads them as an int or a boolean, and anything
            // else is single-quoted so it stays a string. For example, "255" is written as 255,
            // while "0.9" does not match \d+ and becomes '0.9', a string.
            String value = keysAndValues[i + 1].matches("\\d+|false") ? keysAndValues[i + 1] : "'" + keysAndValues[i + 1] + "'";
            // (?m) makes ^ and $ match at each line, so only the top-level line that starts with
            // "key: " is rewritten. A key that does not appear in the bundled file is silently
            // left out.
            text = text.replaceAll("(?m)^" + keysAndValues[i] + ": .*$", keysAndValues[i] + ": " + value);
        }
        config.getParentFile().mkdirs();
        Files.write(config.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private String url() {
        // Only the path segment after webhooks/ reaches the captured message, as the prefix that
        // receive() matches.
        return "https://discord.com/api/webhooks/" + webhookId + "/token";
    }

    private void enable() throws Exception {
        server.loadPlugin(new File("target/classes"));
    }

    /** The next message posted to this test's webhook, or null when none comes within the time. */
    private JSONObject receive(long seconds) throws InterruptedException {
        // Holds one fixed deadline, so skipping posts for other webhooks does not extend the total
        // wait.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds);
        String message;
        // Posts for other ids are taken off the queue and dropped. When the remaining time is zero
        // or negative, poll returns null at once and the loop ends.
        while ((message = discord.messages.poll(end - System.nanoTime(), TimeUnit.NANOSECONDS)) != null) {
            if (message.startsWith(webhookId + " ")) {
                return new JSONObject(message.substring(webhookId.length() + 1));
            }
        }
        return null;
    }

    private void awaitLog(String text) throws InterruptedException {
        // Checks every 100 ms, up to 100 times, so it gives up after about ten seconds; the final
        // assert then fails with the expected text as its message.
        for (int i = 0; i < 100 && log.stream().noneMatch(line -> line.contains(text)); i++) {
            Thread.sleep(100);
        }
        assertTrue(log.stream().anyMatch(line -> line.contains(text)), text);
    }

    private static class Sender implements CommandSender {
        final List<String> messages = new ArrayList<>();
        final boolean op;

        Sender(boolean op) {
            this.op = op;
        }

        @Override
        public void sendMessage(String message) {
            messages.add(message);
        }

        @Override
        public boolean hasPermission(String name) {
            // Grants or denies every permission name alike, so op decides all permission checks.
            return op;
        }

        boolean got(String text) {
            return messages.stream().anyMatch(message -> message.contains(text));
        }
    }

    @Test
    void firstStartWritesTheBundledConfigWarnsAndHooksOnlyEnabledAntiCheats() throws Exception {
        // Replaces the server from setUp with one where only AAC is present, to check that Matrix
        // and Spartan are not hooked.
        server = new StandInServer(dir.toFile(), "AAC");
        enable();
        // No config.yml exists yet, so the bundled file must be copied byte for byte.
        assertEquals(bundled(), read(config.toPath()));
        assertTrue(log.contains("The Plugin will not work without a valid Webhook URL"));
        assertNotNull(server.getCommandMap().getCommand("aacdl"));
        assertTrue(log.stream().anyMatch(line -> line.endsWith("Hooking with AAC Anti-Cheat")));
        assertFalse(log.stream().anyMatch(line -> line.contains("Hooking with Matrix") || line.contains("Hooking with Spartan")));
    }

    @Test
    void outdatedConfigIsRenamedAndTheBundledOneWritten() throws Exception {
        // Writes config-version as the string '0.9', which the test expects to be kept as
        // config_0.9.yml beside the new file.
        writeConfig("config-version", "0.9");
        String old = read(config.toPath());
        enable();
        assertEquals(old, read(config.toPath().resolveSibling("config_0.9.yml")));
        assertEquals(bundled(), read(config.toPath()));
    }

    @Test
    void enablingSendsTheTestMessageAsWritten() throws Exception {
        writeConfig("webhook-url", url(), "test-message", "%player% joined", "test-embed-username", "Tester",
                "test-embed-title", "Title %ping%", "test-embed-description", "Desc", "test-embed-color", "255",
                "test-embed-footer-message", "Footer %date%");
        enable();
        JSONObject message = receive(20);
        assertNotNull(message);
        // The placeholders must arrive unfilled, because the test message is sent with no player
        // behind it.
        assertEquals("%player% joined", message.getString("content"));
        assertEquals("Tester", message.getString("username"));
        JSONObject embed = message.getJSONArray("embeds").getJSONObject(0);
        assertEquals("Title %ping%", embed.getString("title"));
        assertEquals("Desc", embed.getString("description"));
        assertEquals(255, embed.getInt("color"));
        assertEquals("Footer %date%", embed.getJSONObject("footer").getString("text"));
    }

    @Test
    void aacdlShowsAuthorAndVersion() throws Exception {
        enable();
        Sender sender = new Sender(false);
        server.command(sender, "aacdl");
        assertTrue(sender.got("Created By \u00a79dorlelin"));
        assertTrue(sender.got("Version: \u00a7c1.0"));
    }

    @Test
    void reloadReadsTheConfigAgainAndSendsTheTestMessageOnlyWithPermissionAndWhenEnabled() throws Exception {
        enable();
        // Written after enable(), so the new URL and text can only take effect through the reload
        // below.
        writeConfig("webhook-url", url(), "test-message", "after reload");
        Sender op = new Sender(true);
        server.command(op, "aacdl reload");
        assertTrue(op.got("Configuration Reloaded"));
        JSONObject message = receive(20);
        assertNotNull(message);
        assertEquals("after reload", message.getString("content"));

        Sender player = new Sender(false);
        server.command(player, "aacdl reload");
        // A sender without permission must not get the reload reply.
        assertFalse(player.got("Configuration Reloaded"));

        writeConfig("webhook-url", url(), "enable-test-message", "false");
        server.command(op, "aacdl reload");
        // Only two seconds here, because the test expects nothing to arrive and a longer wait
        // would only slow it down.
        assertNull(receive(2));
    }

    @Test
    void eachAntiCheatsViolationPostsTheFilledTemplates() throws Exception {
        String template = "%player% %hack-type% %command% %uuid% %locX% %locY% %locZ% %ping% %date%";
        writeConfig("webhook-url", url(), "enable-test-message", "false", "embed-message", template, "embed-username", template,
                "embed-avatar-url", "https://example.invalid/%player%", "embed-title", template, "embed-description", template,
                "embed-color", "42", "embed-footer-message", template);
        enable();
        // The expected UUID is the name-based one derived from "OfflinePlayer:Steve". The
        // coordinates are floored to block numbers: 12.5 becomes 12, 64 stays 64 and -0.5 becomes
        // -1.
        String filled = "Steve %s kick Steve " + UUID.nameUUIDFromBytes("OfflinePlayer:Steve".getBytes(StandardCharsets.UTF_8)) + " 12 64 -1 42 ";
        for (String[] violation : new String[][] {{"AAC", "KillAura", "KILLAURA"}, {"Matrix", "Fly", "FLY"}, {"Spartan", "reach", "REACH"}}) {
            // Arguments are the anti-cheat, the player, x, y and z, the ping, the check name and
            // the command. For AAC this should give "Steve KILLAURA kick Steve <uuid> 12 64 -1 42
            // %date%".
            server.command(server.console, "violation " + violation[0] + " Steve 12.5 64 -0.5 42 " + violation[1] + " kick Steve");
            JSONObject message = receive(20);
            assertNotNull(message, violation[0]);
            // The hack type is expected as the enum constant's name, so Spartan's "reach" shows up
            // as REACH. %date% is expected to stay literal in every field except the footer.
            String expected = String.format(filled, violation[2]) + "%date%";
            assertEquals(expected, message.getString("content"));
            assertEquals(expected, message.getString("username"));
            assertEquals("https://example.invalid/Steve", message.getString("avatar_url"));
            JSONObject embed = message.getJSONArray("embeds").getJSONObject(0);
            assertEquals(expected, embed.getString("title"));
            assertEquals(expected, embed.getString("description"));
            assertEquals(42, embed.getInt("color"));
            String footer = embed.getJSONObject("footer").getString("text");
            // Only the footer gets %date% filled in, so the check is for the filled prefix and no
            // % left anywhere in it.
            assertTrue(footer.startsWith(String.format(filled, violation[2])) && !footer.contains("%"), footer);
        }
    }

    @Test
    void disablingLogsIt() throws Exception {
        enable();
        // Stopping the server must run the plug-in's disable path, which logs the line checked
        // below.
        server.stop();
        assertTrue(log.stream().anyMatch(line -> line.endsWith("Successfully disabled AdvancedAntiCheatDiscordLogger")));
    }

    @Test
    void violationWithoutWebhookUrlWarns() throws Exception {
        enable();
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The warning is expected on standard output, with § colour codes, not in the logger.
        // Restoring System.out in the finally block keeps later tests from printing into this
        // buffer, even if the command throws.
        System.setOut(new PrintStream(printed, true));
        try {
            server.command(server.console, "violation AAC Steve 0 0 0 0 Speed kick Steve");
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("[\u00a7aAACDL\u00a78] \u00a7r\u00a7cThe Plugin will not work without a valid Webhook URL"));
    }

    @Test
    void emptyEmbedIsLeftOutAndEmptyMessageIsNotSent() throws Exception {
        writeConfig("webhook-url", url(), "enable-test-message", "false", "embed-message", "%player% flagged", "embed-title", "",
                "embed-description", "", "embed-footer-message", "", "embed-footer-icon-url", "", "embed-color", "0");
        enable();
        server.command(server.console, "violation Matrix Steve 0 0 0 0 Fly kick Steve");
        JSONObject message = receive(20);
        assertNotNull(message);
        assertEquals("Steve flagged", message.getString("content"));
        // Title, description, footer, icon and colour are all empty or 0, so the embed must be
        // left out. The post still goes out because its content is not empty.
        assertTrue(message.getJSONArray("embeds").isEmpty());
        awaitLog("Can't Build An Empty Embed");

        writeConfig("webhook-url", url(), "enable-test-message", "false", "embed-message", "", "embed-title", "",
                "embed-description", "", "embed-footer-message", "", "embed-footer-icon-url", "", "embed-color", "0");
        server.command(server.console, "aacdl reload");
        server.command(server.console, "violation Spartan Steve 0 0 0 0 Fly kick Steve");
        // With both the content and the embed empty, the plug-in must log this and post nothing,
        // which the short wait below confirms.
        awaitLog("Can't Build An Empty Message");
        assertNull(receive(2));
    }
}
