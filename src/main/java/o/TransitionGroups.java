/*
 * Reports whether a ViewGroup is treated as one unit during transitions by calling the platform
 * method through a nested helper.
 */
package o;

import android.view.ViewGroup;

public final class TransitionGroups {
    public static boolean isTransitionGroup(ViewGroup group) {
        return Api21.isTransitionGroup(group);
    }

    static class Api21 {
        static boolean isTransitionGroup(ViewGroup group) {
            return group.isTransitionGroup();
        }
    }
}
