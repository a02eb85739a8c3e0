/*
 * Loads installed-app lists off the calling thread and hands them to the attached view, and
 * records lock or unlock choices. Each toggle runs on a new thread. It updates the lock database
 * through AppLockDao, edits a JSON list stored under "lock_apps_xposed_temp", maintains the
 * "app_lock_using" flag, and then rewrites the full locked-app list as JSON under
 * "lock_apps_xposed". The three preference-writing helpers are synchronized on the presenter, so
 * concurrent toggles run their read-modify-write of the stored JSON one at a time.
 */
package unnamed;

import android.content.Context;

import com.google.gson.Gson;
import com.zalvatra.anzenbokusu.base.BaseObserver;
import com.zalvatra.anzenbokusu.base.BasePresenter;
import com.zalvatra.anzenbokusu.db.entity.LockApp;
import com.zalvatra.anzenbokusu.mvp.entity.AppInfo;
import com.zalvatra.anzenbokusu.mvp.entity.LockAppList;
import com.zalvatra.anzenbokusu.mvp.entity.LockAppMap;
import com.zalvatra.anzenbokusu.mvp.entity.LockAppTemps;
import com.zalvatra.anzenbokusu.utils.AppInfoUtils;
import com.zalvatra.anzenbokusu.utils.PrefsUtils;
import com.zalvatra.anzenbokusu.utils.RxUtils;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;

public class AppLockPresenter extends BasePresenter<AppListView, AppInfo> implements AppLockView {

    Context context;

    AppLockPresenter() {
    }

    /**
     * AppInfoUtils.getAppList runs inside the observable, and the result is switched by the
     * RxUtils.ioToMain transformer before it reaches the observer. When isCheckUpdate is true,
     * every AppInfo's checked flag is cleared before delivery, so the view starts with nothing
     * selected.
     */
    public void loadAppList(boolean refresh, boolean isCheckUpdate) {
        // The emitter sends exactly one list and then completes. An exception thrown by getAppList
        // is routed to onError instead.
        Observable.create((ObservableOnSubscribe<List<AppInfo>>) emitter -> {
            emitter.onNext(AppInfoUtils.getAppList(
                    refresh, isCheckUpdate));
            emitter.onComplete();
        }).map(list -> {
            if (isCheckUpdate) {
                for (AppInfo appInfo : list) {
                    appInfo.setChecked(false);
                }
            }
            return list;
        }).compose(RxUtils.ioToMain())
                .subscribe(new BaseObserver<List<AppInfo>>(view, true) {

                    @Override
                    public void onNext(List<AppInfo> appList) {
                        showAppList(appList);
                    }

                    @Override
                    public void onError(Throwable error) {
                        super.onError(error);
                    }

                    // BaseObserver processes the item first, then the list is handed to the view
                    // cast as AppListView.
                    public void showAppList(List<AppInfo> appList) {
                        super.onNext(appList);
                        ((AppListView) AppLockPresenter.this.view).onAppListLoaded(appList);
                    }
                });
    }

    /**
     * Same pipeline as loadAppList, but the source is AppInfoUtils.getLockedAppList and the
     * checked flags are not reset.
     */
    public void loadLockedApps() {
        Observable.create((ObservableOnSubscribe<List<AppInfo>>) emitter -> {
            emitter.onNext(AppInfoUtils.getLockedAppList());
            emitter.onComplete();
        }).compose(RxUtils.ioToMain())
                .subscribe(new BaseObserver<List<AppInfo>>(view, true) {

                    @Override
                    public void onNext(List<AppInfo> appList) {
                        showAppList(appList);
                    }

                    // Unlike loadAppList, errors here are also passed to the presenter's
                    // handleError after BaseObserver has processed them.
                    @Override
                    public void onError(Throwable error) {
                        super.onError(error);
                        AppLockPresenter.this.handleError(error);
                    }

                    public void showAppList(List<AppInfo> appList) {
                        super.onNext(appList);
                        ((AppListView) AppLockPresenter.this.view).onAppListLoaded(appList);
                    }
                });
    }

