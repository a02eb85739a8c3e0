/*
 * Tests SelectEncryptFileActivity's check and SelectEncryptFilePresenter, which reads file paths
 * from the media store and hands them to its view. MediaStoreProvider serves the media authority
 * from an in-memory list of rows. put fills that list through the app's content resolver, and
 * RecordingView keeps the paths or error the presenter reports. Loads finish asynchronously, so
 * the test clears the recorded paths before each load and then waits until the view has new ones.
 */
package com.zalvatra.anzenbokusu.mvp.ui.activity;

import static com.zalvatra.anzenbokusu.Screens.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.zalvatra.anzenbokusu.db.entity.FileInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import unnamed.SelectEncryptFilePresenter;
import unnamed.SelectEncryptFileView;

@RunWith(RobolectricTestRunner.class)
public class SelectEncryptFileTest {

    /** The platform's media store for the test: rows by kind (images, video, file); no audio. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Every inserted row, tagged with its kind; the list is kept for the life of the provider
         * and never cleared.
         */
        private final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            ContentValues row = new ContentValues(values);
            // Path segment 1 of a media URI is its kind: "images" for the external images URI,
            // "video" for video and "file" for the files URI. query matches rows on the same
            // segment.
            row.put("kind", uri.getPathSegments().get(1));
            rows.add(row);
            return uri;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            String kind = uri.getPathSegments().get(1);
            // Audio queries always throw, so any presenter load that reaches the audio table ends
            // in an error; the last test step depends on this.
            if (kind.equals("audio")) {
                throw new IllegalStateException("no audio volume");
            }
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues row : rows) {
                // Only a single "column = ?" selection is understood: " = ?" is stripped to get
                // the column name, whose value must equal the first argument, e.g. bucket_id
                // compared with "camera".
                boolean selected = selection == null
                        || selectionArgs[0].equals(row.getAsString(selection.replace(" = ?", "")));
                if (kind.equals(row.getAsString("kind")) && selected) {
                    // Each row gets one value, and a MatrixCursor rejects rows whose length
                    // differs from its column count, so queries work only with a one-column
                    // projection.
                    cursor.addRow(new Object[]{row.getAsString(projection[0])});
                }
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * Keeps what the presenter reports: paths holds the origin paths of the last list shown and
     * error holds the last message; the loading calls are ignored.
     */
    static class RecordingView implements SelectEncryptFileView {
        List<String> paths;
        String error;

        @Override
        public void showLoading() {
        }

        @Override
        public void hideLoading() {
        }

        @Override
        public void showError(String msg) {
            error = msg;
        }

        @Override
        public void showFileList(List<FileInfo> list) {
            paths = new ArrayList<>();
            for (FileInfo fileInfo : list) {
                paths.add(fileInfo.getOriginPath());
            }
        }
    }

    /**
     * Inserts one row holding a path, a bucket id and a media type; the provider adds the kind
     * from the URI.
     */
    private static void put(Uri uri, String path, String bucketId, int mediaType) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        values.put(MediaStore.Images.Media.BUCKET_ID, bucketId);
        values.put(MediaStore.Files.FileColumns.MEDIA_TYPE, mediaType);
        RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values);
    }

    @Test
    public void screenRefusesAtItsCheck() throws Exception {
        // This screen stops at the same kind of check as the screens in
        // IntegrityCheckedScreensTest, but asks for its own exit status.
        assertEquals(5, IntegrityCheckedScreensTest.refusal(SelectEncryptFileActivity.class));
    }

    @Test
    public void presenterListsTheMediaStoreFilesOfAnAlbumOrAType() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // The four rows are two images in different buckets, one video and one general file, so
        // each load can be checked to pick exactly one of them.
        put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "/sdcard/DCIM/a.jpg", "camera", 1);
        put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "/sdcard/Pictures/b.png", "screenshots", 1);
        put(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "/sdcard/Movies/c.mp4", "movies", 3);
        put(MediaStore.Files.getContentUri("external"), "/sdcard/Download/d.pdf", "download", 0);

        SelectEncryptFilePresenter presenter = new SelectEncryptFilePresenter(RuntimeEnvironment.getApplication());
        RecordingView view = new RecordingView();
        presenter.attachView(view);

        // The album load filters images by bucket id, so of the two images only the one in
        // "camera" is returned.
        presenter.loadAlbumFiles("camera");
        waitFor(() -> view.paths != null);
        assertEquals(List.of("/sdcard/DCIM/a.jpg"), view.paths);

        // Clearing paths before each load lets waitFor tell the new result apart from the previous
        // one.
        view.paths = null;
        presenter.loadFiles(2);
        waitFor(() -> view.paths != null);
        assertEquals(List.of("/sdcard/Movies/c.mp4"), view.paths);

        view.paths = null;
        presenter.loadFiles(4);
        waitFor(() -> view.paths != null);
        assertEquals(List.of("/sdcard/Download/d.pdf"), view.paths);

        // Type 3 is expected to end in showError, and of the provider's kinds only audio throws;
        // paths is not reset because only the error is awaited.
        presenter.loadFiles(3);
        waitFor(() -> view.error != null);
    }
}
