/*
 * Lets the user pick files. In normal mode, the checked files are handed to an encryption task. In
 * choose mode, one picked image becomes a wallpaper or the avatar. initData reads the mode flags
 * and file type from the launching intent, initAdapter builds a grid or list and asks the
 * presenter to load files, and showFileList fills the adapter. Item clicks go through getFileInfo,
 * which either applies the picked image and finishes or toggles the item in selectedFiles, kept in
 * step with allSelected and the title. Four setup methods also run checkApp, which can end the
 * process.
 */
package com.zalvatra.anzenbokusu.mvp.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.blankj.utilcode.utils.ConvertUtils;
import com.blankj.utilcode.utils.FileUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.zalvatra.anzenbokusu.App;
import com.zalvatra.anzenbokusu.base.BaseActivity;
import com.zalvatra.anzenbokusu.db.entity.FileInfo;
import com.zalvatra.anzenbokusu.mvp.ui.adapter.SelectEncryptFileAdapter;
import com.zalvatra.anzenbokusu.utils.ToastUtils;
import com.zalvatra.anzenbokusu.utils.PrefsUtils;
import com.zalvatra.anzenbokusu.utils.ThemeUtils;
import com.zalvatra.anzenbokusu.utils.WallpaperPathUtils;
import com.zalvatra.anzenbokusu.utils.TaskUtils;
import com.zalvatra.anzenbokusu.widgets.CheckBox;
import com.zalvatra.anzenbokusu.widgets.WrapContentGridLayoutManager;
import com.zalvatra.anzenbokusu.widgets.GridSpacingDecoration;
import com.zalvatra.anzenbokusu.widgets.LinearSpacingDecoration;
import com.zalvatra.anzenbokusuxposed.R;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import unnamed.SelectEncryptFileView;
import unnamed.SelectEncryptFilePresenter;
import unnamed.AvatarChangedEvent;
import unnamed.SetWallpaperEvent;
import unnamed.HideBlackHoleWallpaperEvent;
import unnamed.HideWallpaperEvent;
import unnamed.EncryptTaskEvent;
import unnamed.RefreshEvent;
import unnamed.Logger;

public class SelectEncryptFileActivity extends BaseActivity implements SelectEncryptFileView {

    /**
     * Filled by activityComponent.inject in initInjector; attachView and initAdapter both call
     * into it, so injection has to come first.
     */
    SelectEncryptFilePresenter presenter;
    SelectEncryptFileAdapter adapter;
    @BindView(R.id.jf)
    FloatingActionButton mFabBtn;
    @BindView(R.id.uf)
    LinearLayout mProgressGroup;
    @BindView(R.id.v9)
    RecyclerView mRecyclerView;

    /**
     * The checked items in normal mode. Single clicks add or remove one item, toggleSelectAll
     * clears and refills the list, and the floating button posts it to the encryption task.
     */
    private List<FileInfo> selectedFiles = new ArrayList<>();
    private boolean chooseAvatar;
    private int fileType;
    /**
     * True once the count in selectedFiles equals the adapter's data size; it picks the icon of
     * the select-all menu item.
     */
    private boolean allSelected;
    private MenuItem selectMenuItem;
    private boolean chooseBlackHoleWallpaper;
    private boolean chooseAppHideWallpaper;
    private boolean chooseWallpaper;
    /**
     * Set by back or home so that onStop can tell leaving apart from finishing a wallpaper choice.
     */
    private boolean cancelled;

    @Override
    public int getLayoutId() {
        // Runs the package check before the layout is returned; a failed check exits with code 5,
        // which is unique to this call site.
        checkApp("ODcxODExOTg1fGh0dHBzOi8vZ2l0aHViLmNvbS9rYWt1MjAxNS9Qcml2YWN5U2FmZURvY3MvYmxvYi9tYXN0ZXIvU3RhdGVtZW50Lm1k",
                "MTYwMDY4OTI0OXw4LjYuMA==",
                "LTEzMzU3MTE1NjJ8Y29tLmhsZC5hbnplbmJva3VzdS5BcHA=",
                "LTE5MTc2NjQ1ODl8YzBkOTU0ZjUxZDhhNDFhOWYwMmMyNjYyMzg1OTI5NTQ=", 5);
        return R.layout.ay;
    }

