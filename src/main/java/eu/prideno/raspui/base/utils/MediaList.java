/*
 * Mirrors a remote playlist into the local media directory and into the MediaPlayList and
 * MediaFile tables. The constructor downloads the playlist text from the URL in the pays.adFeed
 * property, stores its Last-Modified time and MD5 hash, and checks that hash against the newest
 * playlist row. reloadFiles then runs four steps whose order matters: it clears all MediaFile
 * rows, writes the playlist row to get its id, downloads each listed file and inserts a row under
 * that id, and finally deletes every file in the media directory that the download step did not
 * record in fileMap.
 */
package eu.prideno.raspui.base.utils;

import eu.prideno.common.files.PathBuilder;
import eu.prideno.common.files.StringList;
import eu.prideno.common.logging.Log;
import eu.prideno.common.sdb.Recordset;
import eu.prideno.common.sdb.client.SdbClientConnection;
import eu.prideno.common.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;

public class MediaList {

    private final SdbClientConnection db;
    private String urlPath;
    private final String name;
    private StringList fileNameList;
    private long lastModified;
    private String hash;
    private boolean upToDate;
    /**
     * Starts null, so the first reloadFiles passes null to insertOrUpdate; afterwards it holds the
     * id that call returned, or null if the write failed.
     */
    private String currentPlaylistId = null;

    public String getUrlPath() {
        return urlPath;
    }
    /**
     * Maps each playlist file name to the unique local file name it was saved under;
     * deleteOldFiles keeps only the files whose names appear among its values.
     */
    private HashMap<String, String> fileMap;
    public static final String MEDIA_DIR = "media";

    public boolean isUpToDate() {
        return upToDate;
    }

    public StringList getFileNameList() {
        return fileNameList;
    }

    public String getHash() {
        return hash;
    }

    public MediaList(SdbClientConnection db, String name) throws IOException {
        this.fileNameList = new StringList();
        this.fileMap = new HashMap<>();
        this.name = name;
        this.db = db;
        this.urlPath = db.getPropertyStr("pays.adFeed");
        try {
            URL url = new URL(urlPath);
            URLConnection uc = url.openConnection();
            try (InputStream stream = uc.getInputStream()) {
                // If the fetch fails the error is logged and thrown, so no reload runs with an
                // empty list.
                fileNameList.loadFromStream(stream);
                setLastModified(uc.getLastModified());
                String h = StringUtils.calculateMD5(fileNameList.getText());
                setHash(h);
                // Up to date means the newest stored playlist row already has this hash.
                upToDate = checkPlaylistIsUpToDate(h);
            }
        } catch (Exception ex) {
            Log.error(ex);
            throw ex;
        }
    }

    public long getLastModified() {
        return lastModified;
    }

    private void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    private void setHash(String hash) {
        this.hash = hash;
    }

    public void reloadFiles() {
        clearMediaFiles();
        currentPlaylistId = updateMediaList(currentPlaylistId, name, urlPath, String.valueOf(getLastModified()), hash);
        addMediaFiles();
        deleteOldFiles();
    }

    /**
     * Each line is trimmed, and its tabs and runs of spaces are collapsed to single spaces, so
     * "clip.mp4\t\t3" becomes "clip.mp4 3" with parts clip.mp4 and 3. Lines of one character or
     * less, lines starting with # and lines without a second token are skipped. The file is
     * downloaded before its extension is checked, so a file with another extension is saved and
     * kept in fileMap but gets no row. A non-numeric second token makes parseInt throw out of
     * reloadFiles after the download.
     */
    private void addMediaFiles() {
        fileNameList.forEach(line -> {
            line = line.trim();
            line = line.replace("\t", " ");
            line = line.replaceAll(" +", " ");

            if (line.length() > 1 && !line.startsWith("#")) {
                String[] parts = line.split(" ");
                String fileName = parts[0];
                if (parts.length > 1) {
                    if (copyMediaFile(fileName)) {
                        if (fileName.endsWith(".avi") || fileName.endsWith(".mp4")) {
                            addMediaFile(fileMap.get(fileName), fileName, false, Integer.parseInt(parts[1]), currentPlaylistId);
                        }
                        if (fileName.endsWith(".jpg") || fileName.endsWith(".png")) {
                            addMediaFile(fileMap.get(fileName), fileName, true, Integer.parseInt(parts[1]), currentPlaylistId);
                        }
                    }
                }
            }
        });

    }

