package unnamed;

/**
 * Computes a value on demand, for a lazy holder.
 */
public interface ValueSupplier {
    Object get();
}
