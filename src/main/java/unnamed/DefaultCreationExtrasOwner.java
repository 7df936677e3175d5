/*
 * Interface whose default creation-extras getter returns the shared o90.b value.
 */
package unnamed;

public interface DefaultCreationExtrasOwner {
    default p90 getDefaultViewModelCreationExtras() {
        return o90.b;
    }
}
