/*
 * Sends a single fixed test message through the webhook when enable-test-message is true. It uses
 * the test-* configuration keys as they are, with no placeholder substitution. The content,
 * username and avatar go on the message. The description, title, colour and footer go on one
 * embed, which is attached before the message is built and sent via WebhookBuilder.
 */
package com.github.dorlelin.advancedanticheatdiscordlogger.objects;

import club.minnced.discord.webhook.send.WebhookEmbed;
import club.minnced.discord.webhook.send.WebhookEmbedBuilder;
import club.minnced.discord.webhook.send.WebhookMessage;
import club.minnced.discord.webhook.send.WebhookMessageBuilder;

public class TestMessage {

    public void sendTestMessage(){
        boolean enabled = new Config().enableTestMessage;
        // Returning early when the test message is disabled means no builders are created and no
        // configuration values beyond the flag are read.
        if(!enabled)return;
        WebhookMessageBuilder messageBuilder = new WebhookMessageBuilder();
        WebhookEmbedBuilder builder = new WebhookEmbedBuilder();
        String content = new Config().getTestMessage;
        String username = new Config().getTestUsername;
        String avatarUrl = new Config().getTestAvatarURL;
        String desc = new Config().getTestEmbedDescription;
        String titleText = new Config().getTestEmbedTitle;
        WebhookEmbed.EmbedTitle title = new WebhookEmbed.EmbedTitle(titleText, "");
        int embedColor = new Config().getTestEmbedColor;
        String footerText = new Config().getTestEmbedFooterMessage;
        String footerIconUrl = new Config().getTestEmbedFooterIconUrl;
        WebhookEmbed.EmbedFooter footer = new WebhookEmbed.EmbedFooter(footerText, footerIconUrl);
        messageBuilder.setUsername(username);
        messageBuilder.setAvatarUrl(avatarUrl);
        messageBuilder.setContent(content);
        builder.setDescription(desc);
        builder.setTitle(title);
        builder.setColor(embedColor);
        builder.setFooter(footer);
        // Unlike the violation listener, this code does not catch IllegalStateException from
        // building an empty embed or message, so the exception propagates to the caller and
        // nothing is sent.
        WebhookEmbed embed = builder.build();
        messageBuilder.addEmbeds(embed);
        WebhookMessage message = messageBuilder.build();
        new WebhookBuilder().webhookClient().send(message);

    }
}
