/*
 * String helpers for paths, durations and joining. They cover null-safe, case-insensitive
 * file-type checks by extension, a minutes:seconds duration parser, blank tests, and concatenation
 * with or without a delimiter. They also normalise names by stripping known song and recording
 * extensions.
 */
package app.util;

import java.util.regex.Pattern;

public class StringUtils {

	public static final Pattern slashPattern = Pattern.compile("/");

	public static String encodeSpaces(String name)
	{
		if (name == null) {
			return null;
		}
		// Only spaces are encoded; other characters that a URL would need escaped pass through
		// unchanged.
		return name.replaceAll(" ", "%20");
	}

	public static int parseDurationMs(String duration) {
		String[] durationParsed = duration.split(":");
		try {
			// The first two colon-separated fields are minutes and seconds; for example, "3:25"
			// gives (3*60+25)*1000 = 205000. A non-numeric part returns 34000 instead.
			return ((((int) Long.parseLong(durationParsed[0])) * 60) + ((int) Long.parseLong(durationParsed[1]))) * 1000;
		} catch (NumberFormatException e) {
			return 34000;
		}
	}

	public static boolean isThreeGpFile(String path) {
		if (path == null) {
			return false;
		}
		return path.toLowerCase().endsWith(".3gp");
	}

	public static boolean isMp4File(String path) {
		if (path == null) {
			return false;
		}
		return path.toLowerCase().endsWith(".mp4");
	}

	public static boolean isRecordingFile(String path) {
		if (path == null) {
			return false;
		}
		return isThreeGpFile(path) || isMp4File(path);
	}

	public static boolean isBlank(String str) {
		// Whitespace-only strings count as blank; for example, "  " returns true.
		return str == null || str.trim().length() == 0;
	}

	public static boolean isGalvato2File(String path) {
		if (path == null) {
			return false;
		}
		return path.toLowerCase().endsWith(".galvato2");
	}

	public static boolean isAnyGalvatoFile(String path) {
		if (path == null) {
			return false;
		}
		return isGalvatoFile(path) || isGalvato2File(path);
	}

	public static boolean isGalvatoFile(String path) {
		if (path == null) {
			return false;
		}
		return path.toLowerCase().endsWith(".galvato");
	}

	public static String join(Object... objects) {
		if (objects == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (Object object : objects) {
			// Null elements are appended as "null"; a null array returns the empty string.
			sb.append(object);
		}
		return sb.toString();
	}

	public static String joinWith(String delimiter, Object... objects) {
		if (objects == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < objects.length; i++) {
			Object object = objects[i];
			sb.append(object);
			// The delimiter goes only between elements, never after the last one; for example,
			// joinWith(", ", "a", "b", "c") gives "a, b, c".
			if (objects.length > 1 && objects.length - 1 > i) {
				sb.append(delimiter);
			}
		}
		return sb.toString();
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}

	/**
	 * Shields "com.galvato" with a placeholder so stripping ".galvato" leaves it intact. For
	 * example, "com.galvato.song.galvato2" becomes "com.galvato.song". ".galvato2" goes before
	 * ".galvato", which goes before ".mid", so no suffix is left behind. Matches anywhere in the
	 * name are removed.
	 */
	public static String toNormalizedName(String name) {
		String tempName = name.replace("com.galvato", "c0md0tm1d1fun");
		return tempName.replace(".3gp", "").replace(".galvato2", "").replace(".galvato", "").replace(".mid", "").
				replace(".amr","").replace("c0md0tm1d1fun", "com.galvato");
	}
	
}
