/*
 * Forwards Matrix command violations to a Discord webhook in the same way as the AAC listener. The
 * handler first checks the configured webhook URL on the calling thread. When a URL is set, an
 * asynchronous task gathers player name, UUID, block location, ping and the violation's command
 * and hack type. The task substitutes them into the configured templates, assembles an embed and a
 * message, and sends them through the WebhookBuilder client. Empty templates or a missing URL lead
 * to log output instead of a request.
 */
package com.github.dorlelin.advancedanticheatdiscordlogger.eventlistners;

import com.github.dorlelin.advancedanticheatdiscordlogger.AdvancedAntiCheatDiscordLogger;
import com.github.dorlelin.advancedanticheatdiscordlogger.objects.Config;
import com.github.dorlelin.advancedanticheatdiscordlogger.objects.WebhookBuilder;
import club.minnced.discord.webhook.send.WebhookEmbed;
import club.minnced.discord.webhook.send.WebhookEmbedBuilder;
import club.minnced.discord.webhook.send.WebhookMessage;
import club.minnced.discord.webhook.send.WebhookMessageBuilder;

import java.lang.reflect.InvocationTargetException;
import java.util.Date;
import java.util.UUID;

import me.rerere.matrix.api.events.PlayerViolationCommandEvent;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;

public class MatrixPlayerCommandViolationEvent implements Listener {



