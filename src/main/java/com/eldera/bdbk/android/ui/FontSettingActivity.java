/*
 * Lets the user pick one of four text sizes, previews the choice on font_text and stores it on
 * confirm. setFontText is the single place that records the choice in size, resizes the preview
 * and highlights the chosen button while resetting the other three. initLayout reads the stored
 * value, so the screen opens on the saved choice. ok_btn writes size back to Storage, posts a
 * FontSettingEvent on the default EventBus and closes the screen.
 */
package com.eldera.bdbk.android.ui;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.eldera.bdbk.android.R;
import com.eldera.bdbk.android.event.FontSettingEvent;
import com.eldera.bdbk.android.utils.Storage;
import com.qxq.base.QxqSwipeBackActivity;
import com.tencent.stat.StatService;

import org.greenrobot.eventbus.EventBus;

public class FontSettingActivity extends QxqSwipeBackActivity {
    private Context mContext;
    @Bind(R.id.xiao)
    TextView xiao;
    @Bind(R.id.zhong)
    TextView zhong;
    @Bind(R.id.da)
    TextView da;
    @Bind(R.id.chaoda)
    TextView chaoda;

    @Bind(R.id.font_text)
    TextView font_text;

    /**
     * Key of the current choice ("xiao", "zhong", "da" or "chaoda"), or "" before any choice;
     * ok_btn saves exactly this value.
     */
    private String size="";

    @Override
    protected int setContentViewId() {
        return R.layout.activity_font_setting;
    }

    @Override
    protected void initData() {
        mContext =getApplicationContext();
    }

    @Override
    protected void initLayout() {
        // Must run before setFontText below and before initListener, since both dereference the
        // bound fields.
        ButterKnife.bind(this);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        setToobar(tv_title,toolbar,"字体大小");

        // An empty or unknown stored value matches no branch in setFontText, so no button is
        // highlighted and the preview keeps its layout size.
        String font_size = Storage.getString(mContext, getResources().getString(R.string.font_size));
        setFontText(font_size);
    }

    @Override
    protected void initListener() {
        xiao.setOnClickListener(this);
        zhong.setOnClickListener(this);
        da.setOnClickListener(this);
        chaoda.setOnClickListener(this);
        findViewById(R.id.ok_btn).setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.xiao:
            {
                setFontText("xiao");
                // The size values match those in setFontText's branch for the same key, here 15.
                font_text.setTextSize(15);

                break;
            }
            case R.id.zhong:
            {
                setFontText("zhong");
                font_text.setTextSize(18);

                break;
            }
            case R.id.da:
            {
                setFontText("da");
                font_text.setTextSize(20);

                break;
            }
            case R.id.chaoda:
            {
                setFontText("chaoda");
                font_text.setTextSize(22);

                break;
            }
            case R.id.ok_btn:
            {
                //确定
                Storage.saveString(mContext, getResources().getString(R.string.font_size), size);
                // The new size is saved before the event is posted, so the stored value is already
                // updated when subscribers receive it.
                EventBus.getDefault().post(new FontSettingEvent());
                // Closes the screen once the choice is saved and announced.
                backAnimActivity();
                break;
            }
        }
    }
    private void setFontText(String font_size)
    {
        // size is set before the checks, so an unrecognised key is kept and saved back unchanged
        // if OK is pressed.
        size =font_size;
        // The chosen button gets white text on font_size_bg_wukuang_sty, and the other three get
        // colorAccent on font_size_bg_youkuang_sty; setTextSize uses sp, so "da", for example,
        // gives a 20sp preview with only da highlighted.
        if (font_size.equals("xiao"))
        {
            font_text.setTextSize(15);

            xiao.setTextColor(getResources().getColor(R.color.white));
            xiao.setBackgroundResource(R.drawable.font_size_bg_wukuang_sty);

            zhong.setTextColor(getResources().getColor(R.color.colorAccent));
            zhong.setBackgroundResource(R.drawable.font_size_bg_youkuang_sty);

            da.setTextColor(getResources().getColor(R.color.colorAccent));
            da.setBackgroundResource(R.drawable.font_size_bg_youkuang_sty);

            chaoda.setTextColor(getResources().getColor(R.color.colorAccent));
            chaoda.setBackgroundResource(R.drawable.font_size_bg_youkuang_sty);

        }
        else if (font_size.equals("zhong"))
        {
            font_text.setTextSize(18);


            zhong.setTextColor(getResources().getColor(R.color.white));
            zhong.setBackgroundResource(R.drawable.font_size_bg_wukuang_sty);

            xiao.setTextColor(getResources().getColor(R.color.colorAccent));
            xiao.setBackgroundResource(R.drawable.font_size_bg_youkuang_sty);

            da.setTextColor(getResources().getColor(R.color.colorAccent));
            da.setBackgroundResource(R.drawable.font_size_bg_youkuang_sty);

            chaoda.setTextColor(getResources().getColor(R.color.colorAccent));
            chaoda.setBackgroundResource(R.drawable.font_size_bg_youkuang_sty);

        }
        else if (font_size.equals("da"))
        {
            font_text.setTextSize(20);

            da.setTextColor(getResources().getColor(R.color.white));
            da.setBackgroundResource(R.drawable.font_size_bg_wukuang_sty);

            xiao.setTextColor(getResources().getColor(R.color.colorAccent));
            xiao.setBackgroundResource(R.drawable.font_size_bg_youkuang_sty);

            zhong.setTextColor(getResources().getColor(R.color.colorAccent));
            zhong.setBackgroundResource(R.drawable.font_size_bg_youkuang_sty);

            chaoda.setTextColor(getResources().getColor(R.color.colorAccent));
            chaoda.setBackgroundResource(R.drawable.font_size_bg_youkuang_sty);

        }
        else if (font_size.equals("chaoda"))
        {
            font_text.setTextSize(22);

            chaoda.setTextColor(getResources().getColor(R.color.white));
            chaoda.setBackgroundResource(R.drawable.font_size_bg_wukuang_sty);

            xiao.setTextColor(getResources().getColor(R.color.colorAccent));
            xiao.setBackgroundResource(R.drawable.font_size_bg_youkuang_sty);

            zhong.setTextColor(getResources().getColor(R.color.colorAccent));
            zhong.setBackgroundResource(R.drawable.font_size_bg_youkuang_sty);

            da.setTextColor(getResources().getColor(R.color.colorAccent));
            da.setBackgroundResource(R.drawable.font_size_bg_youkuang_sty);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        // Same StatService resume/pause pairing as on the withdrawal screen, tracking this
        // screen's foreground periods.
        StatService.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
}
