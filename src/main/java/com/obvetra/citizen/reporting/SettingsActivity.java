/*
 * Shows and edits the bump detection settings that Transporter stores. When the screen is built,
 * LoadAllBumpDetectionSettings copies each stored value into the form. SaveUserSettings writes
 * every field back on pause and on back. The minimum speed field also saves when it loses focus,
 * and the log-to-file box saves as soon as it changes. Three tuning fields can be edited, and save
 * on focus loss, only when the device username matches a fixed developer name. For every other
 * user they are disabled and the four bump detection rows are hidden.
 */
package com.obvetra.citizen.reporting;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.obvetra.common.DeviceUtil;
import com.obvetra.common.FileUtil;
import com.obvetra.common.Transporter;

public class SettingsActivity extends BaseActivity {
	private String UserName = DeviceUtil.getUsername();
	private EditText txt_max_reads_section;
	private EditText txt_max_upload_block;
	private EditText txt_time_between_reads;
	private EditText txt_min_speed;
	private CheckBox chk_box_allow_bump_detection;
	private CheckBox chk_box_do_sync;
	private CheckBox chk_box_show_bumps;
	private CheckBox chk_box_log_to_file;
	/**
	 * Set to this activity in onCreate. The listeners and SaveUserSettings pass it to Transporter,
	 * so none of them may run before onCreate.
	 */
	private Context mContext;
	/**
	 * These four rows are always shown or hidden together, by setUIBumpDetection and
	 * HideDeveloperSettings.
	 */
	private LinearLayout bump_detection_ll_2;
	private LinearLayout bump_detection_ll_3;
	private LinearLayout bump_detection_ll_4;
	private LinearLayout bump_detection_ll_5;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		mContext = this;
		// Must follow setContentView, because findViewById searches the inflated layout and would
		// return null before it.
		Initialize();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving by Home or the task switcher keeps the settings as leaving by back does.
		SaveUserSettings();
	}

	private void Initialize() {
		chk_box_allow_bump_detection = (CheckBox) findViewById(R.id.chk_box_allow_bump_detection);
		bump_detection_ll_2 = (LinearLayout) findViewById(R.id.bump_detection_ll_2);
		bump_detection_ll_3 = (LinearLayout) findViewById(R.id.bump_detection_ll_3);
		bump_detection_ll_4 = (LinearLayout) findViewById(R.id.bump_detection_ll_4);
		bump_detection_ll_5 = (LinearLayout) findViewById(R.id.bump_detection_ll_5);
		txt_min_speed = (EditText) findViewById(R.id.txt_min_speed);
		txt_min_speed.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					// Because number falls back to the stored value, clearing the field or typing
					// "abc" leaves the setting unchanged instead of storing zero.
					Transporter.setMinimumSpeedBumpDetection(mContext, number(txt_min_speed,
							Transporter.getMinimumSpeedBumpDetection(mContext)));
				}
			}
		});
		txt_max_reads_section = (EditText) findViewById(R.id.txt_max_reads_section);
		txt_max_upload_block = (EditText) findViewById(R.id.txt_max_upload_block);
		txt_time_between_reads = (EditText) findViewById(R.id.txt_time_between_reads);
		chk_box_do_sync = (CheckBox) findViewById(R.id.chk_box_do_sync);
		chk_box_show_bumps = (CheckBox) findViewById(R.id.chk_box_show_bumps);
		
		chk_box_log_to_file = (CheckBox) findViewById(R.id.chk_box_log_to_file);
		chk_box_log_to_file.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Stores the choice at once. Unchecking also deletes BumpDetection.txt, so turning
				// logging off discards what was already logged.
				Transporter.setLogBumpsDetectionToFile(mContext, isChecked);
				if (!isChecked) {
					FileUtil.DeleteFile("BumpDetection.txt", SettingsActivity.this);
				}
				
			}
		});
		// The order matters. Loading sets row visibility from the allow flag, and
		// SetControlsReadOnly then hides the rows for non-developers, overriding that.
		LoadAllBumpDetectionSettings();
		SetControlsReadOnly();
	}

	/**
	 * GONE removes the rows from the layout so they take no space. A null argument would throw
	 * when it is unboxed.
	 */
	private void setUIBumpDetection(Boolean isChecked) {
		if (isChecked) {
			bump_detection_ll_2.setVisibility(View.VISIBLE);
			bump_detection_ll_3.setVisibility(View.VISIBLE);
			bump_detection_ll_4.setVisibility(View.VISIBLE);
			bump_detection_ll_5.setVisibility(View.VISIBLE);
		} else {
			bump_detection_ll_2.setVisibility(View.GONE);
			bump_detection_ll_3.setVisibility(View.GONE);
			bump_detection_ll_4.setVisibility(View.GONE);
			bump_detection_ll_5.setVisibility(View.GONE);
		}
	}

	/**
	 * Each numeric field uses number with its stored value as the fallback, so a blank field keeps
	 * its old setting. Values pass through the integer text set by the loader: a stored 2.5 shows
	 * as "2" and is saved back as 2.0.
	 */
	private void SaveUserSettings() {
		Transporter.setMinimumSpeedBumpDetection(mContext,
				number(txt_min_speed, Transporter.getMinimumSpeedBumpDetection(mContext)));
		Transporter.setTimeBetweenBumpDetection(mContext, number(txt_time_between_reads,
				Transporter.getTimeBetweenBumpDetection(mContext)));
		Transporter.setMaximumSectionsPerBlockBumpDetection(mContext,
				number(txt_max_upload_block, Transporter.getMaximumSectionsPerBlockBumpDetection(mContext)));
		Transporter.setMaximumPerSectionBumpDetection(mContext,
				number(txt_max_reads_section, Transporter.getMaximumPerSectionBumpDetection(mContext)));
		Transporter.setAllowBumpDataSync(mContext, chk_box_do_sync.isChecked());
		Transporter.setShowBumpDataOnMap(mContext, chk_box_show_bumps.isChecked());
		Transporter.setAllowBumpDetection(mContext, chk_box_allow_bump_detection.isChecked());
		Transporter.setLogBumpsDetectionToFile(mContext, chk_box_log_to_file.isChecked());
		// Repeats the listener's deletion, so the file is also removed when the box was already
		// unchecked at load time.
		if (!chk_box_log_to_file.isChecked()) {
			FileUtil.DeleteFile("BumpDetection.txt", this);
		}
	}

	/** The number in a field, or the current value while the field holds none. */
	private static Double number(EditText field, Double current) {
		try {
			return Double.parseDouble(field.getText().toString());
		} catch (NumberFormatException notANumber) {
			return current;
		}
	}

	/**
	 * Has the same effect as setUIBumpDetection(false), whatever the allow flag is.
	 */
	private void HideDeveloperSettings() {
		bump_detection_ll_2.setVisibility(View.GONE);
		bump_detection_ll_3.setVisibility(View.GONE);
		bump_detection_ll_4.setVisibility(View.GONE);
		bump_detection_ll_5.setVisibility(View.GONE);
	}

	private void SetControlsReadOnly() {
		// For any other user the three fields are disabled and cannot take focus. They never get a
		// focus listener, so they change only when SaveUserSettings writes back what was loaded.
		if (!DeviceUtil.getUsername().equals("example.developer")) {
			txt_max_reads_section.setEnabled(false);
			txt_max_reads_section.setFocusable(false);
			txt_max_upload_block.setEnabled(false);
			txt_max_upload_block.setFocusable(false);
			txt_time_between_reads.setEnabled(false);
			txt_time_between_reads.setFocusable(false);
			HideDeveloperSettings();
		} else {
			// These developer-only listeners follow the minimum speed pattern: save on focus loss,
			// and keep the stored value when the text does not parse.
			txt_time_between_reads.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus) {
						Transporter.setTimeBetweenBumpDetection(mContext, number(txt_time_between_reads,
								Transporter.getTimeBetweenBumpDetection(mContext)));
					}
				}
			});
			txt_max_upload_block.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus) {
						Transporter.setMaximumSectionsPerBlockBumpDetection(mContext,
								number(txt_max_upload_block, Transporter.getMaximumSectionsPerBlockBumpDetection(mContext)));
					}
				}
			});
			txt_max_reads_section.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus) {
						Transporter.setMaximumPerSectionBumpDetection(mContext,
								number(txt_max_reads_section, Transporter.getMaximumPerSectionBumpDetection(mContext)));
					}
				}
			});
		}
	}

	private void LoadAllBumpDetectionSettings() {
		// One stored flag drives both the checkbox state and the visibility of the rows.
		Boolean allowBumpDetection = Transporter.getAllowBumpDetection(this);
		setUIBumpDetection(allowBumpDetection);
		chk_box_allow_bump_detection.setChecked(allowBumpDetection);
		// intValue truncates toward zero, so a stored 12.9 is shown as "12".
		txt_min_speed.setText(String.valueOf(Transporter.getMinimumSpeedBumpDetection(this).intValue()));
		txt_max_reads_section.setText(String.valueOf(Transporter.getMaximumPerSectionBumpDetection(this).intValue()));
		txt_max_upload_block.setText(String.valueOf(Transporter.getMaximumSectionsPerBlockBumpDetection(this).intValue()));
		txt_time_between_reads.setText(String.valueOf(Transporter.getTimeBetweenBumpDetection(this).intValue()));
		chk_box_do_sync.setChecked(Transporter.getAllowBumpDataSync(mContext));
		chk_box_show_bumps.setChecked(Transporter.getShowBumpDataOnMap(mContext));
		chk_box_log_to_file.setChecked(Transporter.getLogBumpsDetectionToFile(mContext));
	}

	/**
	 * super.onBackPressed starts finishing the activity, then the settings are saved. onPause
	 * saves the same values again afterwards.
	 */
	public void onBackPressed() {
		super.onBackPressed();
		SaveUserSettings();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The screen closes on resume whenever hasAllPermissions reports that a permission is
		// missing.
		if (!this.hasAllPermissions()){
		     this.finish();
		 }
		
	}

}
