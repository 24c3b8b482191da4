package net.aihelp.config;

import net.aihelp.config.enums.ConversationIntent;

/**
 * Stand-in for the AIHelp SDK's conversation settings.
 */
public class ConversationConfig {
    private final ConversationIntent intent;
    private final boolean alwaysShowHumanSupportButton;

    private ConversationConfig(Builder builder) {
        intent = builder.intent;
        alwaysShowHumanSupportButton = builder.alwaysShowHumanSupportButton;
    }

    @Override
    public String toString() {
        return "conversation{intent=" + intent + ", humanButton=" + alwaysShowHumanSupportButton + "}";
    }

    public static class Builder {
        private ConversationIntent intent;
        private boolean alwaysShowHumanSupportButton;

        public Builder setConversationIntent(ConversationIntent intent) {
            this.intent = intent;
            return this;
        }

        public Builder setAlwaysShowHumanSupportButtonInBotPage(boolean show) {
            this.alwaysShowHumanSupportButton = show;
            return this;
        }

        public ConversationConfig build() {
            return new ConversationConfig(this);
        }
    }
}
