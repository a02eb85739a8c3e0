/*
 * Binds each AppInfo to a row showing its name, a check icon tinted with the stored accent color
 * when checked, and its app icon, and lets a tap on the row or on the check icon toggle the lock.
 * A toggle flips the item's checked flag, hands the item to the presenter, re-sorts the shared
 * list and redraws every row. Icons are loaded lazily and cached on the AppInfo, and the icon
 * view's tag ties each load to the item it was started for. The constructor sets neither the
 * activity nor the presenter field, so both must be assigned before any row is tapped.
 */
package com.zalvatra.anzenbokusu.mvp.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalvatra.anzenbokusu.App;
import com.zalvatra.anzenbokusu.mvp.entity.AppInfo;
import com.zalvatra.anzenbokusu.utils.NameComparator;
import com.zalvatra.anzenbokusu.utils.RxUtils;
import com.zalvatra.anzenbokusu.utils.ToastUtils;
import com.zalvatra.anzenbokusu.utils.PrefsUtils;
import com.zalvatra.anzenbokusuxposed.R;

import java.util.Collections;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import unnamed.AppLockPresenter;
import unnamed.Logger;

public class AppLockAdapter extends BaseQuickAdapter<AppInfo, BaseViewHolder> {
    Activity activity;

    AppLockPresenter presenter;

    /**
     * Read once when the adapter is built, falling back to the resource color when no preference
     * is stored; refreshAccentColor repeats the same read.
     */
    private int accentColor = PrefsUtils.getInt("accent_color",
            App.getAppContext().getResources().getColor(R.color.cf));
    private final PackageManager packageManager = App.getAppContext().getPackageManager();

    AppLockAdapter() {
        super(R.layout.f9, null);
    }

    public void refreshAccentColor() {
        accentColor = PrefsUtils.getInt("accent_color",
                App.getAppContext().getResources().getColor(R.color.cf));
        // Rebinding all rows makes every checked icon pick up the new color.
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder helper, AppInfo item) {

        helper.setText(R.id.c7, item.getAppName());
        updateCheckState(helper, item);
        bindClickListeners(item, helper);
        // Name, check state and listeners are already set, so a failure while loading the icon is
        // only logged and the rest of the row still shows.
        try {
            loadAppIcon(helper, item);
        } catch (Exception e) {
            Logger.e(e.toString());
        }
    }


    /**
     * 更新选中状态图标
     */
    private void updateCheckState(BaseViewHolder helper, AppInfo item) {
        ImageView checkImageView = helper.getView(R.id.c3);
        // 根据选中状态设置图标
        checkImageView.setImageResource(item.isChecked() ? R.mipmap.ai : R.mipmap.aj);
        // 设置颜色过滤器（仅选中时应用强调色）
        if (item.isChecked()) {
            checkImageView.setColorFilter(accentColor);
        } else {
            // Rows are recycled, so an unchecked row must drop a tint left over from a checked
            // item it showed before.
            checkImageView.clearColorFilter();
        }
    }

    /**
     * 绑定点击事件
     */
    private void bindClickListeners(AppInfo item, BaseViewHolder helper) {
        // 整个item点击
        helper.itemView.setOnClickListener(v -> toggleItem(item, helper));
        // 选中图标点击
        helper.getView(R.id.c3).setOnClickListener(v -> toggleItem(item, helper));
    }

    /**
     * 切换应用锁定状态
     * 业务逻辑：
     * 1. 锁定前检查模块是否激活
     * 2. 更新选中状态
     * 3. 通知 presenter
     * 4. 重新排序列表
     */
    private void toggleItem(AppInfo item, BaseViewHolder helper) {
        // 检查模块激活状态
        if (!item.isChecked() && !App.isModuleActive()) {
            // Only locking is gated: when the item is unchecked and the module is inactive, the
            // dialog is shown and nothing changes, while unchecking is always allowed.
            showModuleInactiveDialog();
            return;
        }
        // 切换选中状态
        item.setChecked(!item.isChecked());
        // 更新UI
        updateCheckState(helper, item);
        // The item already carries its new checked state when it is handed to the presenter.
        presenter.toggleLock(item);
        // 重新排序列表
        Collections.sort(mData, new NameComparator());
        // Collections.sort is stable, so this second pass keeps the name order from the first pass
        // among items that its comparator treats as equal.
        Collections.sort(mData, new CheckedFirstComparator());

        // The list order may have changed, so every row is rebound rather than just the tapped
        // one.
        notifyDataSetChanged();
    }

    /**
     * 加载应用图标
     * 业务逻辑：
     * 1. 优先使用已缓存的图标
     * 2. 异步加载图标
     * 3. 失败时显示默认图标
     */
    private void loadAppIcon(BaseViewHolder helper,
                             AppInfo item) {
        // The icon view remembers its item, so a load that finishes after the holder was rebound
        // leaves the new row's icon alone.
        helper.getView(R.id.bs).setTag(item);
        if (item.getAppDrawable() != null) {
            helper.setImageDrawable(R.id.bs, item.getAppDrawable());
        } else {
            helper.setImageResource(R.id.bs, R.mipmap.ah);
            // On a cache miss the default icon shows until the load delivers, and the loaded
            // drawable is stored on the item so later binds use it directly.
            Observable.<Drawable>create(emitter -> {
                emitter.onNext(item.getApplicationInfo().loadIcon(packageManager));
                emitter.onComplete();
            }).compose(RxUtils.ioToMain())
                    .subscribe(new Observer<Drawable>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(Drawable drawable) {
                            item.setAppDrawable(drawable);
                            if (helper.getView(R.id.bs).getTag() == item) {
                                helper.setImageDrawable(R.id.bs, drawable);
                            }


                        }

                        @Override
                        public void onError(Throwable e) {
                            Logger.e(e.toString());
                            // Leaving the cache empty means the next bind of this item tries the
                            // load again.
                            item.setAppDrawable(null);
                            if (helper.getView(R.id.bs).getTag() == item) {
                                helper.setImageResource(R.id.bs, R.mipmap.ah);
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }

    }

    /**
     * 显示模块未激活对话框
     */
    private void showModuleInactiveDialog() {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.v4)
                .setMessage(R.string.b0)
                .setPositiveButton(R.string.a5z,
                        (dialog, which) -> {
                            // A failure to look up or launch the package is caught, logged and
                            // reported to the user with a toast.
                            try {
                                Intent intent =
                                        activity.getPackageManager()
                                                .getLaunchIntentForPackage("de.robv.android.xposed.installer");
                                activity.startActivity(intent);
                            } catch (Exception e) {
                                Logger.e(e.toString());
                                ToastUtils.show(activity.getString(R.string.xv));
                            }
                        })
                .create().show();
    }
}
