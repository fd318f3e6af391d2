package com.norlara.PushCall;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class TaskBind extends AsyncTask<Void, Void, Boolean> {

    private Context mContext;
    private static final String TAG = "TaskBind";
    private String mPushKey = "";

    public TaskBind(Context con, String pushKey) {
        super();
        mContext = con;
        mPushKey = pushKey;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return doBind(mContext, mPushKey);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        Log.d(TAG, "onPostExecute: "+ result);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        String accountUsername    =   prefs.getString(mContext.getString(R.string.pref_var__username), "");
        String accountDomain      =   prefs.getString(mContext.getString(R.string.pref_var__domain), "");

        if (result) {
            Toast.makeText(mContext, mContext.getString(R.string.loc__account_bind_ok), Toast.LENGTH_SHORT).show();
        } else {
            if (accountUsername.length() > 0 && accountDomain.length() > 0 && mPushKey.length() > 0){
                Toast.makeText(mContext, mContext.getString(R.string.loc__account_bind_ng), Toast.LENGTH_SHORT).show();
            }
        }
    }

    static boolean doBind(Context context, String pushKey) {
        String new_password = UUID.randomUUID().toString();
        String bind_id      = Utils.deviceID(context);
        String push_key     = pushKey;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        String username     =   prefs.getString(context.getString(R.string.pref_var__username), "");
        String password     =   prefs.getString(context.getString(R.string.pref_var__password), context.getString(R.string.pref_var_default__password));
        String domain       =   prefs.getString(context.getString(R.string.pref_var__domain), "");
        String server       =   prefs.getString(context.getString(R.string.pref_var__server), "");
        String cgiPort      =   prefs.getString(context.getString(R.string.pref_var__cgi_port), context.getString(R.string.pref_var_default__cgi_port));

        String mUrlString = "";
        boolean success = false;
        String json = "";

        if (username.length() == 0 || domain.length() == 0 || server.length() == 0 || push_key.length() == 0);
        else {
            String new_passwd_hash = HttpDigestAuth.password_hash(username, domain, new_password);
            if (new_passwd_hash.length() > 0) {
                JSONObject jObject = null;
                try {
                    jObject = new JSONObject();
                    JSONObject json_2 = new JSONObject();

                    json_2.put("realm", domain);
                    json_2.put("id", username);
                    json_2.put("bind_id", bind_id);
                    json_2.put("passwd_hash", new_passwd_hash);
                    json_2.put("push_key", push_key);
                    json_2.put("push_type", "fcm");

                    jObject.put("extension", json_2);
                    json = jObject.toString();

                    mUrlString = "http://" + server + "/fs-control/bind";
                    success = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        if (success) {
            Log.d(TAG, "doInBackground json="+json);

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

                mConnect.addRequestProperty("Realm", domain);
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(mConnect.getOutputStream());
                outputStreamWriter.write(json);
                outputStreamWriter.flush();
                outputStreamWriter.close();

                int respCode = mConnect.getResponseCode();
                if (respCode == 401) {
                    mConnect = HttpDigestAuth.tryAuth(mConnect, username, password);

                    // Check
                    if (null == mConnect) throw new IOException("tryAuth NG");

                    mConnect.setConnectTimeout(1000);
                    mConnect.setReadTimeout(1000);
                    mConnect.addRequestProperty("Content-Type", "application/json");
                    mConnect.setRequestMethod("PUT");
                    mConnect.setDoOutput(true);

                    mConnect.addRequestProperty("Realm", domain);
                    outputStreamWriter = new OutputStreamWriter(mConnect.getOutputStream());
                    outputStreamWriter.write(json);
                    outputStreamWriter.flush();
                    outputStreamWriter.close();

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
                } else {
                    throw new IOException("response NG");
                }

            } catch (IOException | NumberFormatException e) {
                Log.d(TAG, "I/O Error: " + e.getMessage());
                success = false;
            } finally {
                if(null != mConnect) mConnect.disconnect();
            }
        }

        // post process
        if (success) {
            // save to pref
            editor.putBoolean(context.getString(R.string.pref_var__is_binded), true);
            editor.putString(context.getString(R.string.pref_var__password), new_password);
            editor.commit();

            // active service
            Utils.activeService(context);
        }

        return success;
    }
}
