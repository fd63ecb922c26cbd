/*
 * Header bar that inflates its own layout and offers a back button, an alternative menu button, a
 * titled right button, a filter image and a title. An activity calls attachActivity, which stores
 * the activity, sets texts and listeners through setupHeader, and applies the status-bar colour.
 * The back button then finishes that activity. setMenu switches to the menu button, and
 * setButtonsVisibility reads that choice, so setMenu must come first to take effect.
 */
package com.jalsalio.navneet.layout;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalsalio.navneet.NavneetApp;
import com.jalsalio.navneet.R;

public class Header extends LinearLayout {
	private ImageButton menuLeftButton = null;
	private ImageButton headerLeftButton = null;
	private Button rightButton = null;
	private TextView titleView = null;
	private OnClickListener rightClickListener = null;
	private String rightButtonTitle = null;
	private String titleText = null;
	private ImageView filterImageView = null;
	private Activity activity = null;
	boolean useMenuButton = true;
	
	/**
	 * Needs activity, which only attachActivity sets.
	 */
	private OnClickListener finishClickListener = new OnClickListener() {
		@Override
		public void onClick(final View v) {
			Log.e("Header", "finishing activity...");
			activity.finish();
		}
	};

	public Header(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.header, this, true);

		menuLeftButton = (ImageButton) findViewById(R.id.btnMenuLeft);

		headerLeftButton = (ImageButton) findViewById(R.id.btnHeaderLeft);
		// Returning false leaves the touch unconsumed, so the click listener still fires.
		headerLeftButton.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		filterImageView = (ImageView) findViewById(R.id.btnfilterItem);

		rightButton = (Button) findViewById(R.id.btnHeaderRight);

		titleView = (TextView) findViewById(R.id.txtHeaderTitle);
	}

	public void showFilterButton() {
		filterImageView.setVisibility(View.VISIBLE);
	}

	public void attachActivity(Activity act, OnClickListener cListener, String lTitle, String rTitle, String title){
		activity = act;
		setupHeader(cListener, lTitle, rTitle, title);
		NavneetApp.applyStatusBarColor(act);
	}

	public void setupHeader(OnClickListener rightClickListener, String leftTitle, String rightTitle, String title) {
		this.rightClickListener = rightClickListener;
		this.rightButtonTitle = rightTitle;
		this.titleText = title;
		headerLeftButton.setOnClickListener(finishClickListener);
		
		// With a null listener, the right button and filter image keep whatever listeners they
		// already had. Otherwise the filter image shares the right button's action.
		if(this.rightClickListener != null){
			rightButton.setOnClickListener(this.rightClickListener);
			filterImageView.setOnClickListener(this.rightClickListener);
		}
		
		rightButton.setText(this.rightButtonTitle);
		titleView.setText(this.titleText);
	}	
	
	public void setButtonsVisibility(int leftButtonStatus, int rightButtonStatus){
		// useMenuButton stays true until setMenu runs. Before that, the back button follows
		// leftButtonStatus and the menu button is hidden; afterwards, the back button is hidden
		// and leftButtonStatus is ignored.
		if(useMenuButton) {
			headerLeftButton.setVisibility(leftButtonStatus);
			menuLeftButton.setVisibility(View.GONE);
		} else
			headerLeftButton.setVisibility(View.GONE);
		rightButton.setVisibility(rightButtonStatus);
	}
	
	public void setMenu( OnClickListener menuClickListener){
		useMenuButton = false;
		menuLeftButton.setOnClickListener(menuClickListener);
		menuLeftButton.setVisibility(View.VISIBLE);
	}

	public void setRightBtnTitle(String rightBtnTitle) {
		this.rightButtonTitle = rightBtnTitle;
		rightButton.setText(rightButtonTitle);
	}
}