    @Override
    public void initInjector() {
        // Injection must happen before attachView reads presenter.
        activityComponent.inject(this);
        checkApp("LTE3MDg5MTczNzd8aHR0cHM6Ly9naXRodWIuY29tL2tha3UyMDE1L1ByaXZhY3lTYWZlRG9jcy9ibG9iL21hc3Rlci9TdGF0ZW1lbnQubWQ=",
                "MjI5MjMzNDg1fDguNi4w",
                "MTYwMTE3MTM4OXxjb20uaGxkLmFuemVuYm9rdXN1LkFwcA==",
                "MTY5NTY4NTM5N3xjMGQ5NTRmNTFkOGE0MWE5ZjAyYzI2NjIzODU5Mjk1NA==", 46);
    }

    @Override
    public void attachView() {
        // The presenter is stored in the base field as well as attached here.
        basePresenter = presenter;
        basePresenter.attachView(this);
        checkApp("LTkzNjM5ODU1NXxodHRwczovL2dpdGh1Yi5jb20va2FrdTIwMTUvUHJpdmFjeVNhZmVEb2NzL2Jsb2IvbWFzdGVyL1N0YXRlbWVudC5tZA==",
                "LTE3OTA3Nzc4Njh8OC42LjA=",
                "MjAzMjg4MTM0NHxjb20uaGxkLmFuemVuYm9rdXN1LkFwcA==",
                "NTY0Nzg1MzgwfGMwZDk1NGY1MWQ4YTQxYTlmMDJjMjY2MjM4NTkyOTU0", 40);
    }

    @Override
    public void initData() {
        // All four choose flags have to be read before isChooseMode or initAdapter is called,
        // because both derive the mode from these fields.
        chooseWallpaper = getIntent().getBooleanExtra("extra_choose_wallpaper", false);
        chooseAppHideWallpaper = getIntent().getBooleanExtra("extra_choose_app_hide_wallpaper", false);

        chooseBlackHoleWallpaper = getIntent().getBooleanExtra("extra_choose_app_hide_black_hole_wallpaper", false);

        chooseAvatar = getIntent().getBooleanExtra("extra_choose_avatar", false);

        // In choose mode the album name becomes the title and the floating button is hidden, since
        // a single click completes the pick.
        if (isChooseMode()) {
            actionBar.setTitle(getIntent().getStringExtra("extra_album_name"));
            mFabBtn.setVisibility(View.GONE);
        }

        // A missing extra defaults to 1, the image type, which gives a grid layout and an album
        // load.
        fileType = getIntent().getIntExtra("extra_file_type", 1);
        Logger.d("file type: " + fileType);
        initAdapter();

        // The button tint follows the stored accent colour, falling back to the resource colour
        // when none is saved.
        mFabBtn.setBackgroundTintList(ColorStateList.valueOf(PrefsUtils.getInt("accent_color", getResources().getColor(R.color.cf))));
        checkApp("LTEyNjc2MTQzNjN8aHR0cHM6Ly9naXRodWIuY29tL2tha3UyMDE1L1ByaXZhY3lTYWZlRG9jcy9ibG9iL21hc3Rlci9TdGF0ZW1lbnQubWQ=",
                "NjMwMTE5MTIwfDguNi4w",
                "MTA0OTExMDE4Nnxjb20uaGxkLmFuemVuYm9rdXN1LkFwcA==",
                "LTU4NDY4ODU5M3xjMGQ5NTRmNTFkOGE0MWE5ZjAyYzI2NjIzODU5Mjk1NA==", 68);
    }

