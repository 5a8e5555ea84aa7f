/*
 * Hosts the ranking screen: a country/same-city button pair and one child BangDanList2Fragment. A
 * tap on either button updates the selection and posts a RefreshBangDanListEvent with cnt_type "0"
 * or "1". The child receives that event and reloads in the new scope, so the two fragments share
 * no fields and talk only through EventBus.
 */
package com.eldera.bdbk.android.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import butterknife.ButterKnife;

import com.eldera.bdbk.android.R;
import com.eldera.bdbk.android.event.RefreshBangDanListEvent;
import com.qxq.base.QxqBaseFragment;

import org.greenrobot.eventbus.EventBus;

public class BangDanFragment extends QxqBaseFragment {

    private Context mContext;
    private View country_btn, city_btn; //全国/同城

    @Override
    protected int setContentView() {
        return R.layout.fragment_bangdan;
    }

    @Override
    protected void initData() {
        mContext = getActivity().getApplicationContext();

    }

    @Override
    public void initLayout(View view) {
        ButterKnife.bind(this,view);
        setTcView(view.findViewById(R.id.tc_view));
        // The child list is added once; a re-created view finds it restored. The child gets
        // hot_type "1".
        Fragment fragment = BangDanList2Fragment.newInstance("1");
        if (getChildFragmentManager().findFragmentById(R.id.main_activity_fragment_layout) == null) {
            getChildFragmentManager().beginTransaction().add(R.id.main_activity_fragment_layout, fragment).show(fragment).commit();
        }
    }

    @Override
    public void initListener(View view) {
        country_btn = view.findViewById(R.id.country_btn);
        city_btn = view.findViewById(R.id.city_btn);
        // Country starts selected, which matches the child's default cnt_type of "0".
        country_btn.setSelected(true);
        country_btn.setOnClickListener(this);
        city_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // cnt_type 0 => 全国, 1 => 同城
        country_btn.setSelected(view == country_btn);
        city_btn.setSelected(view == city_btn);
        // The event is posted even when the tapped button was already selected, so tapping it
        // again reloads the list.
        EventBus.getDefault().post(new RefreshBangDanListEvent(view == city_btn ? "1" : "0"));
    }

}
