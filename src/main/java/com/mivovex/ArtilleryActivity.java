/*
 * Builds a small page entirely in code: a centered vertical column with a remote-styled
 * background, a title, a description and one green full-width button. The button's clicks go to a
 * MultiActivityClickDispatcher created with this activity and the code 6. showArmy opens
 * ArmyActivity, and openArmy is a static bridge that calls it on a given instance.
 */
package com.mivovex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ArtilleryActivity extends Activity {
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this); root.setOrientation(LinearLayout.VERTICAL); root.setPadding(dp(20), dp(28), dp(20), dp(28)); root.setGravity(Gravity.CENTER);
        RemoteStyleAssets.applyBackground(root, R.drawable.bg_royal_pages);
        TextView title = new TextView(this); title.setText("مبنى المدفعية"); title.setTextSize(27); title.setTextColor(0xFFFFD36B); title.setGravity(Gravity.CENTER); root.addView(title);
        TextView desc = new TextView(this); desc.setText("هذا المبنى يطور كفاءة المدفعية.\nتصنيع القنابل وإدارة المدفعية تم نقلهما إلى صفحة الجيش حتى لا تتكرر الوظائف."); desc.setTextSize(17); desc.setTextColor(0xFFFFFFFF); desc.setGravity(Gravity.CENTER); desc.setPadding(0, dp(20), 0, dp(20)); root.addView(desc);
        // The width of -1 is MATCH_PARENT, so the button spans the padded column, and its height
        // is fixed at 58 dp.
        Button open = new Button(this); open.setText("فتح المدفعية في الجيش"); RoyalUi.green(open); open.setOnClickListener(new MultiActivityClickDispatcher(this, 6)); root.addView(open, new LinearLayout.LayoutParams(-1, dp(58)));
        setContentView(root);
    }
    /**
     * FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing ArmyActivity in this task to the front
     * instead of stacking a second copy.
     */
    void showArmy(View v) { Intent intent = new Intent(this, ArmyActivity.class); intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); startActivity(intent); }
    static void openArmy(ArtilleryActivity a, View v) { a.showArmy(v); }
    /**
     * Converts dp to pixels with rounding and a floor of 1, e.g. 20 dp at density 2.625 gives 52.5
     * + 0.5, which truncates to 53 px.
     */
    private int dp(float value) { return Math.max(1, (int) (value * getResources().getDisplayMetrics().density + .5f)); }
}
