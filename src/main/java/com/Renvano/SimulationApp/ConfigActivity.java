package com.Renvano.SimulationApp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import com.Renvano.SimulationApp.Sounds.Effects;
import com.Renvano.SimulationApp.Utils.ClickUtil;
import com.Renvano.SimulationApp.Utils.CorrectSizeUtil;
import com.Renvano.SimulationApp.Views.SettingSeekBar;
import com.ixbevia.flower.R;

/**
 * Settings screen opened from the Top menu: text speed, message window opacity and sound volume,
 * and the ways to the name change and backup/restore screens. Each change is saved at once. The
 * settings are read in onCreate, because the screen is created again whenever the user comes back
 * to it.
 */
public class ConfigActivity extends BaseNoAPIActivity implements View.OnClickListener {
	/**
	 * PlayActivity waits (60 - speed - 10) * 5 / 2 ms per character, so 50 is the fastest speed that
	 * still gives a delay of 0 or more.
	 */
	private static final int MAX_TEXT_SPEED = 50;
	private static final int MAX_PERCENT = 100;
	/**
	 * The sound-effect volume, 0.0 to 1.0, that Sounds.Effects reads from the tag_setting file.
	 */
	private static final String KEY_VOLUME = "Volume";

	private CorrectSizeUtil mCorrectSize = null;

	private Button mBtnBack = null;
	private Button mBtnChangeUserName = null;
	private Button mBtnBackupRestore = null;
	private SettingSeekBar mSbTextSpeed = null;
	private SettingSeekBar mSbOpacity = null;
	private SettingSeekBar mSbSound = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_config);
		mCorrectSize = new CorrectSizeUtil(this);
		mCorrectSize.correctWithParentPadding(findViewById(R.id.rlt_root));

		initView();
	}

	private void initView() {
		mBtnBack = (Button) findViewById(R.id.btn_back_correlation);
		mBtnChangeUserName = (Button) findViewById(R.id.btn_change_user_name);
		mBtnBackupRestore = (Button) findViewById(R.id.btn_backup_restore);
		mBtnBack.setOnClickListener(this);
		mBtnChangeUserName.setOnClickListener(this);
		mBtnBackupRestore.setOnClickListener(this);

		// Each bar is set to the stored value before its listener is registered, so opening the
		// screen saves nothing.
		mSbTextSpeed = (SettingSeekBar) findViewById(R.id.sb_text_speed);
		mSbTextSpeed.setMax(MAX_TEXT_SPEED);
		mSbTextSpeed.setProgress(mShared.getTextSetting());
		mSbTextSpeed.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				mShared.saveText(progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		mSbOpacity = (SettingSeekBar) findViewById(R.id.sb_opacity);
		mSbOpacity.setMax(MAX_PERCENT);
		mSbOpacity.setProgress(mShared.getOpacitySetting());
		mSbOpacity.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				mShared.saveOpacity(progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		// The bar shows the volume the sound effects really use, which is 1.0 until it is first
		// saved. The percentage is also kept through saveSound.
		final SharedPreferences settings = getSharedPreferences(getString(R.string.tag_setting), Context.MODE_PRIVATE);
		mSbSound = (SettingSeekBar) findViewById(R.id.sb_sound);
		mSbSound.setMax(MAX_PERCENT);
		mSbSound.setProgress(Math.round(settings.getFloat(KEY_VOLUME, 1.0f) * MAX_PERCENT));
		mSbSound.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				mShared.saveSound(progress);
				SharedPreferences.Editor editor = settings.edit();
				editor.putFloat(KEY_VOLUME, progress * 1.0f / MAX_PERCENT);
				editor.commit();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}

	@Override
	public synchronized void onClick(View v) {
		if (ClickUtil.getInstance(mActivity).clickAction()) {
			switch (v.getId()) {
				case R.id.btn_back_correlation:
					onBackPressed();
					break;
				case R.id.btn_change_user_name:
					Effects.getInstance().soundTouch(Effects.SOUND_TOUCH, this);
					Intent intentChangeUserName = new Intent(ConfigActivity.this, ChangeUserNameActivity.class);
					startActivity(intentChangeUserName);
					break;
				case R.id.btn_backup_restore:
					Effects.getInstance().soundTouch(Effects.SOUND_TOUCH, this);
					Intent intentBackupRestore = new Intent(ConfigActivity.this, BackupRestoreActivity.class);
					startActivity(intentBackupRestore);
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void retry() {
		// This screen sends no request.
	}

	@Override
	public void setPoint(String point) {
		// This screen shows no ticket count.
	}
}
