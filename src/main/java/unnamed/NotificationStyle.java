package unnamed;

/**
 * The big-text style: the expanded notification shows bigText in full.
 */
public final class NotificationStyle {
    public final int kind;
    public CharSequence bigText;

    public NotificationStyle(int kind) {
        this.kind = kind;
    }
}
