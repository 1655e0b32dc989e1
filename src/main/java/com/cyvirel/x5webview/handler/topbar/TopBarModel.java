package com.cyvirel.x5webview.handler.topbar;

/**
 * One top-bar item the page asks for: where it goes ("left", "center", "right") and how it looks.
 */
public class TopBarModel {
    private String nativeDirection;
    private String text;
    private String textcolor;
    private String icon;
    private String background;
    /**
     * A custom view for the item, when the default views cannot show it.
     */
    private Object topBarCustomItem;

    public String getNativeDirection() {
        return nativeDirection;
    }

    public void setNativeDirection(String nativeDirection) {
        this.nativeDirection = nativeDirection;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTextcolor() {
        return textcolor;
    }

    public void setTextcolor(String textcolor) {
        this.textcolor = textcolor;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public void setTopBarCustomItem(Object topBarCustomItem) {
        this.topBarCustomItem = topBarCustomItem;
    }
}
