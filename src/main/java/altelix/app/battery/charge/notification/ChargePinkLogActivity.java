/*
 * Shows charge history from batteryChargeLog.db in two tabs, each backed by its own ListView, with
 * a banner ad. onCreate opens the database into a field, makes sure the table exists and fills the
 * first tab. Tab changes call loadTab, which queries ChargeHistory with the tab id and binds four
 * columns to that tab's list. onDeleteAllHistory asks for confirmation, empties the table through
 * a separate connection and relaunches the screen so the lists are rebuilt. onDestroy closes the
 * last cursor and the database.
 */
package altelix.app.battery.charge.notification;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import app.battery.charge.ChargeHistory;
import app.battery.support.AdInitListenerThree;
import app.battery.support.ChargeLogBannerLoader;
import app.battery.support.ThemedVibrateActivity;

public class ChargePinkLogActivity extends ThemedVibrateActivity {
	public Cursor logCursor = null;
	public SQLiteDatabase database;
	public SimpleCursorAdapter logAdapter;
	public ListView logListView;
	public ListView logListView2;
	public AdView adView;
	public FrameLayout adContainer;
	/**
	 * Index 0 is tab1, the tab selected once setup is done.
	 */
	public static final int INITIAL_TAB_INDEX = 0;
	public TabHost tabHost;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pink_history_log);
		// Any exception during setup is swallowed, leaving whatever part of the screen was built
		// before the failure.
		try {
			tabHost = (TabHost) findViewById(R.id.tabHost);
			logListView = (ListView) findViewById(R.id.cLoglist);
			logListView2 = (ListView) findViewById(R.id.cLoglist2);

			// Ad setup is skipped while finishing, and its failures do not stop the log screen.
			try {
				if(!isFinishing()) {
					MobileAds.initialize(getApplicationContext(), new AdInitListenerThree());

					adContainer = findViewById(R.id.ad_view_container);
					adContainer.post(new ChargeLogBannerLoader(this));
				}
			} catch(Exception ignore) {
			}

			String databasePath = getFilesDir().getPath() + "/batteryChargeLog.db";
			database = openOrCreateDatabase(databasePath, ContextWrapper.MODE_PRIVATE, null);
			ChargeHistory.createTable(database);
			// tab1 is filled directly because the change listener is attached only after
			// setCurrentTab, so the first selection never reaches it.
			loadTab("tab1");
			tabHost.setup();
			TabHost.TabSpec ts1 = tabHost.newTabSpec("tab1");
			ts1.setContent(R.id.cLoglist);
			ts1.setIndicator(getResources().getString(R.string.content_txt_80));
			tabHost.addTab(ts1);
			TabHost.TabSpec ts2 = tabHost.newTabSpec("tab2");
			ts2.setContent(R.id.cLoglist2);
			ts2.setIndicator(getResources().getString(R.string.content_txt_81));
			tabHost.addTab(ts2);
			tabHost.getTabWidget().setStripEnabled(false);
			tabHost.getTabWidget().setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			tabHost.setCurrentTab(INITIAL_TAB_INDEX);
			// Recolors each tab title. This expects every tab indicator to contain a TextView with
			// id android.R.id.title.
			for(int i=0; i < tabHost.getTabWidget().getChildCount() ;i++) {
				TextView tv = (TextView)tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
				tv.setTextColor(getResources().getColor(R.color.colorxml_color_41));
			}
			tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
				@Override
				public void onTabChanged(String tabId) {
					if("tab1".equals(tabId)) {
						loadTab(tabId);
					}
					if("tab2".equals(tabId)) {
						loadTab(tabId);
					}
				}
			});
		} catch (Exception e) {
		}
	}

	/**
	 * Does nothing once the activity is finishing. logCursor keeps only the latest cursor, and
	 * earlier ones remain under startManagingCursor.
	 */
	public final void loadTab(String tabId){
		if(!isFinishing()) {
			try {
				logCursor = ChargeHistory.queryDailySummary(database,tabId);
				// An empty result is closed and the tab keeps its previous adapter, so the list
				// shows whatever it showed before.
				if ((logCursor != null) && (logCursor.getCount() > 0)) {
					startManagingCursor(logCursor);
					// The two arrays pair by position: _charge_time goes to logTextView1,
					// _end_date to logTextView2, and so on. The names must match columns in the
					// query's result.
					String[] columnNames = new String[]{ "_charge_time", "_end_date", "_note_column1", "_note_column2" };
					int[] viewIds = new int[]{ R.id.logTextView1, R.id.logTextView2, R.id.logTextView3, R.id.logTextView4 };

					logAdapter = new SimpleCursorAdapter(this, R.layout.pink_charge_log_item, logCursor, columnNames, viewIds);

					if("tab1".equals(tabId)) {
						logListView.setAdapter(logAdapter);
						logAdapter.notifyDataSetChanged();

					} else if ("tab2".equals(tabId)) {
						logListView2.setAdapter(logAdapter);
						logAdapter.notifyDataSetChanged();
					}
				} else if (logCursor != null) {
					logCursor.close();
				}
			} catch (IllegalStateException e){
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only the latest cursor is released here. The isClosed check covers an empty cursor that
		// loadTab already closed.
		if ((logCursor != null) && !logCursor.isClosed()) {
			stopManagingCursor(logCursor);
			logCursor.close();
		}
		if(database != null) database.close();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	public void onBtnBackClicked(final View v) {
		finish();
	}

	/**
	 * Opens a confirmation dialog. Nothing is deleted until the confirm button is pressed.
	 */
	public void onDeleteAllHistory(final View v) {
		try {
			if (!isFinishing()) {
				final Dialog confirmDialog = new Dialog(this);
				confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				confirmDialog.setContentView(R.layout.dialog_question);
				confirmDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				final TextView content = (TextView) confirmDialog.findViewById(R.id.txtContent);
				content.setText(getResources().getString(R.string.cont_25));
				Button buttonCancel = (Button) confirmDialog.findViewById(R.id.buttonCancel);
				buttonCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						if (v.getId() == R.id.buttonCancel) {
							if (!isFinishing()) {
								if (confirmDialog != null && confirmDialog.isShowing()) {
									confirmDialog.dismiss();
								}
							}
						}
					}
				});//취소 버튼
				Button buttonConfirm = (Button) confirmDialog.findViewById(R.id.buttonConfirm);
				buttonConfirm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						if (v.getId() == R.id.buttonConfirm) {
							if (!isFinishing()) {
								if (confirmDialog != null && confirmDialog.isShowing()) {
									confirmDialog.dismiss();
								}
							}
							try {
								SQLiteDatabase database;
								String databasePath = getFilesDir().getPath() + "/batteryChargeLog.db";
								// Uses a second connection to the same file, separate from the
								// database field this instance holds.
								database = openOrCreateDatabase(databasePath, ContextWrapper.MODE_PRIVATE, null);
								if (database != null) {
									ChargeHistory.createTable(database);
									// Removes every row. The createTable call just before makes
									// sure the table exists for the statement.
									database.execSQL("DELETE FROM TB_CHARGE_HISTORY");
									database.close();
								}
							} catch (SQLiteCantOpenDatabaseException e3) {
							} catch (Exception e) {
							} finally {
								// Runs whether or not the delete succeeded. This instance closes
								// and a new one starts, which reopens the database and queries
								// again.
								finish();
								Intent logRefresh = new Intent(ChargePinkLogActivity.this, ChargePinkLogActivity.class);
								startActivity(logRefresh);
							}
						}
					}
				});
				confirmDialog.show();
			}
		} catch(Exception e) {
		}
	}
}
