/*
 * Snapshots the plugin's configuration into public final fields. Each field initializer runs when
 * a Config is constructed and reads one key from the plugin's loaded configuration. Callers
 * therefore create a new Config whenever they need a value, and they see whatever was loaded at
 * that time. String keys come back as null when absent, which the listener checks for webhook-url.
 * The int and boolean keys use the getInt and getBoolean defaults. getPrefix reads its key on
 * every call and translates ampersand colour codes.
 */
package com.github.dorlelin.advancedanticheatdiscordlogger.objects;

import com.github.dorlelin.advancedanticheatdiscordlogger.AdvancedAntiCheatDiscordLogger;

import org.bukkit.ChatColor;
import org.bukkit.plugin.Plugin;

public class Config {

    /**
     * Field initializers run in declaration order, so plugin must stay declared first, because
     * every later initializer dereferences it.
     */
    private final Plugin plugin = AdvancedAntiCheatDiscordLogger.getPlugin(AdvancedAntiCheatDiscordLogger.class);
    public final String webhookUrl = plugin.getConfig().getString("webhook-url");

    public final String getTestUsername = plugin.getConfig().getString("test-embed-username");
    public final String getTestAvatarURL = plugin.getConfig().getString("test-embed-avatar-url");
    public final String getTestMessage = plugin.getConfig().getString("test-message");
    public final String getTestEmbedDescription = plugin.getConfig().getString("test-embed-description");
    public final String getTestEmbedTitle = plugin.getConfig().getString("test-embed-title");

    public final String getEmbedTitle = plugin.getConfig().getString("embed-title");
    public final String getDescription = plugin.getConfig().getString("embed-description");
    public final String getEmbedMessage = plugin.getConfig().getString("embed-message");
    public final String getEmbedAvatarUrl = plugin.getConfig().getString("embed-avatar-url");
    public final String getEmbedUsername = plugin.getConfig().getString("embed-username");
    public final boolean enableTestMessage = plugin.getConfig().getBoolean("enable-test-message");
    public final int getTestEmbedColor = plugin.getConfig().getInt("test-embed-color");
    public final int getEmbedColor = plugin.getConfig().getInt("embed-color");
    public final String getEmbedFooterMessage = plugin.getConfig().getString("embed-footer-message");
    public final String getTestEmbedFooterMessage = plugin.getConfig().getString("test-embed-footer-message");
    public final String getEmbedFooterIconUrl = plugin.getConfig().getString("embed-footer-icon-url");
    public final String getTestEmbedFooterIconUrl = plugin.getConfig().getString("test-embed-footer-icon-url");
    public final String getConfigVersion = plugin.getConfig().getString("config-version");


    /**
     * Falls back to a built-in bracketed tag when prefix is unset. In either case, an ampersand
     * followed by a colour-code character is converted into the section-sign form Bukkit uses for
     * chat colours.
     */
    public final String getPrefix() {
        String prefix = this.plugin.getConfig().getString("prefix");
        if (prefix == null) {
            return ChatColor.translateAlternateColorCodes('&', "&8[&aAACDL&8] &r");
        }
        return ChatColor.translateAlternateColorCodes('&', prefix);
    }

}
