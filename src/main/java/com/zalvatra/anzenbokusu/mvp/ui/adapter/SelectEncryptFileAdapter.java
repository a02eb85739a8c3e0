/*
 * Binds FileInfo rows for the encrypt-file picker. The constructor picks the item layout from
 * fileType, and convert fills that layout according to imageType, so callers should set imageType
 * to agree with the fileType they passed. Image rows show a downsampled thumbnail and a checkbox
 * whose clicks go to the adapter's child-click listener. Other rows show the file name and a
 * tinted selection mark. chooseMode hides both kinds of selection control. updateImageView is
 * public so a click handler can refresh one row's mark, and play the pulse, without rebinding the
 * whole list.
 */
package com.zalvatra.anzenbokusu.mvp.ui.adapter;

import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.zalvatra.anzenbokusu.App;
import com.zalvatra.anzenbokusu.db.entity.FileInfo;
import com.zalvatra.anzenbokusu.utils.PrefsUtils;
import com.zalvatra.anzenbokusu.widgets.CheckBox;
import com.zalvatra.anzenbokusuxposed.R;

import java.io.File;

/**
 * 选择要加密的文件：图片用网格（缩略图和勾选框），其他类型用列表（图标、文件名和选中标记）
 */
public class SelectEncryptFileAdapter extends BaseQuickAdapter<FileInfo, BaseViewHolder> {
    private boolean imageType;
    private boolean chooseMode;

    public SelectEncryptFileAdapter(int fileType) {
        // fileType 1 selects the image grid layout; every other value selects the list layout.
        super(fileType == 1 ? R.layout.item_select_image : R.layout.item_select_file, null);
    }

    public void setImageType(boolean imageType) {
        this.imageType = imageType;
    }

    /** 选壁纸或头像时点一下就选中，不显示勾选 */
    public void setChooseMode(boolean chooseMode) {
        this.chooseMode = chooseMode;
    }

    @Override
    protected void convert(BaseViewHolder helper, FileInfo item) {
        if (imageType) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // An inSampleSize of 4 decodes at a quarter of the width and height, which is one
            // sixteenth of the pixels, keeping grid thumbnails small in memory.
            options.inSampleSize = 4;
            ImageView imageView = helper.getView(R.id.iv_image);
            imageView.setImageBitmap(BitmapFactory.decodeFile(item.getOriginPath(), options));
            CheckBox checkBox = helper.getView(R.id.eb);
            checkBox.setVisibility(chooseMode ? View.GONE : View.VISIBLE);
            // The checked state is set on every bind because a recycled holder still shows the
            // previous row's state.
            checkBox.setChecked(item.isChecked());
            helper.addOnClickListener(R.id.eb);
        } else {
            helper.setText(R.id.tv_name, new File(item.getOriginPath()).getName());
            helper.getView(R.id.jv).setVisibility(chooseMode ? View.GONE : View.VISIBLE);
            // Passing false means a bind never pulses the icon; only a direct call with animate
            // true plays it.
            updateImageView(helper.getView(R.id.jv), helper.getView(R.id.k7), item, false);
        }
    }

    /** 显示列表行的选中状态，animate 时图标跳动一下 */
    public void updateImageView(ImageView ivSelected, ImageView ivIcon, FileInfo item, boolean animate) {
        // Checked rows are tinted with the saved accent colour, falling back to R.color.cf.
        // Unchecked rows must clear the filter because the view may be recycled from a checked
        // row.
        ivSelected.setImageResource(item.isChecked() ? R.mipmap.ai : R.mipmap.aj);
        if (item.isChecked()) {
            ivSelected.setColorFilter(PrefsUtils.getInt("accent_color",
                    App.getAppContext().getResources().getColor(R.color.cf)));
        } else {
            ivSelected.clearColorFilter();
        }
        if (animate) {
            YoYo.with(Techniques.Pulse).duration(300).playOn(ivIcon);
        }
    }
}