    /**
     * The remote address is the feed URL with playlist.txt replaced by the file name, so
     * …/ads/playlist.txt with clip.mp4 gives …/ads/clip.mp4. The local copy gets a fresh unique
     * name with the same extension inside the media directory. On any failure the error is logged,
     * false is returned and fileMap is left unchanged.
     */
    private boolean copyMediaFile(String fileName) {
        File mediaFile = PathBuilder
                .start(MEDIA_DIR)
                .makeDirs()
                .appendUniqueFileName(PathBuilder.getExtension(fileName))
                .toFile();
        try {
            try (InputStream inputStream = new URL(urlPath.replace("playlist.txt", fileName)).openStream()) {
                Files.copy(inputStream, mediaFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
                fileMap.put(fileName, mediaFile.getName());
                return true;
            }
        } catch (Exception ex) {
            Log.error(ex);
            return false;
        }
    }

    private void deleteOldFiles() {
        File mediaDir = new File(MEDIA_DIR);
        File[] files = mediaDir.listFiles();
        // the media directory may not exist yet when nothing was downloaded
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Compares local names rather than playlist names, because files are saved under
            // generated unique names.
            if (!fileMap.containsValue(file.getName())) {
                file.delete();
            }
        }
    }

    private boolean checkPlaylistIsUpToDate(String hash) {
        // Rereads the feed property into urlPath, which the later downloads use to build their
        // addresses.
        urlPath = db.getPropertyStr("pays.adFeed");
        try {
            // Matches only when the hash belongs to the row with the highest id. A query failure
            // counts as out of date, so the caller reloads.
            Recordset rsPL = db.executeQuery("select 1 from MediaPlayList where PlayListHash = ? and MediaPlayListId = (select max(MediaPlayListId) from MediaPlayList)", hash);
            return !rsPL.eof();
        } catch (RuntimeException ex) {
            Log.error(ex);
            return false;
        }
    }

    /**
     * The same number goes into Seconds for a picture and into Repeats for a video. An IOException
     * is logged and the row is skipped.
     */
    public void addMediaFile(String localFile, String remoteFile, boolean picture, int param, String playlistId) {
        try {
            db.insert("MediaFile")
                    .addValue("MediaPlayList", playlistId)
                    .addValue("LocalFile", localFile)
                    .addValue("RemoteFile", remoteFile)
                    .addValue("Type", picture ? "Picture" : "Video")
                    .addValueIf("Seconds", param, picture)
                    .addValueIf("Repeats", param, !picture)
                    .execute();
        } catch (IOException ex) {
            Log.error(ex);
        }
    }

    /**
     * Deletes every MediaFile row, whichever playlist it belongs to.
     */
    public void clearMediaFiles() {
        try {
            Recordset rsMF = db.select("MediaFile");
            db.delete("MediaFile", rsMF);
        } catch (IOException ex) {
            Log.error(ex);
        }
    }

    public String updateMediaList(String playlistId, String name, String url, String playlistTime, String playlistHash) {
        try {
            return db.insertOrUpdate("MediaPlayList", playlistId)
                    .addValue("Url", url)
                    .addValue("Name", name)
                    .addValue("PlaylistTime", playlistTime)
                    .addValue("PlaylistHash", playlistHash)
                    .execute();
        } catch (IOException ex) {
            Log.error(ex);
            return null;
        }
    }

}
