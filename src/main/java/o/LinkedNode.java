package o;

public class LinkedNode {
}
