/*
 * A named list item with artist, path and directory or parent flags, ordered by name ignoring
 * case.
 */
package app.data;

public class SortableEntry implements Comparable<SortableEntry> {
    public String name, artist, path;
    public boolean directory, parent;

    public SortableEntry(String name, String artist, String path, boolean directory, boolean parent) {
        this.name = name;
        this.artist = artist;
        this.path = path;
        this.directory = directory;
        this.parent = parent;
    }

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

    public boolean isDirectory() {
        return directory;
    }

    public boolean isParent() {
        return parent;
    }
}
