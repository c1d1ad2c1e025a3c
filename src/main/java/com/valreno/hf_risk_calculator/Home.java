/*
 * Collects four numeric readings from text fields, multiplies the first three and divides by the
 * fourth, and shows the resulting score with a risk band in a results panel. All work happens in
 * the calculate button's click handler, which clears the previous state, validates each field in
 * order, parses the values and formats the output as coloured HTML. The fields of the class act as
 * scratch state that the handler resets and overwrites on every click. hideSoftKeyboard closes the
 * on-screen keyboard before the results panel is shown.
 */
package com.valreno.hf_risk_calculator;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class Home  extends Activity {
    AppCompatButton calc;
    TextView p1 ,rs1, rs2, rs3;
    EditText ip1, ip2, ip3, ip4;
    LinearLayout ly1;
    /**
     * Scratch state for one calculation; the click handler blanks these at the start of every
     * click, so nothing from an earlier run is reused.
     */
    String efText = "", gfrText = "", hbText = "", ntProBnpText = "", score_result = "", HF_risk_score = "";
    Double ef = 0.0, gfr = 0.0, hb = 0.0, ntProBnp = 0.0;
    String jk = "25698.26587489";

    char hh;
    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.home);


        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN) ;


        calc = findViewById(R.id.calc);
        p1 = findViewById(R.id.p1);
        ip1 = findViewById(R.id.ip1);
        ip2 = findViewById(R.id.ip2);
        ip3 = findViewById(R.id.ip3);
        ip4 = findViewById(R.id.ip4);
        rs3 = findViewById(R.id.rs3);
        ly1 = findViewById(R.id.ly1);
        // The results panel stays hidden until a calculation gets all the way through.
        ly1.setVisibility(View.GONE);

       // Html.fromHtml is used so the unit label can show the 2 as a superscript.
       p1.setText(Html.fromHtml("ml/min/1.73m<sup>2</sup>"));
        rs3.setText("");

        calc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding the panel and clearing every value first means a rejected input leaves no
                // stale result on screen.
                ly1.setVisibility(View.GONE);
                HF_risk_score = "";
                efText = "";
                gfrText = "";
                hbText = "";
                ntProBnpText = "";
                score_result = "";
                HF_risk_score = "";
                ef = 0.0;
                gfr = 0.0;
                hb = 0.0;
                ntProBnp = 0.0;
                // Inputs are trimmed so leading or trailing spaces do not count as content or
                // break parsing.
                efText = ip1.getText().toString().trim();
                gfrText = ip2.getText().toString().trim();
                hbText = ip3.getText().toString().trim();
                ntProBnpText = ip4.getText().toString().trim();

                // Count decimal points in each input; more than one is rejected
                int efDots = 0, gfrDots = 0, hbDots = 0, ntProBnpDots = 0;
                // Each loop counts '.' characters in one input. For example, "1.2.3" gives 2 and
                // is rejected before parsing is even tried.
                for (int i = 0; i < efText.length(); i++) {
                    if (efText.charAt(i) == '.') {
                        efDots += 1;
                    }
                }

                for (int i = 0; i < gfrText.length(); i++) {
                    if (gfrText.charAt(i) == '.') {
                        gfrDots += 1;
                    }
                }

                for (int i = 0; i < hbText.length(); i++) {
                    if (hbText.charAt(i) == '.') {
                        hbDots += 1;
                    }
                }

                for (int i = 0; i < ntProBnpText.length(); i++) {
                    if (ntProBnpText.charAt(i) == '.') {
                        ntProBnpDots += 1;
                    }
                }
                // Fields are checked in a fixed order: ef, gfr, hb, then NT-proBNP. Only the first
                // failing field gets an error. If both ip1 and ip2 are empty, only ip1 is marked.
                if (!efText.equals("") && efDots < 2) {
                    if (!gfrText.equals("") && gfrDots < 2) {
                        if (!hbText.equals("") && hbDots < 2) {
                            if (!ntProBnpText.equals("") && ntProBnpDots <2 ) {

                                Log.e("rssss-", "-" + efText + "/" + gfrText + "/" + hbText);
                                rs3.setText("");
                                Log.e("rssss-", "-" + ef + "/" + gfr + "/" + hb);

                                // Text that passes the dot check but is not a number, such as
                                // "12a", fails here instead and triggers the toast.
                                try {
                                    ef = Double.parseDouble(efText);
                                    gfr = Double.parseDouble(gfrText);
                                    hb = Double.parseDouble(hbText);
                                    ntProBnp = Double.parseDouble(ntProBnpText);
                                    // A zero divisor is routed through the same invalid-input
                                    // path, so the division below never divides by zero.
                                    if (ntProBnp == 0) throw new NumberFormatException("NT-proBNP is zero");
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                    Toast.makeText(Home.this, "Invalid inputs", Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                try {
                                    // Worked example: ef 40, gfr 60, hb 12, NT-proBNP 1000 gives
                                    // 40*60*12/1000 = 28.8.
                                    Double result = ef * gfr * hb / ntProBnp;
                                    HF_risk_score = "" + result;

                                    Log.e("HF_risk_score - ", "-" + HF_risk_score);
                                    // The score is turned into text and parsed back, which gives
                                    // the same double. The bands are then checked on that value.
                                    double f= Double.parseDouble(HF_risk_score);
                                    // The bands do not overlap. 5 and 10 fall in Moderate, 50
                                    // falls in Low, and anything above 50 is Minimal. A negative
                                    // or NaN result matches no band and leaves score_result empty.
                                    // The 28.8 example lands in Low Risk.
                                    if (f < 5 && f >= 0) {
                                        score_result = "( High Risk 0-5 )";
                                    }
                                    if (f >= 5 && f <= 10) {
                                        score_result = "( Moderate Risk 5-10 )";
                                    }
                                    if (f <= 50 && f > 10) {
                                        score_result = "( Low Risk 10-50 )";
                                    }
                                    if (f > 50) {
                                        score_result = "( Minimal Risk >50 )";
                                    }
                                    Log.e("score_result-", "-" + score_result);


                                    String paddedScore = " "+HF_risk_score+" ";
                                    rs3.setText("Corvin’s HF risk score (R-hf Score)  = ");
                                    // The label and risk band are drawn in one colour, and the
                                    // score is drawn bold in another, with a space on each side of
                                    // it.
                                    String htmlAsString = "<font color=#830a08>Corvin’s HF risk score (R-hf Score)  = </font> <b><font color=#0a1870>"+paddedScore+"</font></b><font color=#830a08>"+score_result+"</font>";

                                    rs3.setText(Html.fromHtml(htmlAsString));

                                    // The keyboard is closed before the panel is shown, so it does
                                    // not cover the result.
                                    hideSoftKeyboard();
                                    ly1.setVisibility(View.VISIBLE);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(Home.this, "Invalid inputs", Toast.LENGTH_SHORT).show();
                                }


                            } else {

                                // Reached when NT-proBNP is empty or holds two or more dots.
                                ip4.setError("Please enter numeric value");
                            }
                        } else {

                            ip3.setError("Please enter numeric value");
                        }
                    } else {

                        ip2.setError("Please enter numeric value");
                    }
                } else {

                    ip1.setError("Please enter numeric value");
                }





            }
        });

    }


    /**
     * Uses the window token of the view that has focus. If nothing has focus, it does nothing.
     */
    public void hideSoftKeyboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

}
