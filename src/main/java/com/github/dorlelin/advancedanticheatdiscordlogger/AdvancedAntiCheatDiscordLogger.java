/*
 * Plugin entry point: on enable it logs a banner, archives a config.yml whose version differs from
 * the plugin's, writes the default config, and then checks the webhook URL. If a URL is set it
 * sends a test message; otherwise it only warns. It then registers the /aacdl commands and a
 * violation listener for each supported anti-cheat that is already enabled. The config steps run
 * first because the later checks read settings through new Config instances.
 */
package com.github.dorlelin.advancedanticheatdiscordlogger;

import com.github.dorlelin.advancedanticheatdiscordlogger.commands.Commands;
import com.github.dorlelin.advancedanticheatdiscordlogger.eventlistners.AACPlayerCommandViolationEvent;
import com.github.dorlelin.advancedanticheatdiscordlogger.eventlistners.MatrixPlayerCommandViolationEvent;
import com.github.dorlelin.advancedanticheatdiscordlogger.eventlistners.SpartanPlayerCommandViolationEvent;
import me.mattstudios.mf.base.CommandManager;
import com.github.dorlelin.advancedanticheatdiscordlogger.objects.Config;
import com.github.dorlelin.advancedanticheatdiscordlogger.objects.TestMessage;

import java.io.File;

import org.bukkit.ChatColor;
import org.bukkit.plugin.java.JavaPlugin;

public final class AdvancedAntiCheatDiscordLogger extends JavaPlugin {

    @Override
    public void onEnable() {
        getLogger().info(ChatColor.GREEN + "-------------------------------------");
        getLogger().info(ChatColor.GREEN + String.format("Successfully enabled %sAdvancedAntiCheatDiscordLogger", ChatColor.LIGHT_PURPLE));
        // Takes the first author from the plugin description, so at least one author must be
        // listed there.
        getLogger().info(ChatColor.GREEN + String.format("Created By %s%s", ChatColor.BLUE, this.getDescription().getAuthors().get(0)));
        getLogger().info(ChatColor.GREEN + String.format("Version: %s%s", ChatColor.RED, this.getDescription().getVersion()));
        getLogger().info(ChatColor.GREEN + "-------------------------------------");

        String configVersion = new Config().getConfigVersion;
        String pluginVersion = this.getDescription().getVersion();

        // On a version mismatch, config.yml is renamed after the old version, e.g. config_1.0.yml
        // when the config reports 1.0. renameTo returns false when no file exists, so a first
        // start logs nothing and skips the reload.
        if (!configVersion.equals(pluginVersion)) {
            File oldConfig = new File(this.getDataFolder(), "config.yml");
            if(oldConfig.renameTo(new File(this.getDataFolder(), "config_" + configVersion + ".yml"))) {
                this.getLogger().info(ChatColor.RED + "An old config file was found. Renaming it to \"config_" + configVersion + ".yml\"");
                this.reloadConfig();
            }
        }

        // Runs after the rename so an archived config is replaced by the bundled default; it
        // writes nothing while config.yml is still present.
        this.saveDefaultConfig();

        String webhookUrl = new Config().webhookUrl;
        // The two checks are exact opposites: a null or empty URL only warns, and any other value
        // triggers a test message.
        if (webhookUrl == null || webhookUrl.equals("")) {
            getLogger().warning("The Plugin will not work without a valid Webhook URL");
        }

        if (webhookUrl != null && !webhookUrl.equals("")) {
            new TestMessage().sendTestMessage();
        }

        CommandManager commandManager = new CommandManager(this);
        commandManager.register(new Commands());

        // Each anti-cheat is checked separately, so several listeners can be registered together;
        // only plugins already enabled at this point are detected.
        if (getServer().getPluginManager().isPluginEnabled("AAC")) {
            getLogger().info(ChatColor.GREEN + "Hooking with AAC Anti-Cheat");
            getServer().getPluginManager().registerEvents(new AACPlayerCommandViolationEvent(), this);
        }
        if (getServer().getPluginManager().isPluginEnabled("Matrix")) {
            getLogger().info(ChatColor.GREEN + "Hooking with Matrix Anti-Cheat");
            getServer().getPluginManager().registerEvents(new MatrixPlayerCommandViolationEvent(), this);
        }
        if (getServer().getPluginManager().isPluginEnabled("Spartan")) {
            getLogger().info(ChatColor.GREEN + "Hooking with Spartan Anti-Cheat");
            getServer().getPluginManager().registerEvents(new SpartanPlayerCommandViolationEvent(), this);
        }
    }

    /**
     * Disabling only logs a message; nothing else is released here.
     */
    @Override
    public void onDisable() {
        getLogger().info(ChatColor.RED + "Successfully disabled AdvancedAntiCheatDiscordLogger");
    }
}
