package com.telrofen.activity.resource;

import android.os.Bundle;
import android.view.View;

import com.telrofen.R;
import com.telrofen.base.BaseActivity;

/**
 * 论文下载地址：论文详情中点“下载地址”打开（不带参数），只有标题栏与返回
 */
public class LunWenDownloadURLActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cmn_webview);
        updateTitle("论文下载地址");
        updateLeftImageView(R.drawable.com_title_back);
    }

    @Override
    public void onLeftImageViewClicked(View view) {
        finish();
    }
}
