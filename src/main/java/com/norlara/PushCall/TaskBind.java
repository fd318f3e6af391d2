/*
 * Registers this device's push key with the server under the account stored in default shared
 * preferences. In the background, doBind makes a new random password and puts its hash in a JSON
 * body. It PUTs that body to the server's bind endpoint and, if the server answers 401, sends it
 * once more on the connection returned by HttpDigestAuth.tryAuth. Only a 200 answer leads to
 * saving the new password and a bound flag, then calling Utils.activeService. onPostExecute shows
 * a toast for the outcome on the main thread. doBind is static and does network I/O, so it can be
 * called directly but only off the main thread.
 */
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
    /**
     * Sent to the server as push_key. It must not be null, because both doBind and onPostExecute
     * call length() on it.
     */
    private String mPushKey = "";

    public TaskBind(Context con, String pushKey) {
        super();
        mContext = con;
        mPushKey = pushKey;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // Runs on the worker thread; the returned flag becomes the argument of onPostExecute.
        return doBind(mContext, mPushKey);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        Log.d(TAG, "onPostExecute: "+ result);

        // Preferences are read again on the main thread only to decide whether a failure toast is
        // worth showing.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        String accountUsername    =   prefs.getString(mContext.getString(R.string.pref_var__username), "");
        String accountDomain      =   prefs.getString(mContext.getString(R.string.pref_var__domain), "");

        if (result) {
            Toast.makeText(mContext, mContext.getString(R.string.loc__account_bind_ok), Toast.LENGTH_SHORT).show();
        } else {
            // A failure toast appears only when the account is configured. For example, with an
            // empty username doBind never contacts the server, and the failure stays silent.
            if (accountUsername.length() > 0 && accountDomain.length() > 0 && mPushKey.length() > 0){
                Toast.makeText(mContext, mContext.getString(R.string.loc__account_bind_ng), Toast.LENGTH_SHORT).show();
            }
        }
    }

    static boolean doBind(Context context, String pushKey) {
        // A new password is made on every call. It is only persisted after the server answers 200,
        // so a failed bind leaves the stored password unchanged.
        String new_password = UUID.randomUUID().toString();
        String bind_id      = Utils.deviceID(context);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        String username     =   prefs.getString(context.getString(R.string.pref_var__username), "");
        // The currently stored password is what answers a digest challenge; the new password only
        // travels as a hash inside the body.
        String password     =   prefs.getString(context.getString(R.string.pref_var__password), context.getString(R.string.pref_var_default__password));
        String domain       =   prefs.getString(context.getString(R.string.pref_var__domain), "");
        String server       =   prefs.getString(context.getString(R.string.pref_var__server), "");
        String cgiPort      =   prefs.getString(context.getString(R.string.pref_var__cgi_port), context.getString(R.string.pref_var_default__cgi_port));

        String urlString = "";
        boolean success = false;
        String json = "";

        // If any of these four values is empty, success stays false and no request is made.
        if (username.length() > 0 && domain.length() > 0 && server.length() > 0 && pushKey.length() > 0) {
            String new_passwd_hash = HttpDigestAuth.password_hash(username, domain, new_password);
            // An empty hash is treated like missing settings: nothing is sent.
            if (new_passwd_hash.length() > 0) {
                try {
                    JSONObject jObject = new JSONObject();
                    JSONObject extension = new JSONObject();

                    extension.put("realm", domain);
                    extension.put("id", username);
                    extension.put("bind_id", bind_id);
                    extension.put("passwd_hash", new_passwd_hash);
                    extension.put("push_key", pushKey);
                    extension.put("push_type", "fcm");

                    jObject.put("extension", extension);
                    json = jObject.toString();

                    // The host comes from preferences and the path is fixed; the port is applied
                    // later from cgiPort.
                    urlString = "http://" + server + "/fs-control/bind";
                    // At this point success only means the body and URL are ready; the same flag
                    // becomes the final result.
                    success = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        if (success) {
            Log.d(TAG, "doInBackground json="+json);

            HttpURLConnection connection  = null;
            try {
                URL url     =  new URL(urlString);

                if (!cgiPort.equals("80") && !cgiPort.equals("0")) url = new URL(url.getProtocol(), url.getHost(), Integer.parseInt(cgiPort), url.getFile());
                Log.d(TAG, "doInBackground url="+url);

                connection = (HttpURLConnection) url.openConnection();
                // One-second connect and read limits; a timeout surfaces as an IOException and so
                // as a false result.
                connection.setConnectTimeout(1000);
                connection.setReadTimeout(1000);
                connection.addRequestProperty("Content-Type", "application/json");
                connection.setRequestMethod("PUT");
                connection.setDoOutput(true);

                connection.addRequestProperty("Realm", domain);
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(connection.getOutputStream());
                outputStreamWriter.write(json);
                outputStreamWriter.flush();
                outputStreamWriter.close();

                int respCode = connection.getResponseCode();
                // On 401 the stored credentials go to tryAuth. The connection it returns is set up
                // and written exactly like the first one, so the same body is sent twice in all.
                if (respCode == 401) {
                    connection = HttpDigestAuth.tryAuth(connection, username, password);

                    // Check
                    if (null == connection) throw new IOException("tryAuth NG");

                    connection.setConnectTimeout(1000);
                    connection.setReadTimeout(1000);
                    connection.addRequestProperty("Content-Type", "application/json");
                    connection.setRequestMethod("PUT");
                    connection.setDoOutput(true);

                    connection.addRequestProperty("Realm", domain);
                    outputStreamWriter = new OutputStreamWriter(connection.getOutputStream());
                    outputStreamWriter.write(json);
                    outputStreamWriter.flush();
                    outputStreamWriter.close();

                    respCode = connection.getResponseCode();
                }

                // Only 200 counts as bound; any other status, including a second 401, is thrown
                // into the catch below. The response body is read only for logging.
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
                    throw new IOException("response NG");
                }

            } catch (IOException | NumberFormatException e) {
                // Both exception kinds become a plain false result; other runtime exceptions are
                // not caught here.
                Log.d(TAG, "I/O Error: " + e.getMessage());
                success = false;
            } finally {
                // Disconnects whichever connection is current, which may be the one returned by
                // tryAuth.
                if(null != connection) connection.disconnect();
            }
        }

        // post process
        if (success) {
            // save to pref
            editor.putBoolean(context.getString(R.string.pref_var__is_binded), true);
            // The password is replaced only after a 200, so it matches the hash the server
            // accepted; TaskUnbind later authenticates with this stored value.
            editor.putString(context.getString(R.string.pref_var__password), new_password);
            // commit() writes synchronously, so the new values are stored before activeService
            // runs.
            editor.commit();

            // active service
            Utils.activeService(context);
        }

        return success;
    }
}
