/*
 * Hosts a WaldWebView that loads the URL passed in the launching intent and answers the page's
 * callbacks. Each callback either works in place (dialogs, contact picker, address and payment
 * screens, brightness, location) or sets redirectPending, orderDone, addressPending, redirectUrl
 * or strStoreId and calls finish. finish turns those fields into a result code and extras for the
 * caller. Child screens started for a result report back through onActivityResult, which passes
 * values to the page as javascript: URLs or passes redirects further up. onResume and onPause pair
 * up shake detection, the foreground listener, location and full brightness.
 */
package co.kr.tordeno.cafedroptop;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.stamp.AppConfig;
import app.prefs.AppPrefs;
import app.prefs.PaymentHelper;
import app.prefs.ShakeDetector;

import co.kr.tordeno.cafedroptop.push.MessagingService;
import co.kr.tordeno.cafedroptop.util.GpsInfo;

import com.waldget.stamp.WaldNDK;

import java.util.ArrayList;

public class ExternalWebViewActivity extends Activity implements WaldWebView.WebCallback, MessagingService.ForegroundListener {
	public WaldWebView webView;
	public Handler handler;
	public ShakeDetector shakeDetector;
	public Vibrator vibrator;
	public GpsInfo gpsInfo = null;
	/**
	 * Read in finish to choose the exit animation: slide down when modal, slide right otherwise.
	 */
	public boolean isModal = false;
	/**
	 * When set, finish returns RESULT_OK, with redirectUrl attached if it is non-null.
	 */
	public boolean orderDone = false;
	/**
	 * Checked first in finish and overrides orderDone and addressPending, giving RESULT_REDIRECT
	 * with redirectUrl.
	 */
	public boolean redirectPending = false;
	/**
	 * Yields RESULT_ADDRESS in finish only when strStoreId is also non-null.
	 */
	public boolean addressPending = false;
	public String redirectUrl = null;

	/**
	 * Holds the window's screenBrightness, where a negative value means no override and the system
	 * setting applies. The original level is put back by onPause and setBrightness.
	 */
	public float beforeBrightness = -1;
	/**
	 * Besides tracking setBrightness, this makes onResume and onPause apply and undo full
	 * brightness on any page, not only the barcode page.
	 */
	public boolean brightnessMax = false;

    public String strStoreId = null;

    /**
     * Custom result codes. Activity uses -1 for RESULT_OK and 0 for RESULT_CANCELED, so 3 and 4 do
     * not collide with them.
     */
    public static int RESULT_REDIRECT = 3;
    public static int RESULT_ADDRESS = 4;

    /**
     * Configured at the start of onCreate, before startStampBarcode uses it to build the
     * shaking-page URL.
     */
    public WaldNDK waldNdk = new WaldNDK();

