/*
 * Handles the /aacdl command. The bare command shows the plugin name, author and version. The
 * reload subcommand, gated by the aacdl.reload permission, reloads the configuration and repeats
 * the webhook check from startup.
 */
package com.github.dorlelin.advancedanticheatdiscordlogger.commands;

import com.github.dorlelin.advancedanticheatdiscordlogger.AdvancedAntiCheatDiscordLogger;
import me.mattstudios.mf.annotations.Command;
import me.mattstudios.mf.annotations.Default;
import me.mattstudios.mf.annotations.Permission;
import me.mattstudios.mf.annotations.SubCommand;
import me.mattstudios.mf.base.CommandBase;
import com.github.dorlelin.advancedanticheatdiscordlogger.objects.Config;
import com.github.dorlelin.advancedanticheatdiscordlogger.objects.TestMessage;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.Plugin;

@Command("aacdl")
public class Commands extends CommandBase {
    /**
     * Read once when this object is constructed, so a later reload does not change the prefix used
     * in these replies.
     */
    private final String prefix = new Config().getPrefix();
    private final Plugin plugin = AdvancedAntiCheatDiscordLogger.getPlugin(AdvancedAntiCheatDiscordLogger.class);
    @Default
    public void rootCommand(CommandSender commandSender) {
        // Spaces are stripped from the prefix inside the dashed header line.
        commandSender.sendMessage(ChatColor.GREEN + "--------------" + prefix.replace(" ", "") + ChatColor.GREEN + "---------------");
        commandSender.sendMessage(ChatColor.GREEN + String.format("%sAdvancedAntiCheatDiscordLogger", ChatColor.LIGHT_PURPLE));
        // Like startup, this needs at least one author in the plugin description.
        commandSender.sendMessage(ChatColor.GREEN + String.format("Created By %s%s", ChatColor.BLUE, plugin.getDescription().getAuthors().get(0)));
        commandSender.sendMessage(ChatColor.GREEN + String.format("Version: %s%s", ChatColor.RED, plugin.getDescription().getVersion()));
        commandSender.sendMessage(ChatColor.GREEN + "---------------------------------");
    }

    @Permission("aacdl.reload")
    @SubCommand("reload")
    public void reloadCommand(CommandSender commandSender) {
        // Reloads before the webhook URL is read below; a null or empty URL only logs a warning,
        // and anything else sends a test message.
        plugin.reloadConfig();
        
        String webhookUrl = new Config().webhookUrl;

        if (webhookUrl == null || webhookUrl.equals("")) {
            plugin.getLogger().warning("The Plugin will not work without a valid Webhook URL");
        }

        if (webhookUrl != null && !webhookUrl.equals("")) {
            new TestMessage().sendTestMessage();
        }

        // The confirmation is sent even when the webhook URL is missing.
        commandSender.sendMessage(prefix + ChatColor.AQUA + "Configuration Reloaded");
   }
}
