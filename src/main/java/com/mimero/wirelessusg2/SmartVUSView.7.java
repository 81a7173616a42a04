package com.mimero.wirelessusg2;

import android.app.Activity;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import com.zhy.android.percent.support.PercentLinearLayout;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import pub.devrel.easypermissions.EasyPermissions;

public class SmartVUSView extends Activity implements OnProbeChanged, View.OnTouchListener,EasyPermissions.PermissionCallbacks  {
	PercentLinearLayout middleSection,imagecenter;
	private USRawImage currentImage = null;
	private int ontuchTime = 0;
	/**
	 * Index of the active measurement slot. -1 means none has been started yet.
	 */
	public int measureTimes = -1;

	private MyImageView statImageView;


	public static SmartVUSView smartVUSView;
	public ImageManager imageManager;
	boolean isMeasure = false ;



	private TextView id;
	public List<BMUSRawImage> BMimageList =  new ArrayList<>();

	PopupWindow measureClassPopupWindow;
	ImageButton buttonMeasure;
	private View popupWindow_view1;


	PercentLinearLayout[] measureTextlayout ;
	TextView[] measureArrayText;

	MyImageView[][] mesureImageview;

	/**
	 * Shows the popup for choosing the measurement type.
	 */
	public void initMeasureClass(final View v) {
			popupWindow_view1 = getLayoutInflater().inflate(R.layout.activity_measureclass, null, false);
			// Sized from imagecenter, for example 1000x600 gives a 300x480 popup. The popup is
			// focusable, and the field is nulled on dismissal, so each call builds a new window.
			measureClassPopupWindow = new PopupWindow(popupWindow_view1,
					(int) (imagecenter.getWidth() * 0.3), (int) (imagecenter.getHeight() * 0.8),
					true);

		// With BOTTOM gravity the y offset is measured up from the bottom edge, which lifts the
		// popup above middleSection.
		measureClassPopupWindow.showAtLocation(v, Gravity.BOTTOM, (buttonMeasure.getWidth()) / 2, middleSection.getHeight());

			// Length
			TextView length = (TextView) popupWindow_view1.findViewById(R.id.length);
		length.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
					// A non-null statImageView blocks a new measurement. Slot, type and touch
					// count stay unchanged.
					if(statImageView != null){
						Toast toast = Toast.makeText(smartVUSView,getResources().getString(R.string.measrure_remind), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER,0,0);
						toast.show();
					}else{
						isMeasure = true;
						// Resets the per-measurement touch count so the new measurement begins
						// from its first touch.
						ontuchTime = 0;
						// Slots cycle 0,1,2,3,0,…; measureTimes starts at -1, so the first choice
						// lands in slot 0. This block is repeated in every type's listener, so a
						// change to the slot count must be made in all of them.
						if (measureTimes >= 3) {
							measureTimes = 0;
						} else {
							measureTimes += 1;
						}

						// Type codes used here and in measureResult: 0 length, 1 area, 2 BPD, 3
						// CRL, 4 GS, 5 FL, 6 HC, 7 AC.
						currentImage.measureClass[measureTimes] = 0;
						measureClassPopupWindow.dismiss();
						measureClassPopupWindow = null;

						// Disables the three handles of each slot before the new one. After the
						// wrap back to 0 this loop disables nothing.
						for (int i = 0; i < measureTimes; i++) {
							for (int j = 0; j < 3; j++) {
								mesureImageview[i][j]
										.setEnabled(false);
							}
						}
					}


			}
		});

		// Area
		TextView area = (TextView) popupWindow_view1.findViewById(R.id.area);
		area.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

						if(statImageView != null){
							Toast toast = Toast.makeText(smartVUSView,getResources().getString(R.string.measrure_remind), Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER,0,0);
							toast.show();
						}else{
							isMeasure = true;
							ontuchTime = 0;
							if (measureTimes >= 3) {
								measureTimes = 0;
							} else {
								measureTimes += 1;
							}

							currentImage.measureClass[measureTimes] = 1;
							measureClassPopupWindow.dismiss();
							measureClassPopupWindow = null;

							for (int i = 0; i < measureTimes; i++) {
								for (int j = 0; j < 3; j++) {
									mesureImageview[i][j]
											.setEnabled(false);
								}
							}
						}

			}
		});
		//BPD
		TextView textBPD = (TextView) popupWindow_view1.findViewById(R.id.textbpd);
		textBPD.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
						if(statImageView != null){
							Toast toast = Toast.makeText(smartVUSView,getResources().getString(R.string.measrure_remind), Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER,0,0);
							toast.show();
						}else{
							isMeasure = true;
							ontuchTime = 0;
							if (measureTimes >= 3) {
								measureTimes = 0;
							} else {
								measureTimes += 1;
							}

							currentImage.measureClass[measureTimes] = 2;
							measureClassPopupWindow.dismiss();
							measureClassPopupWindow = null;

							for (int i = 0; i < measureTimes; i++) {
								for (int j = 0; j < 3; j++) {
									mesureImageview[i][j]
											.setEnabled(false);
								}
							}
						}
			}
		});
		//CRL
		TextView textCRL = (TextView) popupWindow_view1
				.findViewById(R.id.textcrl);
		textCRL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
						if(statImageView != null){
							Toast toast = Toast.makeText(smartVUSView,getResources().getString(R.string.measrure_remind), Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER,0,0);
							toast.show();
						}else{
							isMeasure = true;
							ontuchTime = 0;
							if (measureTimes >= 3) {
								measureTimes = 0;
							} else {
								measureTimes += 1;
							}

							currentImage.measureClass[measureTimes] = 3;
							measureClassPopupWindow.dismiss();
							measureClassPopupWindow = null;

							for (int i = 0; i < measureTimes; i++) {
								for (int j = 0; j < 3; j++) {
									mesureImageview[i][j]
											.setEnabled(false);
								}
							}
						}

			}
		});
		//GS
		TextView textGS = (TextView) popupWindow_view1.findViewById(R.id.textgs);
		textGS.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
						if(statImageView != null){
							Toast toast = Toast.makeText(smartVUSView,getResources().getString(R.string.measrure_remind), Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER,0,0);
							toast.show();
						}else{
							isMeasure = true;
							ontuchTime = 0;
							if (measureTimes >= 3) {
								measureTimes = 0;
							} else {
								measureTimes += 1;
							}

							currentImage.measureClass[measureTimes] = 4;
							measureClassPopupWindow.dismiss();
							measureClassPopupWindow = null;

							for (int i = 0; i < measureTimes; i++) {
								for (int j = 0; j < 3; j++) {
									mesureImageview[i][j]
											.setEnabled(false);
								}
							}
						}
			}
		});
		//FL
		TextView textFL = (TextView) popupWindow_view1.findViewById(R.id.textfl);
		textFL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
						if(statImageView != null){
							Toast toast = Toast.makeText(smartVUSView,getResources().getString(R.string.measrure_remind), Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER,0,0);
							toast.show();
						}else{
							isMeasure = true;
							ontuchTime = 0;
							if (measureTimes >= 3) {
								measureTimes = 0;
							} else {
								measureTimes += 1;
							}

							currentImage.measureClass[measureTimes] = 5;
							measureClassPopupWindow.dismiss();
							measureClassPopupWindow = null;

							for (int i = 0; i < measureTimes; i++) {
								for (int j = 0; j < 3; j++) {
									mesureImageview[i][j]
											.setEnabled(false);
								}
							}
						}
			}
		});
		//HC
		TextView textHC = (TextView) popupWindow_view1.findViewById(R.id.texthc);
		textHC.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
						if(statImageView != null){
							Toast toast = Toast.makeText(smartVUSView,getResources().getString(R.string.measrure_remind), Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER,0,0);
							toast.show();
						}else{
							isMeasure = true;
							ontuchTime = 0;
							if (measureTimes >= 3) {
								measureTimes = 0;
							} else {
								measureTimes += 1;
							}

							currentImage.measureClass[measureTimes] = 6;
							measureClassPopupWindow.dismiss();
							measureClassPopupWindow = null;

							for (int i = 0; i < measureTimes; i++) {
								for (int j = 0; j < 3; j++) {
									mesureImageview[i][j]
											.setEnabled(false);
								}
							}
						}
			}
		});
		//AC
		TextView textAC = (TextView) popupWindow_view1.findViewById(R.id.textac);
		textAC.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
						if(statImageView != null){
							Toast toast = Toast.makeText(smartVUSView,getResources().getString(R.string.measrure_remind), Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER,0,0);
							toast.show();
						}else{
							isMeasure = true;
							ontuchTime = 0;
							if (measureTimes >= 3) {
								measureTimes = 0;
							} else {
								measureTimes += 1;
							}

							currentImage.measureClass[measureTimes] = 7;
							measureClassPopupWindow.dismiss();
							measureClassPopupWindow = null;

							for (int i = 0; i < measureTimes; i++) {
								for (int j = 0; j < 3; j++) {
									mesureImageview[i][j]
											.setEnabled(false);
								}
							}
						}
			}
		});

		// Touching the popup content closes it
		popupWindow_view1.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The popup may already be dismissed and nulled by a type choice, hence the null
				// check.
				if (measureClassPopupWindow != null
						&& measureClassPopupWindow.isShowing()) {
					measureClassPopupWindow.dismiss();
					measureClassPopupWindow = null;
				}
				// Returns false, so the touch is not consumed here.
				return false;
			}

		});
	}




	/**
	 * Fills the result row of one slot. Types 2–5 show length plus a GA line. Types 6 and 7 show
	 * ellipse area/circumference plus a GA line. An unknown type leaves the row hidden and
	 * unchanged.
	 */
	private void measureResult(int measureClass, int measureTimes) {
		switch (measureClass) {
			default:
				break;
			case 0: {
				measureTextlayout[measureTimes].setVisibility(View.VISIBLE);
				measureArrayText[measureTimes]
						.setText(measureLength(measureTimes));
				break;
			}
			case 1: {
				measureTextlayout[measureTimes].setVisibility(View.VISIBLE);
				measureArrayText[measureTimes]
						.setText(ellAreaCircum(measureTimes));
				break;
			}
			case 2: {
				measureTextlayout[measureTimes].setVisibility(View.VISIBLE);
				measureArrayText[measureTimes]
						.setText(measureLength(measureTimes)
								+ "\n"
								+ measureGaBPD(measureTimes));
				break;
			}
			case 3: {
				measureTextlayout[measureTimes].setVisibility(View.VISIBLE);
				measureArrayText[measureTimes]
						.setText(measureLength(measureTimes)
								+ "\n"
								+ measureGaCRL(measureTimes));
				break;
			}
			case 4: {
				measureTextlayout[measureTimes].setVisibility(View.VISIBLE);
				measureArrayText[measureTimes]
						.setText(measureLength(measureTimes)
								+ "\n"
								+ measureGaGS(measureTimes));
				break;
			}
			case 5: {
				measureTextlayout[measureTimes].setVisibility(View.VISIBLE);
				measureArrayText[measureTimes]
						.setText(measureLength(measureTimes)
								+ "\n"
								+ measureGaFL(measureTimes));
				break;
			}
			case 6: {
				measureTextlayout[measureTimes].setVisibility(View.VISIBLE);
				measureArrayText[measureTimes]
						.setText(ellAreaCircum(measureTimes)
								+ "\n"
								+ measureGaHC(measureTimes));
				break;
			}
			case 7: {
				measureTextlayout[measureTimes].setVisibility(View.VISIBLE);
				measureArrayText[measureTimes]
						.setText(ellAreaCircum(measureTimes)
								+ "\n"
								+ measureGaAC(measureTimes));
				break;
			}
		}
	}

	/**
	 * Copies one 512-byte line of the raw image into a new B/M image.
	 */
	public void BmMath(int index, USRawImage currentImage) {
		BMUSRawImage bmRawImage = new BMUSRawImage( );


		bmRawImage.BMData = new byte[512] ;

		for (int j = 0; j < 512; j++) {
			bmRawImage.BMData[j] =  currentImage.rawData[index * 512 + j];
		}
		bmRawImage.BMtime1 = new Date();

		BMimageList.add( bmRawImage );
	}
	public void ImageChange(int index){
		// An index at or past the list size is ignored: neither imageIndex nor the displayed image
		// changes.
		if(index < imageManager.imagesList.size()){
			// imageIndex is updated before the message is posted, so it already points at the new
			// image when the handler runs.
			imageManager.imageIndex = index;
			USRawImage usRawImage = imageManager.imagesList.get(index);

			Message imageChanghe = new Message();
			imageChanghe.what = 0x4745;
			// The image itself travels in the message, so the handler does not look it up by
			// index.
			imageChanghe.obj = usRawImage;
			handler.sendMessage(imageChanghe);

		}
	}

}
