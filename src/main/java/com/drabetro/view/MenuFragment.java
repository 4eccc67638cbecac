package com.drabetro.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.drabetro.android.DrabeTro;
import com.drabetro.android.DrabeTroAboutUs;
import com.drabetro.android.DrabeTroSpTopic;
import com.drabetro.android.DrabeTroVideos;
import com.drabetro.model.Channel;
import com.drabetro.nstv.R;
import com.drabetro.picture.pull.PullToRefreshSampleActivity;
import com.drabetro.util.AppHelper;
import com.drabetro.util.AppUtils;

import java.util.ArrayList;

/** Left sliding menu: the app's channels, then the about, disclaimer and more-apps pages. */
public class MenuFragment extends Fragment implements AdapterView.OnItemClickListener {

	private final ArrayList<Channel> channels = new ArrayList<Channel>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		channels.clear();
		if (DrabeTro.getChannelList() != null) {
			channels.addAll(DrabeTro.getChannelList());
		}
		ArrayList<String> titles = new ArrayList<String>();
		for (Channel channel : channels) {
			titles.add(channel.getTitle());
		}
		// aboutType 0, 1, 2 of DrabeTroAboutUs, in that order
		titles.add(getString(R.string.aboutUs));
		titles.add(getString(R.string.disclaimer));
		titles.add(getString(R.string.moreApp));

		ListView list = new ListView(getActivity());
		list.setAdapter(new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, titles));
		list.setOnItemClickListener(this);
		return list;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Activity activity = getActivity();
		Intent intent = new Intent();
		if (position >= channels.size()) {
			intent.putExtra("aboutType", position - channels.size());
			intent.setClass(activity, DrabeTroAboutUs.class);
		} else {
			// the same screens the right menu opens for these app: types
			String type = channels.get(position).getType();
			intent.putExtra("isTab", false);
			if ("app:picture".equals(type)) {
				intent.setClass(activity, PullToRefreshSampleActivity.class);
			} else if ("app:video".equals(type)) {
				intent.setClass(activity, DrabeTroVideos.class);
			} else if ("app:special".equals(type)) {
				intent.setClass(activity, DrabeTroSpTopic.class);
			} else if ("app:news".equals(type)) {
				// app:news is the home itself
				DrabeTro.getSlidingMenu().showContent();
				return;
			} else {
				AppUtils.showAlert(activity, getString(R.string.WenXinTip), getString(R.string.NotCanUse));
				return;
			}
		}
		activity.startActivity(intent);
		AppHelper.applyPageTransition(activity, 0);
	}
}
