/*
 * Warnings that can be put to the user before a song opens, each with a dialog title and message;
 * getAll returns the single MATURE value.
 */
package app.util;

public enum ContentWarning {

	MATURE("Mature Content",
		"By opening this song you confirm that you are 18+ years old.");

	public String title;
	public String message;

	private ContentWarning(String title, String message) {
		this.title = title;
		this.message = message;
	}

	public static ContentWarning[] getAll() {
    	return new ContentWarning[] { MATURE };
	}

	public String getMessage() {
		return message;
	}

	public String getTitle() {
		return title;
	}

}
