/*
 * Base for fragments: it provides toast helpers bound to the host activity and forwards AsyncTask
 * tracking to the host BaseActivity, so tasks get cancelled when that activity is destroyed.
 */
package com.meltazo.main;

import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

public class BaseFragment extends Fragment implements View.OnClickListener {

    protected final String TAG = getClass().getSimpleName();

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 显示短时间的toast
     * 
     * @param text
     */
    protected void showShortToast(CharSequence text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示短时间的toast
     * 
     * @param resId
     */
    protected void showShortToast(int resId) {
        Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示长时间的toast
     * 
     * @param text
     */
    protected void showLongToast(CharSequence text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_LONG).show();
    }

    /**
     * 显示长时间的toast
     * 
     * @param resId
     */
    protected void showLongToast(int resId) {
        Toast.makeText(getActivity(), resId, Toast.LENGTH_LONG).show();
    }

    // 根据图片名获取资源id
    protected int getDrawableResId(String name) {
        // Looks the name up among drawables in the host's package; getIdentifier returns 0 when
        // there is no match.
        return getResources().getIdentifier(name, "drawable", getActivity().getPackageName());
    }

    protected void addTask(AsyncTask task) {
        // When the fragment is detached, the task is not tracked. The cast assumes the host
        // extends BaseActivity.
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).addTask(task);
        }
    }

    public void removeTask(AsyncTask task) {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).removeTask(task);

        }
    }
}
