package net.aihelp.ui.listener;

/**
 * Stand-in for the AIHelp SDK's initialisation callback.
 */
public interface OnAIHelpInitializedCallback {
    void onAIHelpInitialized();
}
