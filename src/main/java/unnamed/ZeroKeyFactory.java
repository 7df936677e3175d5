package unnamed;

public final class ZeroKeyFactory implements Factory {
    /**
     * Every ZeroKeyFactory equals every other, so hashCode returns a constant 0 to match.
     */
    @Override public boolean equals(Object object) {
        if (object instanceof ZeroKeyFactory) {
            return true;
        } else {
            return false;
        }
    }

    @Override public int hashCode() {
        return 0;
    }

    /**
     * key is ignored; each call builds a new LimitedCache(20).
     */
    @Override public Cache create(CacheKey key) {
        return new LimitedCache(20);
    }
}
