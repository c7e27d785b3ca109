/*
 * Scans a barcode from the camera preview with ZBar and looks it up in the drug database. onCreate
 * opens the camera, configures the scanner and attaches CameraPreview, whose frames go to
 * previewCb and whose focus completions go to autoFocusCB. autoFocusCB schedules doAutoFocus one
 * second later, and doAutoFocus requests focus again while previewing is true. A decoded EAN found
 * in the database is returned to the caller or opened in DrugView. An unknown code shows a dialog
 * and reveals the scan button, which restarts scanning through startCamera. onPause releases the
 * camera, and onResume reopens it with a new preview view.
 */
package com.ixdebex.main.camera;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.ixdebex.main.R;
import com.ixdebex.main.database.DrugDatabase;
import com.ixdebex.main.itemviews.DrugView;
import com.ixdebex.main.models.DatabaseDrugModel;
import com.ixdebex.main.session.SessionManager;
import com.rey.material.widget.Button;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class ScannerActivity extends Activity {

	ImageScanner scanner;
	DrugDatabase db;

	private boolean barcodeScanned = false;
	/**
	 * Gates doAutoFocus so focus is retried only while true; it is cleared when a code is decoded
	 * or the camera is released.
	 */
	private boolean previewing = true;
	static {
		// Loaded once when the class loads, before any ImageScanner is created.
		System.loadLibrary("iconv");
	}
	private Camera mCamera;
	private CameraPreview mPreview;
	private Handler autoFocusHandler;
	Button scanButton;
	TextView scanText;
	ProgressBar progress;
	Integer drug1, drugname;
	/**
	 * Stops showError from stacking dialogs; startCamera resets it so the next failed scan can
	 * show one again.
	 */
	Boolean error_actite = false;
	/**
	 * When true, a known EAN is returned to the caller as the MESSAGE extra instead of opening
	 * DrugView.
	 */
	Boolean from_new = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cameramain);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		autoFocusHandler = new Handler();
		mCamera = getCameraInstance();

		SessionManager sm = new SessionManager(getApplicationContext());
		db = new DrugDatabase(getApplicationContext(), sm.databaseSelector());

		/* Instance barcode scanner */
		scanner = new ImageScanner();
		// A density of 3 on both axes makes ZBar scan every third row and column, trading
		// thoroughness for speed.
		scanner.setConfig(0, Config.X_DENSITY, 3);
		scanner.setConfig(0, Config.Y_DENSITY, 3);
		scanButton = (Button) findViewById(R.id.btn_scan);
		scanButton.setVisibility(View.GONE);
		progress = (ProgressBar) findViewById(R.id.progressBarIndeterminate);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.containsKey("DRUG")) {
				// getInt returns a primitive, so drug1 is non-null whenever the key exists and
				// stays null only when the key is absent.
				drug1 = getIntent().getExtras().getInt("DRUG");
				if (drug1 != null) {
				}
			}
			if (extras.containsKey("FROM_ACTIVITY_CREATE")) {
				Integer fromActivityCreate = getIntent().getExtras().getInt("FROM_ACTIVITY_CREATE");
				// The boxed value is never null here, so from_new depends only on the key being
				// present.
				if (fromActivityCreate != null) {
					from_new = true;
				}
			}
			if (extras.containsKey("DRUGNAME")) {
				drugname = getIntent().getExtras().getInt("DRUGNAME");
				if (drugname != null) {
				}
			}
		}
		mPreview = new CameraPreview(this, mCamera, previewCb, autoFocusCB);
		FrameLayout preview = (FrameLayout) findViewById(R.id.cameraPreview);
		preview.addView(mPreview);

		scanText = (TextView) findViewById(R.id.scanText);

		scanButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startCamera();
			}
		});

		if (barcodeScanned == true) {
			startCamera();
		}

	}

	/**
	 * Prepares another attempt: it re-attaches previewCb, which a decode removes, and restarts
	 * preview and focus.
	 */
	public void startCamera() {

		progress.setVisibility(View.VISIBLE);
		scanButton.setVisibility(View.GONE);
		barcodeScanned = false;
		scanText.setText(getString(R.string.poket_scanner_text));
		mCamera.setPreviewCallback(previewCb);
		mCamera.startPreview();
		previewing = true;
		error_actite = false;
		mCamera.autoFocus(autoFocusCB);

	}

	@Override
	public void onPause() {
		super.onPause();
		releaseCamera();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The camera released in onPause is reopened with a fresh preview.
		if (mCamera == null) {
			mCamera = getCameraInstance();
			FrameLayout preview = (FrameLayout) findViewById(R.id.cameraPreview);
			// The old view is removed so that only the preview bound to the new camera stays in
			// the layout.
			preview.removeView(mPreview);
			mPreview = new CameraPreview(this, mCamera, previewCb, autoFocusCB);
			preview.addView(mPreview);
			previewing = true;
		}
	}

	/**
	 * A safe way to get an instance of the Camera object.
	 */
	public static Camera getCameraInstance() {
		Camera c = null;
		try {
			c = Camera.open(); // attempt to get a Camera instance
		} catch (Exception e) {
			// Camera is not available (in use or does not exist)
		}
		return c; // returns null if camera is unavailable
	}

	private Runnable doAutoFocus = new Runnable() {
		public void run() {
			// Any exception from autoFocus is swallowed so the handler callback cannot crash the
			// activity.
			if (previewing) try {
				mCamera.autoFocus(autoFocusCB);
			} catch (Exception e) {}
		}
	};

	Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {
		public void onPreviewFrame(byte[] data, Camera camera) {
			Camera.Parameters parameters = camera.getParameters();
			Camera.Size size = parameters.getPreviewSize();

			// Y800 is single-channel greyscale, so ZBar reads only the leading luminance bytes of
			// the preview frame.
			Image barcode = new Image(size.width, size.height, "Y800");
			barcode.setData(data);

			int result = scanner.scanImage(barcode);

			// A nonzero result means at least one symbol was decoded; the preview stops so no
			// further frames are scanned.
			if (result != 0) {
				previewing = false;
				mCamera.setPreviewCallback(null);
				mCamera.stopPreview();
				SymbolSet syms = scanner.getResults();
				if (syms.size() != 0) {
					DatabaseDrugModel db_drug = new DatabaseDrugModel();

					// Only the first decoded symbol is used, and its data is read again from a new
					// iterator at each use.
					if (db.checkIfEanExist(syms.iterator().next().getData())) {
						if (from_new) {
							Intent intentMessage = new Intent();
							intentMessage.putExtra("MESSAGE", syms.iterator().next().getData());
							setResult(Activity.RESULT_OK, intentMessage);
							finish();
						} else {
							db_drug = db.getDrugByEan(syms.iterator().next().getData());
							if (db_drug != null) {

								final Intent intent = new Intent(getApplicationContext(), DrugView.class);
								intent.putExtra("DRUG_EAN", syms.iterator().next().getData());
								intent.putExtra("DRUG_EAN_NEW", syms.iterator().next().getData());
								// If the caller passed DRUG or DRUGNAME, the EAN intent goes back
								// as the result; otherwise DrugView is started directly.
								if (drug1 != null) {
									setResult(RESULT_OK, intent);
									finish();
								} else if (drugname != null) {
									setResult(RESULT_OK, intent);
									finish();
								} else {
									startActivity(intent);
									setResult(RESULT_OK);
									finish();
								}

								// finish only schedules closing, so this assignment still runs.
								barcodeScanned = true;
							}
						}
					} else {
						// For an unknown EAN, the shown button lets the user start another scan
						// through startCamera.
						barcodeScanned = false;
						scanButton.setVisibility(View.VISIBLE);
						progress.setVisibility(View.GONE);
						showError();
					}
				}
			}
		}
	};

	Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera camera) {
			// Every focus completion, successful or not, schedules the next attempt one second
			// later.
			autoFocusHandler.postDelayed(doAutoFocus, 1000);
		}
	};

	/**
	 * Detaches previewCb and the surface callback before release so no frame or surface event
	 * reaches the released camera; the null mCamera tells onResume to reopen it.
	 */
	private void releaseCamera() {
		if (mCamera != null) {
			previewing = false;
			mCamera.setPreviewCallback(null);
			mPreview.getHolder().removeCallback(mPreview);
			mCamera.release();
			mCamera = null;
		}
	}

	private void showError() {
		if (!error_actite) {
			SweetAlertDialog boton = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE);
			// The cancel button finishes the activity.
			boton.setTitleText(getString(R.string.poket_scanner_info_title)).setConfirmText(getString(R.string.poket_scanner_info_once_more)).setCancelText(getString(R.string.poket_scanner_info_drug_list))
					.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
						@Override
						public void onClick(SweetAlertDialog sweetAlertDialog) {
							finish();

						}
					}).setContentText(getString(R.string.poket_scanner_info_drug_not_found)).show();
			error_actite = true;
		}
	}
}
