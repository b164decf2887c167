package o;

/**
 * Holds a node whose use is deferred.
 */
public class NodeWrapper {
    public final LinkedNode node;

    public NodeWrapper(LinkedNode node) {
        this.node = node;
    }
}