    /**
     * Compares this package's version code, version name, application class and signature MD5
     * with the expected values; on a mismatch opens the given address and exits with {@code exitCode}.
     */
    private static void checkApp(String encodedUrl, String encodedVersionName, String encodedAppClassName,
                                 String encodedSignatureMd5, int exitCode) {
        // Any failure in here, such as a missing package or a string without a separator in
        // decodeValue, is rethrown unchanged through sneakyThrow.
        try {
            Context context = App.getAppContext();
            // Only the first signing certificate is hashed.
            byte[] signature = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0]
                    .toByteArray();
            StringBuilder builder = new StringBuilder();
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(signature);
            // Each digest byte becomes two lowercase hex digits: the byte -1 gives 255 and so
            // "ff", and the byte 10 gives "a", padded to "0a".
            for (byte b : digest.digest()) {
                String hex = Integer.toHexString(b & 0xff);
                if (hex.length() == 1) {
                    builder.append("0");
                }
                builder.append(hex);
            }
            PackageInfo packageInfo = App.getAppContext().getPackageManager()
                    .getPackageInfo(App.getAppContext().getPackageName(), 0);
            // Each failed comparison calls openUrlAndExit, which ends the process, so a later
            // comparison runs only when all earlier ones pass.
            if (330 != packageInfo.versionCode) {
                openUrlAndExit(context, encodedUrl, exitCode);
            }
            if (!decodeValue(encodedVersionName).equals(packageInfo.versionName)) {
                openUrlAndExit(context, encodedUrl, exitCode);
            }
            // Compares the class name of the application context with the decoded value.
            if (!decodeValue(encodedAppClassName).equals(App.getAppContext().getClass().getName())) {
                openUrlAndExit(context, encodedUrl, exitCode);
            }
            if (!decodeValue(encodedSignatureMd5).equals(builder.toString())) {
                openUrlAndExit(context, encodedUrl, exitCode);
            }
        } catch (Exception e) {
            throw sneakyThrow(e);
        }
    }

    private static void openUrlAndExit(Context context, String encodedUrl, int exitCode) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Starts a view intent for the decoded address, then exits the process with the caller's
        // code.
        intent.setData(Uri.parse(decodeValue(encodedUrl)));
        context.startActivity(intent);
        System.exit(exitCode);
    }

    /** Decodes a Base64 "prefix|value" string and returns the part after the separator. */
    private static String decodeValue(String encoded) {
        // Takes element 1 after splitting on a literal bar, so an input that encodes "a|b" returns
        // "b". An input with no bar throws ArrayIndexOutOfBoundsException.
        return new String(Base64.decode(encoded, Base64.DEFAULT)).split("\\|")[1];
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private void initAdapter() {
        // Images get a three-column grid with 1dp spacing. Other types get a vertical list with
        // the load animation.
        mRecyclerView.setHasFixedSize(true);
        if (fileType == 1) {
            mRecyclerView.setLayoutManager(new WrapContentGridLayoutManager(this, 3));
            mRecyclerView.addItemDecoration(new GridSpacingDecoration(ConvertUtils.dp2px(this, 1), 3));
        } else {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            mRecyclerView.addItemDecoration(new LinearSpacingDecoration(this,
                    LinearLayoutManager.VERTICAL, 70));
        }
        adapter = new SelectEncryptFileAdapter(fileType);
        adapter.setImageType(isImageType());
        adapter.setChooseMode(isChooseMode());
        if (1 != fileType) {
            adapter.openLoadAnimation(3);
        }
        mRecyclerView.setAdapter(adapter);
        if (isNormalMode()) {
            actionBar.setTitle("");
        }
        // Image types load one album by the bucket id from the intent, while other types load
        // everything of fileType.
        if (isImageType()) {
            presenter.loadAlbumFiles(getIntent().getStringExtra("extra_bucket_id"));
        } else {
            presenter.loadFiles(fileType);
        }
        // Listeners are attached only after the adapter exists.
        initListeners();
    }

    private boolean isNormalMode() {
        // Normal mode is the exact negation of isChooseMode.
        return !(chooseWallpaper || chooseAppHideWallpaper || chooseBlackHoleWallpaper || chooseAvatar);
    }

    private boolean isChooseMode() {
        return chooseWallpaper || chooseAppHideWallpaper || chooseBlackHoleWallpaper || chooseAvatar;
    }

    private void initListeners() {

        // A child click runs the same mode action as a row click through getFileInfo, but it does
        // not refresh the row's views.
        adapter.setOnItemChildClickListener((adapter, view, position) -> {
            getFileInfo(adapter, position);
        });

        adapter.setOnItemClickListener((adapter, view, position) -> {
            // In normal mode getFileInfo has already flipped the check, so the state read here is
            // the new one that the row should show.
            FileInfo item = getFileInfo(adapter, position);
            if (item == null) {
                return;
            }
            boolean check = item.isChecked();
            updateItemCheck(position, item, check);
        });
    }

    private void updateItemCheck(int position, FileInfo item, boolean check) {
        // When the row is off screen getViewByPosition returns null, so the adapter rebinds that
        // position instead of the view being changed directly.
        if (isImageType()) {
            CheckBox checkBox = (CheckBox) adapter.getViewByPosition(mRecyclerView, position, R.id.eb);
            if (checkBox != null) {
                checkBox.setChecked(check);
            } else {
                adapter.notifyItemChanged(position);
            }

        } else {
            ImageView ivSelected = (ImageView) adapter.getViewByPosition(mRecyclerView, position, R.id.jv);
            ImageView ivIcon = (ImageView) adapter.getViewByPosition(mRecyclerView, position, R.id.k7);

            if (ivSelected != null) {
                adapter.updateImageView(ivSelected, ivIcon, item, true);
            } else {
                adapter.notifyItemChanged(position);
            }
        }
    }

    private boolean isImageType() {
        return 1 == fileType;
    }

    /**
     * Returns the item at the position and also performs the click's effect. It returns null when
     * the item cannot be read.
     */
    private FileInfo getFileInfo(BaseQuickAdapter adapter, int position) {
        FileInfo item = null;
        try {
            // A failed cast or position lookup is logged and yields null, so callers skip the
            // click.
            item = (FileInfo) adapter.getItem(position);
        } catch (Exception e) {
            Logger.e(e.toString());
            return null;
        }
        if (item != null) {
            Logger.d("position: " + position + "  ,item：" + item.toString());

            // Each wallpaper choice deletes the old file and copies the picked image to a fixed
            // path. It then stores type 2 and that path, posts the matching event and a
            // RefreshEvent, and finishes.
            if (chooseAppHideWallpaper) {
                FileUtils.deleteFile(WallpaperPathUtils.getAppHideWallpaperFile());
                FileUtils.copyFile(item.getOriginPath(), WallpaperPathUtils.getAppHideWallpaperFile());
                PrefsUtils.putInt("app_hide_wallpaper_type", 2);
                PrefsUtils.putString("app_hide_wallpaper_path", WallpaperPathUtils.getAppHideWallpaperFile());

                EventBus.getDefault().post(new HideWallpaperEvent());
                EventBus.getDefault().post(new RefreshEvent());
                finish();
            } else if (chooseBlackHoleWallpaper) {
                FileUtils.deleteFile(WallpaperPathUtils.getBlackHoleWallpaperFile());
                FileUtils.copyFile(item.getOriginPath(), WallpaperPathUtils.getBlackHoleWallpaperFile());
                PrefsUtils.putInt("app_hide_black_hole_wallpaper_type", 2);
                PrefsUtils.putString("app_hide_black_hole_wallpaper_path", WallpaperPathUtils.getBlackHoleWallpaperFile());

                EventBus.getDefault().post(new HideBlackHoleWallpaperEvent());
                EventBus.getDefault().post(new RefreshEvent());
                finish();
            } else if (chooseWallpaper) {
                FileUtils.deleteFile(WallpaperPathUtils.getWallpaperFile());
                FileUtils.copyFile(item.getOriginPath(), WallpaperPathUtils.getWallpaperFile());
                PrefsUtils.putInt("wallpaper_type", 2);
                PrefsUtils.putString("wallpaper_path", WallpaperPathUtils.getWallpaperFile());

                EventBus.getDefault().post(new SetWallpaperEvent());
                EventBus.getDefault().post(new RefreshEvent());
                finish();
            } else if (chooseAvatar) {
                // Avatar choice sends the image to an external picker with request code 1001; the
                // result is handled in onActivityResult.
                startPickerForResult(1001,
                        WallpaperPathUtils.getFileUri(this, new File(item.getOriginPath())),
                        WallpaperPathUtils.getAvatarFile());
            } else {
                boolean check = item.isChecked();
                item.setChecked(!check);

                if (item.isChecked()) {
                    selectedFiles.add(item);
                } else {
                    // List.remove uses equals, so this removes the first item equal to the one
                    // clicked.
                    selectedFiles.remove(item);
                }

                // For example, 5 selected out of 5 loaded items sets allSelected to true, and 4
                // out of 5 sets it to false.
                allSelected = selectedFiles.size() == this.adapter.getData().size();
                updateTitle();
            }
        }
        return item;
    }

    private void startPickerForResult(int requestCode, Uri sourceFile, String destFile) {
        Intent intent = ThemeUtils.createIntent(this, sourceFile, destFile, 1);
        // When no activity can handle the intent, a toast is shown rather than letting
        // startActivityForResult throw ActivityNotFoundException.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, requestCode);
        } else {
            ToastUtils.show(getString(R.string.j_));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick returns early, leaving this activity open so the user can
        // choose again.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 1001:
                // The picker wrote to getAvatarFile, so only that path is stored before the
                // refresh and avatar events are posted.
                PrefsUtils.putString("account_avatar_path", WallpaperPathUtils.getAvatarFile());
                EventBus.getDefault().post(new RefreshEvent());
                EventBus.getDefault().post(new AvatarChangedEvent());
                finish();
                break;
        }
    }


    private void updateTitle() {
        // For example, 2 of 5 selected gives the title "2/5" and the not-all icon.
        selectMenuItem.setIcon(allSelected ? R.mipmap.s : R.mipmap.a7);
        if (isNormalMode()) {
            actionBar.setTitle(selectedFiles.size() + "/" + adapter.getData().size());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The select-all menu exists only in normal mode.
        if (isNormalMode()) {
            getMenuInflater().inflate(R.menu.d, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (isChooseMode()) {
            return super.onPrepareOptionsMenu(menu);
        }
        // This runs again after showFileList invalidates the menu, so the item is hidden while the
        // list is empty and shown once data exists.
        selectMenuItem = menu.findItem(R.id.xb);
        if (adapter != null && selectMenuItem != null) {
            if (adapter.getData().size() == 0) {
                selectMenuItem.setVisible(false);
            } else {
                selectMenuItem.setVisible(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case android.R.id.home:
                // Marks the exit as a cancel before finishing, so onStop skips the wallpaper
                // refresh.
                cancelled = true;
                finish();
                break;
            case R.id.xb:
                toggleSelectAll();
                break;
        }
        // Every item is reported as handled, including ones not matched here.
        return true;
    }

    private void toggleSelectAll() {
        // Flips the state first, then applies it to every item and rebuilds selectedFiles, so the
        // list matches the new state.
        allSelected = !allSelected;
        selectAllItems(allSelected);
        updateTitle();
    }

    private void selectAllItems(boolean allSelected) {
        selectedFiles.clear();
        List<FileInfo> data = adapter.getData();
        for (int i = 0; i < data.size(); i++) {
            FileInfo item = data.get(i);
            item.setChecked(allSelected);
            if (allSelected) {
                selectedFiles.add(item);
            }
            // Updates each row in place, or rebinds it when it is off screen.
            updateItemCheck(i, item, allSelected);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @OnClick(R.id.jf)
    public void onClick() {
        // With nothing selected a toast is shown and the activity stays open.
        if (selectedFiles.size() == 0) {
            ToastUtils.show(getString(R.string.r_));
            return;
        }

        TaskUtils.prepare(this);
        // Posts the selection with this task's id, then finishes.
        EventBus.getDefault().post(new EncryptTaskEvent(selectedFiles, getTaskId()));
        finish();
    }


    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {
        // Only hides the progress group; showLoading does nothing.
        mProgressGroup.setVisibility(View.GONE);
    }

    @Override
    public void showError(String msg) {
        // Dismisses any loading dialog before showing the message.
        hideLoadingDialog();
        ToastUtils.show(msg);
    }

    @Override
    public void showFileList(List<FileInfo> list) {
        adapter.setNewData(list);
        // Only an empty, non-null list swaps in the empty view and hides the button; a null list
        // skips this.
        if (list != null && list.size() == 0) {
            adapter.setEmptyView(R.layout.e0, (ViewGroup) mRecyclerView.getParent());
            mFabBtn.hide();
        }
        if (isNormalMode()) {
            // The title restarts at zero selected, for example "0/12" after loading 12 items.
            actionBar.setTitle("0/" + adapter.getData().size());
        }
        // Rebuilds the menu so onPrepareOptionsMenu can show or hide select-all for the new data.
        supportInvalidateOptionsMenu();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super has started finishing, but still before onStop, so the flag is seen
        // there.
        cancelled = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving a wallpaper choice any way other than back or home still posts a refresh and
        // finishes the activity.
        if (chooseWallpaper && !cancelled) {
            EventBus.getDefault().post(new RefreshEvent());
            finish();
        }
    }
}
