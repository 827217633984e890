/*
 * An immutable holder that PlaylistsActivity's adapter shows and hands back on taps, giving the id
 * to open, rename or delete and the name to prefill.
 */
package app.model;

/**
 * One row of the playlists screen: a playlist's id and name with the number of its entries.
 */
public class PlaylistSummary {
    public final int id;
    public final String name;
    /**
     * Fixed when built; the screen builds new summaries on every reload instead of updating this
     * one.
     */
    public final int songCount;

    public PlaylistSummary(int id, String name, int songCount) {
        this.id = id;
        this.name = name;
        this.songCount = songCount;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getSongCount() {
        return songCount;
    }

    @Override
    public String toString() {
        return "PlaylistSummary [id=" + id + ", name=" + name + ", songCount=" + songCount + "]";
    }
}