    /**
     * Cancelled violation events are ignored because of ignoreCancelled.
     */
    @EventHandler(ignoreCancelled=true)
    public void onPlayerViolationCommand(final PlayerViolationCommandEvent event) {
        Plugin plugin = AdvancedAntiCheatDiscordLogger.getPlugin(AdvancedAntiCheatDiscordLogger.class);
        String webhookUrl = new Config().webhookUrl;
        String prefix = new Config().getPrefix();
        if (webhookUrl == null || webhookUrl.equals("")) {
            // Goes to standard output with the prefix, not the plugin logger; no task is scheduled
            // in this case.
            System.out.println(prefix + ChatColor.RED + "The Plugin will not work without a valid Webhook URL");
        }
        if (webhookUrl != null && !webhookUrl.equals("")) {
            // Scheduled asynchronously so building and sending the webhook happen off the main
            // server thread.
            new BukkitRunnable() {
                public void run() {
                    Player player = event.getPlayer();

                    String username = player.getName();
                    // name() gives the enum constant's name, which is upper-cased again when
                    // substituted for %hack-type%.
                    String hackType = event.getHackType().name();
                    WebhookEmbedBuilder embedBuilder = new WebhookEmbedBuilder();
                    WebhookMessageBuilder messageBuilder = new WebhookMessageBuilder();

                    String command = event.getCommand();
                    // Templates come from new Config instances on every violation.
                    String description = new Config().getDescription;
                    String content = new Config().getEmbedMessage;
                    String avatarUrl = new Config().getEmbedAvatarUrl;
                    String embedUsername = new Config().getEmbedUsername;

                    String footerText = new Config().getEmbedFooterMessage;
                    String footerIconUrl = new Config().getEmbedFooterIconUrl;
                    UUID uuid = player.getUniqueId();
                    // These are integer block coordinates, not the exact position.
                    int X = player.getLocation().getBlockX();
                    int Y = player.getLocation().getBlockY();
                    int Z = player.getLocation().getBlockZ();
                    int embedColor = new Config().getEmbedColor;
                    int ping = 0;
                    // getHandle is looked up by reflection on the runtime player class, and the
                    // public ping field is read from the returned object. A missing method or
                    // field, access denial, or an exception thrown inside getHandle prints a stack
                    // trace and leaves ping at 0.
                    try {
                        Object nmsPlayer = player.getClass().getMethod("getHandle").invoke(player);
                        ping = (int) nmsPlayer.getClass().getField("ping").get(nmsPlayer);
                    } catch (IllegalAccessException | NoSuchFieldException | NoSuchMethodException | InvocationTargetException e) {
                        e.printStackTrace();
                    }

                    String embedTitle = new Config().getEmbedTitle;
                    // The footer is the only template that also fills %date% from new
                    // Date().toString(). All templates share the other eight placeholders. For
                    // example, a description "%player% at %locX%,%locY%,%locZ%" with player Alex
                    // at block 10, 64, -5 becomes "Alex at 10,64,-5".
                    WebhookEmbed.EmbedFooter embedFooter = new WebhookEmbed.EmbedFooter(footerText
                            .replace("%date%", new Date().toString()).replace("%player%", username)
                            .replace("%hack-type%", hackType.toUpperCase()).replace("%command%", command).replace("%uuid%", uuid.toString())
                            .replace("%locX%", String.valueOf(X)).replace("%locY%", String.valueOf(Y)).replace("%locZ%", String.valueOf(Z)).replace("%ping%", String.valueOf(ping)), footerIconUrl);
                    // An empty string is passed as the title's URL.
                    WebhookEmbed.EmbedTitle embedTitleEmbed = new WebhookEmbed.EmbedTitle(embedTitle.replace("%player%", username)
                            .replace("%hack-type%", hackType.toUpperCase()).replace("%command%", command).replace("%uuid%", uuid.toString())
                            .replace("%locX%", String.valueOf(X)).replace("%locY%", String.valueOf(Y)).replace("%locZ%", String.valueOf(Z)).replace("%ping%", String.valueOf(ping)), "");
                    embedBuilder.setTitle(embedTitleEmbed);
                    embedBuilder.setDescription(description.replace("%player%", username)
                            .replace("%hack-type%", hackType.toUpperCase()).replace("%command%", command).replace("%uuid%", uuid.toString())
                            .replace("%locX%", String.valueOf(X)).replace("%locY%", String.valueOf(Y)).replace("%locZ%", String.valueOf(Z)).replace("%ping%", String.valueOf(ping)));
                    embedBuilder.setColor(embedColor);
                    embedBuilder.setFooter(embedFooter);
                    messageBuilder.setContent(content.replace("%player%", username)
                            .replace("%hack-type%", hackType.toUpperCase()).replace("%command%", command).replace("%uuid%", uuid.toString())
                            .replace("%locX%", String.valueOf(X)).replace("%locY%", String.valueOf(Y)).replace("%locZ%", String.valueOf(Z)).replace("%ping%", String.valueOf(ping)));
                    messageBuilder.setAvatarUrl(avatarUrl.replace("%player%", username)
                            .replace("%hack-type%", hackType.toUpperCase()).replace("%command%", command).replace("%uuid%", uuid.toString())
                            .replace("%locX%", String.valueOf(X)).replace("%locY%", String.valueOf(Y)).replace("%locZ%", String.valueOf(Z)).replace("%ping%", String.valueOf(ping)));
                    messageBuilder.setUsername(embedUsername.replace("%player%", username)
                            .replace("%hack-type%", hackType.toUpperCase()).replace("%command%", command).replace("%uuid%", uuid.toString())
                            .replace("%locX%", String.valueOf(X)).replace("%locY%", String.valueOf(Y)).replace("%locZ%", String.valueOf(Z)).replace("%ping%", String.valueOf(ping)));

                    // Stays null when build() throws on an empty embed, in which case the message
                    // goes out without an embed.
                    WebhookEmbed webhookEmbed = null;
                    try {
                        webhookEmbed = embedBuilder.build();
                    } catch (IllegalStateException e) {
                        plugin.getLogger().severe("Can't Build An Empty Embed. Please add something in config and reload the plugin.");
                    }
                    if (webhookEmbed != null) {
                        messageBuilder.addEmbeds(webhookEmbed);
                    }

                    // A message with no content, embed or other data makes build() throw, so it is
                    // logged and skipped.
                    WebhookMessage webhookMessage = null;
                    try {
                        webhookMessage = messageBuilder.build();
                    } catch (IllegalStateException e) {
                        plugin.getLogger().severe("Can't Build An Empty Message. Please add something in config and reload the plugin.");

                    }
                    if (webhookMessage != null) {
                        // Each send obtains its client from a new WebhookBuilder.
                        new WebhookBuilder().webhookClient().send(webhookMessage);
                    }
                }
            }.runTaskAsynchronously(plugin);
        }
    }
}
