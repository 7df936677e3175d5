/*
 * List type that also carries the MarkerList contract and declares no members of its own.
 */
package unnamed;

import java.util.List;

public interface ReadableList extends List, MarkerList {
}
