/*
 * Shows a list of notices supplied by the caller, with a title text and a back button that closes
 * the screen.
 */
package com.belterio.ylwx.lshop.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belterio.ylwx.lshop.R;
import com.belterio.ylwx.lshop.adapter.home.NoticesListAdapter;
import com.belterio.ylwx.lshop.entity.Notice;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 公告列表：显示传入的全部公告（extra notice）的标题和内容，标题取 extra name
 */
public class NoticesActivity extends Activity {
    @ViewInject(R.id.img_notices_back)
    private ImageView imgBack;
    @ViewInject(R.id.txt_notices_title)
    private TextView txtTitle;
    @ViewInject(R.id.lv_notices)
    private ListView lvNotices;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notices);
        // inject must follow setContentView, because the annotated fields are looked up in the
        // content view and stay null before then.
        ViewUtils.inject(this);
        txtTitle.setText(getIntent().getStringExtra("name"));
        // This is an unchecked cast: the sender must put a Serializable list of Notice objects
        // under this key.
        List<Notice> notices = (List<Notice>) getIntent().getSerializableExtra("notice");
        // The adapter gets the list as received, which is null if the extra is absent.
        lvNotices.setAdapter(new NoticesListAdapter(notices, this));
        //返回
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
