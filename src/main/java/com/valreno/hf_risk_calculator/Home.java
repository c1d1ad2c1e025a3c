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
    AppCompatButton Calc;
    TextView p1 ,rs1, rs2, rs3;
    EditText ip1, ip2, ip3, ip4;
    LinearLayout ly1;
    String eFs = "", gfr = "", hbs = "", nts = "", score_result = "", HF_risk_score = "";
    Double EFs = 0.0, Gfr = 0.0, Hbs = 0.0, Nts = 0.0;
    String jk = "25698.26587489";

    char hh;
    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.home);


        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN) ;


        Calc = (AppCompatButton) findViewById(R.id.calc);
        p1 = (TextView) findViewById(R.id.p1);
        ip1 = (EditText) findViewById(R.id.ip1);
        ip2 = (EditText) findViewById(R.id.ip2);
        ip3 = (EditText) findViewById(R.id.ip3);
        ip4 = (EditText) findViewById(R.id.ip4);
        rs3 = (TextView) findViewById(R.id.rs3);
        ly1 = (LinearLayout) findViewById(R.id.ly1);
        ly1.setVisibility(View.GONE);

       p1.setText(Html.fromHtml("ml/min/1.73m<sup>2</sup>"));
        rs3.setText("");

        Calc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ly1.setVisibility(View.GONE);
                HF_risk_score = "";
                eFs = "";
                gfr = "";
                hbs = "";
                nts = "";
                score_result = "";
                HF_risk_score = "";
                EFs = 0.0;
                Gfr = 0.0;
                Hbs = 0.0;
                Nts = 0.0;
                eFs = ip1.getText().toString().trim();
                gfr = ip2.getText().toString().trim();
                hbs = ip3.getText().toString().trim();
                nts = ip4.getText().toString().trim();

                // Count decimal points in each input; more than one is rejected
                int aEFs = 0, agfr = 0, ahbs = 0, ants = 0;
                for (int i = 0; i < eFs.length(); i++) {
                    if (eFs.charAt(i) == '.') {
                        aEFs += 1;
                    }
                }

                for (int i = 0; i < gfr.length(); i++) {
                    if (gfr.charAt(i) == '.') {
                        agfr += 1;
                    }
                }

                for (int i = 0; i < hbs.length(); i++) {
                    if (hbs.charAt(i) == '.') {
                        ahbs += 1;
                    }
                }

                for (int i = 0; i < nts.length(); i++) {
                    if (nts.charAt(i) == '.') {
                        ants += 1;
                    }
                }
                if (!eFs.equals("") && aEFs < 2) {
                    if (!gfr.equals("") && agfr < 2) {
                        if (!hbs.equals("") && ahbs < 2) {
                            if (!nts.equals("") && ants <2 ) {

                                Log.e("rssss-", "-" + eFs + "/" + gfr + "/" + hbs);
                                rs3.setText("");
                                Log.e("rssss-", "-" + EFs + "/" + Gfr + "/" + Hbs);

                                try {
                                    EFs = Double.parseDouble(eFs);
                                    Gfr = Double.parseDouble(gfr);
                                    Hbs = Double.parseDouble(hbs);
                                    Nts = Double.parseDouble(nts);
                                    if (Nts == 0) throw new NumberFormatException("NT-proBNP is zero");
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                    Toast.makeText(Home.this, "Invalid inputs", Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                try {
                                    Double resulttt = EFs * Gfr * Hbs / Nts;
                                    HF_risk_score = "" + resulttt;

                                    Log.e("HF_risk_score - ", "-" + HF_risk_score);
                                    double f= Double.parseDouble(HF_risk_score);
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


                                    String hii = " "+HF_risk_score+" ";
                                    rs3.setText("Corvin’s HF risk score (R-hf Score)  = ");
                                    String htmlAsString = "<font color=#830a08>Corvin’s HF risk score (R-hf Score)  = </font> <b><font color=#0a1870>"+hii+"</font></b><font color=#830a08>"+score_result+"</font>";

                                    rs3.setText(Html.fromHtml(htmlAsString));

                                    hide_softkeboard();
                                    ly1.setVisibility(View.VISIBLE);

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Toast.makeText(Home.this, "Invalid inputs", Toast.LENGTH_SHORT).show();
                                }


                            } else {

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


    public void hide_softkeboard() {
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

}
