package unnamed;

/**
 * Runs its supplier once, on the first getValue, under a lock; later calls return that result,
 * null included.
 */
public final class SynchronizedLazyValue implements LazyValue {
    private ValueSupplier supplier;
    private Object value;

    public SynchronizedLazyValue(ValueSupplier supplier) {
        this.supplier = supplier;
    }

    @Override
    public synchronized Object getValue() {
        if (supplier != null) {
            value = supplier.get();
            // Dropping the supplier marks the value as computed and lets it be collected.
            supplier = null;
        }
        return value;
    }
}
