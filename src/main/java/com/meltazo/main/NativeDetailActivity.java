/*
 * Shows an article body as rich text, with the title taken from the launching intent. The intent's
 * "type" extra picks the source: for "manual" the "extra_data" extra is the HTML itself, and for
 * "question" it is an article id fetched over HTTP. Either path stores the HTML in mContentText
 * and calls updateContent, which starts a background thread. The thread parses the HTML, loading
 * inline images through imgGetter, then passes the Spanned result to mHandle. The handler sets it
 * on the TextView on the main thread.
 */
package com.meltazo.main;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.cybezo.R;
import com.meltazo.bean.ArticleItem;
import com.meltazo.bean.BaseReq;
import com.meltazo.bean.resp.GetArticleResp;
import com.meltazo.http.HttpAsyncTask;
import com.meltazo.widget.TitleBar;

import java.io.InputStream;
import java.net.URL;

public class NativeDetailActivity extends BaseActivity {
    /**
     * Message code that the loader thread sends and the handler checks.
     */
    private static final int CONTENT_LOAD_FINISH = 1;
    /**
     * 文章正文内容
     */
    String mContentText;
    /**
     * 详情内容控件
     */
    private TextView mContentView;
    /**
     * 装载图片数据源
     */
    private Html.ImageGetter imgGetter;
    /**
     * HTML动态载入线程
     */
    private Thread loadContentThread;
    /**
     * 异步返回消息处理
     */
    private Handler mHandle = new Handler() {
        @SuppressWarnings("deprecation")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == CONTENT_LOAD_FINISH) {
                // The "content" key matches the one the loader thread writes into the bundle.
                Spanned co = (Spanned) msg.getData().getCharSequence("content");
                mContentView.setText(co);
            }
        }
    };
    public static final String EXTRA_TITLE_STR = "extra_title_str";
    public static final String EXTRA_TITLE_RES = "extra_title_res";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // 获取传过来的intent
        String type = this.getIntent().getStringExtra("type");

        // Any type other than the two handled leaves the content view empty.
        if (type.equals("question")) {
            getArticleContent();
        } else if (type.equals("manual")) {
            if (this.getIntent().hasExtra("extra_data")) {
                mContentText = this.getIntent().getStringExtra("extra_data");
                updateContent();
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        switch (id) {
            case R.id.btn_titlebar_left:
                finish();
                break;

            default:
                break;
        }
    }

    private void initView() {
        setContentView(R.layout.activity_detail_native);
        TitleBar titleBar = (TitleBar) findViewById(R.id.tb_native_detail);
        Intent intent = getIntent();
        if (intent != null) {
            // A title resource takes priority over a title string; a resource id of 0 falls back
            // to the generic browsing title.
            if (intent.hasExtra(EXTRA_TITLE_RES)) {
                int resid = intent.getIntExtra(EXTRA_TITLE_RES, 0);
                if (resid == 0) {
                    resid = R.string.str_web_surfing;
                }
                titleBar.setTitleText(resid);
            } else if (intent.hasExtra(EXTRA_TITLE_STR)) {
                titleBar.setTitleText(intent.getStringExtra(EXTRA_TITLE_STR));
            }
        } else {
            // Only reached when there is no intent at all; an intent with neither title extra
            // leaves the title unset.
            titleBar.setTitleText(R.string.str_contact_us_questions);
        }
        titleBar.setLeftButton(R.drawable.ic_arrow_left_pressed, this);
        titleBar.setTitleTextColor(R.color.color_text_black);
        // 装载图片的数据源
        imgGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                // 根据source地址，返回需要的图片
                Drawable drawable = null;
                try {
                    // Skips the network fetch once the screen is closing, since each image is a
                    // blocking download.
                    if (isFinishing()) { // 判断Activity是否已经结束, 若结束,
                        // 则不再加载图片
                        return null;
                    }
                    // URL.getContent opens a connection and is cast to a stream for decoding, so
                    // this callback must run off the main thread.
                    InputStream is = (InputStream) new URL(source).getContent();
                    drawable = Drawable.createFromStream(is, "src"); // 创建Drawable对象
                    // Bounds start at zero size, so without this the image would lay out
                    // invisibly; it is drawn at its intrinsic size.
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    is.close();
                } catch (Exception e) {
                    return null;
                }
                return drawable;
            }
        };
        // 初始化载入详细数据的线程
        loadContentThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The first parse decodes entities, e.g. "&lt;b&gt;Hi&lt;/b&gt;" becomes the text
                // "<b>Hi</b>". The second parse renders that markup, here as bold "Hi".
                CharSequence charSequenceHtml = Html
                        .fromHtml(mContentText);
                final String html = charSequenceHtml.toString();
                // Both isFinishing checks stop the work before the slow image-loading parse and
                // before posting a result to a closing screen.
                if (isFinishing()) {
                    return;
                }
                Spanned sp = Html.fromHtml(html, imgGetter, null);
                if (isFinishing()) {
                    return;
                }
                // 创建Message
                Message msg = new Message();
                msg.what = CONTENT_LOAD_FINISH; // 设置消息标识
                Bundle data = new Bundle();
                data.putCharSequence("content", sp);
                msg.setData(data);
                // 发送消息
                mHandle.sendMessage(msg);
            }
        });
        mContentView = (TextView) findViewById(R.id.tv_detail_content);
    }

    /**
     * 动态更新界面内容
     */
    private void updateContent() {
        // With no content the thread is never started.
        if (mContentText != null) {
            // 启动载入数据的线程
            loadContentThread.start();
        }
    }

    private void getArticleContent() {
        if (this.getIntent().hasExtra("extra_data")) {
            String id = this.getIntent().getStringExtra("extra_data");
            GetArticleContentReq req = new GetArticleContentReq();
            req.setArticle_id(id);
            HttpAsyncTask<GetArticleResp> asyncTask = new HttpAsyncTask<GetArticleResp>();
            // Completion and cancellation both call removeTask, pairing with the addTask after
            // execute. The content thread starts only when the response, its data and its article
            // item are all non-null.
            asyncTask.execute("http://app.service.example//m/index.php?act=question&op=info", req, GetArticleResp.class, new HttpAsyncTask.Callback<GetArticleResp>() {
                @Override
                public void onPreExecute() {

                }

                @Override
                public void onCanceled(AsyncTask task) {
                    removeTask(task);
                }

                @Override
                public void onResult(AsyncTask task, GetArticleResp result) {
                    removeTask(task);
                    if (result != null) {
                        GetArticleResp.GetArticleData data = result.getDatas();
                        if (data != null) {
                            ArticleItem item = data.getInfo();
                            if (item != null) {
                                mContentText = item.article_content;
                                updateContent();
                            }
                        }
                    }
                }
            });
            addTask(asyncTask.getTask());
        }
    }

    /**
     * Request body for the article fetch; article_id defaults to an empty string until the setter
     * runs.
     */
    private class GetArticleContentReq extends BaseReq {
        private String article_id = "";

        public GetArticleContentReq() {}

        public void setArticle_id(String article_id) {
            this.article_id = article_id;
        }
    }
}
