package o;

/**
 * Creation extras. onNavigationEvent holds the shared default, which is empty.
 */
public class MediaSessionCompat$Callback$StubApi21 {
    public static final MediaSessionCompat$Callback$StubApi21 onNavigationEvent = new MediaSessionCompat$Callback$StubApi21();

    public final Object extraCallback = this;
}
