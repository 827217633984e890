package app.data;

public class SortableEntry implements Comparable<SortableEntry> {
    public String name, artist, path;
    public boolean selected, downloaded;

    public SortableEntry(String name, String artist, String path, boolean selected, boolean downloaded) {
        this.name = name;
        this.artist = artist;
        this.path = path;
        this.selected = selected;
        this.downloaded = downloaded;
    }

    /**
     * Orders by name, ignoring case in the default locale. Throws IllegalArgumentException when
     * this name is null, and NullPointerException when the other name is null.
     */
    @Override
    public int compareTo(SortableEntry o) {
        if (name != null) {
            return this.name.toLowerCase().compareTo(o.getName().toLowerCase());
        } else throw new IllegalArgumentException();
    }

    public String getArtist() {
        return artist;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isDownloaded() {
        return downloaded;
    }
}
