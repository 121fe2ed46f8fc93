package com.github.dorlelin.advancedanticheatdiscordlogger.objects;

import club.minnced.discord.webhook.WebhookClient;

/**
 * Makes a webhook client for the webhook-url of the current config.
 */
public class WebhookBuilder {

    public WebhookClient webhookClient() {
        return WebhookClient.withUrl(new Config().webhookUrl);
    }
}
