/*
 * Shows one image of the user guide sequence; on the page flagged as last, tapping the image opens
 * LoginActivity, passing on the host activity's intent extras, and finishes the host.
 */
package com.meltazo.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cybezo.R;

/**
 * 引导界面项
 */
public class FragmentUserGuidePage extends BaseFragment {
    /**
     * The image resource goes under "extra_int" and the last-page flag under "extra_data"; storing
     * them as fragment arguments keeps them across fragment recreation.
     */
    public static FragmentUserGuidePage newInstance(int imageResourceID, boolean isLast) {
        FragmentUserGuidePage fragment = new FragmentUserGuidePage();
        Bundle data = new Bundle();
        data.putInt("extra_int", imageResourceID);
        data.putBoolean("extra_data", isLast);
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_user_guide_page, container, false);

        ImageView iv = (ImageView) root.findViewById(R.id.iv_user_guide_page_img);
        final Bundle bundle = getArguments();

        if (bundle != null && bundle.containsKey("extra_int")) {
            iv.setImageResource(bundle.getInt("extra_int"));
        }

        if (bundle != null && bundle.containsKey("extra_data")) {
            final boolean isLast = bundle.getBoolean("extra_data", false);
            // Every page that carries the flag gets a listener, but only the last page acts on a
            // tap.
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isLast) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), LoginActivity.class);
                        // Copies the host's extras so LoginActivity receives what the guide screen
                        // was started with.
                        intent.putExtras(getActivity().getIntent());
                        startActivity(intent);
                        getActivity().finish();
                    }
                }
            });
        }

        return root;
    }
}
