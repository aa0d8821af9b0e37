/*
 * Menu screen for the mini-games: each of four images opens its own game activity (ShakeActivity,
 * PinTActivity, GGLActivity, TurnplateActivity) and the back image closes this screen. No data is
 * passed to the games; each Intent carries only the target class.
 */
package com.belterio.ylwx.lshop.ui.game;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.belterio.ylwx.lshop.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_context)
public class ContextActivity extends Activity {
    /**
     * Holds this activity so the anonymous listeners can build Intents without qualifying the
     * outer instance.
     */
    private Context context;
    @ViewInject(R.id.txt_yyy)
    private ImageView txt_yyy;
    @ViewInject(R.id.txt_pintu)
    private ImageView txt_pintu;
    @ViewInject(R.id.txt_ggl)
    private ImageView txt_ggl;
    @ViewInject(R.id.txt_zhuanp)
    private ImageView txt_zhuanp;
    @ViewInject(R.id.img_game_back)
    private ImageView img_game_back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context=this;
        // With no setContentView call here, ViewUtils.inject applies the @ContentView layout and
        // then fills the @ViewInject fields, so it must run before setlisnear reads them.
        ViewUtils.inject(this);
        setlisnear();
    }

    private void setlisnear() {
        txt_yyy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Explicit Intent by class; the game opens on top of this menu, so leaving the
                // game lands back here.
                android.content.Intent myIntent=new android.content.Intent();
                myIntent.setClass(context, ShakeActivity.class);
                startActivity(myIntent);

            }
        });
        txt_pintu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.content.Intent myIntent=new android.content.Intent();
                myIntent.setClass(context,PinTActivity.class);
                startActivity(myIntent);
            }
        });
        txt_ggl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.content.Intent myIntent=new android.content.Intent();
                myIntent.setClass(context,GGLActivity.class);
                startActivity(myIntent);
            }
        });
        txt_zhuanp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.content.Intent myIntent=new android.content.Intent();
                myIntent.setClass(context,TurnplateActivity.class);
                startActivity(myIntent);
            }
        });
        img_game_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends this activity, returning to whichever screen started it.
                finish();
            }
        });
    }
}
