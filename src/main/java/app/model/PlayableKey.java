/*
 * An immutable key for one playlist entry; PlaylistPlayerActivity reads its id and type name to
 * tell the player what to load.
 */
package app.model;

import app.data.PlayableType;

/**
 * Identifies one playlist entry: a midi or a song id together with its type. Equality and hash use
 * both, so a midi and a song with the same id stay apart.
 */
public class PlayableKey {
    public final int id;
    public final PlayableType type;

    /**
     * The type text is read with PlayableType.parse, so unknown or null text becomes the default
     * type.
     */
    public PlayableKey(int id, String type) {
        this.id = id;
        this.type = PlayableType.parse(type);
    }

    public int getId() {
        return id;
    }

    public PlayableType getType() {
        return type;
    }

    public PlayableType getPlayableType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PlayableKey other = (PlayableKey) o;

        return id == other.id && type == other.type;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals: id 5 gives 155 plus the type's hash, so ids 5 and 6
        // of one type never collide, and a midi and a song with one id differ whenever their types
        // hash differently.
        return 31 * id + (type != null ? type.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "PlayableKey{id=" + id + ", type=" + type + "}";
    }
}
