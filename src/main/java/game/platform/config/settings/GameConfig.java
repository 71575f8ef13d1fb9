package game.platform.config.settings;

/**
 * Settings that CardGameCanvas reads at start: the optional extra menu entry, the about text, the
 * handset model for key remapping (empty: none), and how many splash images show.
 */
public final class GameConfig {
	public static boolean showExtraItem = false;
	public static String extraItemLabel = "";
	public static String extraItemUrl = "";
	public static String aboutMessage = "\u5361\u724c\u6e38\u620f\n\u7248\u672c 1.0\n";
	public static String phoneModel = "";
	public static int splashMode = 1;
}
