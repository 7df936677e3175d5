/*
 * Abstract BaseEntity subclass whose two constructors each call the superclass with 0.
 */
package unnamed;

public abstract class BaseTrack extends BaseEntity {

    public BaseTrack() {
        super(0);
    }

    public BaseTrack(int i) {
        super(0);
    }
}
