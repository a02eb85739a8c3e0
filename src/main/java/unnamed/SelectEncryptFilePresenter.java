/*
 * Queries the system media store for files to encrypt and hands their paths to the view. Each
 * public loader only chooses a content URI and selection; load shows loading, runs query in a
 * callable whose threads are set by RxUtils.ioToMain, then hides loading and shows either the list
 * or the error text. query reads only the path column, newest modified first.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.zalvatra.anzenbokusu.base.BasePresenter;
import com.zalvatra.anzenbokusu.db.entity.FileInfo;
import com.zalvatra.anzenbokusu.utils.RxUtils;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

/**
 * 从系统媒体库列出可加密的文件：图片按相册，其他类型（2 视频、3 音频、其余为文档）全部列出
 */
public class SelectEncryptFilePresenter extends BasePresenter<SelectEncryptFileView> {
    private final Context context;

    public SelectEncryptFilePresenter(Context context) {
        this.context = context;
    }

    public void loadAlbumFiles(String bucketId) {
        load(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.BUCKET_ID + " = ?",
                new String[]{bucketId});
    }

    /**
     * Type 2 lists all external videos and 3 all audio; any other value lists files whose media
     * type is MEDIA_TYPE_NONE.
     */
    public void loadFiles(int fileType) {
        switch (fileType) {
            case 2:
                load(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null);
                break;
            case 3:
                load(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null);
                break;
            default:
                load(MediaStore.Files.getContentUri("external"), MediaStore.Files.FileColumns.MEDIA_TYPE + " = ?",
                        new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_NONE)});
                break;
        }
    }

    private void load(Uri uri, String selection, String[] selectionArgs) {
        // showLoading is called without a null check, so load needs an attached view; both
        // callbacks check again because the result arrives later.
        view.showLoading();
        addSubscription(Observable.fromCallable(() -> query(uri, selection, selectionArgs))
                .compose(RxUtils.ioToMain())
                .subscribe(list -> {
                    if (view != null) {
                        view.hideLoading();
                        view.showFileList(list);
                    }
                }, e -> {
                    Logger.e(e.toString());
                    if (view != null) {
                        view.hideLoading();
                        view.showError(e.toString());
                    }
                }));
    }

    private List<FileInfo> query(Uri uri, String selection, String[] selectionArgs) {
        List<FileInfo> list = new ArrayList<>();
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                selection, selectionArgs, MediaStore.MediaColumns.DATE_MODIFIED + " DESC")) {
            // A null cursor from the resolver ends the loop at once and yields an empty list;
            // try-with-resources closes a non-null cursor.
            while (cursor != null && cursor.moveToNext()) {
                FileInfo fileInfo = new FileInfo();
                // Column 0 is the single DATA column requested, the file's path.
                fileInfo.setOriginPath(cursor.getString(0));
                list.add(fileInfo);
            }
        }
        return list;
    }
}
