/*
 * Lists storage roots and directory contents for a DirectoryView. Each File becomes a
 * DirectoryFile with name, path, modification time and formatted size, plus either a child count
 * or a suffix. verifyIntegrity first shows the storage roots. It then compares the signing
 * certificate's MD5, the version code, the version name and the Application class name with
 * embedded values, and on any mismatch opens a link and ends the process. loadFiles fills
 * filePaths as a side effect. context must be assigned before listing, because size formatting and
 * display names use it.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.format.Formatter;
import android.util.Base64;

import com.zalvatra.anzenbokusu.App;
import com.zalvatra.anzenbokusu.base.BasePresenter;
import com.zalvatra.anzenbokusu.mvp.entity.DirectoryFile;
import com.zalvatra.anzenbokusu.utils.FileComparator;
import com.zalvatra.anzenbokusu.utils.StorageUtils;
import com.zalvatra.anzenbokusu.utils.ThemeUtils;
import com.zalvatra.anzenbokusu.utils.TimeUtils;
import com.zalvatra.anzenbokusuxposed.R;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DirectoryFilePresenter extends BasePresenter<DirectoryView,
        List<DirectoryFile>> implements DirectoryFileContract {

    Context context;
    /**
     * Absolute paths of the storage roots, index-aligned with the list loadFiles returns. The
     * array is reassigned on each loadFiles call and keeps its previous value when no paths are
     * found.
     */
    private String[] filePaths;

    DirectoryFilePresenter() {
    }

    @Override
    public void verifyIntegrity() {
        try {
            // After the base check, loadFiles is evaluated before filePaths is read, because Java
            // evaluates arguments left to right. The view therefore receives the freshly filled
            // array.
            super.verifyIntegrity();
            ((DirectoryView) view).showRootFiles(loadFiles(),filePaths);

            //检查签名信息是否完整
            Context context = App.getAppContext();
            Signature sig;
            try {
                // Only the first signing certificate is used, and the digest below is computed
                // over its encoded bytes.
                sig = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(),
                                PackageManager.GET_SIGNATURES).signatures[0];
                byte[] signContent = sig.toByteArray();
                StringBuilder keyHashStringBuilder = new StringBuilder();
                byte[] keyHash;
                MessageDigest md;
                //MD5
                md = MessageDigest.getInstance("MD5");
                md.reset();
                md.update(signContent);
                keyHash = md.digest();
                // Hex-encodes the digest as two lowercase digits per byte. For example, 0x0A masks
                // to "a" and gets a leading "0" to become "0a", while 0xC3 gives "c3" directly, so
                // a 16-byte MD5 yields 32 characters.
                for (int i = 0; i < keyHash.length; i++) {
                    if (Integer.toHexString(0xFF & keyHash[i]).length() == 1) {
                        keyHashStringBuilder.append("0").append(
                                Integer.toHexString(0xFF & keyHash[i]));
                    } else {
                        keyHashStringBuilder.append(
                                Integer.toHexString(0xFF & keyHash[i]));
                    }
                }
                try {
                    //版本检查
                    final PackageInfo packageInfo = App.getAppContext().getPackageManager()
                            .getPackageInfo(App.getAppContext().getPackageName(), 0);
                    String versionName = packageInfo.versionName;
                    int versionCode = packageInfo.versionCode;
                    //检查读取versionCode
                    if (330 != versionCode) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The URI is the second '|'-separated field of the decoded constant; the
                        // first field is discarded. The same pattern is used for every embedded
                        // value below.
                        Uri uri = Uri.parse(new String(Base64.decode("LTE4MjU3NTMyNzF8aHR0cHM6Ly9naXRodWIuY29tL2tha3UyMDE1L1ByaXZhY3lTYWZlRG9jcy9ibG9iL21hc3Rlci9TdGF0ZW1lbnQubWQ=", Base64.DEFAULT))
                                .split("\\|")[1]);
                        intent.setData(uri);
                        context.startActivity(intent);
                        // System.exit ends the process right after the activity is started, so
                        // nothing after this point runs on a mismatch.
                        System.exit(0x11);
                    }
                    //检查读取versionName
                    if (!new String(Base64.decode("LTExNzg0MDI4NjB8OC42LjA=", Base64.DEFAULT))
                            .split("\\|")[1].equals(versionName)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Uri uri = Uri.parse(new String(Base64.decode("LTE4MjU3NTMyNzF8aHR0cHM6Ly9naXRodWIuY29tL2tha3UyMDE1L1ByaXZhY3lTYWZlRG9jcy9ibG9iL21hc3Rlci9TdGF0ZW1lbnQubWQ=", Base64.DEFAULT))
                                .split("\\|")[1]);
                        intent.setData(uri);
                        context.startActivity(intent);
                        System.exit(0x11);
                    }

                } catch (PackageManager.NameNotFoundException e) {
                    throw e;
                }
                //读取并检查applicationClassName，如有修改直接退出程序
                if (!new String(Base64.decode("LTk0MTg0NzgxOHxjb20uaGxkLmFuemVuYm9rdXN1LkFwcA==", Base64.DEFAULT))
                        .split("\\|")[1].equals(App.getAppContext().getClass().getName())) {

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse(new String(Base64.decode("LTE4MjU3NTMyNzF8aHR0cHM6Ly9naXRodWIuY29tL2tha3UyMDE1L1ByaXZhY3lTYWZlRG9jcy9ibG9iL21hc3Rlci9TdGF0ZW1lbnQubWQ=", Base64.DEFAULT))
                            .split("\\|")[1]);
                    intent.setData(uri);
                    context.startActivity(intent);

                    System.exit(0x11);
                }
                //读取并检查签名的MD5摘要
                if (!new String(Base64.decode("LTE3MTMxOTI3ODd8YzBkOTU0ZjUxZDhhNDFhOWYwMmMyNjYyMzg1OTI5NTQ=", Base64.DEFAULT))
                        .split("\\|")[1].equals(keyHashStringBuilder.toString())) {

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse(new String(Base64.decode("LTE4MjU3NTMyNzF8aHR0cHM6Ly9naXRodWIuY29tL2tha3UyMDE1L1ByaXZhY3lTYWZlRG9jcy9ibG9iL21hc3Rlci9TdGF0ZW1lbnQubWQ=", Base64.DEFAULT))
                            .split("\\|")[1]);
                    intent.setData(uri);
                    context.startActivity(intent);

                    System.exit(0x11);
                }
            } catch (Exception e) {
                throw e;
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * Returns an empty list when StorageUtils reports no paths. An exception mid-loop is logged
     * and the entries built so far are returned, leaving the later filePaths slots null.
     */
    private List<DirectoryFile> loadFiles() {
        List<DirectoryFile> files = new ArrayList<>();
        try {
            String[] paths = StorageUtils.getStoragePaths();
            if (paths == null) {
                return files;
            }
            filePaths = new String[paths.length];
            for (int i = 0; i < paths.length; i++) {
                Logger.log("DirectoryFilePresenterImpl", "path----> " + paths[i] + "\n");
                int type;
                File file = new File(paths[i]);
                if (file.isDirectory()) {
                    // Type 1 marks a directory and type 2 anything else, the same codes
                    // loadDirectory uses.
                    type = 1;
                } else {
                    type = 2;
                }
                DirectoryFile directoryFile = new DirectoryFile(type);
                directoryFile.setName(displayName(i, file));
                directoryFile.setPath(file.getAbsolutePath());
                directoryFile.setDirectory(file.isDirectory());
                directoryFile.setCreateTime(TimeUtils.formatTime(file.lastModified()));
                directoryFile.setSize(Formatter.formatFileSize(context, file.length()));
                if (file.isDirectory()) {
                    // listFiles returns null for an unreadable directory, which is counted as 0
                    // children.
                    directoryFile.setCount((file.listFiles() == null ? 0 : file.listFiles().length));
                }
                files.add(directoryFile);
                filePaths[i]=file.getAbsolutePath();
            }
        } catch (Exception e) {
            Logger.e(e.toString());
        }
        return files;
    }

    @NonNull
    private String displayName(int i, File file) {
        if (i == 0) {
            return context.getString(R.string.primary_storage);
        } else if (i == 1) {
            return context.getString(R.string.secondary_storage);
        } else {
            return file.getName();
        }
    }

    /**
     * Lists only while the external storage state is MEDIA_MOUNTED. Otherwise, or if listing
     * throws, the view still receives a list, possibly empty. Files get a suffix from ThemeUtils
     * and directories get a child count.
     */
    public void loadDirectory(String path) {
        List<DirectoryFile> files = new ArrayList<>();
        //获取文件目录
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                File parentFile = new File(path);
                File[] childFiles = parentFile.listFiles();
                if (parentFile.listFiles().length > 0) {
                    for (File childFile : childFiles) {
                        //DIR  FILE 的区分
                        int type;
                        if (childFile.isDirectory()) {
                            type = 1;
                        } else {
                            type = 2;
                        }
                        //实体类
                        DirectoryFile directoryFile = new DirectoryFile(type);
                        directoryFile.setName(childFile.getName());
                        directoryFile.setPath(childFile.getAbsolutePath());
                        directoryFile.setDirectory(childFile.isDirectory());
                        directoryFile.setCreateTime(TimeUtils.formatTime(childFile.lastModified()));
                        directoryFile.setSize(Formatter.formatFileSize(context, childFile.length()));
                        if (!childFile.isDirectory()) {
                            directoryFile.setSuffix(ThemeUtils.getFileSuffix(childFile.getAbsolutePath()));
                        } else {
                            directoryFile.setCount((childFile.listFiles() == null ? 0 : childFile.listFiles().length));
                        }
                        files.add(directoryFile);
                    }
                }
            } catch (Exception e) {
                Logger.e(e.toString());
            }
        }
        // Sorting by FileComparator runs whether or not any entries were collected.
        Collections.sort(files, new FileComparator());
        ((DirectoryView) view).showDirectoryFiles(files);
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at runtime, so the original throwable is thrown as
        // it is. The RuntimeException return type only lets callers write "throw
        // sneakyThrow(...)"; the method never returns normally.
        throw (T) thrown;
    }
}
