/*
 * Mutable holder for two boolean flags and three integer fields, each exposed through a plain
 * getter and setter with no validation or cross-field rules. Nothing is initialized explicitly, so
 * a new instance starts with both flags false and every int 0.
 */
package app.state;

public class ToggleState {
    private boolean visible;
    private boolean enabled;
    private int mode;
    private int count;
    private int level;
    public static final int STATE_ACTIVE = 1;
    public static final int STATE_IDLE = 0;

    public boolean isEnabled() {
        return enabled;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isVisible() {
        return visible;
    }
}
