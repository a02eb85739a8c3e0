/*
 * Screen side of the encrypt-file selection: the presenter calls these to show or hide loading,
 * report an error text and deliver the file list.
 */
package unnamed;

import com.zalvatra.anzenbokusu.db.entity.FileInfo;

import java.util.List;

public interface SelectEncryptFileView {
    void showLoading();

    void hideLoading();

    void showError(String msg);

    void showFileList(List<FileInfo> list);
}
