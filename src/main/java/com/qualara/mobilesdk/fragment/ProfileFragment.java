/*
 * Builds the account profile page from the hosting AccountManagementActivity's mAccountInfo: a
 * list of news titles and a row of icons for other games, each opening its link when tapped.
 * onCreateView inflates the layout, finds both containers and calls loadData, which fills or hides
 * each section, with openLink as the shared tap handler.
 */
package com.qualara.mobilesdk.fragment;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualara.mobilesdk.activity.AccountManagementActivity;
import com.qualara.mobilesdk.model.ProfileContentModel;
import com.qualara.mobilesdk.model.ProfileOtherGameData;
import com.qualara.mobilesdk.utils.ImageDownloader;
import com.qualara.mobilesdk.utils.LogUtil;
import com.mbzgame.mbzgamesdk.R;

@SuppressLint("ValidFragment")
public class ProfileFragment extends Fragment {
    private LinearLayout mLnProfileNews;
    private LinearLayout mHoriOtherGames;
    /**
     * One downloader serves every game icon loaded by this fragment.
     */
    private ImageDownloader downloader=new ImageDownloader(getActivity());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        mLnProfileNews = (LinearLayout) view.findViewById(R.id.profile_ln_news);
        mHoriOtherGames = (LinearLayout) view.findViewById(R.id.profile_hori_other_games);
        // Data is read only when the view is built, so later changes to the account info appear on
        // the next onCreateView.
        loadData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void loadData() {
        // A null or empty news list hides the whole news container instead of leaving it blank.
        if (((AccountManagementActivity) getActivity()).mAccountInfo.getProfileContentModels() == null || ((AccountManagementActivity) getActivity()).mAccountInfo.getProfileContentModels().size() <= 0) {
            mLnProfileNews.setVisibility(View.GONE);
        } else {
            // Clearing first keeps a repeated build from stacking duplicate rows.
            mLnProfileNews.removeAllViews();
            for (final ProfileContentModel contentModel : ((AccountManagementActivity) getActivity()).mAccountInfo.getProfileContentModels()) {
                // Each row is a news_item layout whose text shows the title and opens that item's
                // url on tap.
                LinearLayout ln = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.news_item, null);
                TextView content = (TextView) ln.findViewById(R.id.news_tv_content);
                content.setText(contentModel.getTitle());
                content.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        openLink(contentModel.getUrl());
                    }
                });
                mLnProfileNews.addView(ln);
            }
        }


        if (((AccountManagementActivity) getActivity()).mAccountInfo.getProfileOtherGameDatas() == null || ((AccountManagementActivity) getActivity()).mAccountInfo.getProfileOtherGameDatas().size() <= 0) {
            mHoriOtherGames.setVisibility(View.GONE);
        } else {
            mHoriOtherGames.removeAllViews();
            for (final ProfileOtherGameData gameData : ((AccountManagementActivity) getActivity()).mAccountInfo.getProfileOtherGameDatas()) {
                ImageView iv = new ImageView(getActivity());
                // Icons are square, with width and height both taken from the
                // profile_game_icon_size dimension and truncated to whole pixels.
                int imageWithHeight = (int) getResources().getDimension(
                        R.dimen.profile_game_icon_size);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        imageWithHeight, imageWithHeight);
                iv.setLayoutParams(params);
                int leftRightMargin = (int) getResources().getDimension(R.dimen.profile_game_icon_left_right_margin);
                // The margins are set on the same params object already attached to the image
                // view, so they still take effect.
                params.leftMargin = leftRightMargin;
                params.rightMargin = leftRightMargin;
                iv.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        openLink(gameData.getAndroidurl());
                    }
                });
                // The icon address goes to the downloader, which puts the image into iv.
                downloader.download(getActivity(), gameData.getAppicon(), iv);
                mHoriOtherGames.addView(iv);
            }
        }
    }

    /**
     * A missing link, or one that no installed app opens, leaves the tap without effect.
     */
    private void openLink(String url) {
        if (url == null) {
            return;
        }
        // ACTION_VIEW with the parsed address lets the system pick an installed app that can show
        // it.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogUtil.logError("no app opens " + url);
        }
    }
}
