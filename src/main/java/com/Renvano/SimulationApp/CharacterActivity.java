/*
 * Shows the characters read from the local database in a carousel and presents the selected one
 * with images, name, age and remark text. onCreate loads the list, binds views, loads every
 * animation and starts the blinking timer, and builds the carousel only when the list has entries.
 * Each carousel selection goes through onItemSelected, which cancels the running presentation,
 * records mCurrentCharacter and calls animationCharacter to fill the views and start a chained
 * intro whose steps hand off through mOrder in the animation end listeners. The previous and next
 * buttons move the selection with wrap-around, and two other targets open the detail and
 * correlation diagram screens.
 */
package com.Renvano.SimulationApp;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Renvano.SimulationApp.Adapters.CharacterAdapter;
import com.Renvano.SimulationApp.Adapters.CharacterAdapter.CharacterItem;
import com.Renvano.SimulationApp.Object.CharacterObject;
import com.Renvano.SimulationApp.Sounds.Effects;
import com.Renvano.SimulationApp.Utils.ClickUtil;
import com.Renvano.SimulationApp.Utils.CorrectSizeUtil;
import com.Renvano.SimulationApp.Utils.DBUtils;
import com.Renvano.SimulationApp.Utils.DLog;
import com.Renvano.SimulationApp.Utils.Utils;
import com.ixbevia.flower.CorrelationDiagramActivity;
import com.ixbevia.flower.R;

