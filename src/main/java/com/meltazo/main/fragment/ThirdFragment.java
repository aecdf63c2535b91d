/*
 * Shows a fixed layout with no data: onCreateView inflates fragment_third, logs that the view is
 * bound and returns it.
 */
package com.meltazo.main.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cybezo.R;
import com.meltazo.main.BaseFragment;

public class ThirdFragment extends BaseFragment {
    /**
     * 创建和绑定视图
     *
     * @param inflater           布局加载器
     * @param container          fragment的容器
     * @param savedInstanceState 保存上一状态信息
     * @return 视图
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View thirdlayout = inflater.inflate(R.layout.fragment_third, container, false);

        Log.i("ThirdFragment","已将fragment和视图绑定");
        return thirdlayout;

    }
}
