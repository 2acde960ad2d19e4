/*
 * Four intro pages come from the parallel arrays icons, titles and texts, indexed by page
 * position; IntroAdapter builds each page from them and titles.length sets both the page count and
 * which page is last. Next advances one page until past the end, and Skip and the last Next both
 * go through finishIntro.
 */
package com.zentatia.oneconnect;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentatia.oneconnect.Helpers.CircleIndicator;
import com.zentatia.oneconnect.Helpers.PreferenceManager;

/**
 * Intro pages shown after the first node choice (NodeActivity). Skip, or the button of the last
 * page, ends them: the first-launch flag is cleared and MainActivity opens in place of the
 * onboarding screens. IntroductionActivity shows the same pages and only ends differently.
 */
public class WelcomeScreenActivity extends AppCompatActivity {

    /**
     * The three arrays must have the same length: getCount uses titles.length, so a shorter icons
     * or texts would throw in instantiateItem.
     */
    static final int[] icons = {R.drawable.ic_color_home, R.drawable.ic_color_page, R.drawable.ic_color_qna,
            R.drawable.ic_color_offer};
    static final String[] titles = {"Your node's feed", "Pages", "Questions & Answers", "Local offers"};
    static final String[] texts = {
            "See what people around you post: news, photos, videos, documents and polls.",
            "Follow the pages of local groups and shops, or create a page of your own.",
            "Ask your neighbours, answer their questions and like the answers that help.",
            "Find offers from shops near you and post your own."};

    ViewPager viewPager;
    Button btnSkip, btnNext;
    PreferenceManager preferenceManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // Created before any button is wired, since finishIntro writes through it.
        preferenceManager = new PreferenceManager(this);
        viewPager = findViewById(R.id.viewPager);
        btnSkip = findViewById(R.id.btnSkip);
        btnNext = findViewById(R.id.btnNext);
        viewPager.setAdapter(new IntroAdapter());
        ((CircleIndicator) findViewById(R.id.indicator)).setViewPager(viewPager);
        // The listener is added after the adapter and only fires on page changes, so page 0 keeps
        // the labels and visibility set in the layout.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The last page has no Skip, and its button ends the pages.
                boolean last = position == titles.length - 1;
                btnNext.setText(last ? "Got it" : "Next");
                // INVISIBLE rather than GONE keeps Skip's space, so the Next button does not shift
                // on the last page.
                btnSkip.setVisibility(last ? View.INVISIBLE : View.VISIBLE);
            }
        });
        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishIntro();
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With four pages, on index 2 next is 3 and the pager moves to the last page; on
                // index 3 next is 4, not below 4, so the intro ends.
                int next = viewPager.getCurrentItem() + 1;
                if (next < titles.length)
                    viewPager.setCurrentItem(next);
                else
                    finishIntro();
            }
        });
    }

    /**
     * The first launch is over: NodeActivity will hand over to MainActivity from now on. The task
     * is cleared so that leaving the main screen does not return to the node choice.
     */
    protected void finishIntro() {
        // The flag is written before MainActivity starts, so the next launch skips the onboarding
        // screens.
        preferenceManager.setFirstTimeLaunch(false);
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TASK only takes effect together with NEW_TASK; together they drop every activity
        // of the task before MainActivity starts.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    private class IntroAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // instantiateItem returns the page view itself as its key, so identity comparison is
            // enough.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Inflated without attaching, then added explicitly, as PagerAdapter requires
            // instantiateItem to add the view to the container.
            View page = LayoutInflater.from(WelcomeScreenActivity.this).inflate(R.layout.welcome_slide, container, false);
            ((ImageView) page.findViewById(R.id.ivIntro)).setImageResource(icons[position]);
            ((TextView) page.findViewById(R.id.tvIntroTitle)).setText(titles[position]);
            ((TextView) page.findViewById(R.id.tvIntroText)).setText(texts[position]);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // The key is the page view, so it can be removed directly.
            container.removeView((View) object);
        }
    }
}
