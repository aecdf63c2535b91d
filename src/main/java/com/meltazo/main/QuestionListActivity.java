/*
 * Builds a native list of frequently asked questions in two stages. First it fetches the
 * categories, then for each category it adds a header and an empty vertical container and fires a
 * separate request for that category's questions. Containers are stored in mQuestionListContainer
 * in category order, and each per-category callback looks up its container by index, so questions
 * land under the right header whatever order the responses arrive in. Tapping a question opens
 * NativeDetailActivity with the article id and type "question". Each HttpAsyncTask is registered
 * with addTask and removed in its result or cancel callback.
 */
package com.meltazo.main;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cybezo.R;
import com.meltazo.bean.ArticleItem;
import com.meltazo.bean.BaseReq;
import com.meltazo.bean.QuestionCate;
import com.meltazo.bean.resp.GetQuestionCatesResp;
import com.meltazo.bean.resp.GetQuestionListResp;
import com.meltazo.http.HttpAsyncTask;
import com.meltazo.utils.MemberInfoManager;
import com.meltazo.utils.PublicUtils;
import com.meltazo.utils.StringUtils;
import com.meltazo.widget.TitleBar;

import java.util.ArrayList;

/**
 * 常见问题，原生版
 */
public class QuestionListActivity extends BaseActivity {

    /**
     * Index i holds the container for the i-th category. Each entry is added before that
     * category's request is sent, so the later get(index) always finds it.
     */
    private ArrayList<LinearLayout> mQuestionListContainer = new ArrayList<>();
    /**
     * Root column that receives the category headers and their containers, in order.
     */
    private LinearLayout mLlQuestionList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();

