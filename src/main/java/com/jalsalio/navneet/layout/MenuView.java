/*
 * Builds the side navigation drawer: the constructor inflates the menu layout, fills the header
 * with the cached profile picture and the stored full name, and binds a fifteen-row list whose
 * titles and icons come from two parallel arrays. A row tap waits 150 ms and then checks whether
 * it differs from the stored selection. If it does, it saves its position under "selected_menu"
 * and opens the matching screen, a date picker, a 360 data request or a logout prompt. refreshMenu
 * fetches the profile and replaces the picture, caching its URI in AppConstants.fileUri for later
 * constructions. Header, name and row taps are also forwarded to the listener given to
 * setClickListener, when one is set.
 */
package com.jalsalio.navneet.layout;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import com.jalsalio.navneet.ApiService;
import com.jalsalio.navneet.AppConstants;
import com.jalsalio.navneet.NavneetApp;
import com.jalsalio.navneet.R;
import com.jalsalio.navneet.RetrofitClient;
import com.jalsalio.navneet.SessionPreferences;
import com.jalsalio.navneet.model.UserProfileResponse;
import com.jalsalio.navneet.network.RequestHelper;
import com.jalsalio.navneet.network.ResultCallback;
import com.jalsalio.navneet.util.DialogUtil;
import com.jalsalio.navneet.util.CircleTransformation;
import com.jalsalio.navneet.util.CommonUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.HashMap;

public class MenuView extends LinearLayout {
	
	/**
	 * Context passed in at construction; every Intent, dialog, Toast and Picasso load in this view
	 * goes through it.
	 */
	private Context context = null;
	
	/**
	 * Optional outside listener; it stays null until setClickListener is called, and each forward
	 * checks for null first.
	 */
	private OnClickListener clickListener = null;
	ListView menuList;
	/**
	 * Filled from the constructor's local arrays; a row position indexes both this and menuIcons,
	 * so the two must keep the same length and order.
	 */
	String[] menuTitles = null;
	int[] menuIcons = null;
	ImageView profileImage;

	/**
	 * Position of the highlighted row, read from the "selected_menu" preference once in the
	 * constructor. Row clicks store a new position but do not change this field, so the highlight
	 * follows the stored value only when a MenuView is built again.
	 */
	private int selectedMenu = 0;
	private ImageView demoImage;

