package o;

/**
 * An owner that supplies its own creation extras.
 */
public interface HasDefaultCreationExtras extends ExtrasOwner {
    CreationExtras getDefaultViewModelCreationExtras();
}
