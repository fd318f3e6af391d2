package com.norlara.PushCall;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskUpdatePushRatio extends AsyncTask<Void, Void, Boolean> {

    private Context mContext;
    private static final String TAG = "TaskUpdatePushRatio";
    private String mFrom = "";
    private String mTo = "";
    private String mTitle = "";
    private String mWhen = "";

    public TaskUpdatePushRatio(Context con, String from, String to, String title, String when) {
        super();
        mContext = con;
        mFrom = from;
        mTo = to;
        mTitle = title;
        mWhen = when;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return doUpdate(mContext, mFrom, mTo, mTitle, mWhen);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        Log.d(TAG, "onPostExecute: "+ result);
    }

    static boolean doUpdate(Context context, String from, String to, String title, String when) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String domain       =   prefs.getString(context.getString(R.string.pref_var__domain), "");
        String server       =   prefs.getString(context.getString(R.string.pref_var__server), "");
        String cgiPort      =   prefs.getString(context.getString(R.string.pref_var__cgi_port), context.getString(R.string.pref_var_default__cgi_port));
        boolean success = false;
        String json = "";

        if (domain.length() == 0 || server.length() == 0 || from.length() == 0 || to.length() == 0 || when.length() == 0);
        else {
            try {
                JSONObject jObject = new JSONObject();
                JSONObject json_2 = new JSONObject();
                String user_agent = context.getResources().getText(R.string.app_name) + "__" +
                        context.getResources().getText(R.string.release_date) + "__" +
                        Build.MODEL + "__" +
                        Build.VERSION.RELEASE;

                json_2.put("realm",         domain);
                json_2.put("from",          from);
                json_2.put("to",            to);
                json_2.put("type",          "fcm");
                json_2.put("title",         title);
                json_2.put("when",          when);
                json_2.put("user_agent",    user_agent);

                jObject.put("push_ratio", json_2);
                json = jObject.toString();

                success = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (success) {
            Log.d(TAG, "doInBackground json="+json);

            String mUrlString = "http://" + server + "/fs-info/push-ratio";

            HttpURLConnection mConnect  = null;
            try {
                URL mUrl     =  new URL(mUrlString);

                if (!cgiPort.equals("80") && !cgiPort.equals("0")) mUrl = new URL(mUrl.getProtocol(), mUrl.getHost(), Integer.parseInt(cgiPort), mUrl.getFile());
                Log.d(TAG, "doInBackground url="+mUrl);

                mConnect = (HttpURLConnection) mUrl.openConnection();
                mConnect.setConnectTimeout(1000);
                mConnect.setReadTimeout(1000);
                mConnect.addRequestProperty("Content-Type", "application/json");
                mConnect.setRequestMethod("PUT");
                mConnect.setDoOutput(true);

                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(mConnect.getOutputStream());
                outputStreamWriter.write(json);
                outputStreamWriter.flush();
                outputStreamWriter.close();

                int respCode = mConnect.getResponseCode();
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
                } else {
                    throw new IOException("response NG " + respCode);
                }

            } catch (IOException | NumberFormatException e) {
                Log.d(TAG, "I/O Error: " + e.getMessage());
                success = false;
            } finally {
                if(null != mConnect) mConnect.disconnect();
            }
        }

        return success;
    }

}
