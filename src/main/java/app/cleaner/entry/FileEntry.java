/*
 * Describes one file or directory by its path, built either from a File on disk or from JSON with
 * an extra p key. Icons and thumbnails are looked up from that path.
 */
package app.cleaner.entry;

import com.google.gson.JsonObject;

import app.storage.DocumentFiles;

import java.io.File;

public class FileEntry extends Entry {
    public String path;

    public FileEntry(JsonObject json)
    {
        super(json);
        path = json.get("p").getAsString();
    }

    public static FileEntry fromFile(File file) {
        FileEntry result = new FileEntry();
        result.name = file.getName();
        result.timestamp = file.lastModified();
        if (file.isDirectory()) {
            // A directory takes the total from DocumentFiles.getDirectorySize, since File.length
            // is unspecified for directories.
            result.size = DocumentFiles.getDirectorySize(file);
        } else {
            result.size = file.length();
        }
        result.path = file.getPath();
        return result;
    }

    public FileEntry()
    {
    }

    @Override
    public DocumentFiles.ThumbnailResult getIcon() {
        // A FileEntry built with the empty constructor has a null path, and new File(null) throws.
        return DocumentFiles.getThumbnail(new File(path));
    }

    @Override
    public int getIconResource() {
        return DocumentFiles.getIconResource(new File(path));
    }

    @Override
    public String getPath() {return path;}

    @Override
    public void serialize(JsonObject json)
    {
        super.serialize(json);
        json.addProperty("p", path);
    }
}
