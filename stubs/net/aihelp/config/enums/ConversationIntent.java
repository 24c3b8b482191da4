package net.aihelp.config.enums;

/**
 * Stand-in for the AIHelp SDK's conversation entry points.
 */
public enum ConversationIntent {
    BOT_SUPPORT
}
