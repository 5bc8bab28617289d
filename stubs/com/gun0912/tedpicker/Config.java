// Stand-in for the tedpicker library's com.gun0912.tedpicker.Config (not served by any registry
// reached here): how many images the picker accepts and its title.
package com.gun0912.tedpicker;

public class Config {

    private int selectionMin = 1;
    private int selectionLimit = Integer.MAX_VALUE;
    private int toolbarTitleRes;

    public void setSelectionMin(int min) {
        selectionMin = min;
    }

    public void setSelectionLimit(int limit) {
        selectionLimit = limit;
    }

    public void setToolbarTitleRes(int titleRes) {
        toolbarTitleRes = titleRes;
    }

    public int getSelectionMin() {
        return selectionMin;
    }

    public int getSelectionLimit() {
        return selectionLimit;
    }

    public int getToolbarTitleRes() {
        return toolbarTitleRes;
    }
}
