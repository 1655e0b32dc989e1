package com.cyvirel.x5webview.handler.ui;

/**
 * Base of the app's share strategy (uiHandler apiName "share").
 */
public abstract class UiHandlerShareStrategy implements IUiBridgeHandlerStrategy {
}
