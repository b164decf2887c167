package o;

public final class SessionUtils {
    /**
     * An owner of the callback type must supply non-null extras of its own. Any other owner gets
     * the shared default.
     */
    public static final MediaSessionCompat$Callback$StubApi21 resolveSession(ExtrasOwner owner) {
        RuntimeChecks.checkParameterNotNull(owner, "");
        if (owner instanceof MediaSessionCompat$Callback) {
            MediaSessionCompat$Callback$StubApi21 defaultViewModelCreationExtras = ((MediaSessionCompat$Callback) owner).getDefaultViewModelCreationExtras();
            RuntimeChecks.checkNotNull(defaultViewModelCreationExtras, "");
            return defaultViewModelCreationExtras;
        }
        return (MediaSessionCompat$Callback$StubApi21) MediaSessionCompat$Callback$StubApi21.onNavigationEvent.extraCallback;
    }
}
