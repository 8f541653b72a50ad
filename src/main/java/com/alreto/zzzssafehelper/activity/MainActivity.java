/*
 * Hosts the two main tabs in a pager and a pop-up shortcut menu. onCreate fills the pager with a
 * work fragment and a personal fragment, and it wires both tab labels and the title button to
 * onClick. It also builds menu items whose click position picks the activity to open. A static
 * instance reference, set in onCreate and cleared in onDestroy, lets the login and settings
 * screens recreate or finish this activity. onStart repeats the login check every time the screen
 * becomes visible.
 */
package com.alreto.zzzssafehelper.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.braranix.widget.MainViewPager;
import com.alreto.zzzssafehelper.R;
import com.alreto.zzzssafehelper.base.BaseActivity;
import com.alreto.zzzssafehelper.data.UserStore;
import com.alreto.zzzssafehelper.domain.PopMenu;
import com.alreto.zzzssafehelper.domain.User;
import com.alreto.zzzssafehelper.fragment.PersonalFragment;
import com.alreto.zzzssafehelper.fragment.WorkFragment;
import com.alreto.zzzssafehelper.manager.LoginStatusChecker;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面：工作页和个人页两个标签，标题栏按钮弹出快捷菜单
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
	public static MainActivity instance = null;

	/**
	 * menuTitles and menuPages are paired by index: the item at position n opens menuPages[n] with
	 * menuTitles[n] as its title. Both arrays must keep the same length and order.
	 */
	private static final String[] menuTitles = {"巡查上报", "我的巡查", "隐患处理"};
	private static final Class<?>[] menuPages = {RiskClueAddActivity.class, RiskCluesListActivity.class, RiskListActivity.class};

	User user;
	MainViewPager viewPager;
	TextView[] tabs = new TextView[2];
	PopMenuWindow popMenuWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		instance = this;
		user = UserStore.getUser(context);

		// Created once here; getItem hands back these same two instances.
		final Fragment[] fragments = {new WorkFragment(), new PersonalFragment()};
		viewPager = (MainViewPager) findViewById(R.id.mainViewPager);
		viewPager.setNoScroll(true);
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return fragments[position];
			}

			@Override
			public int getCount() {
				return fragments.length;
			}
		});
		tabs[0] = (TextView) findViewById(R.id.workTab);
		tabs[1] = (TextView) findViewById(R.id.personalTab);
		tabs[0].setOnClickListener(this);
		tabs[1].setOnClickListener(this);
		// Shows page 0 and colours its label before the user taps anything.
		selectTab(0);

		// 快捷菜单
		final List<PopMenu> menus = new ArrayList<PopMenu>();
		for (String title : menuTitles) {
			PopMenu menu = new PopMenu();
			menu.title = title;
			menus.add(menu);
		}
		popMenuWindow = new PopMenuWindow(this, menus);
		popMenuWindow.setOnImageClickListener(new PopMenuWindow.PopMenuClickListener() {
			@Override
			public void onImageClick(PopMenu menu, int position) {
				popMenuWindow.dismiss();
				Intent intent = new Intent(context, menuPages[position]);
				intent.putExtra("titleName", menu.title);
				startActivity(intent);
			}
		});
		findViewById(R.id.titleRightBtn).setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// 未登录则打开登录界面
		if (LoginStatusChecker.getLoginStatus(context) == 1) {
			startActivity(new Intent(context, LoginActivity.class));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	private void selectTab(int index) {
		viewPager.setCurrentItem(index, false);
		for (int i = 0; i < tabs.length; i++) {
			// The selected tab gets the app's blue and the other gets gray; for index 1, tabs[0]
			// turns gray and tabs[1] blue.
			tabs[i].setTextColor(i == index ? Color.parseColor("#0989cb") : Color.GRAY);
		}
	}

	/**
	 * 重新读取用户信息并刷新工作页
	 */
	public void refreshState() {
		// Re-read because UserStore returns a fresh copy on each call. The work page is refreshed
		// only while it is attached, since its instance may be null or detached.
		user = UserStore.getUser(context);
		if (WorkFragment.instance != null && WorkFragment.instance.isAdded()) {
			WorkFragment.instance.refresh();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.workTab:
				selectTab(0);
				break;
			case R.id.personalTab:
				selectTab(1);
				break;
			case R.id.titleRightBtn:
				popMenuWindow.showAtLocation(viewPager, Gravity.TOP, 0, 0);
				break;
		}
	}
}