    public TextView textViewTitle;
	
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_external);

        //NDK
        waldNdk.setTitleUrl(AppConfig.serverUrl);
        waldNdk.setFolderName(AppConfig.webUiPathSegment);
        waldNdk.setVersion(AppConfig.apiBasePath);

		handler = new Handler(getMainLooper());
		webView = findViewById(R.id.externalWebView);

		Intent intent = getIntent();
		// The launching intent must carry external_url, as putUrlExtras sets it, because the next
		// lines call contains on it.
		String url = intent.getStringExtra("external_url");
		intent.getStringExtra("external_title");
		isModal = intent.getBooleanExtra("is_modal", false);

        RelativeLayout topLayout = findViewById(R.id.topView);
        topLayout.setBackgroundColor(Color.parseColor("#C60025"));
        // Only URLs containing "ppcard" show the title bar. The stored HEADER_COLOR must be a
        // string Color.parseColor accepts, or onCreate throws.
        if (url.contains("ppcard")) {
            topLayout.setVisibility(View.VISIBLE);

            textViewTitle = findViewById(R.id.titleTextView);

            textViewTitle.setTextColor(Color.parseColor(AppPrefs.getValue(this, AppPrefs.HEADER_COLOR)));;
            textViewTitle.setText("기프티카드");
        } else topLayout.setVisibility(View.GONE);


        // Runs before rewriteUrl so the first load can already carry coordinates when location
        // permission is granted.
        ensureGps();

		webView.setCallback(this, true);

        // Rewritten before setRootUrl, so the root that openUrl and the redirect branch compare
        // against includes any coordinates.
        url = rewriteUrl(url);
		webView.loadUrl(url);
        webView.setRootUrl(url);

		// Saved before any change so onPause and setBrightness can put the window back to its
		// original level.
		beforeBrightness = getWindow().getAttributes().screenBrightness;

		shakeDetector = new ShakeDetector(this);
		// A shake opens the stamp barcode screen. The detector itself only runs between onResume
		// and onPause.
		shakeDetector.setListener(new ShakeDetector.ShakeListener() {
			@Override
			public void onShake() {
				triggerShake(ExternalWebViewActivity.this);
			}
		});
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
	}
	
	@Override public void onPause() {
		super.onPause();
		shakeDetector.stop();
		MessagingService.setForegroundListener(null);
        if(gpsInfo != null) gpsInfo.stopUsingGps();
		
		// Uses the same condition as onResume, so brightness is restored only where it was raised.
		if(webView.getUrl().contains("/webui_m/main_barcode.php") || brightnessMax) {
			WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
			layoutParams.screenBrightness = beforeBrightness;
			getWindow().setAttributes(layoutParams);
		}
	}
	
	@Override public void onResume() {
		super.onResume();
		shakeDetector.start();
		MessagingService.setForegroundListener(this);
        ensureGps();
        
		if(webView.getUrl().contains("/webui_m/main_barcode.php") || brightnessMax) {
			WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
			layoutParams.screenBrightness = 1.0f;
			getWindow().setAttributes(layoutParams);
		}
	}
	
	public final void startStampBarcode() {
		// Does nothing when already on the shaking page. Stopping the detector first keeps
		// repeated shakes from opening a second screen while this one runs. The child reports back
		// under WEB_LINK_CODE.
		if(!webView.getUrl().contains("stamp_card_shaking.php")) {
			shakeDetector.stop();
			vibrator.vibrate(1000);

			Intent intent = new Intent(getApplicationContext(), BarcodeWebViewActivity.class);
			String userId = AppPrefs.getUserId(this);
			BarcodeWebViewActivity.putExternalExtras(intent, waldNdk.getUrlFromUrl("stamp_card_shaking.php?pid=", AppConfig.appCode, userId), null, true);
			startActivityForResult(intent, MainActivity.WEB_LINK_CODE);
			overridePendingTransition(R.anim.slide_in_down_to_up, R.anim.hold);
		}
	}
	
	/**
	 * On API 23 and up, a missing coarse location grant returns silently. Below that, permission
	 * comes with the install. If location is unavailable, the settings alert is shown and the page
	 * gets no call. Otherwise setLonLat(lon, lat) is posted so loadUrl runs on the view's thread.
	 */
	@Override public void getLonLat() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            int permissionCheck = checkSelfPermission(
                    Manifest.permission.ACCESS_COARSE_LOCATION);

            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                if(gpsInfo == null) gpsInfo = new GpsInfo(getApplicationContext());

                if(gpsInfo.getCanGetLocation()) {
                    gpsInfo.getLocation();
                } else {
                    gpsInfo.showSettingsAlert();
                    return;
                }

                Log.d("test", "lon : " + gpsInfo.getLongitude() + " lat : " + gpsInfo.getLatitude());

                webView.post(new Runnable() { public void run() {
                    webView.loadUrl("javascript:setLonLat('" + gpsInfo.getLongitude() + "', '" + gpsInfo.getLatitude() + "')");
                } });
            }
            else return;
        } else {

            if(gpsInfo == null) gpsInfo = new GpsInfo(getApplicationContext());

            if(gpsInfo.getCanGetLocation()) {
                gpsInfo.getLocation();
            } else {
                gpsInfo.showSettingsAlert();
                return;
            }

            Log.d("test", "lon : " + gpsInfo.getLongitude() + " lat : " + gpsInfo.getLatitude());

            webView.post(new Runnable() { public void run() {
                webView.loadUrl("javascript:setLonLat('" + gpsInfo.getLongitude() + "', '" + gpsInfo.getLatitude() + "')");
            } });
        }
	}

	@Override
	public void setBrightness(String onOff) {
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		if(onOff.equalsIgnoreCase("1") && !brightnessMax) {
			brightnessMax = true;
			layoutParams.screenBrightness = 1.0f;
		} else {
			brightnessMax = false;
			layoutParams.screenBrightness = beforeBrightness;
		}
		getWindow().setAttributes(layoutParams);
		
	}

	@Override
	public void unlinkMember(String url) {}

	@Override
	public void unlinkFinished() {}

	@Override
	public void showSideMenu() {}

	@Override
	public void closeSideMenu() {}

	@Override
	public void clickSideMenu(String pageName) {}
	
	@Override
	public void showContacts() {
		
		// Without READ_CONTACTS, this shows the rationale dialog or asks for the permission, then
		// returns without opening the picker.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int permissionCheck = checkSelfPermission(Manifest.permission.READ_CONTACTS);
			
			if(permissionCheck != PackageManager.PERMISSION_GRANTED) {
				if (shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
					showContactPermissionDialog();
				} else {
					requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, AppConfig.contactsPermissionRequestCode);
				}
				return;
			}
		}

        // Starts a picker through a custom action string, allowing up to 10 recipients.
        Intent intent = new Intent("intent.action.INTERACTION_TOPMENU");
        intent.putExtra("additional", "phone-multi");
        intent.putExtra("maxRecipientCount", 10);
        intent.putExtra("FromMMS", true);
        // The picker result is handled under contactPickerRequestCode in onActivityResult, which
        // expects a "result" list of ';'-separated entries.
        startActivityForResult(intent, AppConfig.contactPickerRequestCode);
	}

 	@Override public void openOrderTarget(String url) {
 		// Opens the payment page as a modal screen under orderRequestCode.
 		Intent intent = new Intent(getApplicationContext(), PayWebViewActivity.class);
 		PayWebViewActivity.putUrlExtra(intent, url);
 		startActivityForResult(intent, AppConfig.orderRequestCode);
 		overridePendingTransition(R.anim.slide_in_down_to_up, R.anim.hold);
 	}

    @Override public void setStoreId(String storeId) {
        strStoreId = storeId;
    }

    /**
     * Leaves through finish with RESULT_ADDRESS carrying the store id, provided storeId is
     * non-null and no redirect or order flag is set.
     */
    @Override public void openOrder(String storeId) {
        strStoreId = storeId;
        addressPending = true;
        finish();
    }

    @Override public void showAddressSearch() {
        Intent intent = new Intent(getApplicationContext(), SearchAddressActivity.class);
        startActivityForResult(intent, AppConfig.searchAddressRequestCode);
        overridePendingTransition(R.anim.slide_in_down_to_up, R.anim.hold);
    }

    @Override public void setAddress() {
        Intent intent = new Intent(getApplicationContext(), SetAddressActivity.class);
        startActivityForResult(intent, MainActivity.SET_ADDRESS_CODE);
        overridePendingTransition(R.anim.slide_in_down_to_up, R.anim.hold);
    }

 	@Override public void reloadPage(String menuId) {
 		// Marks the order done on every call, but closes the screen only for "1". A later close
 		// still returns RESULT_OK.
 		orderDone = true;
 		
 		if(menuId.equalsIgnoreCase("1")) finish();
 	}
 	
	@Override public void closeView() {
		finish();
	}

	@Override public void openUrl(String url) {
		// If the URL has the same root path as the loaded page, the page reloads in place.
		// Otherwise the URL goes to the caller as a RESULT_REDIRECT.
		if(webView.getRootPath().equalsIgnoreCase(webView.stripPath(url))) webView.reload();
		else {
			redirectPending = true;
			redirectUrl = url;
			finish();
		}
	}

	@Override public void openStoreUrl(String host) {
		// Three routes. Order or main pages close with RESULT_OK and the URL. A ppcard.php link
		// from a ppcard_ root closes with RESULT_REDIRECT. Anything else opens a nested, non-modal
		// instance of this activity.
		if (host.contains("order_main.php") || host.contains("webui_m/main")) {
			redirectUrl = host;
			orderDone = true;
			finish();
		} else if(host.contains("ppcard.php") && webView.getRootPath().contains("ppcard_")){
			redirectUrl = host;
			redirectPending = true;
			finish();
		} else {
			 // Posted to the main-looper handler so the activity start runs on the UI thread.
			 handler.post(new Runnable() { public void run() {
					Intent intent = new Intent(getApplicationContext(), ExternalWebViewActivity.class);
					putUrlExtras(intent, host, null, false);

					// Store selection uses its own request code, but onActivityResult treats
					// SEARCH_STORE_CODE and WEB_LINK_CODE alike.
					if(host.contains("store_select"))
						ExternalWebViewActivity.this.startActivityForResult(intent, MainActivity.SEARCH_STORE_CODE);
					else ExternalWebViewActivity.this.startActivityForResult(intent, MainActivity.WEB_LINK_CODE);

					overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.hold);
			 } });
		}
	}
	
	@Override public void openExternalUrl(String url) {}

	@Override public void openInNewView(String url) {
		// Only order.php URLs are acted on, and any other URL is ignored.
		if(url.contains("order.php")) {
			redirectUrl = url;
			orderDone = true;
			finish();
		}
	}

    /**
     * Creates GpsInfo once, with this activity as context, and asks for a location on every call.
     * Without permission gpsInfo can stay null, and rewriteUrl then leaves URLs unchanged.
     */
    public final void ensureGps() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionCheck = checkSelfPermission(
                    Manifest.permission.ACCESS_COARSE_LOCATION);

            if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
                if(gpsInfo == null) gpsInfo = new GpsInfo(this);
            } else
                return;
        } else {
            if(gpsInfo == null) gpsInfo = new GpsInfo(this);
        }

        gpsInfo.getLocation();
    }
	
	@Override public void kakaoLink() {}

    @Override public void logOut() {}

    @Override public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == PaymentHelper.requestCode && resultCode == Activity.RESULT_OK) {
			Log.i("kis", "resultType : "+ intent.getStringExtra("resultType"));
			Log.i("kis", "resultCode : "+ resultCode);

			// The helper calls back with the two payment values, which are escaped and passed to
			// the page's order_payment.
			PaymentHelper.handlePaymentResult(intent, new PaymentHelper.PaymentResultListener() {
				@Override public void onResult( final String idCode, final String otc ) {
					getWebView(ExternalWebViewActivity.this).loadUrl("javascript:order_payment('" + escapeJs(idCode) + "', '" + escapeJs(otc) + "')");
				}
			});

		} else if(requestCode == MainActivity.SET_ADDRESS_CODE && resultCode == RESULT_OK) {
            // The address screen saves its result in AppPrefs, so the page is fed from there and
            // not from the intent.
            showAddressToWeb();
		} else if(requestCode == AppConfig.searchAddressRequestCode && resultCode == RESULT_OK) {
			String address = intent.getExtras().getString(AppConfig.searchAddressKey);
			webView.loadUrl("javascript:get_address('" + escapeJs(address) + "')");
		} else if((requestCode == MainActivity.WEB_LINK_CODE || requestCode == MainActivity.SEARCH_STORE_CODE) && resultCode == RESULT_OK) {
			if(intent == null) {
				webView.reload();
				return;
			}
			
			String url = rewriteUrl(intent.getExtras().getString(MainActivity.RESULT_URL_KEY));
			webView.loadUrl(url);
		} else if((requestCode == MainActivity.WEB_LINK_CODE || requestCode == MainActivity.SEARCH_STORE_CODE) && resultCode == RESULT_REDIRECT) {
			String url = intent.getExtras().getString(MainActivity.RESULT_URL_KEY);
			
			// A redirect for another root is passed one level further up by finishing with
			// RESULT_REDIRECT. Stacked instances keep passing it up until one with a matching root
			// reloads.
			if(!webView.getRootPath().equalsIgnoreCase(webView.stripPath(url))) {
				redirectPending = true;
				redirectUrl = url;
				finish();
			} else webView.reload();

		} else if(requestCode == AppConfig.contactPickerRequestCode && resultCode == Activity.RESULT_OK) {

            // Each picker entry is split on ';' and field 1 is taken as the number. A number with
            // no matching contact is added to the number list but not to the name list.
            Bundle bundle = intent.getExtras();
            ArrayList<String> selected = bundle.getStringArrayList("result");
            Log.i("test", "launchMultiplePhonePicker bundle.toString()= "+selected.toString());

            String strPhoneName = "";
            String strPhoneNumber = "";
            String separator = String.format("%c",24);
            for(String data : selected) {
                String phoneNumber = splitContactField(data, 1);
                if (strPhoneNumber.length() == 0)
                    strPhoneNumber = phoneNumber;
                else strPhoneNumber += separator + phoneNumber;

                // PHONE_NUMBERS_EQUAL matches numbers despite formatting differences. Only the
                // first matching row's name is used.
                Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null, "PHONE_NUMBERS_EQUAL(data1, ?, 0)", new String[]{phoneNumber}, null);

                if (cursor != null && cursor.moveToFirst()
                        && cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) > 0) {

                    String displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    Log.d("test", "displayName : " + displayName);

                    // For two matched picks, the page receives "name1" and "name2" joined by the
                    // separator, and "num1" and "num2" joined the same way.
                    if (strPhoneName.length() == 0)
                        strPhoneName = displayName;
                    else strPhoneName += separator + displayName;
                }

                if (cursor != null) cursor.close();
            }

            // escape backslashes and quotes so names such as O'Neil stay inside the JS string literal
            String escapedName = strPhoneName.replace("\\", "\\\\").replace("'", "\\'");
            String escapedNumber = strPhoneNumber.replace("\\", "\\\\").replace("'", "\\'");
            webView.loadUrl("javascript:setContacts('" + escapedName + "', '" + escapedNumber + "')");
        } else if((requestCode == MainActivity.WEB_LINK_CODE || requestCode == MainActivity.SEARCH_STORE_CODE) && resultCode == ExternalWebViewActivity.RESULT_ADDRESS) {
            // A child that chose a store passes it on through openOrder, which also finishes this
            // screen, so the store id travels up the chain.
            String storeId = intent.getExtras().getString(MainActivity.SEARCH_STORE_KEY);
            openOrder(storeId) ;
		}
		else {
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}
	
	@Override public void finish() {
		Intent intent;
		int resultCode;

		// Checked in order: redirect first, then order done, then a pending store id, and
		// otherwise RESULT_CANCELED. For example, an order_main.php link from openStoreUrl leaves
		// with RESULT_OK and RESULT_URL_KEY set to that link.
		if(!redirectPending) {
			if(orderDone) {
				if(redirectUrl != null) {
					intent = new Intent();
					intent.putExtra(MainActivity.RESULT_URL_KEY, redirectUrl);
					setResult(RESULT_OK, intent);
				} else
					setResult(RESULT_OK);
			} else if(addressPending && strStoreId != null) {
                intent = new Intent();
                intent.putExtra(MainActivity.SEARCH_STORE_KEY, strStoreId);
                setResult(RESULT_ADDRESS, intent);
            }else
				setResult(RESULT_CANCELED);

		} else {
			intent = new Intent();
			intent.putExtra(MainActivity.RESULT_URL_KEY, redirectUrl);
			setResult(RESULT_REDIRECT, intent);
		}

		super.finish();
		// Called after super.finish so the exit animation replaces the default one.
		overridePendingTransition(R.anim.hold, isModal ? R.anim.slide_out_up_to_down : R.anim.slide_out_left_to_right);
	}

    @Override
    public void showAlert(String title, String message) {
        final String finalTitle = title;
        final String finalMessage = message;
        new Thread(new Runnable() {
            public void run() {
                ExternalWebViewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog cannot be cancelled and is built on the UI thread through
                        // runOnUiThread.
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ExternalWebViewActivity.this, R.style.MyAlertDialogStyle);

                        alertDialogBuilder.setTitle(finalTitle);
                        // set dialog message
                        alertDialogBuilder
                                .setMessage(finalMessage)
                                .setCancelable(false)
                                .setPositiveButton("확인",new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,int id) {
                                        // if this button is clicked, just close
                                        // the dialog box and do nothing.
                                        dialog.dismiss();

                                        finalTitle.startsWith("[");

                                    }
                                });

                        // create alert dialog
                        AlertDialog alertDialog = alertDialogBuilder.create();

                        // show alert
                        alertDialog.show();
                    }
                });
            }
        }).start();
    }

    public final void showAddressToWeb() {
        String address = AppPrefs.getValue(getApplicationContext(), AppPrefs.ADDRESS);
        String addressDetail = AppPrefs.getValue(getApplicationContext(), AppPrefs.ADDRESS_DETAIL);
        String postCode = AppPrefs.getValue(getApplicationContext(), AppPrefs.POSTCODE);
        if (postCode == null) postCode = "";
        String contact = AppPrefs.getValue(getApplicationContext(), AppPrefs.CONTACT);

        // Sent only when both address parts exist or a contact exists. A null postcode becomes an
        // empty string, while other nulls pass through escapeJs and String.format prints them as
        // "null".
        if ((address != null && addressDetail != null) || (contact != null))
            webView.loadUrl(String.format("javascript:viewAddr('%s', '%s','%s','%s','1')", escapeJs(address), escapeJs(addressDetail), escapeJs(contact), escapeJs(postCode)));
    }

    private static String escapeJs(String value) {
        if (value == null) return null;
        // Backslashes are escaped first so the ones added for quotes and line breaks are not
        // doubled. For example, it's becomes it\'s.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    public void clickHome(View view) {
        // Sends "main.php" up the chain as a redirect, and each caller compares it with its own
        // root.
        redirectUrl = "main.php";
        redirectPending = true;
        finish();
    }

    public void clickBack(View view) {
	    // The result still follows whatever flags the page set earlier.
	    finish();
    }

	@Override
    public String rewriteUrl(String url) {
        // Skipped when there is no GpsInfo, location is off, or "lon=" is already present. For
        // example, "a.php" becomes "a.php?lon=X&lat=Y".
        if(gpsInfo != null && gpsInfo.getCanGetLocation() && !url.contains("lon="))
        {
            // Any URL that already has a '?' gets the coordinates as further parameters.
            if(url.contains("?")) url += "&lon=";
            else url += "?lon=";

            url += gpsInfo.getLongitude() + "&lat=" + gpsInfo.getLatitude();
        }

        Log.e("test", "attachLonLat : " + url);

        return url;
    }

    public String splitContactField(String line, int idx) {
        // Throws ArrayIndexOutOfBoundsException when the line has fewer than idx+1 fields, and
        // String.split drops trailing empty fields.
        return line.split(";")[idx];
    }

    public void showContactPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("연락처 권한 설정");
        builder.setMessage("연락처 접근권한이 없습니다. 접근권한을 허용을 위해 설정창으로 가시겠습니까?");
        builder.setPositiveButton(getResources().getString(android.R.string.yes),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Opens this app's system settings page, where the user can grant the contacts
                // permission by hand.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package",getPackageName(),null);
                intent.setData(uri);
                startActivity(intent);
            }
        });
        builder.setNegativeButton(getResources().getString(android.R.string.no),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        builder.show();
    }

    public static WaldWebView getWebView(ExternalWebViewActivity activity) {
        return activity.webView;
    }

    public static void triggerShake(ExternalWebViewActivity activity) {
        activity.startStampBarcode();
    }

    /**
     * The keys match those read in onCreate. A missing url makes onCreate throw.
     */
    public static void putUrlExtras(Intent intent, String url, String title, boolean isModal) {
        intent.putExtra("external_url", url);
        intent.putExtra("external_title", title);
        intent.putExtra("is_modal", isModal);
    }

    /**
     * Can return null until ensureGps or getLonLat has created the instance.
     */
    public static GpsInfo getGpsInfo(ExternalWebViewActivity activity) {
        return activity.gpsInfo;
    }
}
