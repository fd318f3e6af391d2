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
        mPassword = prefs.getString(mContext.getString(R.string.pref_var__password), mContext.getString(R.string.pref_var_default__password));
        mDomain = prefs.getString(mContext.getString(R.string.pref_var__domain), "");
        mServer = prefs.getString(mContext.getString(R.string.pref_var__server), "");
        mCgiPort = prefs.getString(mContext.getString(R.string.pref_var__cgi_port), mContext.getString(R.string.pref_var_default__cgi_port));

        Log.d(TAG, "onPreExecute username=" + mUsername + " domain=" + mDomain + " server=" + mServer + " cgiport=" + mCgiPort);
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        boolean success = false;

        if (mUsername.length() == 0 || mDomain.length() == 0 || mServer.length() == 0) ;
        else {
            success = true;

            // web setup
            String mUrlString = "";
            HttpURLConnection mConnect  = null;
            try {
                mUrlString="http://" + mServer + "/fs-control/bind/" + mDomain + "/" + mUsername;
                URL mUrl = new URL(mUrlString);

                if (!mCgiPort.equals("80") && !mCgiPort.equals("0")) mUrl = new URL(mUrl.getProtocol(), mUrl.getHost(), Integer.parseInt(mCgiPort), mUrl.getFile());
                Log.d(TAG, "doInBackground url=" + mUrl);

                mConnect = (HttpURLConnection) mUrl.openConnection();
                mConnect.setConnectTimeout(1000);
                mConnect.setReadTimeout(1000);
                mConnect.setRequestMethod("DELETE");

                mConnect.addRequestProperty("Realm", mDomain);
                int respCode = mConnect.getResponseCode();
                if (respCode == 401) {
                    mConnect = HttpDigestAuth.tryAuth(mConnect, mUsername, mPassword);

                    // Check
                    if (null == mConnect) throw new IOException("tryAuth NG");

                    mConnect.setConnectTimeout(1000);
                    mConnect.setReadTimeout(1000);
                    mConnect.setRequestMethod("DELETE");

                    mConnect.addRequestProperty("Realm", mDomain);
                    respCode = mConnect.getResponseCode();
                }

                if (respCode == 200) {
                    String line;
                    BufferedReader br = new BufferedReader(new InputStreamReader(mConnect.getInputStream()));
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
                        FirebaseInstanceId.getInstance().deleteInstanceId();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.d(TAG, "deleteInstanceId exception");
                    }
                } else {
                    throw new IOException("response NG");
                }

            } catch (IOException | NumberFormatException e) {
                Log.d(TAG, "I/O Error: " + e.getMessage());
                success = false;
            } finally {
                if (null != mConnect) mConnect.disconnect();
            }
        }

        return success;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        Log.d(TAG, "onPostExecute: "+ result);

        if (mOnResultListener != null) mOnResultListener.onResult(TaskUnbind.this, mContext, result);
    }

    public interface OnResultListener{
        void onResult(TaskUnbind obj, Context con, boolean result);
    }

}
