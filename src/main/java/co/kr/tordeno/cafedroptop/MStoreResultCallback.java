package co.kr.tordeno.cafedroptop;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.waldget.stamp.util.ServerUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the store lookup: result 200 opens the brand's main screen, any other code or reply
 * opens the default main screen.
 */
public class MStoreResultCallback implements ServerUtil.ResultInterface {
    public final MStoreCheckRunnable checkRunnable;

    public MStoreResultCallback(MStoreCheckRunnable _checkRunnable)
    {
        checkRunnable = _checkRunnable;
    }

    @Override
    public void callbackResult(String result) {
        result = result.trim();
        Log.e("test", "getIsMStore : " + result);

        JSONObject rs = null;

        try {
            rs = new JSONObject(result);
            if(rs.getInt("result") == 200){
                String brand = rs.getString("brand");

                // Goes through a new thread and then back to the UI thread to start the activity.
                new Thread(new BrandStartRunnable(MStoreResultCallback.this, brand)).start();
            }else{
                // This runs on whatever thread ServerUtil calls back on.
                Intent intent = new Intent(checkRunnable.activity, MainActivity.class);

                Bundle bundle = checkRunnable.activity.getIntent().getExtras();

                if (bundle != null) {
                    intent.putExtras(bundle);
                }

                checkRunnable.activity.startActivity(intent);

                checkRunnable.activity.finish();
            }
        } catch (JSONException e) {
            // A reply that can't be read, or lacks the brand, opens the default main screen as any
            // other result code does.
            e.printStackTrace();
            callbackResult("{\"result\":0}");
        }
    }
}
