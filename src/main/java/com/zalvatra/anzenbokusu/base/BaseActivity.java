/*
 * Base screen that runs a fixed start-up sequence in onCreate. It inflates the layout from
 * getLayoutId, binds views and wires an optional toolbar. It registers with EventBus only when the
 * class has @Subscribe methods, then calls the overridable hooks in order. Subclasses override
 * only the hooks they need, and the rest do nothing. onDestroy undoes that work: it dismisses the
 * loading dialog, unregisters from EventBus, detaches basePresenter if a subclass set one, and
 * unbinds the views.
 */
package com.zalvatra.anzenbokusu.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.zalvatra.anzenbokusu.mvp.ui.activity.ActivityComponent;
import com.zalvatra.anzenbokusu.utils.ThemeUtils;
import com.zalvatra.anzenbokusuxposed.R;

import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 界面基类：加载布局、绑定控件、设置标题栏，再按顺序调用子类的各个初始化方法
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected Toolbar mToolbar;
    protected ActionBar actionBar;
    /**
     * Created before initInjector runs, so a subclass can use it inside that hook to get its
     * presenter.
     */
    protected ActivityComponent activityComponent;
    /**
     * Set by a subclass that has a presenter; onDestroy detaches it only when it is non-null.
     */
    protected BasePresenter basePresenter;
    private Unbinder mUnbinder;
    private MaterialDialog mLoadingDialog;

    public abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        mUnbinder = ButterKnife.bind(this);
        mToolbar = findViewById(R.id.toolbar);
        if (mToolbar != null) {
            // 先给标题栏一个标题，子类之后在 mToolbar 上设置的标题才不会被窗口标题覆盖
            mToolbar.setTitle(getTitle());
            setSupportActionBar(mToolbar);
            actionBar = getSupportActionBar();
            // getSupportActionBar returns the toolbar just installed, so it is non-null here; the
            // home arrow it shows is handled in onOptionsItemSelected, which finishes the screen.
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // EventBus throws when asked to register an object that has no @Subscribe methods, so
        // registration happens only when hasSubscriber finds at least one.
        if (hasSubscriber()) {
            EventBus.getDefault().register(this);
        }
        activityComponent = new ActivityComponent(this);

        // The hooks run in this fixed order: injection first, so attachView and the later steps
        // can use the presenter, and views are set up before listeners and observers are attached
        // to them.
        initInjector();
        attachView();
        initData();
        initView();
        initListener();
        initObservers();
        initEventAndData();
        setupViews();

        // These hooks run last, after all views and data are ready; each does nothing here unless
        // a subclass overrides it.
        verifyFirstLevelIntegrity();
        verifySecondLevelIntegrity();
        verifyThirdLevelIntegrity();
        checkIntegrityFirst();
        checkIntegritySecond();
        checkIntegrityThird();
        enforceIntegrityCheck();
        verifyIntegrity();
        verifyAppIntegrity();
        verifyAppIntegrityAlt();
    }

    public void initInjector() {
    }

    public void attachView() {
    }

    public void initData() {
    }

    public void initView() {
    }

    public void initListener() {
    }

    public void initObservers() {
    }

    public void initEventAndData() {
    }

    public void setupViews() {
    }

    public void verifyFirstLevelIntegrity() {
    }

    public void verifySecondLevelIntegrity() {
    }

    public void verifyThirdLevelIntegrity() {
    }

    public void checkIntegrityFirst() {
    }

    public void checkIntegritySecond() {
    }

    public void checkIntegrityThird() {
    }

    public void enforceIntegrityCheck() {
    }

    public void verifyIntegrity() {
    }

    public void verifyAppIntegrity() {
    }

    public void verifyAppIntegrityAlt() {
    }

    public void openActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void showLoadingDialog(String text) {
        // Any dialog still open is dismissed first, so a second call replaces it instead of
        // stacking another on top.
        hideLoadingDialog();
        // Indeterminate progress that back presses and outside taps cannot close; only
        // hideLoadingDialog removes it.
        mLoadingDialog = new MaterialDialog.Builder(this)
                .content(text)
                .progress(true, 0)
                .cancelable(false)
                .show();
    }

    public void hideLoadingDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so later calls find nothing to dismiss.
        mLoadingDialog = null;
    }

    /** 假装应用锁是付费功能 */
    public boolean canToggleFake() {
        return ThemeUtils.canToggleSwitch();
    }

    /** 禁止截屏是付费功能 */
    public boolean canToggleScreenshotsForbid() {
        return ThemeUtils.canToggleSwitch();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideLoadingDialog();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (basePresenter != null) {
            basePresenter.detachView();
        }
        if (mUnbinder != null) {
            mUnbinder.unbind();
        }
    }

    /**
     * getMethods returns only public methods, inherited ones included, which matches EventBus
     * delivering only to public subscriber methods.
     */
    private boolean hasSubscriber() {
        for (Method method : getClass().getMethods()) {
            if (method.isAnnotationPresent(Subscribe.class)) {
                return true;
            }
        }
        return false;
    }
}
