package com.renrevik.nekomusume.client.gui.widget;

/**
 * Progress meter of the companion panel: a fill colour and how far it is filled.
 */
public class MeterWidget {
    private int fillColor;
    private float progress;

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }
}
