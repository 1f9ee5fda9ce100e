/*
 * Holds Neighbors, which yields the members reached from a node.
 */
package graph;

/** Walks a graph from node to node. */
public final class Traversal {
    public interface Neighbors {
        Iterable getMembers(Object node);
    }
}
