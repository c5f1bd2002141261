/*
 * Renders one page of a four-page introduction, choosing its layout and buttons from a page index
 * that is set before the view is created. Navigation goes through the static IntroductionActivity
 * instance: next buttons move to the following index and back links to the previous one. On the
 * first three pages the trial button jumps straight to the last page, index 3. Only on that last
 * page does the trial button start a monthly premium purchase. A successful purchase opens the top
 * list and finishes the introduction, while a failure just shows a toast and stays on the page.
 */
package com.zenrotro.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrotro.activity.IntroductionActivity;
import com.zenrotro.activity.ToplistActivity;
import com.zenrotro.payment.PaybackCallback;
import com.zenrotro.tv.R;

public class IntroFragment extends Fragment {
    protected final String TAG = "US " + IntroFragment.class.getName();

    /**
     * Defaults to 0, the first page; indices 0 to 3 are handled.
     */
    private int mPageIndex = 0;

    /**
     * Must be called before onCreateView runs, because the index is read only there to pick the
     * layout; changing it later does not change a view already built.
     */
    public void SetPageIndex(int pageindex) {
        mPageIndex = pageindex;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = null;

        // An index outside 0 to 3 matches no case, so onCreateView returns null and the fragment
        // has no view.
        switch (mPageIndex) {
            case 0:
                v = inflater.inflate(R.layout.fragment_intro_1, container, false);
                // intro_next_btn and start_trial_btn are declared in this case and reused by the
                // later cases, because a switch body is one scope in Java. Those cases assign them
                // again before use.
                Button intro_next_btn = (Button) v.findViewById(R.id.intro_next_btn1);
                Button start_trial_btn = (Button) v.findViewById(R.id.start_trial_btn);
                start_trial_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IntroductionActivity.mIntroductionActivity.setCurrentPage(3);
                    }
                });
                intro_next_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d(TAG, "Pageindex: ---- :" + mPageIndex);
                        IntroductionActivity.mIntroductionActivity.setCurrentPage(1);
                    }
                });
                break;
            case 1:
                v = inflater.inflate(R.layout.fragment_intro_2, container, false);
                intro_next_btn = (Button) v.findViewById(R.id.intro_next_btn2);
                start_trial_btn = (Button) v.findViewById(R.id.start_trial_btn);
                start_trial_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IntroductionActivity.mIntroductionActivity.setCurrentPage(3);
                    }
                });
                // Declared here and reused by cases 2 and 3 for their own back links.
                TextView intro_go_back = (TextView) v.findViewById(R.id.intro_go_back_2);
                intro_go_back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IntroductionActivity.mIntroductionActivity.setCurrentPage(0);
                    }
                });

                intro_next_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d(TAG, "Pageindex: ---- :" + mPageIndex);
                        IntroductionActivity.mIntroductionActivity.setCurrentPage(2);
                    }
                });

                break;
            case 2:
                v = inflater.inflate(R.layout.fragment_intro_3, container, false);
                intro_next_btn = (Button) v.findViewById(R.id.intro_next_btn3);

                start_trial_btn = (Button) v.findViewById(R.id.start_trial_btn);
                start_trial_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IntroductionActivity.mIntroductionActivity.setCurrentPage(3);
                    }
                });

                intro_go_back = (TextView) v.findViewById(R.id.intro_go_back_3);
                intro_go_back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IntroductionActivity.mIntroductionActivity.setCurrentPage(1);
                    }
                });

                intro_next_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d(TAG, "Pageindex: ---- :" + mPageIndex);
                        IntroductionActivity.mIntroductionActivity.setCurrentPage(3);
                    }
                });
                break;
            case 3:
                v = inflater.inflate(R.layout.fragment_intro_4, container, false);
                // On the last page, the start_trial_btn view is bound to startTrial instead of
                // navigation, through the reused intro_next_btn variable. This page has no next
                // button.
                intro_next_btn = (Button) v.findViewById(R.id.start_trial_btn);
                intro_next_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startTrial();
                    }
                });

                intro_go_back = (TextView) v.findViewById(R.id.intro_go_back_4);
                intro_go_back.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IntroductionActivity.mIntroductionActivity.setCurrentPage(2);
                    }
                });

                break;
        }

        return v;
    }

    private void startTrial() {
        // Requests the monthly plan for the current user with the introduction activity as host,
        // so UStarApp.gMokaUser and the static activity must be set.
        UStarApp.gPaymentController.upgradeToPremiumMonthly(IntroductionActivity.mIntroductionActivity, UStarApp.gMokaUser.userid, new PaybackCallback() {

            @Override
            public void success() {
                Toast.makeText(IntroductionActivity.mIntroductionActivity, "Payment successfull", Toast.LENGTH_SHORT).show();
                // Success leaves the introduction entirely: ToplistActivity starts from this
                // fragment and the introduction activity finishes, so back does not lead to the
                // intro pages.
                Intent intent = new Intent(IntroductionActivity.mIntroductionActivity, ToplistActivity.class);
                startActivity(intent);
                IntroductionActivity.mIntroductionActivity.finish();
            }

            @Override
            public void failed() {
                // On failure the user stays on the last page and can tap the trial button again.
                Toast.makeText(IntroductionActivity.mIntroductionActivity, "Payment failed", Toast.LENGTH_SHORT).show();
            }

        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
