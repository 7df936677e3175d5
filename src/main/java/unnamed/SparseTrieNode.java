package unnamed;

import android.util.SparseArray;

/**
 * Node of a trie keyed by the values of a {@link KeySequence}, with the
 * children held in a {@link SparseArray}.
 */
public final class SparseTrieNode
{
	public KeySequence value;
	public final SparseArray<SparseTrieNode> children;

	/**
	 * Create a new trie node.
	 *
	 * @param numChildren number of children to store
	 */
	public SparseTrieNode(int numChildren)
	{
		children = new SparseArray<>(numChildren);
	}

	/**
	 * Insert a sequence into the trie, descending one key per level.
	 *
	 * @param sequence the sequence to insert
	 * @param depth the index of the key used at this node
	 * @param maxDepth the index of the last key of the sequence
	 */
	public final void insert(final KeySequence sequence,
		final int depth,
		final int maxDepth)
	{
		// The child is looked up by this node's key, and the same key is used again for the put
		// below.
		int propertyIndex = sequence.keyAt(depth);
		SparseTrieNode child = children.get(propertyIndex);
		if (child == null)
		{
			// New children start with room for one entry; the SparseArray grows as more keys
			// arrive.
			child = new SparseTrieNode(1);
			children.put(sequence.keyAt(depth), child);
		}
		// At the last key the child takes the sequence as its value, so inserting the same keys
		// again replaces the earlier sequence.
		if (maxDepth > depth)
		{
			child.insert(sequence, depth + 1, maxDepth);
		}
		else
		{
			child.value = sequence;
		}
	}
}
