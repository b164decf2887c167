package o;

/**
 * An owner that supplies its own creation extras.
 */
public interface MediaSessionCompat$Callback extends ExtrasOwner {
    MediaSessionCompat$Callback$StubApi21 getDefaultViewModelCreationExtras();
}