        // initView must run first, because the callbacks add views to mLlQuestionList.
        getQuestionList();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int i = v.getId();
        switch (i) {
            case R.id.btn_titlebar_left:
                this.finish();
                break;
        }
    }

    /**
     * 初始化视图
     */
    private void initView() {
        // The layout is set here, not in onCreate, and must come before the findViewById calls
        // below.
        setContentView(R.layout.activity_questions);
        TitleBar tb = (TitleBar) this.findViewById(R.id.tb_questions);
        tb.setTitleText(R.string.str_contact_us_questions);
        tb.setLeftButton(R.drawable.ic_arrow_left_pressed, this);
        tb.setTitleTextColor(R.color.color_text_black);
        mLlQuestionList = (LinearLayout) this.findViewById(R.id.ll_question_list);
    }

    /**
     * 获取问题列表
     */
    private void getQuestionList() {
        long today = PublicUtils.getCurrentTimestamp();
        // The token is derived from the same timestamp that is sent with the request.
        String token = PublicUtils.getToken(today);
        String key = MemberInfoManager.getInstance().getCurrentMemberKey();
        BaseReq baseReq = new BaseReq(today, token, key);
        HttpAsyncTask<GetQuestionCatesResp> task = new HttpAsyncTask<>();
        task.execute("https://app.portal.example//m/index.php?act=question&op=cate_list", baseReq, GetQuestionCatesResp.class, new HttpAsyncTask.Callback<GetQuestionCatesResp>() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onCanceled(AsyncTask task) {
                QuestionListActivity.this.removeTask(task);
            }

            @Override
            public void onResult(AsyncTask task, GetQuestionCatesResp result) {
                QuestionListActivity.this.removeTask(task);
                if (result != null) {
                    GetQuestionCatesResp.GetQuestionCatesData data = result.getDatas();
                    if (data != null) {
                        ArrayList<QuestionCate> cateList = data.getCate_list();
                        // A null or empty category list leaves the screen blank, with no message.
                        if (cateList != null && cateList.size() > 0) {
                            for (int i = 0, len = cateList.size(); i < len; i++) {
                                QuestionCate cateItem = cateList.get(i);
                                mLlQuestionList.addView(getCateItemView(cateItem));
                                LinearLayout linearLayout = new LinearLayout(QuestionListActivity.this);
                                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                linearLayout.setOrientation(LinearLayout.VERTICAL);
                                mLlQuestionList.addView(linearLayout);
                                // The container is recorded at position i before its request
                                // starts. For example, the third category (i = 2) later fills
                                // mQuestionListContainer.get(2).
                                mQuestionListContainer.add(linearLayout);
                                // A category with an empty ac_id sends no request, so its header
                                // shows with an empty container beneath it.
                                getQuestionListByCateId(cateItem.ac_id, i);
                            }
                        }
                    }
                }
            }
        });
        addTask(task.getTask());
    }

    /**
     * Inflates a header showing ac_name. A null category yields null.
     */
    private View getCateItemView(QuestionCate cateItem) {
        View itemView = null;
        if (cateItem != null) {
            itemView = View.inflate(QuestionListActivity.this, R.layout.item_question_cate, null);
            ((TextView) itemView.findViewById(R.id.tv_question_title)).setText(cateItem.ac_name);
        }
        return itemView;
    }

    /**
     * The item is tagged with its ArticleItem so the click listener can read it back from the
     * tapped view. A null item yields null.
     */
    private View getItemView(ArticleItem questionItem, int i) {
        View itemView = null;
        if (questionItem != null) {
            itemView = View.inflate(QuestionListActivity.this, R.layout.item_question_list, null);
            itemView.setTag(questionItem);
            TextView tvTitle = (TextView) itemView.findViewById(R.id.tv_question_title);
            tvTitle.setText(questionItem.article_title);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArticleItem questionItem = (ArticleItem) v.getTag();
                    Intent intent = new Intent(QuestionListActivity.this, NativeDetailActivity.class);
                    // The detail screen receives only the article id and the fixed type
                    // "question".
                    intent.putExtra("extra_data", questionItem.article_id);
                    intent.putExtra("type", "question");
                    startActivity(intent);
                }
            });
        }
        return itemView;
    }

    /**
     * 根据cate id获取问题列表
     */
    private void getQuestionListByCateId(String cateId, final int index) {
        // An empty category id sends no request.
        if (!StringUtils.isEmpty(cateId)) {
            GetQuestionListReq baseReq = new GetQuestionListReq();

            baseReq.setCate_id(cateId);
            HttpAsyncTask<GetQuestionListResp> task = new HttpAsyncTask<>();
            task.execute("http://app.portal.example//m/index.php?act=question&op=list", baseReq, GetQuestionListResp.class, new HttpAsyncTask.Callback<GetQuestionListResp>() {
                @Override
                public void onPreExecute() {

                }

                @Override
                public void onCanceled(AsyncTask task) {
                    QuestionListActivity.this.removeTask(task);
                }

                @Override
                public void onResult(AsyncTask task, GetQuestionListResp result) {
                    QuestionListActivity.this.removeTask(task);
                    if (result != null) {
                        GetQuestionListResp.GetQuestionListData data = result.getDatas();
                        if (data != null) {
                            ArrayList<ArticleItem> questionList = data.getList();
                            if (questionList != null && questionList.size() > 0) {
                                // index is the category's position from the first request, so
                                // items from any response go under their own header.
                                LinearLayout lastItem = mQuestionListContainer.get(index);
                                for (ArticleItem quetionItem : questionList) {
                                    View itemView = getItemView(quetionItem, index);
                                    lastItem.addView(itemView);
                                }
                            }
                        }
                    }
                }
            });
            addTask(task.getTask());
        }
    }

    /**
     * 获取问题列表请求
     */
    private class GetQuestionListReq extends BaseReq {

        /**
         * Empty until setCate_id is called. The request is built with BaseReq's no-argument
         * constructor, so no timestamp, token or key are passed in here.
         */
        private String cate_id = "";

        public GetQuestionListReq() {
            super();
        }

        public void setCate_id(String cate_id) {
            this.cate_id = cate_id;
        }
    }
}
