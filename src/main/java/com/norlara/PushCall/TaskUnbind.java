/*
 * Removes the account's binding on the server. onPreExecute copies the account settings from
 * default shared preferences on the main thread. doInBackground sends a DELETE for that domain and
 * username, retrying once through HttpDigestAuth.tryAuth when the server answers 401. On a 200
 * answer it also deletes the Firebase instance ID. The result goes to an optional
 * OnResultListener, and no preferences are changed here.
 */
package com.norlara.PushCall;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class TaskUnbind extends AsyncTask<Void, Void, Boolean> {
    /**
     * These fields are filled in onPreExecute and read in doInBackground. The task must be started
     * with execute() so that the hook runs first; otherwise mUsername is still null and
     * doInBackground throws.
     */
    private Context mContext = null;
    private String mUsername = null;
    private String mPassword = null;
    private String mDomain = null;
    private String mServer = null;
    private String mCgiPort = null;
    private OnResultListener mOnResultListener = null;
    private static final String TAG = "TaskUnbind";

    public TaskUnbind(Context con, OnResultListener l) {
        super();
        mContext = con;
        mOnResultListener = l;
    }

    protected void onPreExecute() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        mUsername = prefs.getString(mContext.getString(R.string.pref_var__username), "");
        // The password is only needed if the server challenges with 401.
        mPassword = prefs.getString(mContext.getString(R.string.pref_var__password), mContext.getString(R.string.pref_var_default__password));
        mDomain = prefs.getString(mContext.getString(R.string.pref_var__domain), "");
        mServer = prefs.getString(mContext.getString(R.string.pref_var__server), "");
        mCgiPort = prefs.getString(mContext.getString(R.string.pref_var__cgi_port), mContext.getString(R.string.pref_var_default__cgi_port));

        Log.d(TAG, "onPreExecute username=" + mUsername + " domain=" + mDomain + " server=" + mServer + " cgiport=" + mCgiPort);
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        boolean success = false;

        // With any of the three values empty, false is returned without any network access.
        if (mUsername.length() > 0 && mDomain.length() > 0 && mServer.length() > 0) {
            // The flag is optimistic here; the catch below is what resets it to false.
            success = true;

            // web setup
            String urlString = "";
            HttpURLConnection connection  = null;
            try {
                urlString="http://" + mServer + "/fs-control/bind/" + mDomain + "/" + mUsername;
                URL url = new URL(urlString);

                // Same port rule as binding: "80" or "0" keeps the default port, any other number
                // replaces it, and a non-numeric value is caught as failure.
                if (!mCgiPort.equals("80") && !mCgiPort.equals("0")) url = new URL(url.getProtocol(), url.getHost(), Integer.parseInt(mCgiPort), url.getFile());
                Log.d(TAG, "doInBackground url=" + url);

                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(1000);
                connection.setReadTimeout(1000);
                connection.setRequestMethod("DELETE");

                connection.addRequestProperty("Realm", mDomain);
                // There is no request body; getResponseCode is what sends the DELETE.
                int respCode = connection.getResponseCode();
                if (respCode == 401) {
                    // The retried request repeats the method and Realm header on the connection
                    // tryAuth returns. A null return is turned into an IOException so it is
                    // handled as failure.
                    connection = HttpDigestAuth.tryAuth(connection, mUsername, mPassword);

                    // Check
                    if (null == connection) throw new IOException("tryAuth NG");

                    connection.setConnectTimeout(1000);
                    connection.setReadTimeout(1000);
                    connection.setRequestMethod("DELETE");

                    connection.addRequestProperty("Realm", mDomain);
                    respCode = connection.getResponseCode();
                }

                // Only 200 counts; anything else, including a second 401, becomes failure.
                if (respCode == 200) {
                    String line;
                    BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String result;
                    while ((line = br.readLine()) != null) {
                        Log.d(TAG, line);
                        sb.append(line);
                    }
                    br.close();
                    result = sb.toString();
                    Log.d(TAG, "Get result=" + result);

                    // delete fcm token
                    try {
                        // deleteInstanceId blocks and may throw IOException. Its failure is only
                        // logged and does not change the result, which already reflects the
                        // server's 200.
                        FirebaseInstanceId.getInstance().deleteInstanceId();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.d(TAG, "deleteInstanceId exception");
                    }
                } else {
                    throw new IOException("response NG");
                }

            } catch (IOException | NumberFormatException e) {
                // Exceptions end as a false result passed to the listener.
                Log.d(TAG, "I/O Error: " + e.getMessage());
                success = false;
            } finally {
                if (null != connection) connection.disconnect();
            }
        }

        return success;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        Log.d(TAG, "onPostExecute: "+ result);

        // The listener may be null. result is true only when the server answered 200.
        if (mOnResultListener != null) mOnResultListener.onResult(TaskUnbind.this, mContext, result);
    }

    public interface OnResultListener{
        void onResult(TaskUnbind obj, Context con, boolean result);
    }

}
