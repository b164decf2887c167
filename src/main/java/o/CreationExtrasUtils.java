package o;

public final class CreationExtrasUtils {
    /**
     * An owner of HasDefaultCreationExtras must supply non-null extras of its own. Any other owner
     * gets the shared default.
     */
    public static final CreationExtras resolveExtras(ExtrasOwner owner) {
        RuntimeChecks.checkParameterNotNull(owner, "");
        if (owner instanceof HasDefaultCreationExtras) {
            CreationExtras extras = ((HasDefaultCreationExtras) owner).getDefaultViewModelCreationExtras();
            RuntimeChecks.checkNotNull(extras, "");
            return extras;
        }
        return CreationExtras.EMPTY;
    }
}