    /**
     * The checked flag decides the direction: checked locks, unchecked unlocks. The work runs on a
     * plain new Thread so database and preference I/O stay off the caller's thread, and no result
     * is reported back.
     */
    public void toggleLock(AppInfo appInfo) {
        new Thread(() -> {
            if (appInfo.isChecked()) {
                AppLockDao.getInstance().addLockApp(
                        appInfo.getAppName(), appInfo.getPackageName());
                addToTempLockList(appInfo);
                // The flag is written only when it is currently false, which avoids a redundant
                // write when some app is already locked.
                if (!PrefsUtils.getBoolean("app_lock_using", false)) {
                    PrefsUtils.putBoolean("app_lock_using", true);
                }
            } else {
                AppLockDao.getInstance()
                        .deleteLockApp(appInfo.getPackageName());
                removeFromTempLockList(appInfo);
                // The flag is cleared only once the database holds no locked apps. For example,
                // with two apps locked, the first unlock leaves it true and the second sets it
                // false.
                if (!AppLockDao.getInstance().hasLockApps()) {
                    PrefsUtils.putBoolean("app_lock_using", false);
                }
            }
            // Runs after either branch, so "lock_apps_xposed" mirrors the database after every
            // toggle.
            syncLockAppsToXposed();
        }).start();
    }

    /**
     * Reads the stored JSON, appends an entry marked true for this app, and writes the result
     * back. When nothing is stored, Gson returns null for the null input, so a one-entry list is
     * created. There is no check for an existing entry with the same package, so locking the same
     * app twice stores two entries.
     */
    private synchronized void addToTempLockList(AppInfo appInfo) {
        String lockTempsJson = PrefsUtils.getString("lock_apps_xposed_temp", null);
        Gson gson = new Gson();
        LockAppTemps lockAppTemps = gson.fromJson(lockTempsJson, LockAppTemps.class);
        List<LockAppMap> lockAppMaps = new ArrayList<>();
        LockAppMap lockAppMap = new LockAppMap(appInfo.getAppName(), appInfo.getPackageName(), true);
        if (lockAppTemps == null) {
            lockAppMaps.add(lockAppMap);
            lockAppTemps = new LockAppTemps(lockAppMaps);
        } else {
            // Replaces the empty list created above with the deserialized one, so the new entry is
            // appended to the stored entries.
            lockAppMaps = lockAppTemps.getLockAppMaps();
            lockAppMaps.add(lockAppMap);
            lockAppTemps.setLockAppMaps(lockAppMaps);
        }

        String json = gson.toJson(lockAppTemps);
        Logger.d("lock apps json: " + json);
        PrefsUtils.putString("lock_apps_xposed_temp", json);
    }

    /**
     * Rebuilds the list, keeping each entry whose package name differs. Every entry for this
     * package is dropped, duplicates included. If nothing was stored, a warning is logged and the
     * null object is serialized, so the text "null" is written back.
     */
    private synchronized void removeFromTempLockList(AppInfo appInfo) {
        String lockTempsJson = PrefsUtils.getString("lock_apps_xposed_temp", null);
        Gson gson = new Gson();
        LockAppTemps lockAppTemps = gson.fromJson(lockTempsJson, LockAppTemps.class);
        List<LockAppMap> lockAppMaps = new ArrayList<>();
        if (lockAppTemps == null) {
            Logger.w("lockAppTemps is null");
        } else {
            for (LockAppMap lockAppMap : lockAppTemps.getLockAppMaps()) {
                if (!lockAppMap.getPackageName().equals(appInfo.getPackageName())) {
                    lockAppMaps.add(lockAppMap);
                }
            }
            lockAppTemps.setLockAppMaps(lockAppMaps);
        }

        String json = gson.toJson(lockAppTemps);
        Logger.d("lock apps json: " + json);
        PrefsUtils.putString("lock_apps_xposed_temp", json);
    }

    /**
     * Overwrites "lock_apps_xposed" with the whole current DAO list wrapped in a LockAppList
     * instead of patching it incrementally.
     */
    private synchronized void syncLockAppsToXposed() {
        List<LockApp> lockApps = AppLockDao.getInstance().getLockApps();
        LockAppList lockAppList = new LockAppList();
        lockAppList.setLockApps(lockApps);
        PrefsUtils.putString("lock_apps_xposed"
                , new Gson().toJson(lockAppList));
    }

}
