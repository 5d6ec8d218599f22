/*
 * Handles an install-referrer broadcast by reading the "referrer" extra, splitting out an ad name
 * and a kp value, and passing kp to a SendKP background task only when the ad name is "kimia".
 * That task appends the URL-encoded kp to KimiaUrl, sends a GET, and returns the HTTP status code,
 * or -1 on any exception.
 */
package com.BriveNor.Plugin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class InstallReferrerReceiver extends BroadcastReceiver {
    /**
     * kp is appended straight after "kp=", so this string must end with that query parameter.
     */
    String KimiaUrl = "http://tracker.example/conversion_get/pixel.jpg?kp=";
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrerString = intent.getStringExtra("referrer");
        if (referrerString == null) {
            return;
        }
        Log.d("HYRef","**************");

        Log.d("HYRef",referrerString);

        // The ad name is the first value (up to '&'), the kp is everything after the second '='
        // At most three pieces, so a kp that itself contains '=' stays whole.
        // Example: "x=kimia&kp=a=b" gives ["x","kimia&kp","a=b"].
        String[] pieces = referrerString.split("=", 3);
        if(pieces.length >= 3) {
            String[] adNameAndKey = pieces[1].split("&");

            // An '&' is needed in the second piece; continuing the example, "kimia&kp" splits to
            // ["kimia","kp"], so adName is "kimia" and kp is "a=b".
            if (adNameAndKey.length > 1) {
                String adName = adNameAndKey[0];
                String kp = pieces[2];

                Log.d("HYRef", "AdName: " + adName);
                Log.d("HYRef", "Kp: " + kp);

                if (adName.equals("kimia")) {
                    Log.d("HYRef", "Enviamos: " );
                    // onReceive runs on the main thread, where network calls throw, so the request
                    // goes through doInBackground instead.
                    new SendKP().execute(kp);
                }else{
                    Log.d("HYRef", "No Enviamos: " );
                }

            }
        }


        Log.d("HYRef","**************");
    }
    public class SendKP extends AsyncTask<String, Integer, Integer> {

        @Override
        protected Integer doInBackground(String... kp) {

            int result;
            try {
                // Encoding keeps '=' or '&' inside kp from splitting the query; "a=b" is sent as
                // "a%3Db".
                URL myurl = new URL(KimiaUrl+URLEncoder.encode(kp[0], "UTF-8"));
                HttpURLConnection con = (HttpURLConnection) myurl.openConnection();

                con.setRequestMethod("GET");
                // This call sends the request and blocks until the status line arrives.
                result = con.getResponseCode();
                con.disconnect();

                Log.d("HYRef","Response Code: "+result);

            }catch (Exception ex){
                // A malformed URL or network error ends here as -1 instead of propagating.
                result = -1;
                Log.d("HYRef","Error: "+ex);
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer res) {

        }
    }
}
