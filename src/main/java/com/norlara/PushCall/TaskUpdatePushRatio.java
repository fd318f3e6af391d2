/*
 * Reports a push record to the server's push-ratio endpoint. doUpdate builds a JSON push_ratio
 * object from the from, to, title and when values, the realm taken from preferences, and a
 * user_agent made from app and device details. It PUTs this object once to /fs-info/push-ratio,
 * with no digest authentication and no retry. Any status other than 200 counts as failure.
 * onPostExecute only logs the result, and doUpdate, being static, can also be called directly from
 * a background thread.
 */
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
    /**
     * doUpdate calls length() on from, to and when, so these must not be null; title is not
     * checked.
     */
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

    /**
     * Only domain, server and cgiPort are read from preferences; no account credentials are used
     * here.
     */
    static boolean doUpdate(Context context, String from, String to, String title, String when) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String domain       =   prefs.getString(context.getString(R.string.pref_var__domain), "");
        String server       =   prefs.getString(context.getString(R.string.pref_var__server), "");
        String cgiPort      =   prefs.getString(context.getString(R.string.pref_var__cgi_port), context.getString(R.string.pref_var_default__cgi_port));
        boolean success = false;
        String json = "";

        // title is the one field not required to be non-empty; an empty title is still sent.
        if (domain.length() > 0 && server.length() > 0 && from.length() > 0 && to.length() > 0 && when.length() > 0) {
            try {
                JSONObject jObject = new JSONObject();
                JSONObject pushRatio = new JSONObject();
                // Four parts joined by "__": app name, the release_date string, device model and
                // Android release, giving a value shaped like A__R__M__V.
                String user_agent = context.getResources().getText(R.string.app_name) + "__" +
                        context.getResources().getText(R.string.release_date) + "__" +
                        Build.MODEL + "__" +
                        Build.VERSION.RELEASE;

                pushRatio.put("realm",         domain);
                pushRatio.put("from",          from);
                pushRatio.put("to",            to);
                pushRatio.put("type",          "fcm");
                pushRatio.put("title",         title);
                pushRatio.put("when",          when);
                pushRatio.put("user_agent",    user_agent);

                jObject.put("push_ratio", pushRatio);
                json = jObject.toString();

                // success here only means the body was built; it is reused as the request's
                // outcome.
                success = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (success) {
            Log.d(TAG, "doInBackground json="+json);

            String urlString = "http://" + server + "/fs-info/push-ratio";

            HttpURLConnection connection  = null;
            try {
                URL url     =  new URL(urlString);

                // The port rule matches the bind tasks: "80" or "0" keeps the default port, other
                // numbers replace it, and non-numeric text is caught as failure.
                if (!cgiPort.equals("80") && !cgiPort.equals("0")) url = new URL(url.getProtocol(), url.getHost(), Integer.parseInt(cgiPort), url.getFile());
                Log.d(TAG, "doInBackground url="+url);

                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(1000);
                connection.setReadTimeout(1000);
                connection.addRequestProperty("Content-Type", "application/json");
                connection.setRequestMethod("PUT");
                connection.setDoOutput(true);

                // Writing the body and closing the writer come before getResponseCode, which then
                // reads the server's status.
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(connection.getOutputStream());
                outputStreamWriter.write(json);
                outputStreamWriter.flush();
                outputStreamWriter.close();

                // There is no 401 branch, so a challenge from the server falls into the else and
                // fails.
                int respCode = connection.getResponseCode();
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
                } else {
                    // The status code is added to the message so the catch's log shows which
                    // answer caused the failure.
                    throw new IOException("response NG " + respCode);
                }

            } catch (IOException | NumberFormatException e) {
                // IOException and NumberFormatException both end as false; onPostExecute only logs
                // it.
                Log.d(TAG, "I/O Error: " + e.getMessage());
                success = false;
            } finally {
                if(null != connection) connection.disconnect();
            }
        }

        // true only when the body was built and the server answered 200.
        return success;
    }

}
