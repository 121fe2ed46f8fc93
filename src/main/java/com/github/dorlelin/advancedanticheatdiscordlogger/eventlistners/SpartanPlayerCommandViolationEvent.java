/*
 * Turns each non-cancelled anticheat command-violation event into a Discord webhook message. The
 * handler first reads the webhook URL and chat prefix from Config. If the URL is missing or empty,
 * it prints a console notice and stops. Otherwise it schedules a task that runs off the server
 * thread. That task gathers the player's name, UUID, block coordinates, ping, and the violation's
 * hack type and command, substitutes them into the configured text templates, builds an embed and
 * a message, and sends the result through the client obtained from WebhookBuilder. Each
 * configuration value is read through a freshly constructed Config, so it reflects the plugin
 * configuration at that moment.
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

import me.vagdedes.spartan.api.PlayerViolationCommandEvent;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitRunnable;

public class SpartanPlayerCommandViolationEvent implements Listener{

    /**
     * ignoreCancelled = true makes Bukkit skip this handler for events another listener has
     * already cancelled, so cancelled violations produce no message.
     */
    @EventHandler(ignoreCancelled = true)
    public void onPlayerViolationCommand(PlayerViolationCommandEvent event){
        // The plugin instance is needed later both to schedule the task and to reach its logger
        // from inside it.
        final Plugin plugin = AdvancedAntiCheatDiscordLogger.getPlugin(AdvancedAntiCheatDiscordLogger.class);
        String url = new Config().webhookUrl;
        String prefix = new Config().getPrefix();
        // A null URL means the webhook-url key is absent; checking here, before scheduling, avoids
        // starting a task that has nowhere to send.
        if(url == null || url.equals("")){
            System.out.println(prefix + ChatColor.RED + "The Plugin will not work without a valid Webhook URL");
            return;
        }
        // Everything in run executes asynchronously so the HTTP send does not hold up the server
        // thread; the event object is captured and read from that other thread.
        BukkitRunnable task = new BukkitRunnable() {
            public void run() {
                Player p = event.getPlayer();
                String playerName = p.getName();
                String hackType = event.getHackType().name();
                WebhookEmbedBuilder builder = new WebhookEmbedBuilder();
                WebhookMessageBuilder messageBuilder = new WebhookMessageBuilder();
                String command = event.getCommand();
                String description = new Config().getDescription;
                String content = new Config().getEmbedMessage;
                String avatarUrl = new Config().getEmbedAvatarUrl;
                String embedUsername = new Config().getEmbedUsername;
                String footerText = new Config().getEmbedFooterMessage;
                String footerIconUrl = new Config().getEmbedFooterIconUrl;
                UUID uuid = p.getUniqueId();
                int x = p.getLocation().getBlockX();
                int y = p.getLocation().getBlockY();
                int z = p.getLocation().getBlockZ();
                int embedColor = new Config().getEmbedColor;
                // Ping starts at 0 and keeps that value whenever the reflective lookup below
                // fails.
                int ping = 0;
                try {
                    // Reflection calls the player implementation's getHandle method and reads a
                    // public field named ping from the returned object; a missing method or field,
                    // or an access failure, prints a stack trace and the message is still sent
                    // with ping 0.
                    Object entityPlayer = p.getClass().getMethod("getHandle").invoke(p);
                    ping = (int) entityPlayer.getClass().getField("ping").get(entityPlayer);
                } catch (IllegalAccessException | NoSuchFieldException | NoSuchMethodException |
                         InvocationTargetException e) {
                    e.printStackTrace();
                }
                // Every template gets the same chain of literal placeholder replacements; for
                // example, with player p1, hack type fly and x 10, the text "%player% failed
                // %hack-type% at %locX%" becomes "p1 failed FLY at 10". Only the footer also
                // replaces %date%, using Date.toString of the current time.
                WebhookEmbed.EmbedFooter footer = new WebhookEmbed.EmbedFooter(
                        footerText
                                .replace("%date%", new Date().toString())
                                .replace("%player%", playerName)
                                .replace("%hack-type%", hackType.toUpperCase())
                                .replace("%command%", command)
                                .replace("%uuid%", uuid.toString())
                                .replace("%locX%", String.valueOf(x))
                                .replace("%locY%", String.valueOf(y))
                                .replace("%locZ%", String.valueOf(z))
                                .replace("%ping%", String.valueOf(ping)),
                        footerIconUrl);
                // The second EmbedTitle argument, the title link, is passed as an empty string.
                WebhookEmbed.EmbedTitle title = new WebhookEmbed.EmbedTitle(
                        new Config().getEmbedTitle
                                .replace("%player%", playerName)
                                .replace("%hack-type%", hackType.toUpperCase())
                                .replace("%command%", command)
                                .replace("%uuid%", uuid.toString())
                                .replace("%locX%", String.valueOf(x))
                                .replace("%locY%", String.valueOf(y))
                                .replace("%locZ%", String.valueOf(z))
                                .replace("%ping%", String.valueOf(ping)),
                        ""
                );
                builder.setTitle(title);
                builder.setDescription(
                        description.replace("%player%", playerName)
                                .replace("%hack-type%", hackType.toUpperCase())
                                .replace("%command%", command)
                                .replace("%uuid%", uuid.toString())
                                .replace("%locX%", String.valueOf(x))
                                .replace("%locY%", String.valueOf(y))
                                .replace("%locZ%", String.valueOf(z))
                                .replace("%ping%", String.valueOf(ping))
                );
                // The colour is the integer read with getInt from embed-color, which is 0 when
                // that key is missing.
                builder.setColor(embedColor);
                builder.setFooter(footer);
                messageBuilder.setContent(
                        content.replace("%player%", playerName)
                                .replace("%hack-type%", hackType.toUpperCase())
                                .replace("%command%", command)
                                .replace("%uuid%", uuid.toString())
                                .replace("%locX%", String.valueOf(x))
                                .replace("%locY%", String.valueOf(y))
                                .replace("%locZ%", String.valueOf(z))
                                .replace("%ping%", String.valueOf(ping))
                );
                messageBuilder.setAvatarUrl(
                        avatarUrl.replace("%player%", playerName)
                                .replace("%hack-type%", hackType.toUpperCase())
                                .replace("%command%", command)
                                .replace("%uuid%", uuid.toString())
                                .replace("%locX%", String.valueOf(x))
                                .replace("%locY%", String.valueOf(y))
                                .replace("%locZ%", String.valueOf(z))
                                .replace("%ping%", String.valueOf(ping))
                );
                messageBuilder.setUsername(
                        embedUsername.replace("%player%", playerName)
                                .replace("%hack-type%", hackType.toUpperCase())
                                .replace("%command%", command)
                                .replace("%uuid%", uuid.toString())
                                .replace("%locX%", String.valueOf(x))
                                .replace("%locY%", String.valueOf(y))
                                .replace("%locZ%", String.valueOf(z))
                                .replace("%ping%", String.valueOf(ping))
                );
                // An embed with nothing set makes build throw IllegalStateException; the exception
                // is logged and the message goes out without an embed instead of ending the task.
                WebhookEmbed embed = null;
                try {
                    embed = builder.build();
                }catch(IllegalStateException e){
                    plugin.getLogger().severe("Can't Build An Empty Embed. Please add something in config and reload the plugin.");
                }
                if(embed != null){
                    messageBuilder.addEmbeds(embed);
                }
                // If neither content nor an embed is present, the message build fails the same
                // way, message stays null and nothing is sent.
                WebhookMessage message = null;
                try{
                     message = messageBuilder.build();
                }catch(IllegalStateException e){
                    plugin.getLogger().severe("Can't Build An Empty Message. Please add something in config and reload the plugin.");
                }
                if(message != null){
                    // A new WebhookBuilder is constructed for each violation, and the client it
                    // returns delivers the message.
                    new WebhookBuilder().webhookClient().send(message);
                }
            }
        };

        // Scheduling happens only after the URL check has passed.
        task.runTaskAsynchronously(plugin);
    }

}
