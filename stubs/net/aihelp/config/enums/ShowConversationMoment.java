package net.aihelp.config.enums;

/**
 * Stand-in for the AIHelp SDK's choice of when FAQ pages offer a conversation.
 */
public enum ShowConversationMoment {
    ALWAYS
}
