package unnamed;

public interface Scalable extends x80 {
    @Override
    default y80 getKey() { return LimitedCache.i; }
    float getScale();
}
