/*
 * Builds a video centre screen from two lists the server returns for the "video" project type.
 * After the views are set up, one request goes out for position 1 and one for position 2, and each
 * answer is stored in mHomeList at position minus one. Position 1 supplies the banner image and
 * position 2 the rows of the video list. The back button in the title bar closes the screen.
 */
package com.meltazo.main;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.cybezo.R;
import com.meltazo.adapter.VideoListAdapter;
import com.meltazo.bean.ProjectHomeItem;
import com.meltazo.bean.req.ProjectHomeListReq;
import com.meltazo.bean.resp.ProjectHomeListResp;
import com.meltazo.http.HttpAsyncTask;
import com.meltazo.utils.MemberInfoManager;
import com.meltazo.utils.PublicUtils;
import com.meltazo.utils.StringUtils;
import com.meltazo.widget.TitleBar;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class VideoCentreActivity extends BaseActivity {
    /**
     * Slot 0 holds the banner items and slot 1 the video items. Each is null until its response
     * arrives, and the two can arrive in either order.
     */
    private List<ProjectHomeItem>[] mHomeList = new ArrayList[2];
    private List<ProjectHomeItem> mListData;
    private ListView mLvVideo;
    private VideoListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();

        // initView has to come first because the callbacks use adapter and the banner view.
        getHomeListData(1, 1);
        getHomeListData(2, 1);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        int id = v.getId();
        switch (id) {
            case R.id.btn_titlebar_left: {
                this.finish();
                break;
            }
        }
    }


    private void initView() {
        setContentView(R.layout.activity_video_centre);
        TitleBar title = (TitleBar) findViewById(R.id.tb_contact_us);
        title.setTitleText(R.string.str_contact_us_video);
        title.setLeftButton(R.drawable.ic_arrow_left_pressed, this);
        title.setTitleTextColor(R.color.color_text_black);

        View view = findViewById(R.id.iv_contact_us_banner);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // The banner height is a third of the screen width, so a 720 px wide screen gives a 240 px
        // tall banner.
        layoutParams.height = getResources().getDisplayMetrics().widthPixels / 3;

        mLvVideo = (ListView) findViewById(R.id.lv_video_list);
        // mListData is never assigned, so the adapter starts with null. It receives the real list
        // through setDataList once position 2 answers.
        adapter = new VideoListAdapter(this, mListData);
        mLvVideo.setAdapter(adapter);
    }

    private void getHomeListData(int pos, int what) {
        long currTime = PublicUtils.getCurrentTimestamp();
        String token = PublicUtils.getToken(currTime);
        String key = MemberInfoManager.getInstance().getCurrentMemberKey();
        ProjectHomeListReq req = new ProjectHomeListReq(currTime, token, key);
        req.setProject_type("video");
        req.setPosition(pos);

        HttpAsyncTask<ProjectHomeListResp> asyncTask = new HttpAsyncTask<>();
        asyncTask.execute("https://app.example//m/index.php?act=activity&op=home_list", req, ProjectHomeListResp.class,
                new HttpAsyncTask.Callback<ProjectHomeListResp>() {
                    @Override
                    public void onPreExecute() {

                    }

                    @Override
                    public void onCanceled(AsyncTask task) {
                        // Both cancelled and finished tasks are removed, balancing the addTask
                        // call at the end of this method.
                        removeTask(task);
                    }

                    @Override
                    public void onResult(AsyncTask task, ProjectHomeListResp result) {
                        removeTask(task);
                        // Only a 200 code with a data body is handled, and other responses are
                        // ignored. A non-empty error string is shown as a toast instead of storing
                        // data.
                        if (result != null && result.getCode() == 200
                                && result.getDatas() != null) {
                            if (StringUtils.isEmpty(result.getDatas().getError())) {
                                // Positions are 1-based, list slots 0-based
                                mHomeList[pos - 1] = result.getDatas().getHome_list();

                                if (pos == 1) {
                                    updateBanner();
                                } else {
                                    adapter.setDataList(mHomeList[1]);
                                    adapter.notifyDataSetChanged();
                                }
                            } else {
                                showShortToast(result.getDatas().getError());
                            }
                        }
                    }
                });
        addTask(asyncTask.getTask());
    }

    private void updateBanner() {
        ImageView ivBanner = (ImageView) findViewById(R.id.iv_contact_us_banner);
        // Loads the first banner item's image with the logo as placeholder. When there are no
        // items, the banner is left untouched.
        if (mHomeList[0] != null && !mHomeList[0].isEmpty()) {
            Picasso.with(this)
                    .load(mHomeList[0].get(0).getImage_name())
                    .placeholder(R.drawable.logo_full)
                    .into(ivBanner);
        }
    }

}
