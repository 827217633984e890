/*
 * Lists the two kinds of playlist entry, each paired with a short code string. parse maps a
 * constant name to its type and falls back to SONG.
 */
package app.data;

public enum PlayableType {
    MIDI("h"), SONG("ch");

    public static PlayableType DEFAULT_TYPE = SONG;

    PlayableType(String t) {
        this.value = t;
    }

    public static PlayableType[] allValues() {
        return new PlayableType[]{
                MIDI, SONG
        };
    }

    /**
     * valueOf matches names case-sensitively, so "MIDI" gives MIDI, while "midi" or null gives
     * SONG.
     */
    public static PlayableType parse(String type) {
        try {
            return valueOf(type);
        } catch (IllegalArgumentException | NullPointerException e) {
            return DEFAULT_TYPE;
        }
    }

    public String getValue() {
        return this.value;
    }

    public final String value;
}
