package services;

/**
 * Build flags. synth marks a build without the entries for the developer's other apps.
 */
public final class BuildConfigFlags {
    public static final boolean synth = false;
}