import fr.rolandl.carousel.Carousel;
import fr.rolandl.carousel.CarouselBaseAdapter;
import fr.rolandl.carousel.CarouselBaseAdapter.OnItemSelectedListener;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class CharacterActivity extends BaseNoAPIActivity implements OnClickListener {
	/**
	 * Starts at the unscaled design value and is rescaled by each onCreate; being static, the
	 * latest value is shared by every instance.
	 */
	public static int ITEM_PADDING= -139;
	private CorrectSizeUtil mCorrectSize = null;
	private DBUtils mDBUtils = null;
	private ArrayList<CharacterObject> mList = null;

	private Button mBtnBack = null;
	private Button mBtnNextCharacter = null;
	private Button mBtnPreviousCharacter = null;
	private Button mBtnGoToCorrelationDiagram = null;
	/**
	 * Cleared by a previous or next press and set back to true only in onItemSelected, so further
	 * presses are ignored until the carousel reports the new selection.
	 */
	private boolean isEnablePress = true;
	private Carousel mCrlCharacters = null;

	/**
	 * Step reached in the intro chain: 0 after cancelAnimation, then 1 to 5 as each end listener
	 * starts the next animation. Steps 2 to 5 run only when this holds the number of the step
	 * before them.
	 */
	private int mOrder = 0;

	/**
	 * Null until the carousel reports a selection; with an empty list it stays null.
	 */
	CharacterObject mCurrentCharacter = null;
	/**
	 * Tells animationCharacter not to start the intro itself, since onWindowFocusChanged starts it
	 * the first time.
	 */
	private boolean isFirst = true;
	private LinearLayout mLnlGoCharacterDetail = null;
	private RelativeLayout mTxtRemark = null;

	private ImageView mImgDetail = null;
	private ImageView mImgMain = null;
	private ImageView mImgBlood = null;
	private ImageView mImgPinkBar = null;
	private ImageView mImgBlackBar = null;
	private ImageView mImgBlackShadow = null;
	private TextView mTxtBig = null;
	private TextView mTxtSmall = null;
	private ImageView mImgGo = null;

	private Animation mAlphaAnimationImgDetail = null;
	private Animation mAlphaTranslateAnimationImgMain = null;
	private Animation mAlphaTranslateAnimationRemark = null;
	private Animation mTranslateAnimationGoDetail = null;
	private Animation mAlphaAnimationBlood = null;
	private Animation mTranslatePinkBar = null;
	private Animation mTranslateBlackBar = null;
	private Animation mAlphaAnimationBlackShadow = null;
	private Animation mTranslateRotateBigText = null;
	private Animation mTranslateRotateSmallText = null;
	/**
	 * Drives the go image blink; replaced by startAnimationGoButton and stopped by cancelTimer.
	 */
	private Timer timer=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mCorrectSize = new CorrectSizeUtil(this);
		// The field is static, so each onCreate scales the design value -139, not the value already
		// stored, by the screen rate.
		ITEM_PADDING = (int) (-139 * mCorrectSize.getScreenRate());
		setContentView(R.layout.activity_character);
		mCorrectSize.correctWithParentPadding(findViewById(R.id.rlt_root));
		mDBUtils = new DBUtils(this);
		mList = mDBUtils.selectAllCharacter();
		// Every avatar is checked before the carousel and its adapter are created further down.
		for (CharacterObject characterObject : mList) {
			Utils.validateCharacterImage(this,characterObject.image_avatar);
		}
		isFirst = true;
		initView();
		initAnimation();
		// With an empty list the carousel stays null, so changeCharacter does nothing and no
		// selection is ever reported.
		if(mList.size() > 0){
			initCharacter();
		}
	}
	private void initView() {
		mBtnBack = (Button) findViewById(R.id.btn_back_correlation);
		mBtnPreviousCharacter = (Button) findViewById(R.id.btn_previous_character);
		mBtnNextCharacter = (Button) findViewById(R.id.btn_next_character);
		mLnlGoCharacterDetail = (LinearLayout) findViewById(R.id.lnl_go_character_detail);
		mBtnGoToCorrelationDiagram = (Button) findViewById(R.id.btn_go_to_correlation_diagram);
		mTxtRemark = (RelativeLayout) findViewById(R.id.rl_remark);

		mImgBlood = (ImageView) findViewById(R.id.img_blood);
		mImgPinkBar = (ImageView) findViewById(R.id.img_pink_bar);
		mImgBlackBar = (ImageView) findViewById(R.id.img_black_bar);

		mTxtBig = (TextView) findViewById(R.id.txt_big_text);
		mTxtBig.getPaint().setFakeBoldText(true);
		mTxtSmall = (TextView) findViewById(R.id.txt_small_text);
		mImgGo = (ImageView) findViewById(R.id.img_character_go);
		mImgBlackShadow = (ImageView) findViewById(R.id.img_black_shasow);

		mBtnBack.setOnClickListener(this);
		mBtnPreviousCharacter.setOnClickListener(this);
		mBtnNextCharacter.setOnClickListener(this);
		mLnlGoCharacterDetail.setOnClickListener(this);

		mBtnGoToCorrelationDiagram.setOnClickListener(this);
		mImgDetail = (ImageView) findViewById(R.id.img_character_detail);
		mImgMain = (ImageView) findViewById(R.id.img_character_main);
		// Swallows clicks so touches do not reach the views below
		findViewById(R.id.view_deny_click).setOnClickListener(new OnClickListener() {
			@Override
			public synchronized void onClick(View v) {

			}
		});
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(isFirst){
			changeCharacter(0);
			animateIt();
			isFirst = false;
		}
	}
	@Override
	public synchronized void onClick(View v) {
		// Every branch, back included, runs only when ClickUtil's clickAction returns true.
		if(ClickUtil.getInstance(mActivity).clickAction()){
			switch (v.getId()) {
			case R.id.btn_back_correlation:
				onBackPressed();
				break;
			case R.id.btn_previous_character:
				// A press made before the previous change is reported is dropped here rather than
				// queued.
				if (isEnablePress) {
					isEnablePress = false;
					Effects.getInstance().soundTouch(Effects.SOUND_TOUCH, this);
					changeCharacter(-1);
					ClickUtil.getInstance(mActivity).enableClick();
				}
				break;
			case R.id.btn_next_character:
				if (isEnablePress) {
					isEnablePress = false;
					Effects.getInstance().soundTouch(Effects.SOUND_TOUCH, this);
					changeCharacter(+1);
					ClickUtil.getInstance(mActivity).enableClick();
				}
				break;
			case R.id.btn_go_to_correlation_diagram:
				Effects.getInstance().soundTouch(Effects.SOUND_TOUCH, this);
				Intent correlationIntent = new Intent(this,CorrelationDiagramActivity.class);
				// With no characters nothing is ever selected; the diagram opens without the id.
				if (mCurrentCharacter != null)
					correlationIntent.putExtra("characterid", mCurrentCharacter.character_id);
				startActivity(correlationIntent);
				break;
			case R.id.lnl_go_character_detail:
				Effects.getInstance().soundTouch(Effects.SOUND_TOUCH, this);
				Intent intent = new Intent(this,CharacterDetailActivity.class);
				// A main character opens its own detail; any other opens the detail of the
				// character named in belong_character, looked up again in the database.
				if (mCurrentCharacter.main_character == 1) {
					intent.putExtra("characterid", mCurrentCharacter.character_id);
					intent.putExtra("characterimage", mCurrentCharacter.story_image);
					if (mCurrentCharacter.story_name != null
							&& !mCurrentCharacter.story_name.equals("")) {
						intent.putExtra("charactername", mCurrentCharacter.story_name);
					} else {
						// First and last name are joined with no separator when there is no story
						// name.
						intent.putExtra("charactername", mCurrentCharacter.first_name + mCurrentCharacter.last_name);
					}

				} else {
					CharacterObject belongchar = mDBUtils.selectCharacter(mCurrentCharacter.belong_character);
					intent.putExtra("characterid", belongchar.character_id);
					intent.putExtra("characterimage", belongchar.story_image);
					if (belongchar.story_name != null
							&& !belongchar.story_name.equals("")) {
						intent.putExtra("charactername", belongchar.story_name);
					} else {
						intent.putExtra("charactername", belongchar.first_name + belongchar.last_name);
					}
				}
				startActivity(intent);
				break;

			default:
				break;
			}
		}
	}
	//-1: previous, 1: next
	private void changeCharacter(int selectOrder){
		// Wraps around the ends and passes the adapter count plus the wanted position. With a
		// count of 5: position 0 and -1 becomes 4, giving 9; position 4 and +1 becomes -4, giving
		// 5; position 2 and +1 gives 8; position 2 and 0 gives 7, the same item again.
		if(mCrlCharacters != null){
			if(mCrlCharacters.getSelectedItemPosition() == 0){
				if (selectOrder == -1) {
					selectOrder = mCrlCharacters.getAdapter().getCount()-1;
				}
			} else {
				if((mCrlCharacters.getSelectedItemPosition() == mCrlCharacters.getAdapter().getCount()-1) && selectOrder == 1){
					selectOrder = -(mCrlCharacters.getAdapter().getCount()-1);
				}
			}
			mCrlCharacters.setSelection(mCrlCharacters.getAdapter().getCount()+mCrlCharacters.getSelectedItemPosition()+ selectOrder);
		}
	}
	/**
	 * Gives the carousel the loaded list through CharacterAdapter and sends each selection to the
	 * listener below; called only when the list is not empty.
	 */
	private void initCharacter()
	{
		mCrlCharacters = (Carousel) findViewById(R.id.crl_characters);
		mCrlCharacters.setOriginalItem(mList.size());
		mCrlCharacters.setNoCheck(true);
		mCrlCharacters.setAdapter(new CharacterAdapter(this, mList));
		mCrlCharacters.setWillNotCacheDrawing(true);
		mCrlCharacters.setWillNotDraw(true);
		mCrlCharacters.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(CarouselBaseAdapter<?> parent, View view, int position, long id) {
				DLog.e("SimulationApp", "onItemSelected");
				// Order matters: presses are allowed again, the old intro is cancelled and mOrder
				// reset before mCurrentCharacter changes, then animationCharacter refills the
				// views for the new one.
				isEnablePress = true;
				cancelAnimation();
				mCurrentCharacter = ((CharacterItem) mCrlCharacters.getSelectedItem()).mCharacter;
				animationCharacter();
			}
			@Override
			public void onNothingSelected(CarouselBaseAdapter<?> parent) {
			}
		});
	}
	/**
	 * Fills every view for mCurrentCharacter and, except on the first selection, restarts the
	 * intro. The main image's width is fixed on the UI thread from the file's bounds before the
	 * full bitmaps are decoded on a new thread started for each call.
	 */
	private void animationCharacter()
	{
		updateSizeMainImg(Utils.getImageUri(this, mCurrentCharacter.image_main));

		// They are set only while this is still the selection, so a slower earlier decode does not
		// overwrite a later selection's images.
		final CharacterObject character = mCurrentCharacter;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bmMain = BitmapFactory.decodeFile(Utils.getImageUri(CharacterActivity.this,character.image_main).getPath());
				final Bitmap bmDetail = BitmapFactory.decodeFile(Utils.getImageUri(CharacterActivity.this,character.image_detail).getPath());
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (character == mCurrentCharacter) {
							mImgMain.setImageBitmap(bmMain);
							mImgDetail.setImageBitmap(bmDetail);
						}
					}
				});
			}
		}).start();

		TextView txt_remark_2 = (TextView)findViewById(R.id.txt_remark_2);
		TextView txt_remark_3 = (TextView)findViewById(R.id.txt_remark_3);
		TextView txt_remark_5 = (TextView)findViewById(R.id.txt_remark_5);
		TextView txt_remark_6 = (TextView)findViewById(R.id.txt_remark_6);
		TextView txt_remark_8 = (TextView)findViewById(R.id.txt_remark_8);
		TextView txt_remark_9 = (TextView)findViewById(R.id.txt_remark_9);
		// Shadow offset in pixels, scaled from 2 and never below 2, so on small screens the offset
		// stays visible.
		int borderSize = CorrectSizeUtil.getValueAfterResize(2);
		if(borderSize < 2)
			borderSize = 2;

		txt_remark_2.setText(mCurrentCharacter.remarks);
		// The same remark goes to six views; 2, 5 and 8 cast a black shadow of radius 6 down and
		// to the left, 3, 6 and 9 up and to the right, each shifted by borderSize. With borderSize
		// 3 the offsets are (-3, 3) and (3, -3).
		txt_remark_2.setShadowLayer(6,-1*borderSize,1*borderSize,getResources().getColor(android.R.color.black));
		txt_remark_5.setText(mCurrentCharacter.remarks);
		txt_remark_5.setShadowLayer(6,-1*borderSize,1*borderSize,getResources().getColor(android.R.color.black));
		txt_remark_8.setText(mCurrentCharacter.remarks);
		txt_remark_8.setShadowLayer(6,-1*borderSize,1*borderSize,getResources().getColor(android.R.color.black));

		txt_remark_3.setText(mCurrentCharacter.remarks);
		txt_remark_3.setShadowLayer(6,1*borderSize,-1*borderSize,getResources().getColor(android.R.color.black));
		txt_remark_6.setText(mCurrentCharacter.remarks);
		txt_remark_6.setShadowLayer(6,1*borderSize,-1*borderSize,getResources().getColor(android.R.color.black));
		txt_remark_9.setText(mCurrentCharacter.remarks);
		txt_remark_9.setShadowLayer(6,1*borderSize,-1*borderSize,getResources().getColor(android.R.color.black));

		// Same joining as the detail intent, with no separator between first and last name; the
		// age is shown as its number.
		mTxtBig.setText(mCurrentCharacter.first_name + mCurrentCharacter.last_name);
		mTxtSmall.setText(mCurrentCharacter.age +"");

		// The detail link shows when the character, or for a non-main one the character in
		// belong_character, has at least one episode; if no entry in mList has that id, the
		// visibility is left as it was. animateIt then hides it again until the last intro step
		// applies the same rule.
		if (mCurrentCharacter.main_character == 1) {
			if(mCurrentCharacter.number_episode > 0)
			{
				mLnlGoCharacterDetail.setVisibility(View.VISIBLE);
			}else {
				mLnlGoCharacterDetail.setVisibility(View.GONE);
			}

		} else {
			if (mCurrentCharacter.belong_character != null
					&& !mCurrentCharacter.belong_character.equals("")) {
				// belong_character holds an id as text; a value that is not a whole number makes
				// Integer.parseInt throw.
				int main = Integer.parseInt(mCurrentCharacter.belong_character);
				for (int i=0; i < mList.size(); i++) {
					if (mList.get(i).character_id == main) {
						if(mList.get(i).number_episode > 0)
						{
							mLnlGoCharacterDetail.setVisibility(View.VISIBLE);
						}else {
							mLnlGoCharacterDetail.setVisibility(View.GONE);
						}
						break;
					}
				}
			} else {
				mLnlGoCharacterDetail.setVisibility(View.GONE);
			}
		}
		// On the first selection isFirst is still true, so onWindowFocusChanged is left to start
		// the intro; clearing it here makes every later selection start it from this method.
		if(!isFirst)
			animateIt();
		isFirst = false;
	}
	/**
	 * Required by the base class; this screen does nothing on either callback.
	 */
	@Override
	public void retry() {

	}
	@Override
	public void setPoint(String point) {

	}
	/**
	 * First stage of the intro: detail, main image, blood and pink bar animate together, while
	 * every view the chain reveals later is hidden and both texts made transparent. The pink bar's
	 * end listener starts the rest.
	 */
	private void animateIt(){
		DLog.e("animateIt", "animateIt");
		mImgDetail.startAnimation(mAlphaAnimationImgDetail);
		mImgMain.startAnimation(mAlphaTranslateAnimationImgMain);
		mImgBlood.startAnimation(mAlphaAnimationBlood);
		mImgPinkBar.startAnimation(mTranslatePinkBar);
		mImgBlackBar.setVisibility(View.GONE);
		mTxtBig.setVisibility(View.GONE);
		mImgBlackShadow.setVisibility(View.GONE);
		mTxtSmall.setVisibility(View.GONE);
		mTxtRemark.setVisibility(View.GONE);
		mLnlGoCharacterDetail.setVisibility(View.GONE);

		mTxtBig.setTextColor(getResources().getColor(R.color.transparent));
		mTxtSmall.setTextColor(getResources().getColor(R.color.transparent));
	}
	/**
	 * Loads every animation once and attaches the end listeners that chain them, then starts the
	 * blink timer.
	 */
	private void initAnimation()
	{
		// Reset so the blink again waits three ticks after the timer restarts.
		waiCount = 0;
		alphaAnimationImgDetail();
		alphaTranslateAnimationImgMain();
		alphaTranslateAnimationRemark();
		translateAnimationGoDetail();
		alphaAnimationBlood();
		translatePinkBar();
		translateBlackBar();
		translateRotateBigText();
		alphaAnimationBlackShadow();
		translateRotateSmallText();
		startAnimationGoButton();
	}
	private void alphaAnimationImgDetail(){
		mAlphaAnimationImgDetail = AnimationUtils.loadAnimation(this, R.anim.anim_alpha_img_detail);
	}
	private void alphaTranslateAnimationImgMain(){
		mAlphaTranslateAnimationImgMain = AnimationUtils.loadAnimation(this, R.anim.anim_alpha_translate_img_main);
	}
	private void alphaTranslateAnimationRemark(){
		mAlphaTranslateAnimationRemark = AnimationUtils.loadAnimation(this, R.anim.anim_alpha_translate_remark);
	}
	private void translateAnimationGoDetail(){
		mTranslateAnimationGoDetail = AnimationUtils.loadAnimation(this, R.anim.anim_translate_go_detail);
	}
	private void alphaAnimationBlood(){
		mAlphaAnimationBlood = AnimationUtils.loadAnimation(this, R.anim.anim_alpha_blood);
	}
	private void translatePinkBar(){
		// Step 1 of the chain has no mOrder check: any end of the pink bar animation sets mOrder
		// to 1 and starts the black bar.
		mTranslatePinkBar = AnimationUtils.loadAnimation(this, R.anim.anim_translate_pink_line);
		mTranslatePinkBar.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}
			@Override
			public void onAnimationRepeat(Animation animation) {

			}
			@Override
			public void onAnimationEnd(Animation animation) {
				DLog.e("onAnimationEnd","translatePinkBar");
				mOrder = 1;
				mImgBlackBar.setVisibility(View.VISIBLE);
				mImgBlackBar.startAnimation(mTranslateBlackBar);
			}
		});
	}
	private void translateBlackBar(){
		mTranslateBlackBar = AnimationUtils.loadAnimation(this, R.anim.anim_translate_black_line);
		mTranslateBlackBar.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}
			@Override
			public void onAnimationRepeat(Animation animation) {

			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// The check drops ends that arrive after cancelAnimation has reset mOrder to 0, so
				// a cancelled intro does not carry on.
				if(mOrder == 1){
					DLog.e("onAnimationEnd","translateBlackBar");
					mOrder = 2;
					mTxtBig.setVisibility(View.VISIBLE);
					// The name only becomes readable here; animateIt left it transparent.
					mTxtBig.setTextColor(getResources().getColor(R.color.black));
					mTxtBig.startAnimation(mTranslateRotateBigText);
				}
			}
		});
	}
	private void translateRotateBigText(){
		mTranslateRotateBigText = AnimationUtils.loadAnimation(this, R.anim.anim_translate_rotate_big_text);
		mTranslateRotateBigText.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}
			@Override
			public void onAnimationRepeat(Animation animation) {

			}
			@Override
			public void onAnimationEnd(Animation animation) {
				if(mOrder == 2){
					DLog.e("onAnimationEnd","translateRotateBigText");
					mOrder = 3;
					// Step 3: after the big text, the black shadow fades in.
					mImgBlackShadow.setVisibility(View.VISIBLE);
					mImgBlackShadow.startAnimation(mAlphaAnimationBlackShadow);
				}
			}
		});
	}
	private void alphaAnimationBlackShadow(){
		mAlphaAnimationBlackShadow = AnimationUtils.loadAnimation(this, R.anim.anim_alpha_black_shadow);
		mAlphaAnimationBlackShadow.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}
			@Override
			public void onAnimationRepeat(Animation animation) {

			}
			@Override
			public void onAnimationEnd(Animation animation) {
				if(mOrder == 3){
					DLog.e("onAnimationEnd","alphaAnimationBlackShadow");
					mOrder = 4;
					mTxtSmall.setVisibility(View.VISIBLE);
					// Step 4 gives the age text its colour, which animateIt had made transparent,
					// before it animates.
					mTxtSmall.setTextColor(getResources().getColor(R.color.txt_small_color));
					mTxtSmall.startAnimation(mTranslateRotateSmallText);
				}
			}
		});
	}
	private void translateRotateSmallText(){
		mTranslateRotateSmallText = AnimationUtils.loadAnimation(this, R.anim.anim_translate_rotate_small_text);
		mTranslateRotateSmallText.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}
			@Override
			public void onAnimationRepeat(Animation animation) {

			}
			@Override
			public void onAnimationEnd(Animation animation) {
				// With no characters nothing is selected, so the chain stops before the remark step.
				if(mOrder == 4 && mCurrentCharacter != null){
					DLog.e("onAnimationEnd","translateRotateSmallText");
					mOrder = 5;
					mTxtRemark.setVisibility(View.VISIBLE);
					// Same visibility rule as animationCharacter, needed again because animateIt
					// hid the link at the start of the intro.
					if (mCurrentCharacter.main_character == 1) {
						if(mCurrentCharacter.number_episode > 0)
						{
							mLnlGoCharacterDetail.setVisibility(View.VISIBLE);
						}else {
							mLnlGoCharacterDetail.setVisibility(View.GONE);
						}
					} else {
						if (mCurrentCharacter.belong_character != null
								&& !mCurrentCharacter.belong_character.equals("")) {
							int main = Integer.parseInt(mCurrentCharacter.belong_character);
							for (int i=0; i < mList.size(); i++) {
								if (mList.get(i).character_id == main) {
									if(mList.get(i).number_episode > 0)
									{
										mLnlGoCharacterDetail.setVisibility(View.VISIBLE);
									}else {
										mLnlGoCharacterDetail.setVisibility(View.GONE);
									}
									break;
								}
							}
						} else {
							mLnlGoCharacterDetail.setVisibility(View.GONE);
						}
					}

					// Step 5, the last: remark and detail link animate together and set nothing
					// further, so the chain ends here.
					mTxtRemark.startAnimation(mAlphaTranslateAnimationRemark);
					mLnlGoCharacterDetail.startAnimation(mTranslateAnimationGoDetail);
				}
			}
		});
	}
	/**
	 * Does nothing when no timer is running; after it, startAnimationGoButton creates a new one.
	 */
	public void cancelTimer(){
		if(timer!=null){
			timer.cancel();
			timer=null;
		}
	}
	private int waiCount = 0;
	/**
	 * Replaces any running timer with one that ticks every 1000 ms from the start. Its task only
	 * posts to the UI thread, so waiCount and mImgGo are touched on the UI thread alone.
	 */
	private void startAnimationGoButton(){
		cancelTimer();
		if(timer==null)timer=new Timer();
		// After a short delay, blink the "go" image once per second
		timer.scheduleAtFixedRate(new TimerTask()
		{
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Ticks at 0, 1 and 2 seconds raise waiCount to 3; from the tick at 3
						// seconds on, each tick flips the go image, so it is shown for one second,
						// then hidden for one.
						if(waiCount < 3){
							waiCount++;
						}
						else {
							mImgGo.setVisibility(mImgGo.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
						}
					}
				});
			}
		},0,1000);
	}
	/**
	 * Stops the running animations on the intro views, resets the last three step animations,
	 * hides the remark and detail link, and sets mOrder to 0 so late end callbacks do not advance
	 * the chain.
	 */
	private void cancelAnimation(){
		DLog.e("cancelAnimation","cancelAnimation");
		mImgMain.clearAnimation();
		mImgDetail.clearAnimation();
		mImgPinkBar.clearAnimation();
		mImgBlackBar.clearAnimation();
		mImgBlood.clearAnimation();
		mTxtBig.clearAnimation();
		mTxtSmall.clearAnimation();
		mTxtRemark.clearAnimation();
		mLnlGoCharacterDetail.clearAnimation();
		mAlphaTranslateAnimationRemark.reset();
		mTranslateAnimationGoDetail.reset();
		mTranslateRotateSmallText.reset();
		mLnlGoCharacterDetail.setVisibility(View.GONE);
		mTxtRemark.setVisibility(View.GONE);
		mOrder = 0;
	}

	/**
	 * Sizes mImgMain to the image file's aspect ratio from its bounds alone, without decoding
	 * pixels. For a 600 by 900 file and a layout height of 450, the rate is 0.667 and the width
	 * becomes 300. Only the width in the existing LayoutParams is changed; the height is kept.
	 */
	private void updateSizeMainImg(Uri uri) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(uri.getPath(), options);
		int bmWidth = options.outWidth;
		int bmHeight = options.outHeight;
		float rate = bmWidth * 1.0f / bmHeight;
		LayoutParams lp = mImgMain.getLayoutParams();
		lp.width = Math.round(lp.height * rate);
	}
	/**
	 * Clears the carousel cache, passes the adapter's view for each position to
	 * Utils.unbindDrawables and recycles all views, before super.onDestroy. The timer is cancelled
	 * so its task stops posting blink updates once the activity is gone.
	 */
	@Override
	protected void onDestroy() {
		if (mCrlCharacters != null && mCrlCharacters.getAdapter() != null) {
			mCrlCharacters.clearCache();
			for (int i = 0; i < mCrlCharacters.getAdapter().getCount(); i++) {
				Utils.unbindDrawables(mCrlCharacters.getAdapter().getView(i, null, null));
			}
			mCrlCharacters.recycleAllViews();
		}
		cancelTimer();
		super.onDestroy();
	}
}
