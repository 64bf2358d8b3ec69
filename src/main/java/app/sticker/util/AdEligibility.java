package app.sticker.util;

/**
 * Whether screens with ads show them: true for every user of this build, since no purchase can turn
 * ads off in it.
 */
public class AdEligibility {
    public static boolean isEligible() {
        return true;
    }
}
