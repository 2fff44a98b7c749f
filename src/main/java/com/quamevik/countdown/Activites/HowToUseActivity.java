/*
 * Builds a help screen of three tabbed pages, each a HelpPage fragment that shows one string
 * resource. The pages and their tab titles are added to TabFragmentAdapter, and the adapter is
 * handed to a ViewPager. The TabLayout is then linked to that pager, so swiping and tapping a tab
 * stay in step.
 */
package com.quamevik.countdown.Activites;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quamevik.countdown.Adapter.TabFragmentAdapter;
import com.quamevik.countdown.R;

/**
 * The help screen: one tab a page, paged with TabFragmentAdapter; each page's title and text are
 * string resources.
 */
public class HowToUseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_to_use);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.menu_help);

        // The order of the addFragment calls sets both the page order and the tab order.
        TabFragmentAdapter adapter = new TabFragmentAdapter(getSupportFragmentManager());
        adapter.addFragment(HelpPage.newInstance(R.string.help_add_text), getString(R.string.help_add_title));
        adapter.addFragment(HelpPage.newInstance(R.string.help_delete_text), getString(R.string.help_delete_title));
        adapter.addFragment(HelpPage.newInstance(R.string.help_widgets_text), getString(R.string.help_widgets_title));

        ViewPager pager = findViewById(R.id.pager);
        // The adapter is set before the TabLayout is linked, so the tabs are built from the pages
        // already added.
        pager.setAdapter(adapter);
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);
    }

    /** One help page; its text is the string resource in its "text" argument. */
    public static class HelpPage extends Fragment {

        /**
         * The resource id is kept in the arguments Bundle rather than a field, so a fragment the
         * system recreates still has its text.
         */
        static HelpPage newInstance(int text) {
            HelpPage page = new HelpPage();
            Bundle args = new Bundle();
            args.putInt("text", text);
            page.setArguments(args);
            return page;
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Not attached to the container here, because the pager adds the page view itself.
            View view = inflater.inflate(R.layout.help_page, container, false);
            ((TextView) view.findViewById(R.id.help_text)).setText(getArguments().getInt("text"));
            return view;
        }
    }
}
