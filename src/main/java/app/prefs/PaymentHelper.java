/*
 * Starts a card payment by launching an external payment app through a custom-scheme URL, then
 * reads the reply. startPayment stores the calling activity and either launches the app or offers
 * a market install. launchPaymentApp splits the order string, time-stamps and AES-encrypts three
 * fields, adds a SHA-256 check value and starts the activity for a result. The returned intent
 * must then go to handlePaymentResult. All of this state is static and shared across calls.
 */
package app.prefs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class PaymentHelper {

    /**
     * This value is passed to startActivityForResult and comes back with the reply to the calling
     * activity.
     */
    public static int requestCode = 302;
    public static String payPrice;
    public static String idCode;
    public static String otc;
    public static Activity currentActivity;

    public static String getIdCode() {
        return idCode;
    }

    public static String getOtc() {
        return otc;
    }

    public static void showInstallDialog(final Activity activity) {
        AlertDialog.Builder dlg = new AlertDialog.Builder(activity);
        dlg.setTitle("알림");
        dlg.setMessage("안전한 결제를 위한 앱 설치가 필요합니다.\n모바일결제 통합모듈을 설치하시겠습니까?");
        // A null listener on the negative button only dismisses the dialog.
        dlg.setNegativeButton("취소", null);
        dlg.setPositiveButton("설치", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Uri uri = Uri.parse("market://search?q=pname:com.nice.appcard");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(intent);
            }
        });
        dlg.show();
    }

    public static boolean isCardAppInstalled(Activity activity) {
        PackageManager pm = activity.getPackageManager();
        try {
            // Throws NameNotFoundException when the package is absent, and that is the only path
            // to false.
            pm.getApplicationInfo("com.nice.appcard",
                    PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void startPayment(Activity activity, String orderData) {
        currentActivity = activity;
        if (isCardAppInstalled(currentActivity)) {
            launchPaymentApp(currentActivity, orderData, requestCode);
        } else {
            showInstallDialog(currentActivity);
        }
    }

    public interface PaymentResultListener {
        void onResult(String idCode, String otc);
    }

    public static void handlePaymentResult(Intent receivedIntent, final PaymentResultListener listener) {
        otc = receivedIntent.getStringExtra("OTC");
        String resultMsg = receivedIntent.getStringExtra("resultMsg");
        // Success needs a non-null OTC extra and a resultMsg of "success" in any letter case.
        // Anything else shows the error dialog.
        if (otc != null && resultMsg.equalsIgnoreCase("success")) {

            // run() is called, not start(), so the listener fires synchronously on the calling
            // thread before this method returns. It receives the idCode kept from
            // launchPaymentApp.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    listener.onResult(getIdCode(), getOtc());

                }
            }).run();

        } else {
            // Uses the activity saved by startPayment, so that call must come first.
            AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
            builder.setTitle("결제오류");
            builder.setMessage("결제 중 오류가 발생했습니다\n 다시 시도해 주세요");
            builder.setNegativeButton("확인", null);
            builder.show();
        }
    }

    public static void launchPaymentApp(Activity activity, String orderData, int requestCode) {

        String partnerCd, partnerId, partnerUserId,
                merchantCd, partCheck;

        String convertPartnerId = "";
        String convertMerchantCd = "";
        String convertVanId = "";

        // The order string is pipe-separated and needs at least six fields: 0 id code, 1 partner
        // code, 2 partner id, 3 merchant code, 4 partner user id, 5 price.
        String[] params = orderData.split("\\|");
        partnerCd = params[1];
        partnerId = params[2];
        merchantCd = params[3];
        partnerUserId = params[4];
        payPrice = params[5];
        idCode = params[0];
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        String currentTimeString = CryptoUtil.currentTimeString();
        // The same hhmmss stamp is appended to all three values before encryption. For example,
        // "P01" becomes "P01014501".
        partnerId = partnerId + currentTimeString;
        merchantCd = merchantCd + currentTimeString;
        partnerUserId = partnerUserId + currentTimeString;
        try {
            convertPartnerId = CryptoUtil.encryptUrlParam(partnerId, "YOUR_16_BYTE_KEY");
            convertMerchantCd = CryptoUtil.encryptUrlParam(merchantCd, "YOUR_16_BYTE_KEY");
            convertVanId = CryptoUtil.encryptUrlParam(partnerUserId, "YOUR_16_BYTE_KEY");
        } catch (Exception e) {
            // If one encryption fails, that value and every one after it stay empty, and the URL
            // is still built and sent.
            e.printStackTrace();
        }
        // The check hash uses the partner code followed by the partner id from params[2], without
        // the time stamp.
        partCheck = CryptoUtil.sha256Hex(partnerCd + params[2]);

        String url = "niceappcard://payment?"
                + "partner_cd=" + partnerCd
                + "&partner_id=" + convertPartnerId
                + "&merchant_cd=" + convertMerchantCd
                + "&van_id=" + convertVanId
                + "&pay_order=A&partner_rgb=000000"
                + "&payPrice=" + payPrice
                + "&id_cd=" + idCode
                + "&h=" + partCheck;

        intent.setData(Uri.parse(url));
        activity.startActivityForResult(intent, requestCode);
    }
}
