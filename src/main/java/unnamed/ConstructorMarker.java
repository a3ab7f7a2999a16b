package unnamed;

/**
 * Marks the defaults-mask constructors apart from the plain ones. Callers pass null.
 */
public final class ConstructorMarker {
    private ConstructorMarker() {
    }
}
