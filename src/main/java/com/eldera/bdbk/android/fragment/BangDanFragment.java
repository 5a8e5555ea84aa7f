package com.eldera.bdbk.android.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import butterknife.ButterKnife;

import com.eldera.bdbk.android.R;
import com.qxq.base.QxqBaseFragment;

public class BangDanFragment extends QxqBaseFragment {

    private Context mContext;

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
        // A newly created fragment is never added yet, so the add below always runs. The child
        // gets hot_type "1".
        Fragment fragment = BangDanList2Fragment.newInstance("1");
        if (!fragment.isAdded()) {
            getChildFragmentManager().beginTransaction().add(R.id.main_activity_fragment_layout, fragment).show(fragment).commit();
        }
    }

    @Override
    public void initListener(View view) {

    }

    @Override
    public void onClick(View view) {

    }

}