	public MenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.menuview, this, true);
		
		demoImage = (ImageView) findViewById(R.id.demoImage);
		// The demo image is shown only when AppConstants.baseUrl equals this one fixed server
		// address, and hidden for any other base URL.
		if(AppConstants.baseUrl.equals("https://dev-server.example/")){
			
			demoImage.setVisibility(View.VISIBLE);
			
		}else{
			demoImage.setVisibility(View.GONE);
		}
		profileImage = (ImageView) findViewById(R.id.sdvImage);

		// Loads the picture only when a URI is already cached in AppConstants.fileUri. Otherwise
		// the view keeps its layout image until refreshMenu stores one.
		if(AppConstants.fileUri != null){
			// Shows the profile icon while loading and on error, and crops the loaded picture to a
			// circle.
			Picasso.with(context)
					.load(AppConstants.fileUri)
					.placeholder(R.mipmap.profile_icon)
					.error(R.mipmap.profile_icon)
					.transform(new CircleTransformation())
					.into(profileImage);
		}

		
		// Header taps do nothing here beyond forwarding the tapped view to clickListener.
		View header = findViewById(R.id.linHeaderLayout);
		header.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (clickListener != null) {
					clickListener.onClick(view);
				}
			}
		});

		// Picture taps open ProfileActivity directly without notifying clickListener; CLEAR_TOP
		// reuses a ProfileActivity already in the task by closing the activities above it.
		profileImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(context, ProfileActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(i);
			}
		});

		TextView txtUserFullName = (TextView) findViewById(R.id.txtUserFullname);
		// Keeps the layout's own text when the stored full name is null or empty.
		if(SessionPreferences.getPreference(AppConstants.fullNameKey)!=null && SessionPreferences.getPreference(AppConstants.fullNameKey).length()>0) {
			txtUserFullName.setText(SessionPreferences.getPreference(AppConstants.fullNameKey));
		}
		// Unlike the picture, the name first forwards the tap to clickListener and then opens
		// ProfileActivity.
		txtUserFullName.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {

				if (clickListener != null) {
					clickListener.onClick(view);
				}
				
				Intent i = new Intent(context, ProfileActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(i);
			}
		});
		
		menuList = (ListView) findViewById(R.id.listMenuItems);

		// Row text doubles as the dispatch key: itemClickListener compares menuTitles[pos]
		// case-insensitively, so renaming an entry here needs the same change in its branch there.
		String[] menuTitles = { "Home", "Routes", "MTP", "Search Order",
				"Distributors", "Expenses", "Leave", "Report", "360 View", "Notification", "New Product", "Attendance Report", "Suggestion & Feedback", "Setting", "Logout" };

		// One icon per title in the same order; getView reads menuIcons[pos] for each row.
		int[] menuIcons = { R.drawable.ic_menu_home, R.drawable.ic_menu_routs,
				R.drawable.ic_menu_mtp, R.drawable.ic_menu_search,
				R.drawable.ic_menu_customer_visit, R.drawable.ic_menu_expense,
				R.drawable.ic_menu_leave, R.drawable.ic_menu_reports,
				R.drawable.ic_menu_360_view, R.drawable.ic_menu_message, R.drawable.ic_menu_new_product, R.drawable.ic_menu_attendance_report,
				R.drawable.ic_menu_suggestion, R.drawable.ic_menu_settings, R.drawable.ic_phonelink_lock};

		this.menuTitles = menuTitles;
		this.menuIcons = menuIcons;

		selectedMenu = SessionPreferences.getIntPreference("selected_menu");// This is to check the selected menu.
		
		MenuAdapter menuAdapter = new MenuAdapter();
		menuList.setAdapter(menuAdapter);
		menuList.setOnItemClickListener(itemClickListener);
		
		// Scrolls the list to the stored row 100 ms later on the UI thread, after the adapter set
		// above is in place.
		menuList.postDelayed(new Runnable() {
			@Override
			public void run() {
				menuList.setSelection(selectedMenu);
				
			}
		}, 100);
		
		
	}

	/**
	 * Asks the server for the user's profile using the request code and user name. The reply is
	 * handled asynchronously, so the picture changes some time after this method returns.
	 */
	public void refreshMenu(){

		HashMap<String, Object> requestMap = new HashMap<>();
		requestMap.put("req", AppConstants.screenCode138);
		requestMap.put("un", SessionPreferences.getUserNameValue());
		ApiService apiService = RetrofitClient.getClient().create(ApiService.class);
		Call<UserProfileResponse> call = apiService.getProfile(requestMap);
		call.enqueue(new Callback<UserProfileResponse>() {
			@Override
			public void onResponse(Call<UserProfileResponse> call, Response<UserProfileResponse> response) {
				// Retrofit's body() is null for a non-success HTTP status, and only a response
				// flag of "1" passes the check below.
				UserProfileResponse userProfile = response.body();
				if(userProfile != null && userProfile.getResponse().equals("1")
						&& userProfile.getImages() != null && !userProfile.getImages().isEmpty()){
					// Reads entry 0 of getImages(); a reply with no image leaves the picture as it is.
					String imageUrl = userProfile.getImages().get(0).getFilePathName();
					if (imageUrl.contains("http://")){
						imageUrl = imageUrl.replace("http://", "https://");
					}
					// Cached statically so that any MenuView constructed later loads this picture
					// at once, without a new request.
					AppConstants.fileUri = Uri.parse(imageUrl);

					Picasso.with(context)
							.load(AppConstants.fileUri)
							.placeholder(R.mipmap.profile_icon)
							.error(R.mipmap.profile_icon)
							.transform(new CircleTransformation())
							.into(profileImage);

					// Raises the shared AppConstants.updateRequired flag; this view never reads or
					// clears it.
					AppConstants.updateRequired = true;

				}

			}

			@Override
			public void onFailure(Call<UserProfileResponse> call, Throwable t) {
				// With connectivity, the exception's message is shown as a Toast; without it, the
				// user gets a fixed alert instead.
				if(NavneetApp.isNetworkConnected())
					Toast.makeText(context, t.getLocalizedMessage(), Toast.LENGTH_LONG).show();
				else
				DialogUtil.showAlert(context, "Alert !", "No internet connection available.", AppConstants.okLabel, null, null, null);

			}
		});
	}
	
	/** 简单的Adapter **/
	class MenuAdapter extends BaseAdapter {
		private LayoutInflater inflater = null;
		
		public MenuAdapter() {
			// 实例化 相关变量
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * The row count comes from menuTitles alone, while getView also indexes menuIcons, which
		 * must therefore be at least as long.
		 */
		@Override
		public int getCount() {
			return menuTitles.length;
		}

		/**
		 * Items and ids are just the row position; the click listener works from pos directly.
		 */
		@Override
		public Object getItem(int pos) {
			return pos;
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View view, ViewGroup parent) {
			// A fresh holder is built on every call, but for a recycled view it is replaced by the
			// one stored in the view's tag.
			ViewHolder holder = new ViewHolder();
			// 判断新的view是否为空
			if (view == null) {
				// 实例化list_item_图标
				view = inflater.inflate(R.layout.menu_list_item, null);
				try {
					// 通过视图,实例化相关的 <图标>和<文字>
					holder.icon = (ImageView) view.findViewById(R.id.imgIconMenu);
					holder.title = (TextView) view.findViewById(R.id.txtMenuTitle);
				} catch (Exception e) {
					Log.e("", e.getMessage() + "");
				}

				// 将相关的临时控件 放入 holder 里面备用
				view.setTag(holder);
			} else {
				// 不为空时, 就从holder里面将备用的控件拿出来
				holder = (ViewHolder) view.getTag();
			}

			// 开始设置控件数据
			holder.icon.setImageResource(menuIcons[pos]);
			holder.title.setText(menuTitles[pos]);

			// Highlights only the row whose position equals selectedMenu; every other row is reset
			// to the normal color, because recycled views may still carry the highlight.
			if (selectedMenu == pos)
				view.setBackgroundColor(getResources().getColor(
						R.color.menu_bg_selected));
			else
				view.setBackgroundColor(getResources().getColor(
						R.color.menu_bg));

			return view;
		}

		// 将需要的控件 保存到ViewHolder当中
		// 一个ViewHolder 维护 需要更新的 list_item view.
		private class ViewHolder {
			public ImageView icon = null;
			public TextView title = null;
		}
	}

	/**
	 * Opens the 360 charts once graph_data holds the reply (called on SyncTask's thread, or on the
	 * UI thread when the reply had no rows).
	 */
	private final ResultCallback graphDataCallback = new ResultCallback() {
		// All three arguments are ignored; the screen opens the same way for every reply that
		// reaches this callback.
		@Override
		public void onResult(String webServiceMethod, HashMap responseData, int requestId) {
			Intent i = new Intent(context, SE360GraphActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(i);
		}
	};

	/**
	 * Waits 150 ms through a Handler on the UI thread before acting, then compares the tapped
	 * position with selectedMenu. Tapping the row that is already highlighted skips navigation and
	 * only notifies clickListener.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, final View view,
								final int pos, long l) {

			new Handler().postDelayed(new Runnable() {
				public void run() {

					Intent i = null;

					// Example: with selectedMenu 0, tapping row 5 stores 5, finds "Expenses" and
					// starts ExpensesActivity; tapping row 0 again does nothing but the forward
					// below.
					if (selectedMenu != pos) {
						// Stored before the branch runs, so the date picker, the 360 request and
						// Logout also make their row the highlighted one for the next MenuView,
						// even if the user cancels.
						SessionPreferences.setIntPreference("selected_menu", pos);
						
						String menuString = menuTitles[pos];
						
						if ("Home".equalsIgnoreCase(menuString)) {
							i = new Intent(context, UserHomeActivity.class);
							i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							context.startActivity(i);
							
						} else if ("Routes".equalsIgnoreCase(menuString)) {
							i = new Intent(context, RouteListActivity.class);
							i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							context.startActivity(i);
							
						} else if ("MTP".equalsIgnoreCase(menuString)) {
							i = new Intent(context, MTPActivity.class);
							i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							context.startActivity(i);
							
						} else if ("Search Order".equalsIgnoreCase(menuString)) {
							// Opens a date picker instead of a screen; the order search starts
							// only once dateSetListener receives a date.
							createDatePickerDialog(1).show();

						} else if ("Distributors".equalsIgnoreCase(menuString)) {
							i = new Intent(context, DistributorListActivity.class);
							i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							context.startActivity(i);

						} else if ("Expenses".equalsIgnoreCase(menuString)) {
							i = new Intent(context, ExpensesActivity.class);
							i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							context.startActivity(i);
							
						} else if ("Leave".equalsIgnoreCase(menuString)) {
							i = new Intent(context, LeaveStatusActivity.class);
							i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							context.startActivity(i);
							
						} else if ("Report".equalsIgnoreCase(menuString)) {
							i = new Intent(context, NewReportActivity.class);
							i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							context.startActivity(i);
							
						} else if ("360 View".equalsIgnoreCase(menuString)) {
							// The charts read graph_data, which the reply to this request replaces first.
							HashMap<String, Object> params = new HashMap<String, Object>();
							params.put("req", AppConstants.screenCode135);
							params.put("un", SessionPreferences.getUserNameValue());
							// Request id 0 goes to RequestHelper, and graphDataCallback opens the
							// charts once the reply arrives.
							new RequestHelper(context, graphDataCallback, 0).sendRequest(AppConstants.view360SeCompletePage, params);
							
						}  else if ("New Product".equalsIgnoreCase(menuString)) {
							i = new Intent(context, RatingProductListActivity.class);
							i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							context.startActivity(i);
							
						}else if ("Notification".equalsIgnoreCase(menuString)) {
							i = new Intent(context, NotificationListActivity.class);
							i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							context.startActivity(i);

						}else if ("Suggestion Box".equalsIgnoreCase(menuString)) {
							i = new Intent(context, SuggestionActivity.class);
							i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							context.startActivity(i);

						}else if ("Attendance Report".equalsIgnoreCase(menuString)) {
							i = new Intent(context, AttendanceReportActivity.class);
							i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							context.startActivity(i);

						}else if ("Sync Pending Orders".equalsIgnoreCase(menuString)) {
							i = new Intent("SyncPendingOrder");
							context.sendBroadcast(i);

						}else if ("Suggestion & Feedback".equalsIgnoreCase(menuString)) {
							i = new Intent(context, ComplaintListActivity.class);
							i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							context.startActivity(i);

						}else if ("Setting".equalsIgnoreCase(menuString)) {
							i = new Intent(context, NewSettingActivity.class);
							i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							context.startActivity(i);

						}else if ("Upgrade Version".equalsIgnoreCase(menuString)) {
							if (SessionPreferences.getUpdated().equalsIgnoreCase("yes")) {
								CommonUtils.showUpdateDialog(context, SessionPreferences.getUpdated(),false);
							}  else {
								Toast.makeText(context, R.string.no_update_available, Toast.LENGTH_SHORT).show();
							}
						}
						
						// Checked as a separate if after the chain, since "Logout" matches none of
						// the branches above. The dialog only asks for confirmation, and
						// cancelling it leaves the session untouched.
						if ("Logout".equalsIgnoreCase(menuString)) {

							DialogUtil.showAlert(context, AppConstants.appName, "Are you sure want to exit?\n",
									AppConstants.okLabel, AppConstants.cancelLabel, null, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Only the positive button logs out. It clears every entry in
									// the "Login_prefrence" file, then starts LoginActivity in a
									// new task that replaces the existing one, so Back cannot
									// return to the menu screens.
									if (which == Dialog.BUTTON_POSITIVE) {
										SharedPreferences preferences = context.getSharedPreferences("Login_prefrence", Context.MODE_PRIVATE);
										SharedPreferences.Editor editor = preferences.edit();
										editor.clear();
										editor.apply();

										Intent i = new Intent(context, LoginActivity.class);
										i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
												| Intent.FLAG_ACTIVITY_CLEAR_TASK);
										context.startActivity(i);
									}
								}
							});

						}
					}
					
					// 添加点击事例
					if (clickListener != null) {
						// Runs on every tap, including repeats of the current row, after any
						// navigation above has been started.
						clickListener.onClick(view);
					}
					
				}
			}, 150);

			
			
		}
	};

	/**
	 * Last date chosen in the picker, formatted by NavneetApp.formatDate; it stays empty until a
	 * date is set.
	 */
	private String selectedDate = "";
	
	/**
	 * Builds, but does not show, a date picker themed with AppDialogTheme and opened at the
	 * current day, month and year from NavneetApp; the picked date goes to dateSetListener, and
	 * the caller calls show().
	 */
	protected Dialog createDatePickerDialog(int dialogId) {
		
		DatePickerDialog dateDlg;
		dateDlg = new DatePickerDialog(context, R.style.AppDialogTheme, dateSetListener,
				NavneetApp.getCurrentYear(), NavneetApp.getCurrentMonth(), NavneetApp.getCurrentDay());
		return dateDlg;
	}
	
	private DatePickerDialog.OnDateSetListener dateSetListener =
		new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year,
                    int monthOfYear, int dayOfMonth) {
                // monthOfYear is the picker's zero-based month and is passed to formatDate
                // unchanged, so any conversion is left to formatDate.
                selectedDate = NavneetApp.formatDate(dayOfMonth, 
                		monthOfYear, year);
                
                // Starts RecentOrderActivity with From set to "Search" and the formatted date;
                // unlike the menu screens, no CLEAR_TOP flag is set.
                Intent i = new Intent(context, RecentOrderActivity.class);
                i.putExtra("From", "Search");
				i.putExtra("Date", selectedDate);
				context.startActivity(i);
            }
        };
	
	/**
	 * Replaces any earlier listener; passing null stops forwarding, because each forward checks
	 * for null.
	 */
	public void setClickListener(OnClickListener listener) {
		this.clickListener = listener;
	}

}
