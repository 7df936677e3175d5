/*
 * Single-method callback that receives one ResultEntry.
 */
package unnamed;

public interface ResultListener2 {
    void onResult(ResultEntry entry);
}
