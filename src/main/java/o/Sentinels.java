package o;

public final class Sentinels {
    private static final Object conditionFalse = new Marker("CONDITION_FALSE");
    private static final Object listEmpty = new Marker("LIST_EMPTY");

    public static final Object getConditionFalse() {
        return conditionFalse;
    }

    // Returns the wrapped node if obj is a wrapper holding one, otherwise obj itself as a node.
    public static final LinkedNode unwrapDeferred(Object obj) {
        LinkedNode node = null;
        NodeWrapper wrapper = obj instanceof NodeWrapper ? (NodeWrapper) obj : null;
        if (!(wrapper == null)) {
            node = wrapper.node;
        }
        // A wrapper holding a null node falls through to casting obj itself; a null obj returns
        // null.
        return !(node == null) ? node : (LinkedNode) obj;
    }
}
