/*
 * Fills each row with an AppRecommend's name, package name, size and description, and sets its
 * icon from a URL through ImageLoader or else from a resource id.
 */
package com.zalvatra.anzenbokusu.mvp.ui.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.zalvatra.anzenbokusu.mvp.entity.AppRecommend;
import com.zalvatra.anzenbokusu.utils.ImageLoader;
import com.zalvatra.anzenbokusu.utils.ThemeUtils;
import com.zalvatra.anzenbokusuxposed.R;

public class AppRecommendAdapter extends BaseQuickAdapter<AppRecommend, BaseViewHolder> {
    Activity activity;
    /**
     * Read once at construction, so it picks the placeholder color for URL loads until a new
     * adapter is made.
     */
    private boolean darkMode = ThemeUtils.isDarkMode();

    public AppRecommendAdapter() {
        super(R.layout.f_, null);
    }


    @Override
    protected void convert(BaseViewHolder helper, AppRecommend item) {

        helper.setText(R.id.r4, item.getAppName());
        helper.setText(R.id.t3, item.getPackageName());
        // The size gets an M suffix, so a size of 12 shows as 12M.
        helper.setText(R.id.xy, item.getDownloadSize() + "M");
        helper.setText(R.id.gk, item.getDescription());
        if (!TextUtils.isEmpty(item.getIconUrl())) {
            ImageLoader.with(activity)
                    .load(item.getIconUrl())
                    .placeholder(darkMode ? R.color.er : R.color.eq)
                    .into((ImageView) helper.getView(R.id.m9));
        } else if (item.getIconId() != 0) {
            helper.setImageResource(R.id.m9, item.getIconId());
        }

    }

}
