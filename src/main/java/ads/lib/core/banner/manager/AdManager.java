package ads.lib.core.banner.manager;

/**
 * The banner ad of an editor screen. The screens keep one in a field but make no call on it: their
 * banners go through AdDisplayHelper.
 */
public class AdManager {
}
