/*
 * Gates the calculator behind a terms screen. On first launch it checks connectivity, fetches the
 * terms from a server in the background, shows them as HTML and reveals an accept button. Tapping
 * accept stores a flag in the default shared preferences and opens Home. On later launches that
 * flag skips the fetch and starts Home straight away. Network failures lead to a blocking dialog
 * whose OK button re-checks connectivity and retries the fetch. Between the background task and
 * showList, the fetched text is passed through myJSON.
 */
package com.valreno.hf_risk_calculator;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    AppCompatButton accept;


    /**
     * myJSON holds the raw server response. It is null when the fetch failed, and showList treats
     * that as a network error.
     */
    String uname, pwd, myJSON = "";
    TextView loginmsg, terms;
    public Dialog mDialog;
    EditText passwordInput, usernameInput;
 JSONArray results = null;
    private static final String TAG_RESULTS = "result";
    /**
     * The base URL can be overridden with the "calcserver" system property. "login.php" is
     * appended to it when fetching.
     */
    String serverUrl = System.getProperty("calcserver", "http://calcserver.example/android_json/");
   String  id = "", userMail = "", termsHtml = "";
    Boolean status = false;
    SharedPreferences   sp;
    SharedPreferences.Editor ed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);

        sp   = PreferenceManager.getDefaultSharedPreferences(this);
        ed   = sp.edit();

        // The stored value equals "Aaccept" only after the user has tapped accept on an earlier
        // run.
        String accepted = sp.getString("Aaccept", "").trim();
        if (accepted.equals("Aaccept")) {


            // Starting Home does not end onCreate. The views are still looked up and the listener
            // is still set, but the check below skips the network fetch.
            startActivity(new Intent(MainActivity.this, Home.class));
        }

        accept = findViewById(R.id.accept);
        // The accept button stays hidden until showList has shown the terms, so the user cannot
        // accept terms that never loaded.
        accept.setVisibility(View.GONE);
        terms = findViewById(R.id.terms);

        if (!accepted.equals("Aaccept")) {

            status = isInternetOn();
            if (!status) {

                showNetworkDialog("Network unavailable....");
            } else {

               getData();
            }
        }
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes synchronously, so the flag is saved before Home opens and the next
                // launch skips the terms screen.
                ed.putString("Aaccept", "Aaccept");
                ed.commit();
                Intent l = new Intent(MainActivity.this, Home.class);
                startActivity(l);


            }
        });

    }

    /**
     * Runs on the UI thread after the fetch. It expects an object whose "result" array holds, as
     * its first element, an object with a "details" HTML string. A null response or any JSON
     * mismatch leads to the network dialog.
     */
    protected void showList() {
        try {
            if (myJSON != null) {
                Log.e("parssssssssssssr", myJSON + "Error converting result ");
               JSONObject jsonObj = new JSONObject(myJSON);
                results = jsonObj.getJSONArray(TAG_RESULTS);
                // getJSONObject(0) throws JSONException when the array is empty, so an empty
                // result also ends in the network dialog.
                JSONObject termsEntry = results. getJSONObject(0);
                termsHtml = termsEntry.getString("details");
                terms.setText(Html.fromHtml(termsHtml));
                accept.setVisibility(View.VISIBLE);

            } else {
                showNetworkDialog("Network unavailable....");
            }
        } catch (JSONException e) {
            Log.e("jsn1 Error", "Error converting result " + e.toString());
            e.printStackTrace();
            showNetworkDialog("Network unavailable....");
        }
    }


    /**
     * Each call creates and starts a new background task. The UI-thread hooks show a blocking
     * progress dialog before the request and close it afterwards.
     */
    public void getData() {
        class GetDataJSON extends AsyncTask<String, Void, String> {


            @Override
            protected void onPreExecute() {
                // The dialog cannot be cancelled by back or by touching outside it, so it blocks
                // input until onPostExecute cancels it.
                mDialog = new Dialog(MainActivity.this);
                mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                mDialog.setContentView(R.layout.progressdialog);
                mDialog.setCancelable(false);
                mDialog.setCanceledOnTouchOutside(false);
                mDialog.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
                TextView loadingText = mDialog.findViewById(R.id.txtt);
                loadingText.setText("Loading...");

                mDialog.show();
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) {


                // result stays null unless the whole response body is read, so any failure reaches
                // onPostExecute as null.
                String result = null;
                HttpClient httpclient = new DefaultHttpClient(new BasicHttpParams());

                Log.e("///////------////", serverUrl + "login.php");
                // The POST is sent with a JSON content type but no body.
                HttpPost httppost = new HttpPost(serverUrl + "login.php");
                httppost.setHeader("Content-type", "application/json");

                InputStream inputStream = null;
                try {

                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity entity = response.getEntity();

                    inputStream = entity.getContent();
                    try {
                        // The body is read line by line, and each line gets a newline back, so the
                        // text keeps its line structure.
                        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"), 8);
                        StringBuilder sb = new StringBuilder();

                        String line = null;
                        while ((line = reader.readLine()) != null) {
                            sb.append(line + "\n");

                        }
                        result = sb.toString();


                    } catch (Exception e) {

                        Log.e("Buffer Error", "Error converting result " + e.toString());

                    }

                } catch (Exception e) {
                    Log.e("parse2 Error", "Error converting result " + e.toString());

                } finally {
                    try {
                        // The stream is closed whether reading succeeded or not. An error while
                        // closing is ignored.
                        if (inputStream != null)
                            inputStream.close();
                    } catch (Exception ignored) {
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {

                // Storing the result in the field is how showList gets the response.
                myJSON = result;

                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.cancel();

                }

                showList();


            }

        }

        new GetDataJSON().execute();
    }
    /**
     * Returns true when either the mobile or the Wi-Fi network is connected or connecting. Every
     * other case returns false.
     */
    public final boolean isInternetOn() {
        ConnectivityManager connec = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        if (state(connec, ConnectivityManager.TYPE_MOBILE) == NetworkInfo.State.CONNECTED ||
                state(connec, ConnectivityManager.TYPE_MOBILE) == NetworkInfo.State.CONNECTING ||
                state(connec, ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.CONNECTING ||
                state(connec, ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.CONNECTED) {
            return true;
        } else if (state(connec, ConnectivityManager.TYPE_MOBILE) == NetworkInfo.State.DISCONNECTED ||
                state(connec, ConnectivityManager.TYPE_WIFI) == NetworkInfo.State.DISCONNECTED) {
            return false;
        }
        return false;
    }

    /**
     * A null NetworkInfo, for example on a device without that network type, is treated as
     * DISCONNECTED, so the checks above never dereference null.
     */
    NetworkInfo.State state(ConnectivityManager connec, int type) {
        NetworkInfo info = connec.getNetworkInfo(type);
        return info == null ? NetworkInfo.State.DISCONNECTED : info.getState();
    }

    /**
     * Shows a dialog that cannot be cancelled, so the OK button is the only way out of it.
     */
    public  void showNetworkDialog(String message) {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.networkdialog);
        dialog.setCancelable(false);

        TextView networkText = dialog.findViewById(R.id.netwrkstext);
        TextView okButton = dialog.findViewById(R.id.networkButtonOK);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If there is still no connection, this dialog is replaced by a new one, so the
                // user keeps seeing it until the network returns. Once it does, the fetch is
                // started again.
                status = isInternetOn();
                if (status == false) {
                    dialog.dismiss();
                    showNetworkDialog("");
                } else {
                    getData();
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }


}
