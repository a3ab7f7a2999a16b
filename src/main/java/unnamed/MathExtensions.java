package unnamed;

public final class MathExtensions {
    private MathExtensions() {
    }

    /**
     * Rounds to the nearest int, halves up; values beyond the int range clamp to it.
     */
    public static int roundToInt(float value) {
        return Math.round(value);
    }
}
